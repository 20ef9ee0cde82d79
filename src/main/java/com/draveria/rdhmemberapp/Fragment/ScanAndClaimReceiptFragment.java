/*
 * Collects a bill or receipt claim for a family member and uploads it as one multipart form,
 * together with the picked receipt files. An instance made by newInstance first loads provider
 * types and then chains into loading states; only after the states arrive does it rebuild the
 * member list and hide the progress bar. Submit runs a fixed sequence of checks, stops at the
 * first failure with a snack bar, and builds the upload only when every check passes. State is
 * shared through static Utils fields and through the host MainActivity, whose uriList holds the
 * picked files plus an "add new" tile. Utils supplies the selected member, the selected file and
 * the shouldAllowBack flag that blocks Back while a call runs. All three requests answer
 * unauthorized, server-error and maintenance responses by sending the user back to the login
 * screen and clearing saved preferences.
 */
package com.draveria.rdhmemberapp.Fragment;

import android.Manifest;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.draveria.rdhmemberapp.Activity.MainActivity;
import com.draveria.rdhmemberapp.Adapter.SubmitBillReceiptImageAdapter;
import com.draveria.rdhmemberapp.Models.FilePathUtils;
import com.draveria.rdhmemberapp.Models.GetClaimTypeResponse;
import com.draveria.rdhmemberapp.Models.GetGridViewData;
import com.draveria.rdhmemberapp.Models.GetLoginResponse;
import com.draveria.rdhmemberapp.Models.GetProviderTypeResponse;
import com.draveria.rdhmemberapp.Models.GetScanClaimReceiptResponse;
import com.draveria.rdhmemberapp.Models.GetStateResponse;
import com.draveria.rdhmemberapp.Models.LoadDialog;
import com.draveria.rdhmemberapp.R;
import com.draveria.rdhmemberapp.Rest.ApiClient;
import com.draveria.rdhmemberapp.Utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Expects to be hosted by MainActivity. Most steps check getActivity() against MainActivity before
 * using it, and the files picked for upload live in that activity's uriList rather than in this
 * fragment.
 */
public class ScanAndClaimReceiptFragment extends Fragment implements View.OnClickListener {

    public ImageView imgClaimImage;
    LinearLayout llViewSubmit, llViewBack;
    EditText edtMobileNumber, edtTotalBill, edtAmountPaid, edtClinicName, edtClinicAddress, edtClinicPhone, edtOnlinePaymentWebsite,
            edtClaimID, edtAddressLine2, edtCity, edtZipCode, edtNotes, edtCountry, edtDateOfService;
    FrameLayout llviewScanRecipt;
    RadioButton radioYes, radioNo;
    /**
     * Labels for the member spinner: index 0 is the prompt, and each later entry is a family
     * member's name. Being static, the list is shared by every instance and is replaced each time
     * setFamilyMember runs.
     */
    public static List<String> myFamilyMember;
    /**
     * stateCode and stateName are filled side by side in callGetStateAPI, with a "00"/"Select
     * state" pair first. The country lists hold only the single USA/US entry added in
     * onActivityCreated.
     */
    ArrayList<String> stateCode, stateName, providerTypeArray, countryName, countryCode,claimTypeArray;
    /**
     * providerTypeID gets one ID per provider returned. providerTypeArray also starts with its
     * prompt, so it always has one more entry than providerTypeID.
     */
    ArrayList<Integer> providerTypeID,claimTypeID;
    /**
     * selectedProviderID is set by the provider spinner listener and sent as ClaimProviderId.
     * Being static, it keeps its value across instances of this fragment until a provider name is
     * matched again.
     */
    public static int selectedProviderID, selectedClaimTypeID;
    Spinner familySpinner, spinnerState, spinnerProviderType, spinnerCountry;
    ArrayAdapter familyAdapter, stateAdapter, providerTypeAdapter, countryAdapter,claimTypeAdapter;
    public ImageView imgDefault, imgDelete, imgPDF;
    public TextView txtFileName;
    private static final String TAG = MainActivity.class.getName();
    private final int IMAGE_COMPRESSION = 80;
    private final boolean lockAspectRatio = false, setBitmapMaxWidthHeight = false;
    private final int ASPECT_RATIO_X = 16, ASPECT_RATIO_Y = 9, bitmapMaxWidth = 1000, bitmapMaxHeight = 1000;

    /**
     * True only for instances built by newInstance. It gates the provider-type and state loading
     * in onActivityCreated and is cleared once provider types load successfully, so a later
     * onActivityCreated on the same instance does not load them again.
     */
    boolean performAPICalls;
    private final String current = "";
    private Vibrator myVib;
    View rootview;
    GetLoginResponse loginResponse;

    public RecyclerView gridRecycleView;
    LoadDialog loadDialog;
    FragmentTransaction fragmentTransaction;
    GetProviderTypeResponse getProviderTypeResponse;
    GetClaimTypeResponse getClaimTypeResponse;
    List<GetStateResponse.DataBean> stateResponses;
    /**
     * stateSelectionPosition holds the index into stateResponses of the last matched state.
     */
    int stateSelectionPosition;
    /**
     * Sent as ClinicAddress.StateCode. It stays null until the state listener first fires, becomes
     * "" when the prompt is chosen, and otherwise holds the chosen state's code.
     */
    String currentStateCode;


    /**
     * Leaves performAPICalls false, so an instance built through this constructor (for example,
     * one the system recreates) skips the initial provider-type and state loading.
     */
    public ScanAndClaimReceiptFragment() {
        performAPICalls = false;
    }

