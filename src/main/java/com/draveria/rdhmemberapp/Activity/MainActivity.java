/*
 * Hosts every screen of the app in one content frame, with the navigation drawer around it.
 * Fragments navigate by calling its public set…Screen methods, which all lead to showScreen; Home
 * and Login go through showRootScreen, which empties the back stack first. File picking uses
 * shared state: a screen sets activityResultFrom to "Scan and Claim" and calls
 * showClaimPickerOption, then onActivityResult copies the pick to the cache, appends it to uriList
 * and refreshes the visible grid. Biometric enrolment and profile-photo calls show the progress
 * overlay, hide it on every reply, and send failed answers through handleError.
 */
package com.draveria.rdhmemberapp.Activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.amplitude.android.Amplitude;
import com.amplitude.android.Configuration;
import com.draveria.rdhmemberapp.Fragment.*;
import com.draveria.rdhmemberapp.Models.AppointmentDataModel;
import com.draveria.rdhmemberapp.Models.BioMetricsModelData;
import com.draveria.rdhmemberapp.Models.GetBioAccessTokenResponse;
import com.draveria.rdhmemberapp.Models.GetGridViewData;
import com.draveria.rdhmemberapp.Models.GetLoginResponse;
import com.draveria.rdhmemberapp.Models.GetOutOfPocketSummaryResponse;
import com.draveria.rdhmemberapp.Models.GetUpdateProfilePicResponse;
import com.draveria.rdhmemberapp.Models.LoadDialog;
import com.draveria.rdhmemberapp.Models.PrescriptionRefillDataModel;
import com.draveria.rdhmemberapp.R;
import com.draveria.rdhmemberapp.Rest.ApiClient;
import com.draveria.rdhmemberapp.Utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The one activity: a drawer, a title bar and a content frame whose screens are fragments. Each
 * set…Screen method replaces the content with its fragment, tagged and stacked under the
 * fragment's simple class name.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request codes passed to startActivityForResult in showClaimPickerOption. onActivityResult
     * matches them to tell a camera thumbnail from a gallery image or a PDF.
     */
    private static final int REQUEST_CAMERA = 101, REQUEST_GALLERY = 102, REQUEST_PDF = 103;

    /**
     * These views and the analytics client are public so that fragments can reach them through the
     * activity.
     */
    public DrawerLayout drawer;
    public TextView txtTitle, txtUserName, txtMobileNumber, txtVersion;
    public ImageView imgUserProfile;
    public Amplitude amplitude;
    /** Files picked for a claim or extra help; the first entry is the "add new" tile. */
    public ArrayList<GetGridViewData> uriList = new ArrayList<>();
    /**
     * Path of the cache copy of the most recently picked PDF. It is set only for REQUEST_PDF
     * picks, and uriList.clear() does not reset it.
     */
    public String selectPDFPath;
    /** The screen that opened the picker. */
    public String activityResultFrom;
    /**
     * The overlay the progress methods show and hide; both skip it when the layout has no such
     * view.
     */
    private View llViewProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        drawer = findViewById(R.id.drawerLayout);
        txtTitle = findViewById(R.id.txtTitle);
        txtUserName = findViewById(R.id.txtUserName);
        txtMobileNumber = findViewById(R.id.txtMobileNumber);
        txtVersion = findViewById(R.id.txtVersion);
        imgUserProfile = findViewById(R.id.imgUserProfile);
        llViewProgress = findViewById(R.id.llViewProgress);
        // The header menu button, the profile photo and every drawer entry use this activity as
        // their click listener. An id added here without a case in onClick only closes the drawer.
        int[] clickable = {R.id.txtMenu, R.id.imgUserProfile, R.id.txtMenuHome, R.id.txtMenuAccountSettings,
                R.id.txtMenuMyBenefits, R.id.txtMenuContactUs, R.id.txtMenuFAQs, R.id.txtMenuWeAreInThisTogether,
                R.id.txtMenuImpactTogether, R.id.txtMenuPaymentMethod};
        for (int id : clickable) findViewById(id).setOnClickListener(this);

        // Analytics go to the server a setting names (the API replacement when run here)
        Configuration configuration = new Configuration(getString(R.string.amplitude_api_key), getApplicationContext());
        String analyticsUrl = System.getProperty("rdh.analytics.url");
        if (analyticsUrl != null) configuration.setServerUrl(analyticsUrl);
        // The client is built on each onCreate and kept in the public field.
        amplitude = new Amplitude(configuration);

        // The splash is added without a back-stack entry, so Back on it falls through to the
        // default handling. This runs on every onCreate, including recreation, so the content
        // restarts from the splash.
        showScreen(SplashFragment.newInstance(), false);
    }

    // ---- title, progress, back ---------------------------------------------------------------

    public void setHeaderText(String title) {
        // The fragments shown here call this from onStart, so the title follows whichever screen
        // is on top, also after Back pops a screen.
        txtTitle.setText(title);
    }

    /**
     * These only toggle the overlay. They do not touch Utils.shouldAllowBack, which onBackPressed
     * checks on its own.
     */
    public void showProgressBar() {
        if (llViewProgress != null) llViewProgress.setVisibility(View.VISIBLE);
    }

    public void hideProgressBar() {
        if (llViewProgress != null) llViewProgress.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Blocked while a request is in flight
        if (!Utils.shouldAllowBack) return;
        // Back first closes an open drawer, then pops one screen, and only with an empty stack
        // leaves the activity. Root screens from showRootScreen leave no entry, so Back on Home or
        // Login exits.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // Every click closes the drawer first, so a drawer entry navigates with the drawer shut.
        // For the menu button, the drawer is then reopened below if it is unlocked.
        drawer.closeDrawer(GravityCompat.START);
        switch (v.getId()) {
            case R.id.txtMenu:
                // Splash and Login lock the drawer closed
                if (drawer.getDrawerLockMode(GravityCompat.START) == DrawerLayout.LOCK_MODE_UNLOCKED) {
                    drawer.openDrawer(GravityCompat.START);
                }
                break;
            case R.id.imgUserProfile:
                // The profile photo opens the LoadDialog with "delete user profile" rather than a
                // screen.
                showDialog("delete user profile");
                break;
            case R.id.txtMenuHome:
                // Home goes through setHomeScreen, so the stack is emptied. Every other drawer
                // entry stacks on top of the current screen, so picking the same entry twice
                // stacks two copies.
                setHomeScreen();
                break;
            case R.id.txtMenuAccountSettings:
                showScreen(AccountSettingsFragment.newInstance(), true);
                break;
            case R.id.txtMenuMyBenefits:
                showScreen(MyBenefitsFragment.newInstance(), true);
                break;
            case R.id.txtMenuContactUs:
                showScreen(ContactusFragment.newInstance(), true);
                break;
            case R.id.txtMenuFAQs:
                showScreen(FAQsFragment.newInstance(), true);
                break;
            case R.id.txtMenuWeAreInThisTogether:
                showScreen(WeAreInThisTogetherFragment.newInstance(), true);
                break;
            case R.id.txtMenuImpactTogether:
                showScreen(ImpactTogetherFragment.newInstance(), true);
                break;
            case R.id.txtMenuPaymentMethod:
                showScreen(PaymentMethodFragment.newInstance(), true);
                break;
        }
    }

    // ---- navigation --------------------------------------------------------------------------

    /** Replaces the content; the tag and back-stack name are the fragment's simple class name. */
    private void showScreen(Fragment fragment, boolean addToBackStack) {
        // Other code here looks fragments up by tag: "LoginFragment", "HomeFragment",
        // "ScanAndClaimReceiptFragment" and "ExtraHelpFragment". Renaming one of those classes
        // changes its tag, and the lookup then finds nothing.
        showScreen(fragment, fragment.getClass().getSimpleName(), addToBackStack);
    }

    private void showScreen(Fragment fragment, String tag, boolean addToBackStack) {
        // No transaction is started once the activity is finishing, for example when a network
        // reply arrives after the user left.
        if (isFinishing()) return;
        androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(R.id.frameContainer, fragment, tag);
        if (addToBackStack) transaction.addToBackStack(tag);
        // commitAllowingStateLoss lets a screen change from a network callback go through after
        // the state was saved, instead of throwing. Such a change can be missing after a restore.
        transaction.commitAllowingStateLoss();
    }

    /** Starts a root screen: the back stack is emptied first. */
    private void showRootScreen(Fragment fragment) {
        if (isFinishing()) return;
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry. The pop is queued before the
        // replace committed next, so the new root lands on an empty stack.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        showScreen(fragment, false);
    }

    public void setLoginScreen() {
        // Login can be shown while a request's overlay is still up, so the overlay is hidden here.
        // setHomeScreen leaves it as it is.
        hideProgressBar();
        showRootScreen(LoginFragment.newInstance());
    }

    public void setHomeScreen() {
        showRootScreen(HomeFragment.newInstance());
    }

    public void setSignupFirstNameLastNameDOBScreen() {
        showScreen(RegisterFirstNameLastNameDOBFragment.newInstance(), true);
    }

    public void setSignupSSNDOBScreen() {
        showScreen(RegisterSSNDOBFragment.newInstance(), true);
    }

    public void setSignupMemberIdScreen() {
        showScreen(RegisterMemberIdFragment.newInstance(), true);
    }

    public void setSignupFirstNameLastNameDOBMnScreen() {
        showScreen(RegisterFirstNameLastNameDOBMnFragment.newInstance(), true);
    }

    public void setMobileNumberScreen(String from) {
        showScreen(MobileNumberFragment.newInstance(from), true);
    }

    public void setOTPScreen(String from, String withoutMaskMobileNumber, String withMaskMobileNumber) {
        showScreen(OTPFragment.newInstance(from, withoutMaskMobileNumber, withMaskMobileNumber), true);
    }

    public void setRegisterScreen(String from) {
        showScreen(RegisterFragment.newInstance(from), true);
    }

    public void setForgotPasswordFragment() {
        showScreen(ForgotPasswordFragment.newInstance(), true);
    }

    public void setChangePasswordScreen() {
        showScreen(ChangePasswordFragment.newInstance(), true);
    }

    public void setPrivacyPolicyScreen() {
        showScreen(PrivacyPolicyFragment.newInstance(), true);
    }

    public void setInfoScreenDeleteAccount() {
        showScreen(InfoDeleteAccountFragment.newInstance(), true);
    }

    public void setDeleteAccountScreen() {
        showScreen(DeleteAccountFragment.newInstance(), true);
    }

    public void setMyFamilyScreen() {
        showScreen(MyFamilyFragment.newInstance(), true);
    }

    public void setSendMailScreen() {
        showScreen(SendEmailFragment.newInstance(), true);
    }

    public void setViewMyBenefitsScreen() {
        showScreen(ViewMyBenefitsFragment.newInstance(), true);
    }

    public void setEmailMyBenefitsScreen() {
        showScreen(EmailMyBenefitFragment.newInstance(), true);
    }

    public void setIHaveAQuestionScreen() {
        showScreen(IHaveAQuestionFragment.newInstance(), true);
    }

    public void setBenefitAndFAQFragment() {
        showScreen(BenefitAndFAQFragment.newInstance(), true);
    }

    public void setChooseAffordabilityFragmentScreen(PrescriptionRefillDataModel prescriptionRefillDataModel, AppointmentDataModel appointmentDataModel) {
        showScreen(ChooseAffordabilityFragment.newInstance(prescriptionRefillDataModel, appointmentDataModel), true);
    }

    public void setMedicalNeedFragment() {
        showScreen(MedicalNeedFragment.newInstance(), true);
    }

    public void setMedicalNeedSecondFragment() {
        // This screen is tagged "MedicalNeedSecondFragment" rather than with its class name, so
        // any tag lookup for it must use that string.
        showScreen(MedicalNeedFinalFragment.newInstance(), "MedicalNeedSecondFragment", true);
    }

    public void setNotFeelingWeelQuestionsFragment(String title) {
        showScreen(NotFeelingWellFinalFormFragment.newInstance(title), true);
    }

    public void setPleaseTellUsMoreFragmentScreen(PrescriptionRefillDataModel prescriptionRefillDataModel, AppointmentDataModel appointmentDataModel) {
        showScreen(PleaseTellUsMoreFragment.newInstance(prescriptionRefillDataModel, appointmentDataModel), true);
    }

    public void setINeedAnAppointmentScreen(AppointmentDataModel appointmentDataModel, String otherDetails) {
        showScreen(INeedAnAppointmentFragment.newInstance(appointmentDataModel, otherDetails), true);
    }

    public void setIHaveAnAppointmentScreen(AppointmentDataModel appointmentDataModel, String otherDetails) {
        showScreen(IHaveAnAppointmentFragment.newInstance(appointmentDataModel, otherDetails), true);
    }

    public void setAppointmentConfirmationScreen(String cellPhone, String referralAuthNumber, String from) {
        showScreen(AppointmentConfirmationFragment.newInstance(cellPhone, referralAuthNumber, from), true);
    }

    public void setPrescriptionRefillFragment(PrescriptionRefillDataModel prescriptionRefillDataModel, String medicationText, String specialty) {
        showScreen(PrescriptionRefillFragment.newInstance(prescriptionRefillDataModel, medicationText, specialty), true);
    }

    public void setPrescriptionRefillFragment() {
        // The no-argument variant starts the refill flow with a new, empty
        // PrescriptionRefillDataModel.
        showScreen(PrescriptionRefillFragment.newInstance(new PrescriptionRefillDataModel()), true);
    }

    public void setPrescriptionRefillSecondFragment() {
        showScreen(PrescriptionRefillSecondFragment.newInstance(), true);
    }

    public void setRequestIDCardFragment() {
        showScreen(RequestIDCardFragment.newInstance(), true);
    }

    public void setSomethingElseFragment() {
        showScreen(SomethingElseFragment.newInstance(), true);
    }

    public void setInfoScreenSubmitBills() {
        showScreen(InfoSubmitBillsFragment.newInstance(), true);
    }

    public void setScanAndClaimReceipt() {
        // uriList is shared by both picker screens. Clearing it here and in setExtraHelpScreen
        // keeps files from an earlier claim from carrying over.
        uriList.clear();
        showScreen(ScanAndClaimReceiptFragment.newInstance(), true);
    }

    public void setExtraHelpScreen(String from) {
        uriList.clear();
        showScreen(ExtraHelpFragment.newInstance(from), true);
    }

    public void setPayMyDoctorInfoScreen() {
        showScreen(PayMyDoctorInfoFragment.newInstance(), true);
    }

    public void setPayMyDoctorScreen() {
        showScreen(PayMyDoctorFragment.newInstance(), true);
    }

    public void setOutOfPocketSummaryScreen() {
        showScreen(OutOfPocketSummaryFragment.newInstance(), true);
    }

    public void setOutOfPocketSummaryConfirmationScreen(GetOutOfPocketSummaryResponse response, String selectedEmail, String selectedDate) {
        showScreen(OutOfPocketSummaryConfirmationFragment.newInstance(response, selectedEmail, selectedDate), true);
    }

    public void setUpdateYourRecordsScreen() {
        showScreen(UpdateYourRecordsFragment.newInstance(), true);
    }

    public void setUpdateYourRecordsConfirmationScreen(String memberMobile) {
        showScreen(UpdateYourRecordsConfirmationFragment.newInstance(memberMobile), true);
    }

    /** The "Healow App" dialog that calls this is shown by nothing in this version. */
    public void setAccessHealthRecordWebViewScreen() {
    }

    // ---- dialogs -----------------------------------------------------------------------------

    private void showDialog(String from) {
        // The same "from" string becomes both the dialog's argument and its fragment tag. The
        // values passed in this class are "delete user profile", "bio-metric success" and
        // "ImagePdf Selection Error".
        LoadDialog loadDialog = new LoadDialog();
        Bundle bundle = new Bundle();
        bundle.putString("from", from);
        loadDialog.setArguments(bundle);
        loadDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.MyDialogTheme);
        loadDialog.show(getSupportFragmentManager(), from);
    }

    /** Sends the user to the app's settings after a permission was denied. */
    public void showSettingsDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.need_permissions)
                .setMessage(R.string.need_permissions_message)
                .setPositiveButton(R.string.go_to_settings, (dialog, which) -> {
                    dialog.cancel();
                    // The app-details settings screen is addressed by a "package:" URI built from
                    // this app's own package name.
                    startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null)));
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.cancel())
                .show();
    }

    /**
     * getPackageInfo throws NameNotFoundException for an unknown package, which becomes false
     * here; any package the manager returns gives true.
     */
    public boolean appInstalledOrNot(String packageName) {
        try {
            getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // ---- biometrics --------------------------------------------------------------------------

    public boolean canAuthenticateWithStrongBiometrics() {
        // Returns false when the service is missing, or when the strong-biometric check reports
        // anything other than BIOMETRIC_SUCCESS, such as no hardware or nothing enrolled.
        BiometricManager biometricManager = getSystemService(BiometricManager.class);
        return biometricManager != null
                && biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG) == BiometricManager.BIOMETRIC_SUCCESS;
    }

    /**
     * Shows the fingerprint prompt. On success it logs in when Login shows, else it enrols this
     * device for the logged-in member.
     */
    public void openBioMetricPopup() {
        // The cancel button's listener does nothing, so the prompt simply closes. Only
        // onAuthenticationSucceeded is overridden below, so failures and errors have no effect
        // here.
        BiometricPrompt prompt = new BiometricPrompt.Builder(this)
                .setTitle(getString(R.string.bio_metric_title))
                .setNegativeButton(getString(android.R.string.cancel), getMainExecutor(), (dialog, which) -> { })
                .build();
        // A new CancellationSignal is passed and not kept, so nothing in this class cancels the
        // prompt later.
        prompt.authenticate(new CancellationSignal(), getMainExecutor(), new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                // The fragment is found by the tag showScreen gives it. isVisible tells a Login
                // screen on display apart from one that is not showing, which sends the success to
                // enrolment instead.
                Fragment login = getSupportFragmentManager().findFragmentByTag("LoginFragment");
                if (login != null && login.isVisible()) {
                    ((LoginFragment) login).callBioMetricLoginAPI();
                } else {
                    callBioAccessTokenAPI();
                }
            }
        });
    }

    private void callBioAccessTokenAPI() {
        GetLoginResponse loginResponse = Utils.getLoginModel(this);
        // Enrolment needs a stored login with data, because its access token authorizes the call.
        // Without one, nothing happens and no overlay is shown.
        if (loginResponse == null || loginResponse.getData() == null) return;
        showProgressBar();
        // The reply's data field becomes the server token stored below, together with the
        // logged-in user's id.
        ApiClient.getClient(this).get_bio_access_token(loginResponse.getData().getAccessToken()).enqueue(new Callback<GetBioAccessTokenResponse>() {
            @Override
            public void onResponse(Call<GetBioAccessTokenResponse> call, Response<GetBioAccessTokenResponse> response) {
                hideProgressBar();
                if (response.isSuccessful() && response.body() != null) {
                    BioMetricsModelData bioMetricsModelData = new BioMetricsModelData();
                    // A random UUID is kept as the cypher key next to the server token, so each
                    // enrolment produces a new key.
                    bioMetricsModelData.setCypherKey(UUID.randomUUID().toString());
                    bioMetricsModelData.setServerToken(response.body().getData());
                    bioMetricsModelData.setUserID(loginResponse.getData().getUserId());
                    Utils.setBiometricModelData(MainActivity.this, bioMetricsModelData);
                    showDialog("bio-metric success");
                    HomeFragment homeFragment = (HomeFragment) getSupportFragmentManager().findFragmentByTag("HomeFragment");
                    // Once the record is stored, Home, if found by its tag, hides its biometric
                    // view.
                    if (homeFragment != null) homeFragment.hideBioMetricView();
                } else {
                    handleError(response);
                }
            }

            @Override
            public void onFailure(Call<GetBioAccessTokenResponse> call, Throwable t) {
                hideProgressBar();
                // A network failure shows a fixed message and never logs out, unlike handleError.
                Utils.showSnackBar(drawer, "We are unable to connect to the server. Please try again later.");
            }
        });
    }

    // ---- profile photo -----------------------------------------------------------------------

    /** Uploads Utils.UserProfileFile as the member's photo; null removes the photo. */
    public void callUpdateProfilePic() {
        GetLoginResponse loginResponse = Utils.getLoginModel(this);
        // As with enrolment, no stored login means no request is made.
        if (loginResponse == null || loginResponse.getData() == null) return;
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("ContactId", String.valueOf(loginResponse.getData().getContactID()));
        if (Utils.UserProfileFile != null) {
            builder.addFormDataPart("ProfileImage", Utils.UserProfileFile.getName(),
                    RequestBody.create(MediaType.parse("image/*"), Utils.UserProfileFile));
        }
        showProgressBar();
        ApiClient.getClient(this).update_profile_pic(loginResponse.getData().getAccessToken(), builder.build()).enqueue(new Callback<GetUpdateProfilePicResponse>() {
            @Override
            public void onResponse(Call<GetUpdateProfilePicResponse> call, Response<GetUpdateProfilePicResponse> response) {
                hideProgressBar();
                if (response.isSuccessful()) {
                    // Only the removal case changes the header photo here; after an upload, the
                    // image view is left as it was.
                    if (Utils.UserProfileFile == null) imgUserProfile.setImageResource(R.mipmap.default_user);
                } else {
                    handleError(response);
                }
            }

            @Override
            public void onFailure(Call<GetUpdateProfilePicResponse> call, Throwable t) {
                hideProgressBar();
                Utils.showSnackBar(drawer, "We are unable to connect to the server. Please try again later.");
            }
        });
    }

    /** The screens' rule for a failed answer: 401 and 500 log out, 503 shows the maintenance message. */
    private void handleError(Response<?> response) {
        // If the error body is missing or cannot be read, every exception is caught and message
        // stays null, which is then what the snack bar is given.
        String message = null;
        try {
            message = Utils.getError(response.errorBody().string());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The three codes named in Utils all end the session. The maintenance code also sets
        // Utils.isUnderMaintenance and shows the server's message first; the other two log out
        // without a message. Any other code only shows the message and leaves the user on the
        // current screen.
        if (response.code() == Utils.unauthorized || response.code() == Utils.internal_server_error
                || response.code() == Utils.internal_server_under_maintenance) {
            if (response.code() == Utils.internal_server_under_maintenance) {
                Utils.isUnderMaintenance = true;
                Utils.showSnackBar(drawer, message);
            }
            // Login is shown as a fresh root before the stored preferences are cleared.
            setLoginScreen();
            Utils.clearSharedPreference(this);
        } else {
            Utils.showSnackBar(drawer, message);
        }
        // Back is unblocked on every error path. The success paths of the calls above leave the
        // flag unchanged.
        Utils.shouldAllowBack = true;
    }

    // ---- file picking ------------------------------------------------------------------------

    /** Total size of the picked files, in MB. */
    public int checkTotalFileSize() {
        // Sizes are summed as bytes in a long and divided only at the end, and integer division
        // truncates. For example, three files of 700 KB (2,150,400 bytes) count as 2 MB, and any
        // total under 1,048,576 bytes counts as 0.
        long bytes = 0;
        for (GetGridViewData data : uriList) {
            String path = data.getUri().getPath();
            // The "add new" tile and URIs without a path add nothing. File.length() returns 0 for
            // a path that no longer exists.
            if (path != null && !data.getUri().equals(Uri.parse("add new"))) bytes += new File(path).length();
        }
        return (int) (bytes / (1024 * 1024));
    }

    public void ShowSelectionErrorDialog() {
        showDialog("ImagePdf Selection Error");
    }

    /** Offers the camera, the gallery or a PDF. */
    public void showClaimPickerOption() {
        // The chosen option's index picks the request: 0 is the camera, 1 is gallery images, and
        // any other index is a PDF. Each result comes back to onActivityResult.
        String[] options = {getString(R.string.take_photo), getString(R.string.choose_from_gallery), getString(R.string.choose_pdf)};
        new AlertDialog.Builder(this)
                .setTitle(R.string.add_file)
                .setItems(options, (dialog, which) -> {
                    if (which == 0) {
                        // ACTION_IMAGE_CAPTURE without an output URI returns only a small bitmap
                        // in the "data" extra, and that bitmap is what onActivityResult saves.
                        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
                    } else if (which == 1) {
                        startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_GALLERY);
                    } else {
                        startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("application/pdf"), REQUEST_PDF);
                    }
                })
                .show();
    }

    /** Keeps each pick as a file in the cache, adds it to uriList and refreshes the showing grid. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, empty results, and picks while activityResultFrom is not "Scan and
        // Claim" are all dropped before any file is written.
        if (resultCode != RESULT_OK || data == null || !"Scan and Claim".equals(activityResultFrom)) return;
        File file = null;
        try {
            if (requestCode == REQUEST_CAMERA && data.getExtras() != null) {
                // The thumbnail is written as a JPEG at quality 90, under a timestamped name in
                // the cache directory.
                Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                file = new File(getCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
                try (OutputStream out = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
            } else if ((requestCode == REQUEST_GALLERY || requestCode == REQUEST_PDF) && data.getData() != null) {
                // The millisecond prefix keeps two picks with the same display name from landing
                // on the same cache file.
                file = new File(getCacheDir(), System.currentTimeMillis() + "_" + displayName(data.getData()));
                try (InputStream in = getContentResolver().openInputStream(data.getData()); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    // Copies in 8 KB chunks until read returns -1 at the end of the stream.
                    for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                }
                // Only PDFs update selectPDFPath; image picks leave it pointing at the last PDF.
                if (requestCode == REQUEST_PDF) selectPDFPath = file.getPath();
            }
        } catch (Exception e) {
            // Any exception while reading or writing ends here with a snack bar, and no entry is
            // added to uriList.
            e.printStackTrace();
            Utils.showSnackBar(drawer, "The file could not be read.");
            return;
        }
        // A camera result without extras, or a gallery or PDF result without data, leaves file
        // null and adds nothing.
        if (file == null) return;
        GetGridViewData gridViewData = new GetGridViewData();
        gridViewData.setUri(Uri.fromFile(file));
        uriList.add(gridViewData);
        // Both picker screens set "Scan and Claim": the showing one is found by its tag
        ScanAndClaimReceiptFragment scanAndClaim = (ScanAndClaimReceiptFragment) getSupportFragmentManager().findFragmentByTag("ScanAndClaimReceiptFragment");
        ExtraHelpFragment extraHelp = (ExtraHelpFragment) getSupportFragmentManager().findFragmentByTag("ExtraHelpFragment");
        // If both picker screens are present and visible, scan-and-claim takes the entry. If
        // neither is visible, the list still grows but no grid is refreshed.
        if (scanAndClaim != null && scanAndClaim.isVisible()) {
            scanAndClaim.setGridViewAdapter(uriList);
        } else if (extraHelp != null && extraHelp.isVisible()) {
            extraHelp.setGridViewAdapter(uriList);
        }
    }

    private String displayName(Uri uri) {
        try (Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            // The display name is the first column of the first row. A null cursor, an empty
            // result or a query exception all fall through to the URI's last path segment.
            if (cursor != null && cursor.moveToFirst()) return cursor.getString(0);
        } catch (Exception e) {
            // no name from the provider
        }
        return uri.getLastPathSegment();
    }
}
