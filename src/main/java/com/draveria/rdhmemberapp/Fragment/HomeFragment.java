/*
 * Builds the member app's home screen inside MainActivity. It shows a grid of cards that open
 * other screens, a greeting and version label, an optional biometric sign-in prompt, and card
 * padding tuned to the physical screen diagonal. When the view is created with a stored login and
 * a network connection, it starts up to six Retrofit requests: app info, daily plan, profile,
 * family, settings and membership card. Their responses write into static fields and stored
 * preferences in Utils and refresh labels owned by MainActivity. The requests share the static
 * flags Utils.shouldAllowBack and Utils.isMembershipCardCallOngoing, and an unauthorized, server
 * error or maintenance response from any of them logs the user out.
 */
package com.draveria.rdhmemberapp.Fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.amplitude.android.events.Identify;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.gson.JsonObject;
import com.draveria.rdhmemberapp.Activity.MainActivity;
import com.draveria.rdhmemberapp.GpsTracker;
import com.draveria.rdhmemberapp.Models.AppointmentDataModel;
import com.draveria.rdhmemberapp.Models.BioMetricsModelData;
import com.draveria.rdhmemberapp.Models.GetAppInfoRespons;
import com.draveria.rdhmemberapp.Models.GetLoginResponse;
import com.draveria.rdhmemberapp.Models.GetMemberShipCardResponse;
import com.draveria.rdhmemberapp.Models.GetMyEveryday1to1PlanResponse;
import com.draveria.rdhmemberapp.Models.GetMyFamilyResponse;
import com.draveria.rdhmemberapp.Models.GetSettingResponse;
import com.draveria.rdhmemberapp.Models.GetUserProfileResponse;
import com.draveria.rdhmemberapp.Models.LoadDialog;
import com.draveria.rdhmemberapp.Models.PrescriptionRefillDataModel;
import com.draveria.rdhmemberapp.Models.SubmitScheduleCallRequestResponse;
import com.draveria.rdhmemberapp.R;
import com.draveria.rdhmemberapp.Rest.ApiClient;
import com.draveria.rdhmemberapp.Utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The fragment is its own click listener: initializeView registers it on the cards, the biometric
 * strip and the version label, and onClick dispatches on the tapped view's id.
 */