    /**
     * Use this factory for a fresh screen: the instance it returns loads provider types and then
     * states the first time its view is set up.
     */
    public static ScanAndClaimReceiptFragment newInstance() {
        ScanAndClaimReceiptFragment fragment = new ScanAndClaimReceiptFragment();
        fragment.performAPICalls = true;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        // The view is inflated once per instance and then reused. Coming back to this fragment
        // therefore returns the same view with its typed text and selections intact.
        if (rootview == null)
            rootview = inflater.inflate(R.layout.fragment_scan_and_claim_receipt, container, false);
        return rootview;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must run before anything below, because the listeners and adapters set here use the
        // views it looks up through getView(). That lookup is only possible after onCreateView has
        // returned.
        initializeview();

        stateCode = new ArrayList<String>();
        stateName = new ArrayList<String>();
        countryName = new ArrayList<String>();
        countryCode = new ArrayList<String>();

        // The country spinner only ever offers this one entry; the upload itself always sends "US"
        // as the country.
        countryName.add("USA");
        countryCode.add("US");

        myVib = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);

        countryAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_layout, countryName);
        countryAdapter.setDropDownViewResource(R.layout.spinner_layout);
        spinnerCountry.setAdapter(countryAdapter);

        familySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // Stores the raw spinner position, where 0 means the prompt, so the drop-down in
                // setFamilyMember can highlight that row.
                Utils.selected_member_scan_and_claim_bill = i;

                if (Utils.myFamilyResponses != null && Utils.myFamilyResponses.size() > 0) {

                    // Matches by display name. If two members share a name, the id of the later
                    // one wins. Choosing the prompt matches nothing and leaves the previous id in
                    // place.
                    for (int j = 0; j < Utils.myFamilyResponses.size(); j++) {
                        if (Utils.myFamilyResponses.get(j).getName().equals(adapterView.getSelectedItem())) {

                            Utils.selected_member_id_scan_and_claim_bill = Utils.myFamilyResponses.get(j).getId();

                        }
                    }

                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spinnerState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Position 0 is the "Select state" prompt and clears the code. Any other position
                // is resolved by comparing its label with each state's name. For example, the
                // label at position 3 matches stateResponses entry 2, and that entry's code is
                // stored.
                if (parent.getSelectedItemPosition() != 0) {
                    for (int i = 0; i < stateResponses.size(); i++) {
                        if (parent.getSelectedItem().toString().equals(stateResponses.get(i).getName())) {
                            stateSelectionPosition = i;
                            currentStateCode = stateResponses.get(i).getCode();
                        }
                    }
                } else {
                    currentStateCode = "";
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinnerProviderType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long i) {

                // Looks up the selected label by name in the last provider-type response. The
                // "Select Provider Type" prompt matches nothing and leaves selectedProviderID as
                // it was, which is why submit checks the spinner position instead.
                for (int j = 0; j < getProviderTypeResponse.getData().size(); j++) {
                    if (getProviderTypeResponse.getData().get(j).getName().equals(parent.getSelectedItem())) {

                        selectedProviderID = getProviderTypeResponse.getData().get(j).getIntValue1();

                    }
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The member list is built now from whatever Utils.myFamilyResponses holds. It is built
        // again after the state list arrives.
        setFamilyMember();
        // Starts the chained load: provider types first, and callGetStateAPI is called from that
        // request's success path.
        if (performAPICalls)
            callGetProviderTypeAPI();
    }

    /**
     * Builds the member labels (the prompt followed by each family member's name) and installs a
     * new adapter, which puts the spinner back on its first item. Does nothing unless the host is
     * MainActivity.
     */
    public void setFamilyMember() {

        if (getActivity() != null && getActivity() instanceof MainActivity) {

            MainActivity mAct = (MainActivity) getActivity();

            myFamilyMember = new ArrayList<String>();
            myFamilyMember.add("Which member is this for?");

            if (Utils.myFamilyResponses != null && Utils.myFamilyResponses.size() > 0) {

                for (int i = 0; i < Utils.myFamilyResponses.size(); i++) {

                    myFamilyMember.add(Utils.myFamilyResponses.get(i).getName());

                }

            }

            familyAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_layout, myFamilyMember) {
                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {


                    // Passes null rather than convertView, so every drop-down row is freshly
                    // inflated before its background is set.
                    View v = super.getDropDownView(position, null, parent);
                    // The row at the position stored by the member listener gets the selection
                    // color; every other row is set to white.
                    if (position == Utils.selected_member_scan_and_claim_bill) {

                        v.setBackgroundColor(getResources().getColor(R.color.member_selection_color));
                    } else {

                        v.setBackgroundColor(getResources().getColor(R.color.white));
                    }
                    return v;


                }


            };
            familyAdapter.setDropDownViewResource(R.layout.spinner_layout);
            familySpinner.setAdapter(familyAdapter);

        }

    }

    /**
     * Expects at least one entry, since index 0 is read. Puts an "add new" tile at the front when
     * the list has fewer than 20 entries and does not already start with the tile, then shows all
     * entries in a new three-column grid. For example, 5 files become 6 entries with the tile at
     * index 0, while a list of 20 gets no tile. The list passed in is changed in place.
     */
    public void setGridViewAdapter(ArrayList<GetGridViewData> mArrayUri) {

        if (getActivity() != null && getActivity() instanceof MainActivity) {

            MainActivity mAct = (MainActivity) getActivity();

            if (mArrayUri.size() < 20 && !mArrayUri.get(0).getUri().equals(Uri.parse("add new"))) {

                GetGridViewData getGridViewData = new GetGridViewData();
                getGridViewData.setUri(Uri.parse("add new"));
                mArrayUri.add(0, getGridViewData);

            }

            // The adapter gets this fragment as well as the activity and the list, so grid items
            // can reach the fragment's public views and methods.
            SubmitBillReceiptImageAdapter adapter = new SubmitBillReceiptImageAdapter(mAct, ScanAndClaimReceiptFragment.this, mArrayUri);
            GridLayoutManager layoutManager = new GridLayoutManager(mAct, 3);
            gridRecycleView.setLayoutManager(layoutManager);
            gridRecycleView.setAdapter(adapter);

        }

    }

    private void initializeview() {

        familySpinner = getView().findViewById(R.id.spinnerSelectMember);
        imgClaimImage = getView().findViewById(R.id.imgClaimImage);
        llViewSubmit = getView().findViewById(R.id.llViewSubmit);
        edtMobileNumber = getView().findViewById(R.id.edtMobileNumber);
        llviewScanRecipt = getView().findViewById(R.id.llviewScanRecipt);
        llViewBack = getView().findViewById(R.id.llViewBack);
        radioYes = getView().findViewById(R.id.radioYes);
        radioNo = getView().findViewById(R.id.radioNo);
        imgDefault = getView().findViewById(R.id.imgDefault);
        txtFileName = getView().findViewById(R.id.txtFileName);
        imgDelete = getView().findViewById(R.id.imgDelete);
        imgPDF = getView().findViewById(R.id.imgPDF);
        gridRecycleView = getView().findViewById(R.id.gridRecycleView);
        spinnerProviderType = getView().findViewById(R.id.spinnerProviderType);
        edtDateOfService = getView().findViewById(R.id.edtDateOfService);
        edtTotalBill = getView().findViewById(R.id.edtTotalBill);
        edtAmountPaid = getView().findViewById(R.id.edtAmountPaid);
        edtClinicName = getView().findViewById(R.id.edtClinicName);
        edtClinicAddress = getView().findViewById(R.id.edtClinicAddress);
        edtClinicPhone = getView().findViewById(R.id.edtClinicPhone);
        edtOnlinePaymentWebsite = getView().findViewById(R.id.edtOnlinePaymentWebsite);
        edtClaimID = getView().findViewById(R.id.edtClaimID);
        spinnerState = getView().findViewById(R.id.spinnerState);
        edtAddressLine2 = getView().findViewById(R.id.edtClinicAddress2);
        edtCity = getView().findViewById(R.id.edtCity);
        edtZipCode = getView().findViewById(R.id.edtZipCode);
        spinnerCountry = getView().findViewById(R.id.spinnerCountry);
        edtNotes = getView().findViewById(R.id.edtNotes);

        // Only these four views react to clicks. The other fields are read when submit is pressed.
        llViewSubmit.setOnClickListener(this);
        llViewBack.setOnClickListener(this);

        imgDefault.setOnClickListener(this);
        imgDelete.setOnClickListener(this);

        // Allows up to 7 integer digits and 2 decimal places
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Builds the text as it would be after the edit, so the pattern checks the whole
                // resulting value and not just the typed characters.
                StringBuilder builder = new StringBuilder(dest);
                builder.replace(dstart, dend, source.subSequence(start, end).toString());
                // For example, "1234567.89" passes, but an eighth integer digit or a third decimal
                // digit fails. "", "." and ".5" pass too, because both halves of the pattern are
                // optional.
                if (!builder.toString().matches(
                        "(([0-9]{1})([0-9]{0,6})?)?(\\.[0-9]{0,2})?"

                )) {
                    // For a rejected deletion (empty source), returning the removed span puts it
                    // back, so the delete is undone. A rejected insertion returns "" so the typed
                    // text is dropped.
                    if (source.length() == 0)
                        return dest.subSequence(dstart, dend);
                    return "";
                }
                // Returning null accepts the edit as typed.
                return null;
            }
        };

        edtTotalBill.setFilters(new InputFilter[]{filter});
        edtAmountPaid.setFilters(new InputFilter[]{filter});

    }


    @Override
    public void onStart() {
        super.onStart();

        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity mAct = (MainActivity) getActivity();

            // Each start sends a page-view event through the activity's amplitude client and
            // resets the header, so coming back to this screen logs another view.
            mAct.amplitude.track(getString(R.string.upload_bill_receipt_page_viewed));

            mAct.setHeaderText(getResources().getString(R.string.submit_bill_or_receipt));

        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Writes "Scan and Claim" into the activity's activityResultFrom before asking for
     * permissions. It then requests the camera plus one storage permission chosen by API level.
     * When all are granted, it opens the picker or the error dialog, as decided by
     * checkTotalFileSize. When any is denied, it shows the activity's settings dialog.
     */
    public void checkPermission() {

        if (getActivity() != null && getActivity() instanceof MainActivity) {

            MainActivity mAct = (MainActivity) getActivity();

            mAct.activityResultFrom = "Scan and Claim";

        }

        // TIRAMISU is API level 33, where image access is requested as READ_MEDIA_IMAGES. Older
        // levels ask for WRITE_EXTERNAL_STORAGE instead.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Dexter.withActivity(getActivity())
                    .withPermissions(
                            Manifest.permission.CAMERA,
                            Manifest.permission.READ_MEDIA_IMAGES)
                    .withListener(new MultiplePermissionsListener() {
                        @Override
                        public void onPermissionsChecked(MultiplePermissionsReport report) {
                            // check if all permissions are granted
                            MainActivity mAct = (MainActivity) getActivity();
                            if (report.areAllPermissionsGranted()) {

                                if (getActivity() != null && getActivity() instanceof MainActivity) {

                                    if (mAct == null) {
                                        throw new AssertionError();
                                    }
                                    // Opens the picker only while the activity's
                                    // checkTotalFileSize() returns at most 20. A larger value
                                    // shows the selection error dialog.
                                    if (mAct.checkTotalFileSize() <= 20) {

                                        mAct.showClaimPickerOption();

                                    } else {

                                        mAct.ShowSelectionErrorDialog();

                                    }
                                }
                            } else {
                                if (mAct == null) {
                                    throw new AssertionError();
                                }
                                mAct.showSettingsDialog();
                            }
                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                            // Continues straight to the system request without showing any
                            // rationale of its own.
                            token.continuePermissionRequest();
                        }

                    })
                    .check();
        } else {

            Dexter.withActivity(getActivity())
                    .withPermissions(
                            Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .withListener(new MultiplePermissionsListener() {
                        @Override
                        public void onPermissionsChecked(MultiplePermissionsReport report) {
                            // check if all permissions are granted
                            MainActivity mAct = (MainActivity) getActivity();
                            if (report.areAllPermissionsGranted()) {

                                if (getActivity() != null && getActivity() instanceof MainActivity) {

                                    if (mAct == null) {
                                        throw new AssertionError();
                                    }
                                    // Same rule as the branch for newer API levels: at most 20
                                    // opens the picker, and anything more shows the error dialog.
                                    if (mAct.checkTotalFileSize() <= 20) {

                                        mAct.showClaimPickerOption();

                                    } else {

                                        mAct.ShowSelectionErrorDialog();

                                    }
                                }
                            } else {
                                if (mAct == null) {
                                    throw new AssertionError();
                                }
                                mAct.showSettingsDialog();
                            }
                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                            // As above, the request continues without a rationale.
                            token.continuePermissionRequest();
                        }

                    })
                    .check();

        }
    }

    @Override
    public void onClick(View v) {

        // Hides the keyboard before any click is handled, so snack bars and dialogs are not
        // covered by it.
        Utils.hideKeyboardFrom(getActivity(), getView());
        switch (v.getId()) {
            case R.id.imgDefault:
                checkPermission();
                break;
            case R.id.imgDelete:

                if (getActivity() != null && getActivity() instanceof MainActivity) {

                    MainActivity mAct = (MainActivity) getActivity();

                    // Puts the single-file preview back to the capture prompt. It also clears the
                    // selected image path, PDF path and file name held in Utils and the activity;
                    // the activity's uriList is not touched.
                    imgDefault.setVisibility(View.VISIBLE);
                    imgPDF.setVisibility(View.GONE);
                    txtFileName.setVisibility(View.VISIBLE);
                    txtFileName.setText(getResources().getString(R.string.tap_to_capture_select_photo_of_bill_receipt));
                    imgDelete.setVisibility(View.GONE);
                    imgClaimImage.setVisibility(View.GONE);
                    Utils.selectedImagePath = null;
                    mAct.selectPDFPath = null;
                    Utils.selectedClaimFileName = "";

                }

                break;
            case R.id.llViewBack:
                // Back is ignored while Utils.shouldAllowBack is false, which this fragment
                // arranges while its requests are running.
                if (getActivity() != null && getActivity() instanceof MainActivity && Utils.shouldAllowBack) {

                    MainActivity mainActivity = (MainActivity) getActivity();
                    mainActivity.amplitude.track(getString(R.string.back_button_clicked));
                    mainActivity.onBackPressed();

                }
                break;
            case R.id.llViewSubmit:


                // Checks are tested in order, and only the first one that fails is reported. Most
                // failures also vibrate for 50 ms.
                if (Utils.isNetworkConnected(getActivity())) {

                    MainActivity mAct = (MainActivity) getActivity();

                    // uriList also holds the "add new" tile, so a size of 1 or less means no real
                    // file has been picked.
                    if (mAct.uriList.size() <= 1) {

                        myVib.vibrate(50);
                        Utils.showSnackBar(llviewScanRecipt, "Please select claim image/photo of bill/receipt.");

                    } else if (familySpinner.getSelectedItemPosition() == 0) {

                        myVib.vibrate(50);
                        Utils.showSnackBar(llviewScanRecipt, getString(R.string.please_select_a_member));

                    } else if (!radioYes.isChecked() && !radioNo.isChecked()) {

                        myVib.vibrate(50);
                        Utils.showSnackBar(llviewScanRecipt, "Please select have you paid already or not?");

                    } else if (TextUtils.isEmpty(edtClinicName.getText().toString().trim())) {

                        myVib.vibrate(50);
                        Utils.showSnackBar(llviewScanRecipt, "Please enter clinic name.");

                    } else if (TextUtils.isEmpty(edtClinicAddress.getText().toString().trim())) {

                        myVib.vibrate(50);
                        Utils.showSnackBar(llviewScanRecipt, "Please enter clinic address.");

                    }  else if (TextUtils.isEmpty(edtCity.getText().toString().trim())) {

                        myVib.vibrate(50);
                        Utils.showSnackBar(llviewScanRecipt, "Please enter city.");

                    } else if (spinnerState.getSelectedItem() == null || spinnerState.getSelectedItem().toString().equalsIgnoreCase("Select state")) {

                        // Reached when the state spinner has no adapter yet (null item) or the
                        // "Select state" prompt is still chosen.
                        myVib.vibrate(50);
                        Utils.showSnackBar(llviewScanRecipt, "Please select state.");

                    } else if (TextUtils.isEmpty(edtZipCode.getText().toString().trim())) {

                        myVib.vibrate(50);
                        Utils.showSnackBar(llviewScanRecipt, "Please enter zip code.");

                    } else if (edtZipCode.getText().toString().trim().length() < 5) {

                        // The zip code only needs at least 5 characters after trimming; longer
                        // values pass this check.
                        myVib.vibrate(50);
                        Utils.showSnackBar(llviewScanRecipt, "Please enter valid zip code.");

                    } else if (TextUtils.isEmpty(edtClinicPhone.getText().toString().trim())) {

                        myVib.vibrate(50);
                        Utils.showSnackBar(llviewScanRecipt, "Please enter clinic phone number.");

                    } else if (edtClinicPhone.getText().toString().length() != 14) {

                        // The phone must be exactly 14 characters as typed, without trimming,
                        // which fits a formatted entry such as "(555) 123-4567".
                        myVib.vibrate(50);
                        Utils.showSnackBar(llviewScanRecipt, "Please enter valid clinic phone number.");

                    } else if (!TextUtils.isEmpty(edtOnlinePaymentWebsite.getText().toString()) && !Utils.validWebURLorNot(edtOnlinePaymentWebsite.getText().toString().trim())) {

                        // The website is optional: only a non-empty entry is checked with
                        // Utils.validWebURLorNot.
                        myVib.vibrate(50);
                        Utils.showSnackBar(llviewScanRecipt, "Please enter valid Web URL of online payment website.");

                    } else if (spinnerProviderType.getSelectedItemPosition() <= 0) {

                        // Position 0 is the "Select Provider Type" prompt. This branch, like the
                        // date and claim-ID branches, shows its message without vibrating.
                        Utils.showSnackBar(llviewScanRecipt, "Please select provider type.");

                    } else if (TextUtils.isEmpty(edtTotalBill.getText().toString().trim())) {

                        myVib.vibrate(50);
                        Utils.showSnackBar(llviewScanRecipt, "Please enter total bill amount.");

                    }  else if (TextUtils.isEmpty(edtAmountPaid.getText().toString().trim())) {

                        myVib.vibrate(50);
                        Utils.showSnackBar(llviewScanRecipt, "Please enter total amount you have paid.");

                    }  else if (TextUtils.isEmpty(edtDateOfService.getText().toString().trim())) {

                        Utils.showSnackBar(llviewScanRecipt, "Please enter date of service.");

                    } else if(!Utils.isValidateDate(edtDateOfService.getText().toString().trim())){

                        // Date format and the no-future-date rule are both checked by Utils
                        // helpers on the trimmed text.
                        Utils.showSnackBar(llviewScanRecipt, "Please enter valid date of service.");

                    } else if(!Utils.isPastBirthdate(edtDateOfService.getText().toString().trim())){

                        Utils.showSnackBar(llviewScanRecipt, "Claims cannot be submitted for Future Date. Please enter valid date.");

                    } else if (TextUtils.isEmpty(edtClaimID.getText().toString().trim())) {

                        Utils.showSnackBar(llviewScanRecipt, "Please enter Claim ID / Invoice No / Account No.");

                    }  else if (TextUtils.isEmpty(edtMobileNumber.getText().toString())) {

                        myVib.vibrate(50);
                        Utils.showSnackBar(llviewScanRecipt, "Please enter mobile number.");

                    }  else if (edtMobileNumber.getText().toString().length() != 14) {

                        // The same 14-character rule as the clinic phone, applied to the callback
                        // number.
                        myVib.vibrate(50);
                        Utils.showSnackBar(llviewScanRecipt, "Please enter valid mobile number.");

                    }  else {

                        // The submit event is logged only after every check has passed, just
                        // before the upload starts.
                        mAct.amplitude.track(getString(R.string.submit_button_clicked));

                        callUploadClaimAPI();

                    }

                } else {

                    // With no network, none of the field checks run; only the network dialog is
                    // shown.
                    Utils.showNetworkDialog(getActivity());

                }
                break;

        }

    }

    /**
     * Resets the provider lists to hold only the prompt, shows the progress bar and blocks Back,
     * then requests the provider types. On success it fills the spinner and hands off to
     * callGetStateAPI, which hides the progress bar. The error branches hide it themselves.
     */
    public void callGetProviderTypeAPI() {

        Utils.shouldAllowBack = false;
        providerTypeArray = new ArrayList<String>();
        providerTypeID = new ArrayList<Integer>();
        providerTypeArray.add("Select Provider Type");

        Call<GetProviderTypeResponse> call = null;
        MainActivity mAct;

        if (getActivity() != null && getActivity() instanceof MainActivity) {

            mAct = (MainActivity) getActivity();

            GetLoginResponse loginResponse = Utils.getLoginModel(getActivity());

            mAct.showProgressBar();

            if (loginResponse == null) {
                // A missing stored login throws here. A host that is not MainActivity leaves call
                // null, which throws just below.
                throw new AssertionError();
            }
            call = ApiClient
                    .getClient(mAct)
                    .get_provider_type(
                            loginResponse.getData().getAccessToken());

        }
        if (call == null) {
            throw new AssertionError();
        }
        call.enqueue(new Callback<GetProviderTypeResponse>() {

            @Override
            public void onResponse(Call<GetProviderTypeResponse> call,
                                   retrofit2.Response<GetProviderTypeResponse> response) {

                MainActivity mAct ;

                Log.v("Response:", "--" + response.body());

                if (response.isSuccessful()) {

                    // Kept even if the host is gone, because the provider spinner listener
                    // resolves names against this response.
                    getProviderTypeResponse = response.body();

                    // Cleared only on success, so a failed load is tried again the next time
                    // onActivityCreated runs on this instance.
                    performAPICalls = false;

                    if (getActivity() != null && getActivity() instanceof MainActivity) {

                        mAct = (MainActivity) getActivity();

                        // An empty data list leaves the spinner with whatever adapter it already
                        // had.
                        if (response.body() != null && response.body().getData().size() > 0) {

                            for (int i = 0; i < response.body().getData().size(); i++) {

                                providerTypeArray.add(response.body().getData().get(i).getName());
                                providerTypeID.add(response.body().getData().get(i).getIntValue1());

                            }

                            providerTypeAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_layout, providerTypeArray);
                            providerTypeAdapter.setDropDownViewResource(R.layout.spinner_layout);
                            spinnerProviderType.setAdapter(providerTypeAdapter);

                        }

                    }

                    // Back is allowed briefly and then blocked again by callGetStateAPI. The
                    // progress bar stays visible across both calls.
                    Utils.shouldAllowBack = true;

                    callGetStateAPI();

                } else if (response.code() == Utils.unauthorized || response.code() == Utils.internal_server_error) {

                    if (getActivity() != null && getActivity() instanceof MainActivity) {

                        mAct = (MainActivity) getActivity();

                        // Unauthorized and internal-server-error responses are treated the same:
                        // the user returns to the login screen and saved preferences are cleared.
                        mAct.setLoginScreen();
                        Utils.clearSharedPreference(mAct);
                        mAct.hideProgressBar();
                        Utils.shouldAllowBack = true;

                    }

                } else if (response.code() == Utils.internal_server_under_maintenance) {

                    if (getActivity() != null && getActivity() instanceof MainActivity) {

                        // A maintenance response raises the shared maintenance flag, shows the
                        // server's message and then logs out the same way as above.
                        Utils.isUnderMaintenance = true;
                        try {
                            // If the error body cannot be read, the exception is only printed,
                            // as in the generic branch below.
                            Utils.showSnackBar(llviewScanRecipt, Utils.getError(response.errorBody().string()));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }


                        mAct = (MainActivity) getActivity();

                        mAct.setLoginScreen();
                        Utils.clearSharedPreference(mAct);
                        mAct.hideProgressBar();
                        Utils.shouldAllowBack = true;

                    }

                }  else {

                    if (getActivity() != null && getActivity() instanceof MainActivity) {

                        try {
                            // Other failure codes show the server's error text. Any problem
                            // reading or parsing that body is caught, so the progress bar is still
                            // hidden.
                            Utils.showSnackBar(llviewScanRecipt, Utils.getError(response.errorBody().string()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        mAct = (MainActivity) getActivity();

                        mAct.hideProgressBar();

                        Utils.shouldAllowBack = true;

                    }

                }

            }

            @Override
            public void onFailure(Call<GetProviderTypeResponse> call, Throwable t) {

                MainActivity mAct;

                if (getActivity() != null) {

                    // Reached on connection or conversion failures, when no HTTP response was
                    // handled.
                    Utils.showSnackBar(llviewScanRecipt, "We are unable to connect to the server. Please try again later.");
                    mAct = (MainActivity) getActivity();

                    mAct.hideProgressBar();
                    Utils.shouldAllowBack = true;

                }

            }

        });
    }

    /**
     * Builds a multipart form from the validated fields, adds one "ClaimFile" part for each picked
     * file and posts it with the stored access token. Success clears the shared single-file
     * selection and shows LoadDialog. Error handling follows the same pattern as the provider-type
     * call.
     */
    public void callUploadClaimAPI() {

        Call<GetScanClaimReceiptResponse> call;

        GetLoginResponse loginResponse = null;

        MainActivity mAct = (MainActivity) getActivity();

        Utils.shouldAllowBack = false;

        if (getActivity() != null && getActivity() instanceof MainActivity) {

            mAct.showProgressBar();

            loginResponse = Utils.getLoginModel(getActivity());

        }

        // The number is stored in its formatted form before the digits are extracted below.
        Utils.claimContactNumber = edtMobileNumber.getText().toString();

        // Removes brackets, spaces and the characters - + . ^ : , so "(555) 123-4567" is sent as
        // "5551234567". The clinic phone is stripped the same way.
        String mobileNumber = edtMobileNumber.getText().toString().replace("(", "").replace(")", "").replace(" ", "").replaceAll("[-+.^:,]", "").trim();

        String clinicNumber = edtClinicPhone.getText().toString().replace("(", "").replace(")", "").replace(" ", "").replaceAll("[-+.^:,]", "").trim();

        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);

        // The member id comes from the member spinner listener; adding "" turns the int into a
        // string.
        builder.addFormDataPart("EntityId", Utils.selected_member_id_scan_and_claim_bill + "");
        builder.addFormDataPart("Name", familySpinner.getSelectedItem() + "");

        if (radioYes.isChecked()) {
            builder.addFormDataPart("IsPaid", "True");
        } else {
            builder.addFormDataPart("IsPaid", "False");
        }

        builder.addFormDataPart("ClinicName", edtClinicName.getText().toString());
        builder.addFormDataPart("ClinicAddress.Address1", edtClinicAddress.getText().toString());
        builder.addFormDataPart("ClinicAddress.Address2", edtAddressLine2.getText().toString());
        builder.addFormDataPart("ClinicAddress.City", edtCity.getText().toString());
        // Sends the code resolved by the state listener, not the label shown in the spinner.
        builder.addFormDataPart("ClinicAddress.StateCode", currentStateCode);
        builder.addFormDataPart("ClinicAddress.PostalCode", edtZipCode.getText().toString());
        builder.addFormDataPart("ClinicAddress.Country", "US");
        builder.addFormDataPart("ClinicPhone", clinicNumber);

        // An empty website is still sent as an empty field, so the ClinicWebsite part is always
        // present.
        if (!TextUtils.isEmpty(edtOnlinePaymentWebsite.getText().toString())) {
            builder.addFormDataPart("ClinicWebsite", edtOnlinePaymentWebsite.getText().toString());
        } else {
            builder.addFormDataPart("ClinicWebsite", "");
        }

        builder.addFormDataPart("ClaimProviderId", selectedProviderID + "");
        // The amounts are sent exactly as typed, for example "125.5", within the limits of the
        // input filter.
        builder.addFormDataPart("TotalBilledAmount", edtTotalBill.getText().toString());
        builder.addFormDataPart("AmountPaid", edtAmountPaid.getText().toString());
        builder.addFormDataPart("DateOfService", edtDateOfService.getText().toString());
        builder.addFormDataPart("ClaimOrInvoiceNo", edtClaimID.getText().toString());
        builder.addFormDataPart("CallbackNumber", mobileNumber);
        builder.addFormDataPart("Notes", edtNotes.getText().toString());

        MultipartBody.Part[] filePart;

        // A copy, so the shown grid keeps its files and tile for another attempt after an error
        ArrayList<GetGridViewData> tempData = new ArrayList<>(mAct.uriList);

        // Drop the "add new" placeholder tile before uploading
        for (int j = 0; j < tempData.size(); j++) {

            if (tempData.get(j).getUri().equals(Uri.parse("add new"))) {

                tempData.remove(j);

            }
        }

        // Sized after the tile is dropped, so it has exactly one slot for each real file.
        filePart = new MultipartBody.Part[tempData.size()];

        File file;

        for (int i = 0; i < tempData.size(); i++) {

            // URIs whose text contains "file:" are turned into a path by FilePathUtils; any other
            // URI text is used directly as a file path.
            if (tempData.get(i).getUri().toString().contains("file:")) {

                file = new File(new FilePathUtils(mAct).getPath(tempData.get(i).getUri()));

            } else {

                file = new File(tempData.get(i).getUri().toString());

            }

            RequestBody requestBody = RequestBody.create(MediaType.parse("*/*"), file);
            filePart[i] = MultipartBody.Part.createFormData("ClaimFile", file.getName(), requestBody);
            builder.addPart(filePart[i]);

        }

        MultipartBody requestBody = builder.build();

        // Uses the access token from the stored login read at the start of this method.
        call = ApiClient
                .getClient(mAct)
                .upload_claim(
                        loginResponse.getData().getAccessToken(),
                        requestBody);

        call.enqueue(new Callback<GetScanClaimReceiptResponse>() {

            @Override
            public void onResponse(Call<GetScanClaimReceiptResponse> call, Response<GetScanClaimReceiptResponse> response) {

                Log.v("Response:", "--" + response.body());

                if (response.isSuccessful()) {

                    if (getActivity() != null && getActivity() instanceof MainActivity) {

                        MainActivity mAct = (MainActivity) getActivity();

                        mAct.hideProgressBar();

                        // A new dialog is created for each success, so whether it appears is
                        // decided by the foreground check below.
                        loadDialog = new LoadDialog();

                        // Clears the single-file selection held in Utils and the activity; the
                        // activity's uriList is left as it is.
                        Utils.selectedImagePath = null;
                        mAct.selectPDFPath = null;
                        Utils.selectedClaimFileName = "";

                        if (Utils.isAppOnForeground(getActivity()) && !loadDialog.isVisible()) {
                            Bundle bundle = new Bundle();
                            // Passes this screen's title as "from" for the dialog to read.
                            bundle.putString("from", getResources().getString(R.string.submit_bill_or_receipt));
                            fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                            loadDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.MyDialogTheme);
                            loadDialog.setCancelable(false);
                            loadDialog.setArguments(bundle);
                            loadDialog.show(fragmentTransaction, "loadDialog");
                            myVib.vibrate(50);
                        }

                        // Back is allowed again whether or not the dialog was shown.
                        Utils.shouldAllowBack = true;
                    }

                } else if (response.code() == Utils.unauthorized || response.code() == Utils.internal_server_error) {

                    if (getActivity() != null && getActivity() instanceof MainActivity) {

                        MainActivity mAct = (MainActivity) getActivity();

                        // Same logout handling as the provider-type call: login screen, cleared
                        // preferences, progress hidden.
                        mAct.setLoginScreen();
                        Utils.clearSharedPreference(mAct);
                        mAct.hideProgressBar();
                        Utils.shouldAllowBack = true;

                    }

                } else if (response.code() == Utils.internal_server_under_maintenance) {

                    if (getActivity() != null && getActivity() instanceof MainActivity) {

                        // Same maintenance handling: raise the flag, show the server's message,
                        // then log out.
                        Utils.isUnderMaintenance = true;
                        try {
                            Utils.showSnackBar(llviewScanRecipt, Utils.getError(response.errorBody().string()));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }


                        MainActivity mAct = (MainActivity) getActivity();

                        mAct.setLoginScreen();
                        Utils.clearSharedPreference(mAct);
                        mAct.hideProgressBar();
                        Utils.shouldAllowBack = true;

                    }

                }  else {

                    if (getActivity() != null && getActivity() instanceof MainActivity) {

                        try {
                            // Shows the server's error text; any failure to read it is caught, so
                            // the progress bar is still hidden.
                            Utils.showSnackBar(llviewScanRecipt, Utils.getError(response.errorBody().string()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        MainActivity mAct = (MainActivity) getActivity();

                        mAct.hideProgressBar();

                        Utils.shouldAllowBack = true;

                    }

                }

            }

            @Override
            public void onFailure(Call<GetScanClaimReceiptResponse> call, Throwable t) {

                if (getActivity() != null) {

                    // A connection or conversion failure leaves every field and file in place, so
                    // submit can be pressed again.
                    Utils.showSnackBar(llviewScanRecipt, "We are unable to connect to the server. Please try again later.");
                    MainActivity mAct = (MainActivity) getActivity();

                    mAct.hideProgressBar();
                    Utils.shouldAllowBack = true;

                }

            }

        });

    }

    /**
     * The second step of the chained load. It sends the request only when a stored login exists.
     * On success it fills the state spinner with the prompt first, rebuilds the member spinner and
     * hides the progress bar.
     */
    public void callGetStateAPI() {

        Call<GetStateResponse> call;
        MainActivity mAct = null;

        GetLoginResponse loginResponse = null;

        Utils.shouldAllowBack = false;

        // Reset to an empty list, so the state listener finds no match until the response arrives.
        stateResponses = new ArrayList<>();

        if (getActivity() != null && getActivity() instanceof MainActivity) {

            mAct = (MainActivity) getActivity();

            loginResponse = Utils.getLoginModel(getActivity());

        }

        if (loginResponse != null) {

            call = ApiClient.getClient(mAct).get_state(loginResponse.getData().getAccessToken());

            call.enqueue(new Callback<GetStateResponse>() {

                @Override
                public void onResponse(Call<GetStateResponse> call, Response<GetStateResponse> response) {

                    Log.v("Response:", "--" + response.body());

                    if (response.isSuccessful()) {

                        if (response.body() != null && getActivity() != null && getActivity() instanceof MainActivity) {

                            MainActivity mAct = (MainActivity) getActivity();

                            // Replaced with the server's list, which the state listener searches
                            // by name to find the code.
                            stateResponses = response.body().getData();

                            // The prompt pair goes first, so the first real state sits at position
                            // 1. The submit check relies on the "Select state" text.
                            stateCode.add("00");
                            stateName.add("Select state");

                            for (int i = 0; i < stateResponses.size(); i++) {

                                stateCode.add(stateResponses.get(i).getCode());
                                stateName.add(stateResponses.get(i).getName());

                            }

                            stateAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_layout, stateName);
                            stateAdapter.setDropDownViewResource(R.layout.spinner_layout);
                            spinnerState.setAdapter(stateAdapter);

                            // The member spinner is rebuilt now from whatever Utils holds, which
                            // also puts it back on the prompt.
                            setFamilyMember();
                            // On the success path, this is where the progress bar from the chained
                            // load is hidden.
                            mAct.hideProgressBar();
                            Utils.shouldAllowBack = true;

                        }

                    } else if (response.code() == Utils.unauthorized || response.code() == Utils.internal_server_error) {

                        if (getActivity() != null && getActivity() instanceof MainActivity) {

                            MainActivity mAct = (MainActivity) getActivity();

                            // Same logout handling as the other two requests.
                            mAct.setLoginScreen();
                            Utils.clearSharedPreference(mAct);
                            mAct.hideProgressBar();
                            Utils.shouldAllowBack = true;

                        }

                    } else if (response.code() == Utils.internal_server_under_maintenance) {

                        if (getActivity() != null && getActivity() instanceof MainActivity) {

                            // Same maintenance handling as the other two requests.
                            Utils.isUnderMaintenance = true;
                            try {
                                Utils.showSnackBar(llviewScanRecipt, Utils.getError(response.errorBody().string()));
                            } catch (IOException e) {
                                e.printStackTrace();
                            }


                            MainActivity mAct = (MainActivity) getActivity();

                            mAct.setLoginScreen();
                            Utils.clearSharedPreference(mAct);
                            mAct.hideProgressBar();
                            Utils.shouldAllowBack = true;

                        }

                    }  else {

                        if (getActivity() != null && getActivity() instanceof MainActivity) {

                            try {
                                // Other failure codes show the server's message. Failures to read
                                // it are caught, so the progress bar is still hidden.
                                Utils.showSnackBar(llviewScanRecipt, Utils.getError(response.errorBody().string()));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            MainActivity mAct = (MainActivity) getActivity();

                            mAct.hideProgressBar();

                            Utils.shouldAllowBack = true;

                        }

                    }

                }

                @Override
                public void onFailure(Call<GetStateResponse> call, Throwable t) {

                    if (getActivity() != null) {

                        // A connection failure leaves the state spinner without its list, and
                        // submit stops at the state check until states load.
                        Utils.showSnackBar(llviewScanRecipt, "We are unable to connect to the server. Please try again later.");

                        MainActivity mAct = (MainActivity) getActivity();

                        mAct.hideProgressBar();
                        Utils.shouldAllowBack = true;

                    }

                }

            });

        }

    }



}