public class HomeFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = "HomeFragment";
    public CardView cardMyMembershipCard;
    public CardView cardMedicalNeed;
    public CardView cardMyBenefit;
    public CardView cardPayMyDoctor;
    public CardView cardScanClaimAndBills;
    public CardView cardTextUs;
    public CardView cardCallUs;
    public CardView cardExtraHelp;
    public CardView cardOutOfPocketSummary;
    public CardView cardAboutYou;
    public CardView cardSomethingElse;
    /**
     * These containers get their padding from the screen diagonal in initializeView, and the
     * visibility of llViewThirdRow decides which set of paddings applies.
     */
    public LinearLayout llviewBioMetrics;
    public LinearLayout llViewMemberAndRxCard;
    public LinearLayout llViewBenefitsAndCoverageCard;
    public LinearLayout llViewPayMyDoctorCard;
    public LinearLayout llViewUploadBillAndReceiptCad;
    public LinearLayout llViewOutOfPocketSummaryCard;
    public LinearLayout llViewThirdRow;
    public LinearLayout llViewUpdateYourRecords;
    TextView txtVersion;
    FragmentTransaction fragmentTransaction;
    /**
     * Holds the most recent biometric prompt dialog built by showBioMetricEnablePopup.
     */
    LoadDialog loadDialog;
    private FrameLayout llviewHome;
    /**
     * Gives a 50 ms buzz when the biometric prompt opens and when the Call Us card is tapped; both
     * onCreateView and initializeView fetch it from the activity.
     */
    private Vibrator myVib;
    /**
     * Display size in pixels, including system bars when getRealSize is available.
     * setRealDeviceSizeInPixels fills these before initializeView computes the screen diagonal
     * from them.
     */
    private double mWidthPixels, mHeightPixels;
    /**
     * initializeView resets this to an empty response; setAmplitudeEvent declares a local of the
     * same name read from storage instead.
     */
    private GetMyFamilyResponse getMyFamilyResponse;
    /**
     * Filled by callBaseMainAPIforHome from the stored schedule-call draft; onClick declares its
     * own local of the same name.
     */
    private SubmitScheduleCallRequestResponse submitScheduleCallRequestResponse;
    View rootView;
    TextView txtUserNameHome;
    private ImageView imgCard;
    AppointmentDataModel appointmentDataModel;
    PrescriptionRefillDataModel prescriptionRefillDataModel;
    Handler handler;
    TextView txtMemberLine, cardExtraHelpText, txtMemberNumber, txtText,txtExtraHelp;
    String from;


    /**
     * Sets no arguments bundle, so the fragment takes all its state from Utils, stored preferences
     * and MainActivity.
     */
    public static HomeFragment newInstance() {
        HomeFragment fragment = new HomeFragment();
        return fragment;
    }

    private GpsTracker gpsTracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation must come first, because initializeView finds every view through rootView and
        // skips its setup when rootView is null.
        rootView = inflater.inflate(R.layout.fragment_home, container, false);

        // When the host is not MainActivity, setup and requests are skipped and the inflated
        // layout is returned without any listeners.
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity mAct = (MainActivity) getActivity();

            initializeView();
            // Clears an affordability choice left from an earlier flow; the Medical Need card sets
            // it again when tapped.
            Utils.selectedAffordability = "";
            // The home screen lets the navigation drawer open by swipe again, whatever lock mode
            // an earlier screen left behind.
            mAct.drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

            myVib = (Vibrator) mAct.getSystemService(Context.VIBRATOR_SERVICE);
            llviewHome = rootView.findViewById(R.id.llViewHome);

            // Without a stored login nothing is fetched and no cached profile is shown; the screen
            // keeps its layout defaults.
            if (Utils.getLoginModel(mAct) != null) {

                if (Utils.isNetworkConnected(getActivity())) {

                    // The requests are enqueued in this order, but Retrofit delivers each response
                    // on its own schedule, so the callbacks can run in any order. Because they
                    // share static state, each callback must cope with the others not having
                    // finished.
                    callBaseMainAPIforHome();
                    callGetMyEveryday1to1PlanAPI();
                    callGetUserProfileAPI();
                    callGetFamilyMemberAPI();
                    callGetSettingAPI();
                    // Prevents a second card request while one started by an earlier home view is
                    // still pending. callGetMemberShipCardAPI raises the flag and its callbacks
                    // lower it.
                    if (!Utils.isMembershipCardCallOngoing) {
                        callGetMemberShipCardAPI();
                    }
                } else {
                    // Offline, the drawer and greeting are filled from the profile stored by an
                    // earlier successful profile request, and then the network dialog is shown.
                    setProfileData();
                    Utils.showNetworkDialog(mAct);
                }
            }
            Log.v("Home Fragment", "On Create");

        }

        return rootView;
    }

    /**
     * Starts the same six requests as onCreateView, each request starter on the common
     * ForkJoinPool through runAsync. Each starter only enqueues a Retrofit call, so join returns
     * once all requests are queued, not when their responses arrive. Response handling still
     * happens in the callbacks.
     */
    public void parallelAPICalls() {
        CompletableFuture<Void> baseMainAPIFuture = CompletableFuture.runAsync(this::callBaseMainAPIforHome);
        CompletableFuture<Void> everyday1to1PlanAPIFuture = CompletableFuture.runAsync(this::callGetMyEveryday1to1PlanAPI);
        CompletableFuture<Void> userProfileAPIFuture = CompletableFuture.runAsync(this::callGetUserProfileAPI);
        CompletableFuture<Void> familyMemberAPIFuture = CompletableFuture.runAsync(this::callGetFamilyMemberAPI);
        CompletableFuture<Void> settingAPIFuture = CompletableFuture.runAsync(this::callGetSettingAPI);
        // The ongoing-card check runs inside the task, so it reads the flag at the moment that
        // pool thread runs.
        CompletableFuture<Void> membershipCardAPIFuture = CompletableFuture.runAsync(() -> {
            if (!Utils.isMembershipCardCallOngoing) {
                callGetMemberShipCardAPI();
            }
        });

        // join rethrows any exception thrown by a starter, wrapped in a CompletionException.
        try {
            // Wait for all futures to complete
            CompletableFuture.allOf(
                    baseMainAPIFuture,
                    everyday1to1PlanAPIFuture,
                    userProfileAPIFuture,
                    familyMemberAPIFuture,
                    settingAPIFuture,
                    membershipCardAPIFuture
            ).join();
        } catch (CompletionException e) {
            System.err.println("An error occurred: " + e.getCause().getMessage());
            // If a maintenance response has already recorded its message, the message is shown
            // again and the user is logged out the same way the callbacks do it. The flag is
            // lowered first so the same maintenance state is not handled twice.
            if (Utils.isUnderMaintenance && !Utils.serverMaintenanceMessage.isEmpty()) {
                Utils.isUnderMaintenance = false;
                Utils.showSnackBar(llviewHome, Utils.getError(Utils.serverMaintenanceMessage));
                MainActivity mAct = (MainActivity) getActivity();
                mAct.setLoginScreen();
                Utils.clearSharedPreference(mAct);
                mAct.hideProgressBar();
                Utils.shouldAllowBack = true;
            }
        }
    }

    //set default Amplitude option
    private void setAmplitudeEvent() {
        // Reads the family list stored by callGetFamilyMemberAPI and sends profile properties only
        // for the entry whose id equals the login's contact ID. When no entry matches, nothing is
        // identified or tracked.
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity mAct = (MainActivity) getActivity();
            GetMyFamilyResponse getMyFamilyResponse = Utils.getFamilyMemberModel(mAct);
            GetLoginResponse getLoginResponse = Utils.getLoginModel(mAct);
            if (getLoginResponse != null && getLoginResponse.getData() != null) {
                if (getMyFamilyResponse != null && getMyFamilyResponse.getData() != null) {
                    for (int i = 0; i < getMyFamilyResponse.getData().size(); i++) {
                        // If several entries share the contact ID, each of them sends its own
                        // identify, user id and page-view event.
                        if (getLoginResponse.getData().getContactID().equals(getMyFamilyResponse.getData().get(i).getId())) {
                            Identify identify = new Identify();
                            // Gender codes are compared without regard to case: M maps to Male, F
                            // to Female and ND to Prefer not to disclose. Any other non-null code
                            // leaves Gender unset, while a null gender sends N/A.
                            if (getMyFamilyResponse.getData().get(i).getGender() != null) {
                                if (getMyFamilyResponse.getData().get(i).getGender().equalsIgnoreCase("M")) {
                                    identify.set("Gender", "Male");
                                } else if (getMyFamilyResponse.getData().get(i).getGender().equalsIgnoreCase("F")) {
                                    identify.set("Gender", "Female");
                                } else if (getMyFamilyResponse.getData().get(i).getGender().equalsIgnoreCase("ND")) {
                                    identify.set("Gender", "Prefer not to disclose");
                                }
                            } else {
                                identify.set("Gender", "N/A");
                            }

                            if (getMyFamilyResponse.getData().get(i).getBirthDate() != null) {
                                // Age is sent as text; for example, a calculated age of 42 becomes
                                // "42 years".
                                identify.set("Age", Utils.calculateAge(getMyFamilyResponse.getData().get(i).getBirthDate()) + " years");
                            } else {
                                identify.set("Age", "N/A");
                            }

                            if (getMyFamilyResponse.getData().get(i).getCity() != null) {
                                identify.set("City", getMyFamilyResponse.getData().get(i).getCity());
                            } else {
                                identify.set("City", "N/A");
                            }

                            if (getMyFamilyResponse.getData().get(i).getState() != null) {
                                identify.set("State", getMyFamilyResponse.getData().get(i).getState());
                            } else {
                                identify.set("State", "N/A");
                            }

                            // Account, group and employer are attached as Amplitude groups when
                            // present. Only when a value is missing is it sent as an N/A user
                            // property, so each key ends up either as a group or as a property,
                            // never both.
                            if (getMyFamilyResponse.getData().get(i).getAccountID() != null) {
                                mAct.amplitude.setGroup("AccountID", "" + getMyFamilyResponse.getData().get(i).getAccountID());
                            } else {
                                identify.set("AccountID", "N/A");
                            }

                            if (getMyFamilyResponse.getData().get(i).getGroupID() != null) {
                                mAct.amplitude.setGroup("GroupID", getMyFamilyResponse.getData().get(i).getGroupID());
                            } else {
                                identify.set("GroupID", "N/A");
                            }

                            if (getMyFamilyResponse.getData().get(i).getEmployer() != null) {
                                mAct.amplitude.setGroup("GroupName", getMyFamilyResponse.getData().get(i).getEmployer());
                            } else {
                                identify.set("GroupName", "N/A");
                            }

                            // The properties go out before the user id and the page-view event.
                            // The id set here is the login name, but callGetUserProfileAPI also
                            // sets it from first and last name, so whichever response is handled
                            // last decides the final id.
                            mAct.amplitude.identify(identify);
                            mAct.amplitude.setUserId(getLoginResponse.getData().getName());
                            mAct.amplitude.track(getString(R.string.home_page_viewed));
                        }
                    }
                }
            }
        }
    }

    /**
     * Wires up the home layout in this order: device size, shared selection resets, view lookups
     * and listeners, greeting, version label, biometric prompt or strip, and card padding. It is
     * called from onCreateView right after inflation.
     */
    private void initializeView() {
        if (rootView != null) {
            // Must run before the diagonal calculation at the end of this method, which divides
            // these pixel counts by the screen dpi.
            setRealDeviceSizeInPixels();
            this.handler = new Handler();
            // Resets the list positions and menu selections kept in static Utils fields to 0 each
            // time the home view is built.
            Utils.countFirstTime = 0;
            Utils.positionFamily = 0;
            Utils.positionFamily_prescription = 0;
            Utils.positionFamily_camera = 0;
            Utils.selectedItem_notFeelingWel = 0;
            Utils.selectedItem_faq = 0;
            Utils.selectedItem_needSomethingelse = 0;


            cardMyMembershipCard = rootView.findViewById(R.id.cardMyMembershipCard);
            cardMedicalNeed = rootView.findViewById(R.id.cardMedicalNeed);
            cardMyBenefit = rootView.findViewById(R.id.cardMyBenefit);
            cardPayMyDoctor = rootView.findViewById(R.id.cardPayMyDoctor);
            cardScanClaimAndBills = rootView.findViewById(R.id.cardScanClaimAndBills);
            txtUserNameHome = rootView.findViewById(R.id.txtUserNameHome);
            llviewBioMetrics = rootView.findViewById(R.id.llviewBioMetrics);
            cardExtraHelpText = rootView.findViewById(R.id.cardExtraHelpText);
            cardCallUs = rootView.findViewById(R.id.cardCallUs);
            cardTextUs = rootView.findViewById(R.id.cardTextUs);
            cardExtraHelp = rootView.findViewById(R.id.cardExtraHelp);
            cardOutOfPocketSummary = rootView.findViewById(R.id.cardOutOfPocketSummary);
            cardAboutYou = rootView.findViewById(R.id.cardAboutYou);

            llViewThirdRow = rootView.findViewById(R.id.llViewThirdRow);
            llViewMemberAndRxCard = rootView.findViewById(R.id.llViewMemberAndRxCard);
            llViewOutOfPocketSummaryCard = rootView.findViewById(R.id.llViewOutOfPocketSummaryCard);
            llViewUploadBillAndReceiptCad = rootView.findViewById(R.id.llViewUploadBillAndReceiptCad);
            llViewPayMyDoctorCard = rootView.findViewById(R.id.llViewPayMyDoctorCard);
            llViewBenefitsAndCoverageCard = rootView.findViewById(R.id.llViewBenefitsAndCoverageCard);
            llViewMemberAndRxCard = rootView.findViewById(R.id.llViewMemberAndRxCard);
            llViewUpdateYourRecords = rootView.findViewById(R.id.llViewUpdateYourRecords);
            txtVersion = rootView.findViewById(R.id.txtVersion);

            imgCard = rootView.findViewById(R.id.imgCard);
            // All listeners point at this fragment, so a view added here also needs a case in
            // onClick.
            txtVersion.setOnClickListener(this);
            cardMyMembershipCard.setOnClickListener(this);
            cardMedicalNeed.setOnClickListener(this);
            cardMyBenefit.setOnClickListener(this);
            cardPayMyDoctor.setOnClickListener(this);
            cardScanClaimAndBills.setOnClickListener(this);
            cardTextUs.setOnClickListener(this);
            cardCallUs.setOnClickListener(this);
            cardExtraHelp.setOnClickListener(this);
            cardOutOfPocketSummary.setOnClickListener(this);
            cardAboutYou.setOnClickListener(this);
            llviewBioMetrics.setOnClickListener(this);

            // Fresh empty models that are passed to the affordability screen when the Medical Need
            // card is tapped.
            prescriptionRefillDataModel = new PrescriptionRefillDataModel();
            appointmentDataModel = new AppointmentDataModel();

            if (getActivity() != null && getActivity() instanceof MainActivity) {
                MainActivity mAct = (MainActivity) getActivity();
                GetLoginResponse loginResponse = Utils.getLoginModel(getActivity());
                if (loginResponse != null) {
                    // The greeting uses the login name until a profile response or cached profile
                    // supplies first and last names through setProfileData. A login with an empty
                    // name leaves the greeting and phone unchanged.
                    if (!TextUtils.isEmpty(loginResponse.getData().getName())) {
                        mAct.txtUserName.setText(loginResponse.getData().getName());
                        String userName = "Welcome " + loginResponse.getData().getName() + "!";
                        txtUserNameHome.setText(userName);
                        if (loginResponse.getData().getMobileNo() != null && !TextUtils.isEmpty(String.valueOf(loginResponse.getData().getMobileNo()))) {
                            // Only the first six digits are grouped: 1234567890 becomes "+1 (123)
                            // 456-7890", and 12345678901 becomes "+1 (123) 456-78901". A value
                            // with fewer than seven digits does not match the pattern and is shown
                            // unchanged after "+1 ".
                            mAct.txtMobileNumber.setText("+1 " + String.valueOf(loginResponse.getData().getMobileNo()).replaceFirst("(\\d{3})(\\d{3})(\\d+)", "($1) $2-$3"));
                        }
                    }
                }
            }

            if (getActivity() != null && getActivity() instanceof MainActivity) {
                MainActivity mAct = (MainActivity) getActivity();
                try {
                    PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                    String version = pInfo.versionName;

                    // The environment suffix comes from Utils.base_url. Here it still holds the
                    // value set before this screen's app-info response, because that request is
                    // sent after initializeView returns. The checks run in order, so a URL
                    // containing both beta and qa is labelled BETA. For example, a versionName V
                    // on a qa URL shows "Version V (QA)" in the drawer and "v V Q" on this screen.
                    if (Utils.base_url.contains("beta")) {
                        mAct.txtVersion.setText("Version " + version + " (BETA)");
                        txtVersion.setText("v " + version + " B");
                    } else if (Utils.base_url.contains("qa")) {
                        mAct.txtVersion.setText("Version " + version + " (QA)");
                        txtVersion.setText("v " + version + " Q");
                    } else if (Utils.base_url.contains("app")) {
                        mAct.txtVersion.setText("Version " + version);
                        txtVersion.setText("v " + version);
                    } else {
                        mAct.txtVersion.setText("Version " + version);
                        txtVersion.setText("v " + version);
                    }

                } catch (PackageManager.NameNotFoundException e) {
                    // If the package cannot be found, both version labels keep their layout text.
                    e.printStackTrace();
                }
            }


            getMyFamilyResponse = new GetMyFamilyResponse();


            myVib = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);

            MainActivity mAct = (MainActivity) getActivity();
            mAct.drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

            BioMetricsModelData bioMetricsModelData = Utils.getBiometricModelData(getActivity());

            //Biometric Popup
            if (Utils.isFromLogin) {
                Utils.isFromLogin = false;
                if (bioMetricsModelData != null) {
                    GetLoginResponse loginResponse = Utils.getLoginModel(getActivity());

                    assert loginResponse != null;
                    if (loginResponse.getData().getUserId() != bioMetricsModelData.getUserID())
                        showBioMetricEnablePopup();
                } else {
                    //first time
                    showBioMetricEnablePopup();
                }
            } else {
                //Visible
                GetLoginResponse getLoginResponse = Utils.getLoginModel(getActivity());
                // On later visits no prompt pops up. The tappable strip is hidden only when the
                // stored biometric record matches the logged-in user, and shown in every other
                // case, including when there is no record or no login.
                if (bioMetricsModelData != null && getLoginResponse != null) {
                    if (getLoginResponse.getData().getUserId() == bioMetricsModelData.getUserID()) {
                        hideBioMetricView();
                    } else {
                        visibleBioMetricView();
                    }
                } else {
                    visibleBioMetricView();
                }
            }
        }

        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity mAct = (MainActivity) getActivity();
            // The diagonal in inches comes from pixel size divided by dpi on each axis. For
            // example, 1080 x 2340 pixels at 400 dpi both ways gives the square root of 2.7
            // squared plus 5.85 squared, about 6.44, which falls in the 6.0 to 6.5 band.
            DisplayMetrics dm = new DisplayMetrics();
            mAct.getWindowManager().getDefaultDisplay().getMetrics(dm);
            double x = Math.pow(mWidthPixels / dm.xdpi, 2);
            double y = Math.pow(mHeightPixels / dm.ydpi, 2);
            double screenInches = Math.sqrt(x + y);
            Log.d("debug", "Screen inches : " + screenInches);

            // With the third row visible, all six containers get the smaller paddings of 0, 10, 15
            // or 20. With it hidden, only the member card, benefits, pay-doctor and upload-bill
            // containers get the larger paddings of 5, 30, 30 or 40. Values are raw pixels. The
            // bounds are strict, so a diagonal of exactly 5.5, 6.0 or 6.5, or one at or below 5.0
            // or at or above 7.0, keeps the layout's own padding. The 6.44 example gets 15 or 30.
            if (llViewThirdRow.getVisibility() == View.VISIBLE) {
                if (screenInches > 5.0 && screenInches < 5.5) {
                    llViewMemberAndRxCard.setPadding(0, 0, 0, 0);
                    llViewBenefitsAndCoverageCard.setPadding(0, 0, 0, 0);
                    llViewPayMyDoctorCard.setPadding(0, 0, 0, 0);
                    llViewUploadBillAndReceiptCad.setPadding(0, 0, 0, 0);
                    llViewOutOfPocketSummaryCard.setPadding(0, 0, 0, 0);
                    llViewUpdateYourRecords.setPadding(0, 0, 0, 0);
                } else if (screenInches > 5.5 && screenInches < 6.0) {
                    llViewMemberAndRxCard.setPadding(10, 10, 10, 10);
                    llViewBenefitsAndCoverageCard.setPadding(10, 10, 10, 10);
                    llViewPayMyDoctorCard.setPadding(10, 10, 10, 10);
                    llViewUploadBillAndReceiptCad.setPadding(10, 10, 10, 10);
                    llViewOutOfPocketSummaryCard.setPadding(10, 10, 10, 10);
                    llViewUpdateYourRecords.setPadding(10, 10, 10, 10);
                } else if (screenInches > 6.0 && screenInches < 6.5) {
                    llViewMemberAndRxCard.setPadding(15, 15, 15, 15);
                    llViewBenefitsAndCoverageCard.setPadding(15, 15, 15, 15);
                    llViewPayMyDoctorCard.setPadding(15, 15, 15, 15);
                    llViewUploadBillAndReceiptCad.setPadding(15, 15, 15, 15);
                    llViewOutOfPocketSummaryCard.setPadding(15, 15, 15, 15);
                    llViewUpdateYourRecords.setPadding(15, 15, 15, 15);
                } else if (screenInches > 6.5 && screenInches < 7.0) {
                    llViewMemberAndRxCard.setPadding(20, 20, 20, 20);
                    llViewBenefitsAndCoverageCard.setPadding(20, 20, 20, 20);
                    llViewPayMyDoctorCard.setPadding(20, 20, 20, 20);
                    llViewUploadBillAndReceiptCad.setPadding(20, 20, 20, 20);
                    llViewOutOfPocketSummaryCard.setPadding(20, 20, 20, 20);
                    llViewUpdateYourRecords.setPadding(20, 20, 20, 20);
                }
            } else {
                if (screenInches > 5.0 && screenInches < 5.5) {
                    llViewMemberAndRxCard.setPadding(5, 5, 5, 5);
                    llViewBenefitsAndCoverageCard.setPadding(5, 5, 5, 5);
                    llViewPayMyDoctorCard.setPadding(5, 5, 5, 5);
                    llViewUploadBillAndReceiptCad.setPadding(5, 5, 5, 5);
                } else if (screenInches > 5.5 && screenInches < 6.0) {
                    llViewMemberAndRxCard.setPadding(30, 30, 30, 30);
                    llViewBenefitsAndCoverageCard.setPadding(30, 30, 30, 30);
                    llViewPayMyDoctorCard.setPadding(30, 30, 30, 30);
                    llViewUploadBillAndReceiptCad.setPadding(30, 30, 30, 30);
                } else if (screenInches > 6.0 && screenInches < 6.5) {
                    llViewMemberAndRxCard.setPadding(30, 30, 30, 30);
                    llViewBenefitsAndCoverageCard.setPadding(30, 30, 30, 30);
                    llViewPayMyDoctorCard.setPadding(30, 30, 30, 30);
                    llViewUploadBillAndReceiptCad.setPadding(30, 30, 30, 30);
                } else if (screenInches > 6.5 && screenInches < 7.0) {
                    llViewMemberAndRxCard.setPadding(40, 40, 40, 40);
                    llViewBenefitsAndCoverageCard.setPadding(40, 40, 40, 40);
                    llViewPayMyDoctorCard.setPadding(40, 40, 40, 40);
                    llViewUploadBillAndReceiptCad.setPadding(40, 40, 40, 40);
                }
            }
        }
    }

    /**
     * Starts from the DisplayMetrics width and height, then calls Display.getRealSize through
     * reflection so that the size includes system bars. If that call throws, the getMetrics values
     * stay. When the host is not MainActivity, both sizes stay 0, which gives a diagonal of 0 and
     * so no padding change.
     */
    private void setRealDeviceSizeInPixels() {
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity mAct = (MainActivity) getActivity();
            WindowManager windowManager = mAct.getWindowManager();
            Display display = windowManager.getDefaultDisplay();

            DisplayMetrics displayMetrics = new DisplayMetrics();
            display.getMetrics(displayMetrics);

            mWidthPixels = displayMetrics.widthPixels;
            mHeightPixels = displayMetrics.heightPixels;

            // Prefer the real display size, including system decorations
            try {
                Point realSize = new Point();
                Display.class.getMethod("getRealSize", Point.class).invoke(display, realSize);
                mWidthPixels = realSize.x;
                mHeightPixels = realSize.y;
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Shows the strip that lets the user open the biometric prompt later through onClick.
     */
    public void visibleBioMetricView() {
        llviewBioMetrics.setVisibility(View.VISIBLE);
    }

    public void hideBioMetricView() {
        llviewBioMetrics.setVisibility(View.GONE);
    }

    /**
     * Opens the biometric-setup dialog only when MainActivity reports that strong biometrics are
     * available; otherwise a call, including the one from the strip tap, does nothing. Each call
     * builds a new LoadDialog with the argument from set to bio-metric. The dialog is
     * non-cancelable, so back presses and outside taps do not dismiss it, and it is shown under
     * the tag loadDialog with a 50 ms vibration.
     */
    public void showBioMetricEnablePopup() {
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity mAct = (MainActivity) getActivity();
            if (mAct.canAuthenticateWithStrongBiometrics()) {
                loadDialog = new LoadDialog();
                if (!loadDialog.isVisible()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("from", "bio-metric");
                    fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    loadDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.MyDialogTheme);
                    loadDialog.setCancelable(false);
                    loadDialog.setArguments(bundle);
                    loadDialog.show(fragmentTransaction, "loadDialog");
                    myVib.vibrate(50);
                }
            }
        }
    }

    /**
     * Sets the shared toolbar title each time the fragment starts, including when the user returns
     * from another screen.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity mAct = (MainActivity) getActivity();
            mAct.setHeaderText(getResources().getString(R.string.home));
        }
    }

    /**
     * Dispatches on the tapped view's id. Cards that check the network show the network dialog
     * when offline, except About You and Out of Pocket, which then do nothing. A fresh empty
     * schedule-call draft is made per tap, and only the Medical Need and Benefits cases store it,
     * replacing any stored draft.
     */
    @Override
    public void onClick(View v) {
        SubmitScheduleCallRequestResponse submitScheduleCallRequestResponse = new SubmitScheduleCallRequestResponse();
        switch (v.getId()) {
            case R.id.cardAboutYou:
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    MainActivity mAct = (MainActivity) getActivity();
                    if (Utils.isNetworkConnected(getActivity())) {
                        // The records screen starts on the first member in its list.
                        Utils.selected_member_update_your_records = 0;
                        Utils.selected_member_id_update_your_records = 0;
                        mAct.setUpdateYourRecordsScreen();
                    }
                }
                break;

            case R.id.cardCallUs:
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    MainActivity mAct = (MainActivity) getActivity();
                    // A confirmation dialog comes before the dialer. ACTION_DIAL only fills in the
                    // number and leaves the call to the user, so it needs no call permission.
                    myVib.vibrate(50);

                    new SweetAlertDialog(mAct, SweetAlertDialog.NORMAL_TYPE)
                            .setContentText("800-555-0199")
                            .setConfirmText("Call")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismissWithAnimation();
                                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:800-555-0199"));
                                    // A device without a dialer throws ActivityNotFoundException,
                                    // which is shown as a snackbar instead of a crash.
                                    try {
                                        startActivity(intent);
                                    } catch (ActivityNotFoundException anfe) {
                                        Utils.showSnackBar(llviewHome, "No phone app was found to place a call.");
                                    }
                                }
                            })
                            .setCancelButton("Cancel", new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismissWithAnimation();
                                }
                            })
                            .show();
                }
                break;
            case R.id.cardExtraHelp:
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    MainActivity mAct = (MainActivity) getActivity();
                    // Passes "Home" as the source, which the extra-help screen receives.
                    if (Utils.isNetworkConnected(getActivity()))
                        mAct.setExtraHelpScreen("Home");
                    else
                        Utils.showNetworkDialog(getActivity());
                }
                break;
            case R.id.cardMedicalNeed:
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    MainActivity mAct = (MainActivity) getActivity();
                    if (Utils.isNetworkConnected(getActivity())) {
                        // Sets the shared state that the affordability flow reads: request the
                        // member list again, case type and subtype 1, the first specialty, an
                        // empty stored draft, and the virtual_first string as the preselected
                        // option.
                        Utils.shouldMemberAPICall = true;
                        Utils.caseSubTypeID = 1;
                        Utils.caseTypeId = 1;
                        Utils.selected_specialty = 0;
                        Utils.setScheduleCallBackSubmitData(getActivity(), submitScheduleCallRequestResponse);
                        Utils.selectedAffordability = getResources().getString(R.string.virtual_first);
                        mAct.setChooseAffordabilityFragmentScreen(prescriptionRefillDataModel, appointmentDataModel);
                    } else
                        Utils.showNetworkDialog(getActivity());
                }
                break;
            case R.id.cardMyBenefit:
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    MainActivity mAct = (MainActivity) getActivity();
                    if (Utils.isNetworkConnected(getActivity())) {
                        Utils.caseSubTypeID = 4; //case sub type
                        Utils.caseTypeId = 3; // Case Type Id
                        Utils.setScheduleCallBackSubmitData(getActivity(), submitScheduleCallRequestResponse);
                        mAct.setViewMyBenefitsScreen();
                    } else
                        Utils.showNetworkDialog(getActivity());
                }
                break;
            case R.id.cardMyMembershipCard:
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    MainActivity mAct = (MainActivity) getActivity();
                    // This case has no network check, so the family screen opens offline too.
                    mAct.setMyFamilyScreen();
                }
                break;
            case R.id.cardOutOfPocketSummary:
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    MainActivity mAct = (MainActivity) getActivity();
                    if (Utils.isNetworkConnected(getActivity())) {
                        mAct.setOutOfPocketSummaryScreen();
                    }
                }
                break;
            case R.id.cardPayMyDoctor:
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    MainActivity mAct = (MainActivity) getActivity();
                    if (Utils.isNetworkConnected(getActivity())) {
                        mAct.setPayMyDoctorInfoScreen();
                    } else
                        Utils.showNetworkDialog(getActivity());
                }
                break;
            case R.id.cardScanClaimAndBills:
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    MainActivity mAct = (MainActivity) getActivity();
                    if (Utils.isNetworkConnected(getActivity())) {
                        // Clears any image, PDF and file name chosen earlier, so the
                        // bill-submission flow starts empty.
                        Utils.selectedImagePath = null;
                        mAct.selectPDFPath = null;
                        Utils.selectedClaimFileName = "";
                        mAct.setInfoScreenSubmitBills();
                    } else
                        Utils.showNetworkDialog(getActivity());
                }
                break;
            case R.id.cardTextUs:
                // Opens a messaging app on the sms URI with an empty body. A device without one
                // gets a snackbar instead of a crash.
                Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                sendIntent.setData(Uri.parse("sms:800-555-0199"));
                sendIntent.putExtra("sms_body", "");
                try {
                    startActivity(sendIntent);
                } catch (ActivityNotFoundException anfe) {
                    Utils.showSnackBar(llviewHome, "No messaging app was found to send a text.");
                }
                break;
            case R.id.llviewBioMetrics:
                showBioMetricEnablePopup();
                break;
            case R.id.txtVersion:
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    MainActivity mAct = (MainActivity) getActivity();
                    // Opens this package's listing in the store app. If no app handles the market
                    // scheme, it falls back to the web listing in a browser.
                    final String appPackageName = mAct.getPackageName(); // getPackageName() from Context or Activity object
                    try {
                        mAct.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (ActivityNotFoundException anfe) {
                        mAct.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                }
                break;
        }
    }

    /**
     * Fills the drawer avatar, name and phone and the home greeting from the profile stored by
     * callGetUserProfileAPI. It runs after each successful profile response and from onCreateView
     * when offline, and does nothing when no profile is stored.
     */
    public void setProfileData() {
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity mAct = (MainActivity) getActivity();
            GetUserProfileResponse getUserProfileResponse = Utils.getUserProfileData(mAct);
            if (getUserProfileResponse != null && getUserProfileResponse.getData() != null) {
                // Glide loads the avatar in the background and shows default_user while it loads.
                Glide.with(mAct)
                        .asBitmap()
                        .load(getUserProfileResponse.getData().getImageFullPath())
                        .placeholder(R.mipmap.default_user)
                        .into(new BitmapImageViewTarget(mAct.imgUserProfile));
                // Name, greeting and phone change only when both first and last names are
                // non-empty; otherwise the login-based values set in initializeView remain. The
                // phone uses the same six-digit grouping as the login number.
                if (!TextUtils.isEmpty(getUserProfileResponse.getData().getFirstName()) && !TextUtils.isEmpty(getUserProfileResponse.getData().getLastName())) {
                    mAct.txtUserName.setText(getUserProfileResponse.getData().getFirstName() + " " + getUserProfileResponse.getData().getLastName());
                    String userName = "Welcome " + getUserProfileResponse.getData().getFirstName() + " " + getUserProfileResponse.getData().getLastName() + "!";
                    txtUserNameHome.setText(userName);
                    if (getUserProfileResponse.getData().getPhoneMobile() != null && !TextUtils.isEmpty(String.valueOf(getUserProfileResponse.getData().getPhoneMobile()))) {
                        mAct.txtMobileNumber.setText("+1 " + String.valueOf(getUserProfileResponse.getData().getPhoneMobile()).replaceFirst("(\\d{3})(\\d{3})(\\d+)", "($1) $2-$3"));
                    }
                }

            }
        }
    }

    /**
     * Reports this install to the app-info endpoint through the base client and takes the API base
     * URL from the reply. The body carries tenant id, user id, the ANDROID_ID device id,
     * versionName followed by Utils.base, the OS name and release, the device name and an empty
     * geoLocation.
     */
    public void callBaseMainAPIforHome() {
        GetLoginResponse loginResponse = null;
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity activity = (MainActivity) getActivity();
            // Back navigation stays blocked until a response or failure handler sets the flag
            // back; this request's success path does not.
            Utils.shouldAllowBack = false;
            submitScheduleCallRequestResponse = Utils.getScheduleCallBackSubmitData(getActivity());
            loginResponse = Utils.getLoginModel(getActivity());
        }

        String android_uniq_id = Settings.Secure.getString(getActivity().getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        String app_version = "";
        try {
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            app_version = pInfo.versionName + Utils.base;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String os = "Android";
        String android_os_version = Build.VERSION.RELEASE;
        String device_name = Utils.getDeviceName();
        JsonObject post_dict = new JsonObject();
        // Needs a stored login and a MainActivity host, since loginResponse is read only inside
        // the check above.
        post_dict.addProperty("TenantId", loginResponse.getData().getTenantId());
        post_dict.addProperty("deviceId", android_uniq_id);
        post_dict.addProperty("userId", loginResponse.getData().getUserId());
        post_dict.addProperty("appVersion", app_version);
        post_dict.addProperty("os", os);
        post_dict.addProperty("osVersion", android_os_version);
        post_dict.addProperty("deviceName", device_name);
        post_dict.addProperty("geoLocation", "");

        Log.v("Json String", post_dict.toString());

        Call<GetAppInfoRespons> call = ApiClient.getBaseClient().get_app_info(post_dict);
        call.enqueue(new Callback<GetAppInfoRespons>() {
            @Override
            public void onResponse(Call<GetAppInfoRespons> call, Response<GetAppInfoRespons> response) {
                Log.v("Response:", "--" + String.valueOf(response.body()));
                if (response.isSuccessful()) {
                    // Apart from isSuccessful, the status must equal Utils.success; any other
                    // success code leaves the base URL unchanged and shows nothing.
                    if (response.code() == Utils.success) {
                        if (response.body() != null) {
                            if (getActivity() != null && getActivity() instanceof MainActivity) {
                                MainActivity mAct = ((MainActivity) getActivity());
                                // The URL is stored with a trailing slash both in memory and
                                // persistently, so later reads of Utils.base_url see it, such as
                                // the version label the next time initializeView runs.
                                Utils.base_url = response.body().getBaseUrl() + "/";
                                Utils.storeBaseURL(mAct, response.body().getBaseUrl() + "/");
                            }
                        }
                    }
                } else {
                    // All requests in this class handle errors the same way. An unauthorized or
                    // internal-server-error code logs out by showing the login screen and clearing
                    // stored preferences. The maintenance code also records the flag and message,
                    // shows the message and logs out. Any other code shows the server's error text
                    // in a snackbar.
                    if (response.code() == Utils.unauthorized || response.code() == Utils.internal_server_error) {
                        if (getActivity() != null && getActivity() instanceof MainActivity) {
                            MainActivity mAct = (MainActivity) getActivity();
                            mAct.setLoginScreen();
                            Utils.clearSharedPreference(mAct);
                            mAct.hideProgressBar();
                            Utils.shouldAllowBack = true;
                        }
                    } else {
                        if (response.code() == Utils.internal_server_under_maintenance) {
                            if (getActivity() != null && getActivity() instanceof MainActivity) {
                                Utils.isUnderMaintenance = true;
                                try {
                                    Utils.serverMaintenanceMessage = Utils.getError(response.errorBody().string());
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                Utils.showSnackBar(llviewHome, Utils.serverMaintenanceMessage);
                                MainActivity mAct = (MainActivity) getActivity();
                                mAct.setLoginScreen();
                                Utils.clearSharedPreference(mAct);
                                mAct.hideProgressBar();
                                Utils.shouldAllowBack = true;
                            }
                        } else {
                            if (getActivity() != null && getActivity() instanceof MainActivity) {
                                try {
                                    Utils.showSnackBar(llviewHome, Utils.getError(response.errorBody().string()));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                MainActivity mAct = (MainActivity) getActivity();
                                mAct.hideProgressBar();
                                Utils.shouldAllowBack = true;
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<GetAppInfoRespons> call, Throwable t) {
                // A network or parsing failure shows a generic message, hides the progress bar and
                // allows back navigation again.
                if (getActivity() != null) {
                    Utils.showSnackBar(llviewHome, "We are unable to connect to the server. Please try again later.");
                    MainActivity mAct = (MainActivity) getActivity();
                    mAct.hideProgressBar();
                    Utils.shouldAllowBack = true;
                }
            }
        });
    }

    /**
     * Fetches the logged-in user's profile with the stored access token through the authenticated
     * client. On success it stores the profile, sets the Amplitude user id to first name plus last
     * name, and refreshes the labels through setProfileData. Errors follow the shared handling
     * described in callBaseMainAPIforHome.
     */
    public void callGetUserProfileAPI() {
        Call<GetUserProfileResponse> call = null;
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity mAct = (MainActivity) getActivity();
            // Only the error and failure paths of this request set the flag back to true.
            Utils.shouldAllowBack = false;
            GetLoginResponse loginResponse = Utils.getLoginModel(getActivity());
            assert loginResponse != null;
            call = ApiClient.getClient(mAct).get_my_profile(loginResponse.getData().getAccessToken());
        }
        assert call != null;
        call.enqueue(new Callback<GetUserProfileResponse>() {
            @Override
            public void onResponse(Call<GetUserProfileResponse> call, Response<GetUserProfileResponse> response) {
                Log.v("Response:", "--" + String.valueOf(response.body()));
                if (response.isSuccessful()) {

                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        MainActivity mAct = ((MainActivity) getActivity());
                        if (response.body() != null) {
                            Utils.setUserProfileData(mAct, response.body());
                            // This overwrites any user id set by setAmplitudeEvent, or is
                            // overwritten by it, depending on which response arrives last.
                            mAct.amplitude.setUserId(response.body().getData().getFirstName() + " " + response.body().getData().getLastName());
                            setProfileData();
                        }
                    }
                } else {
                    if (response.code() == Utils.unauthorized || response.code() == Utils.internal_server_error) {
                        if (getActivity() != null && getActivity() instanceof MainActivity) {
                            MainActivity mAct = (MainActivity) getActivity();
                            mAct.setLoginScreen();
                            Utils.clearSharedPreference(mAct);
                            mAct.hideProgressBar();
                            Utils.shouldAllowBack = true;
                        }
                    } else {
                        if (response.code() == Utils.internal_server_under_maintenance) {
                            if (getActivity() != null && getActivity() instanceof MainActivity) {
                                Utils.isUnderMaintenance = true;
                                try {
                                    Utils.serverMaintenanceMessage = Utils.getError(response.errorBody().string());
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                Utils.showSnackBar(llviewHome, Utils.serverMaintenanceMessage);
                                MainActivity mAct = (MainActivity) getActivity();
                                mAct.setLoginScreen();
                                Utils.clearSharedPreference(mAct);
                                mAct.hideProgressBar();
                                Utils.shouldAllowBack = true;
                            }
                        } else {
                            if (getActivity() != null && getActivity() instanceof MainActivity) {
                                try {
                                    Utils.showSnackBar(llviewHome, Utils.getError(response.errorBody().string()));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                MainActivity mAct = (MainActivity) getActivity();
                                mAct.hideProgressBar();
                                Utils.shouldAllowBack = true;
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<GetUserProfileResponse> call, Throwable t) {
                if (getActivity() != null) {
                    Utils.showSnackBar(llviewHome, "We are unable to connect to the server. Please try again later.");
                    MainActivity mAct = (MainActivity) getActivity();
                    mAct.hideProgressBar();
                    Utils.shouldAllowBack = true;
                }
            }
        });
    }

    /**
     * Fetches the member card for the login's contact ID. Utils.isMembershipCardCallOngoing is
     * raised first so that onCreateView and parallelAPICalls skip a second request. Each callback
     * path lowers it when it runs with the fragment attached.
     */
    public void callGetMemberShipCardAPI() {
        Utils.isMembershipCardCallOngoing = true;
        Call<GetMemberShipCardResponse> call = null;
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            Utils.hideKeyboardFrom(getActivity(), rootView);
            // Empties the shared family list. Retrofit callbacks on Android run later on the main
            // thread, so in onCreateView this reset happens before the family response fills the
            // list again.
            Utils.myFamilyResponses = new ArrayList<>();
            Utils.shouldAllowBack = false;
            MainActivity mAct = (MainActivity) getActivity();
            GetLoginResponse loginResponse = Utils.getLoginModel(getActivity());
            // The contact ID goes into the request as text, alongside the access token.
            call = ApiClient.getClient(mAct).get_member_card(loginResponse.getData().getContactID().toString(), loginResponse.getData().getAccessToken());
        }
        assert call != null;
        call.enqueue(new Callback<GetMemberShipCardResponse>() {
            @Override
            public void onResponse(Call<GetMemberShipCardResponse> call, Response<GetMemberShipCardResponse> response) {
                Log.v("Response:", "--" + String.valueOf(response.body()));
                if (response.isSuccessful()) {
                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        MainActivity mAct = (MainActivity) getActivity();
                        if (response.body() != null && response.body().getData() != null) {
                            // The first image is stored as the front and the second, if present,
                            // as the back. Further images are ignored, and an empty list stores
                            // nothing. The downloads run on their own threads, so the flag below
                            // is lowered before the images are saved.
                            if (response.body().getData().getImages().size() > 0) {
                                getBitmapFromURL(response.body().getData().getImages().get(0), "front");
                                if (response.body().getData().getImages().size() > 1) {
                                    getBitmapFromURL(response.body().getData().getImages().get(1), "back");
                                }
                            }
                        }
                        Utils.isMembershipCardCallOngoing = false;
                    }
                } else {
                    if (response.code() == Utils.unauthorized || response.code() == Utils.internal_server_error) {
                        if (getActivity() != null && getActivity() instanceof MainActivity) {
                            MainActivity mAct = (MainActivity) getActivity();
                            mAct.setLoginScreen();
                            Utils.clearSharedPreference(mAct);
                            mAct.hideProgressBar();
                            Utils.isMembershipCardCallOngoing = false;
                            Utils.shouldAllowBack = true;
                        }
                    } else {
                        if (response.code() == Utils.internal_server_under_maintenance) {
                            if (getActivity() != null && getActivity() instanceof MainActivity) {
                                Utils.isUnderMaintenance = true;
                                try {
                                    Utils.serverMaintenanceMessage = Utils.getError(response.errorBody().string());
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                Utils.showSnackBar(llviewHome, Utils.serverMaintenanceMessage);
                                MainActivity mAct = (MainActivity) getActivity();
                                mAct.setLoginScreen();
                                Utils.clearSharedPreference(mAct);
                                mAct.hideProgressBar();
                                Utils.isMembershipCardCallOngoing = false;
                                Utils.shouldAllowBack = true;
                            }
                        } else {
                            if (getActivity() != null && getActivity() instanceof MainActivity) {
                                try {
                                    Utils.showSnackBar(llviewHome, Utils.getError(response.errorBody().string()));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                MainActivity mAct = (MainActivity) getActivity();
                                mAct.hideProgressBar();
                                Utils.isMembershipCardCallOngoing = false;
                                Utils.shouldAllowBack = true;
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<GetMemberShipCardResponse> call, Throwable t) {
                if (getActivity() != null) {
                    Utils.showSnackBar(llviewHome, "We are unable to connect to the server. Please try again later.");
                    MainActivity mAct = (MainActivity) getActivity();
                    mAct.hideProgressBar();
                    Utils.isMembershipCardCallOngoing = false;
                    Utils.shouldAllowBack = true;
                }
            }
        });
    }

    /**
     * Loads the tenant settings in the MobileApp group with the access token and stores the
     * returned list through Utils.setSettingResponse. Errors follow the shared handling, and the
     * success path leaves the back-navigation flag as it is.
     */
    public void callGetSettingAPI() {
        Call<List<GetSettingResponse>> call = null;
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity mAct = (MainActivity) getActivity();
            Utils.shouldAllowBack = false;
            GetLoginResponse loginResponse = Utils.getLoginModel(getActivity());
            assert loginResponse != null;
            call = ApiClient.getClient(mAct).get_tenant_setting_value_by_group_name(loginResponse.getData().getAccessToken(), "MobileApp");
        }
        assert call != null;
        call.enqueue(new Callback<List<GetSettingResponse>>() {
            @Override
            public void onResponse(Call<List<GetSettingResponse>> call, Response<List<GetSettingResponse>> response) {
                Log.v("Response:", "--" + String.valueOf(response.body()));
                if (response.isSuccessful()) {
                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        MainActivity mAct = (MainActivity) getActivity();
                        if (response.body() != null) {
                            Utils.setSettingResponse(mAct, response.body());
                        }
                    }
                } else {
                    if (response.code() == Utils.unauthorized || response.code() == Utils.internal_server_error) {
                        if (getActivity() != null && getActivity() instanceof MainActivity) {
                            MainActivity mAct = (MainActivity) getActivity();
                            mAct.setLoginScreen();
                            Utils.clearSharedPreference(mAct);
                            mAct.hideProgressBar();
                            Utils.shouldAllowBack = true;
                        }
                    } else {
                        if (response.code() == Utils.internal_server_under_maintenance) {
                            if (getActivity() != null && getActivity() instanceof MainActivity) {
                                Utils.isUnderMaintenance = true;
                                try {
                                    Utils.serverMaintenanceMessage = Utils.getError(response.errorBody().string());
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                Utils.showSnackBar(llviewHome, Utils.serverMaintenanceMessage);
                                MainActivity mAct = (MainActivity) getActivity();
                                mAct.setLoginScreen();
                                Utils.clearSharedPreference(mAct);
                                mAct.hideProgressBar();
                                Utils.shouldAllowBack = true;
                            }
                        } else {
                            if (getActivity() != null && getActivity() instanceof MainActivity) {
                                try {
                                    Utils.showSnackBar(llviewHome, Utils.getError(response.errorBody().string()));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                MainActivity mAct = (MainActivity) getActivity();
                                mAct.hideProgressBar();
                                Utils.shouldAllowBack = true;
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<List<GetSettingResponse>> call, Throwable t) {
                if (getActivity() != null) {
                    Utils.showSnackBar(llviewHome, "We are unable to connect to the server. Please try again later.");
                    MainActivity mAct = (MainActivity) getActivity();
                    mAct.hideProgressBar();
                    Utils.shouldAllowBack = true;
                }
            }
        });
    }

    /**
     * Fetches the user's everyday plan. The response is stored persistently and its data is kept
     * in Utils.Everyday1to1PlanUser. Unlike the profile and settings requests, a successful
     * non-null body also allows back navigation again.
     */
    public void callGetMyEveryday1to1PlanAPI() {
        Call<GetMyEveryday1to1PlanResponse> call = null;
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity mAct = (MainActivity) getActivity();
            Utils.shouldAllowBack = false;
            GetLoginResponse loginResponse = Utils.getLoginModel(getActivity());
            assert loginResponse != null;
            call = ApiClient.getClient(mAct).get_my_everyday_1_to_1_plan(loginResponse.getData().getAccessToken());
        }
        assert call != null;
        call.enqueue(new Callback<GetMyEveryday1to1PlanResponse>() {
            @Override
            public void onResponse(Call<GetMyEveryday1to1PlanResponse> call, Response<GetMyEveryday1to1PlanResponse> response) {
                Log.v("Response:", "--" + String.valueOf(response.body()));
                if (response.isSuccessful()) {
                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        MainActivity mAct = (MainActivity) getActivity();
                        if (response.body() != null) {
                            Utils.setMyEveryday1to1PlanResponse(mAct, response.body());
                            Utils.Everyday1to1PlanUser = response.body().getData();
                            Utils.shouldAllowBack = true;
                        }
                    }
                } else {
                    if (response.code() == Utils.unauthorized || response.code() == Utils.internal_server_error) {
                        if (getActivity() != null && getActivity() instanceof MainActivity) {
                            MainActivity mAct = (MainActivity) getActivity();
                            mAct.setLoginScreen();
                            Utils.clearSharedPreference(mAct);
                            mAct.hideProgressBar();
                            Utils.shouldAllowBack = true;
                        }
                    } else {
                        if (response.code() == Utils.internal_server_under_maintenance) {
                            if (getActivity() != null && getActivity() instanceof MainActivity) {
                                Utils.isUnderMaintenance = true;
                                try {
                                    Utils.serverMaintenanceMessage = Utils.getError(response.errorBody().string());
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                Utils.showSnackBar(llviewHome, Utils.serverMaintenanceMessage);
                                MainActivity mAct = (MainActivity) getActivity();
                                mAct.setLoginScreen();
                                Utils.clearSharedPreference(mAct);
                                mAct.hideProgressBar();
                                Utils.shouldAllowBack = true;
                            }
                        } else {
                            if (getActivity() != null && getActivity() instanceof MainActivity) {
                                try {
                                    Utils.showSnackBar(llviewHome, Utils.getError(response.errorBody().string()));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                MainActivity mAct = (MainActivity) getActivity();
                                mAct.hideProgressBar();
                                Utils.shouldAllowBack = true;
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<GetMyEveryday1to1PlanResponse> call, Throwable t) {
                if (getActivity() != null) {
                    Utils.showSnackBar(llviewHome, "We are unable to connect to the server. Please try again later.");
                    MainActivity mAct = (MainActivity) getActivity();
                    mAct.hideProgressBar();
                    Utils.shouldAllowBack = true;
                }
            }
        });
    }

    /**
     * Fetches the family members of the login's contact ID. It stores the whole response, keeps
     * the member list in Utils.myFamilyResponses and builds a display-name list in
     * Utils.familyMember.
     */
    public void callGetFamilyMemberAPI() {
        // The flag is lowered here before the host check, so it is blocked even when no request
        // can be built.
        Utils.shouldAllowBack = false;
        Call<GetMyFamilyResponse> call = null;
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity mAct = (MainActivity) getActivity();
            GetLoginResponse loginResponse = Utils.getLoginModel(getActivity());
            assert loginResponse != null;
            call = ApiClient.getClient(mAct).get_family_members(loginResponse.getData().getContactID().toString(), loginResponse.getData().getAccessToken());
        }

        assert call != null;
        call.enqueue(new Callback<GetMyFamilyResponse>() {
            @Override
            public void onResponse(Call<GetMyFamilyResponse> call, Response<GetMyFamilyResponse> response) {
                Log.v("Response:", "--" + String.valueOf(response.body()));
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (getActivity() != null && getActivity() instanceof MainActivity) {
                            MainActivity mAct = ((MainActivity) getActivity());
                            // The stored copy must be written before setAmplitudeEvent runs below,
                            // because that method reads it back from storage.
                            Utils.setFamilyMemberModel(mAct, response.body());

                            Utils.myFamilyResponses = new ArrayList<>();
                            Utils.myFamilyResponses = response.body().getData();
                            // Index 0 is the Select Member placeholder, so member i sits at
                            // familyMember position i + 1. For example, two members A and B give
                            // [Select Member, A, B]. A null or empty data list leaves only the
                            // placeholder.
                            Utils.familyMember = new ArrayList<>();
                            Utils.familyMember.add("Select Member");

                            if (Utils.myFamilyResponses != null) {
                                if (Utils.myFamilyResponses.size() > 0) {
                                    for (int i = 0; i < Utils.myFamilyResponses.size(); i++) {
                                        Utils.familyMember.add(Utils.myFamilyResponses.get(i).getName());
                                    }
                                }
                            }
                            Utils.shouldAllowBack = true;
                            setAmplitudeEvent();
                        }
                    }
                } else {
                    if (response.code() == Utils.unauthorized || response.code() == Utils.internal_server_error) {
                        if (getActivity() != null && getActivity() instanceof MainActivity) {
                            MainActivity mAct = (MainActivity) getActivity();
                            mAct.setLoginScreen();
                            Utils.clearSharedPreference(mAct);
                            mAct.hideProgressBar();
                            Utils.shouldAllowBack = true;
                        }
                    } else {
                        // As in the other requests, a maintenance response shows the message at
                        // once and logs out.
                        if (response.code() == Utils.internal_server_under_maintenance) {
                            if (getActivity() != null && getActivity() instanceof MainActivity) {
                                Utils.isUnderMaintenance = true;
                                try {
                                    // This path shows the message without saving it in
                                    // Utils.serverMaintenanceMessage.
                                    Utils.showSnackBar(llviewHome, Utils.getError(response.errorBody().string()));
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                MainActivity mAct = (MainActivity) getActivity();
                                mAct.setLoginScreen();
                                Utils.clearSharedPreference(mAct);
                                mAct.hideProgressBar();
                                Utils.shouldAllowBack = true;
                            }
                        } else {
                            if (getActivity() != null && getActivity() instanceof MainActivity) {
                                try {
                                    Utils.showSnackBar(llviewHome, Utils.getError(response.errorBody().string()));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                MainActivity mAct = (MainActivity) getActivity();
                                mAct.hideProgressBar();
                                Utils.shouldAllowBack = true;
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<GetMyFamilyResponse> call, Throwable t) {
                if (getActivity() != null) {
                    Utils.showSnackBar(llviewHome, "We are unable to connect to the server. Please try again later.");
                    MainActivity mAct = (MainActivity) getActivity();
                    mAct.hideProgressBar();
                    Utils.shouldAllowBack = true;
                }
            }
        });
    }


    /**
     * Downloads an image on a new thread, because network I/O is not allowed on the Android main
     * thread. It decodes the image and stores it Base64-encoded under the given side, front or
     * back. Nothing is stored when decoding returns null, and an IOException is printed and
     * dropped.
     */
    public void getBitmapFromURL(String src, String type) {
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            // The activity is captured before the thread starts, so the store call uses it even if
            // the fragment is detached by then.
            MainActivity mAct = (MainActivity) getActivity();
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    try {
                        URL url = new URL(src);
                        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                        connection.setDoInput(true);
                        connection.connect();
                        InputStream input = connection.getInputStream();
                        Bitmap myBitmap = BitmapFactory.decodeStream(input);
                        input.close();
                        connection.disconnect();
                        if (myBitmap != null) {
                            Utils.storeMembershipCard(mAct, type, getStringImage(myBitmap));
                        }
                        Log.d("print", "pint");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
            thread.start();
        }

    }

    /**
     * Encodes a bitmap as PNG and then Base64. PNG is lossless, so the quality value 90 has no
     * effect, and the DEFAULT mode wraps the text with line breaks.
     */
    public String getStringImage(Bitmap bm) {
        ByteArrayOutputStream ba = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 90, ba);
        return Base64.encodeToString(ba.toByteArray(), Base64.DEFAULT);
    }
}
