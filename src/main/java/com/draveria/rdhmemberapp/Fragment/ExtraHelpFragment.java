/*
 * Lets a signed-in member send an extra-help request. The request carries a chosen family member,
 * a help type, a description and any attached files, sent as one multipart form. When the view is
 * built, listeners are wired, the member spinner is filled from lists shared in Utils, and the
 * help types are fetched from the server. The two spinner listeners write the chosen member ID and
 * type ID into static fields, which callExtraHelpAPI later reads. Attachments live in
 * MainActivity.uriList and are drawn by setGridViewAdapter; the picker opens only after a
 * permission check. Utils.shouldAllowBack is cleared while a request runs and set again when its
 * callback arrives with an activity attached, so the back button does nothing in between.
 */
package com.draveria.rdhmemberapp.Fragment;

import android.Manifest;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.draveria.rdhmemberapp.Activity.MainActivity;
import com.draveria.rdhmemberapp.Adapter.ExtraHelpImageAdapter;
import com.draveria.rdhmemberapp.Models.FilePathUtils;
import com.draveria.rdhmemberapp.Models.GetExtraHelpRequestResponse;
import com.draveria.rdhmemberapp.Models.GetExtraHelpTypeResponse;
import com.draveria.rdhmemberapp.Models.GetGridViewData;
import com.draveria.rdhmemberapp.Models.GetLoginResponse;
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
 * Handles its own clicks through onClick, which branches on the view ID of the back, submit,
 * add-image and delete views.
 */
public class ExtraHelpFragment extends Fragment implements View.OnClickListener {
    LinearLayout llViewBack, llViewSubmit;
    FrameLayout llViewExtraHelp, llViewImage;
    EditText edtExtraHelpDescription;
    /**
     * Labels for the type spinner: index 0 is the "--Select One--" placeholder, and server types
     * start at index 1.
     */
    ArrayList<String> extraHelpType;
    /**
     * Type IDs in server order, with no placeholder, so label i + 1 matches ID i.
     */
    ArrayList<Integer> extraHelpTypeID;

    Spinner spinnerExtraHelpType, familySpinner;
    ArrayAdapter spinnerExtraHelpAdapter, familyAdapter;
    /**
     * Static, so the last chosen type ID outlives this instance and is shared with any other one;
     * it is sent as extraHelpTypeId.
     */
    static public int selectedExtraHelpTypeID;
    public ImageView imgClaimImage,imgDefault,imgDelete,imgPDF;
    View rootView;
    /**
     * Decides whether the "Other" type is preselected once the types load; only "MemberDetail"
     * does this.
     */
    String from;
    /**
     * Stays null until the type request succeeds; the type spinner listener searches it to turn a
     * selected label into an ID.
     */
    List<GetExtraHelpTypeResponse.DataDTO> getExtraHelpTypeResponse;
    public RecyclerView gridRecycleView;
    public TextView txtFileName;

    /**
     * Stores from both on the field, for immediate use, and in the arguments, which onCreate reads
     * back when the fragment is recreated.
     */
    public static ExtraHelpFragment newInstance(String from) {
        ExtraHelpFragment fragment = new ExtraHelpFragment();
        fragment.from = from;
        Bundle args = new Bundle();
        args.putString("from", from);
        fragment.setArguments(args);

        return fragment;
    }

    public ExtraHelpFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated through the empty constructor: from comes back from the arguments.
        if (from == null && getArguments() != null) {
            from = getArguments().getString("from");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_extra_help, container, false);
        initializeview();
        return rootView;
    }

    /**
     * Does nothing unless the host is MainActivity. Order matters: views are found and listeners
     * set before setFamilyMember and the type request, which both use them.
     */
    private void initializeview() {
        if (rootView != null && getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity mAct = (MainActivity) getActivity();
            extraHelpTypeID = new ArrayList<>();
            extraHelpType = new ArrayList<>();
            spinnerExtraHelpType = rootView.findViewById(R.id.spinnerExtraHelpNeeded);
            familySpinner = rootView.findViewById(R.id.spinnerSelectMember);
            llViewBack = rootView.findViewById(R.id.llViewBack);
            edtExtraHelpDescription = rootView.findViewById(R.id.edtExtraHelpDescription);
            llViewExtraHelp = rootView.findViewById(R.id.llViewExtraHelp);
            llViewSubmit = rootView.findViewById(R.id.llViewSubmit);
            llViewImage = rootView.findViewById(R.id.llViewImage);
            imgClaimImage = rootView.findViewById(R.id.imgClaimImage);

            imgDefault = rootView.findViewById(R.id.imgDefault);
            imgDelete = rootView.findViewById(R.id.imgDelete);
            imgPDF = rootView.findViewById(R.id.imgPDF);
            gridRecycleView = rootView.findViewById(R.id.gridRecycleView);
            txtFileName = rootView.findViewById(R.id.txtFileName);


            llViewBack.setOnClickListener(this);
            llViewSubmit.setOnClickListener(this);
            imgDefault.setOnClickListener(this);
            imgDelete.setOnClickListener(this);

            // Stores the raw position, which the dropdown uses for highlighting, then looks up the
            // member ID by comparing the selected label with each name in myFamilyResponses. The
            // loop has no break, so with duplicate names the last match wins. A label that matches
            // no name leaves the previous ID in place.
            familySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    Utils.selected_member_extra_help = position;
                    if (Utils.myFamilyResponses != null && Utils.myFamilyResponses.size() > 0) {
                        for (int i = 0; i < Utils.myFamilyResponses.size(); i++) {
                            if (Utils.myFamilyResponses.get(i).getName().equals(parent.getSelectedItem())) {
                                Utils.selected_member_id_extra_help = Utils.myFamilyResponses.get(i).getId();
                            }
                        }
                    }

                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            spinnerExtraHelpType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Maps the selected label to its server ID. The placeholder matches no value
                    // and leaves the old ID, but submit rejects position 0 anyway. With equal
                    // values, the last one wins.
                    for (int i=0;i< getExtraHelpTypeResponse.size();i++){
                        if (getExtraHelpTypeResponse.get(i).getValue().equals(parent.getSelectedItem())){
                            selectedExtraHelpTypeID = getExtraHelpTypeResponse.get(i).getId();
                        }
                    }


                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // Called here with whatever member data exists now, and again after the types load.
            setFamilyMember();



            // Without a network, only a dialog is shown; the type spinner stays empty, so submit
            // reports that a type is required.
            if (Utils.isNetworkConnected(getActivity())) {
                callGetExtraHelpTypeAPI();
            } else {
                Utils.showNetworkDialog(getActivity());
            }
        }
    }
    /**
     * Fills the member spinner from Utils.familyMember and picks a default. It starts with
     * Utils.positionFamily_prescription, then switches to the logged-in contact if that contact
     * appears in myFamilyResponses. Entry i maps to spinner position i + 1, so a contact at index
     * 2 selects position 3 and sets the member ID directly.
     */
    public void setFamilyMember() {
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity mAct = (MainActivity) getActivity();
            if (Utils.familyMember != null && Utils.familyMember.size() > 0) {
                familyAdapter = new ArrayAdapter(mAct, R.layout.spinner_layout, Utils.familyMember) {
                    @Override
                    public View getDropDownView(int position, View convertView, ViewGroup parent) {
                        // Passing null instead of convertView gives each dropdown row a fresh
                        // view, so a highlight colour from a recycled row cannot carry over to
                        // another row.
                        View v = super.getDropDownView(position, null, parent);
                        if (position == Utils.selected_member_extra_help) {
                            v.setBackgroundColor(getResources().getColor(R.color.member_selection_color));
                        } else {
                            v.setBackgroundColor(getResources().getColor(R.color.white));
                        }
                        return v;
                    }
                };
                familyAdapter.setDropDownViewResource(R.layout.spinner_layout);
                familySpinner.setAdapter(familyAdapter);
                // This default is overridden below whenever the logged-in contact is found.
                familySpinner.setSelection(Utils.positionFamily_prescription);
            }
            GetLoginResponse loginResponse = Utils.getLoginModel(mAct);
            if (loginResponse != null && Utils.myFamilyResponses != null && Utils.myFamilyResponses.size() > 0) {
                for (int i = 0; i < Utils.myFamilyResponses.size(); i++) {
                    // Compares as strings: the contact ID's toString against the member ID
                    // concatenated onto an empty string, so an int ID of 57 matches a contact ID
                    // that prints "57".
                    if (loginResponse.getData().getContactID().toString().equals("" + Utils.myFamilyResponses.get(i).getId())) {
                        Utils.selected_member_id_extra_help = Utils.myFamilyResponses.get(i).getId();
                        familySpinner.setSelection(i + 1);
                        break;
                    }
                }
            }
        }

    }
    /**
     * Runs on every start, not just the first, so each return to this screen logs the page-viewed
     * event and resets the header title.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity mAct = (MainActivity) getActivity();
            mAct.amplitude.track(getString(R.string.extra_help_page_viewed));
            mAct.setHeaderText(getResources().getString(R.string.extra_help_fragment));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgDefault:
                checkPermission();
                break;
            // Returns the attachment area to its empty prompt and clears the shared selected image
            // path, the activity's PDF path and the stored file name.
            case R.id.imgDelete:
                if (getActivity() != null && getActivity() instanceof MainActivity){
                    MainActivity mAct = (MainActivity) getActivity();

                    imgDefault.setVisibility(View.VISIBLE);
                    imgPDF.setVisibility(View.GONE);
                    txtFileName.setVisibility(View.VISIBLE);
                    txtFileName.setText(getResources().getString(R.string.tap_to_capture_select_photo_of_bill_receipt));
                    imgDelete.setVisibility(View.GONE);
                    imgClaimImage.setVisibility(View.GONE);

                    Utils.selectedExtraHelpImagePath = null;
                    mAct.selectPDFPath = null;
                    Utils.selectedExtraHelpClaimFileName ="";
                }
                break;

            case R.id.llViewBack:
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    // Back is ignored while a request is in flight, because shouldAllowBack is
                    // false until that request's callback sets it again.
                    if (Utils.shouldAllowBack){
                        MainActivity mAct = (MainActivity) getActivity();
                        mAct.amplitude.track(getString(R.string.back_button_clicked));
                        mAct.onBackPressed();
                    }

                }
                break;
            case R.id.llViewSubmit:
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    MainActivity mAct = (MainActivity) getActivity();

                    // Position 0 in both spinners is the placeholder, and -1 a list that never
                    // loaded, so a member and a type must be chosen before the request is sent.
                    if (familySpinner.getSelectedItemPosition() <= 0) {
                        Utils.showSnackBar(llViewExtraHelp, getString(R.string.please_select_a_member));
                    }else if (spinnerExtraHelpType.getSelectedItemPosition() <= 0) {
                        Utils.showSnackBar(llViewExtraHelp, "Extra Help type is required");
                    } else {
                        mAct.amplitude.track(getString(R.string.submit_button_clicked));
                        callExtraHelpAPI();
                    }
                }
                break;
        }
    }

    /**
     * Returns false for null or empty input; otherwise it returns true only when the whole text
     * matches Android's EMAIL_ADDRESS pattern.
     */
    public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Clears shouldAllowBack before anything else. It then sends contactId, extraHelpTypeId,
     * description and one "Files" part per attachment in a single multipart form. If the host is
     * not MainActivity, call stays null and the AssertionError below is thrown with back still
     * blocked.
     */
    public void callExtraHelpAPI() {
        Utils.shouldAllowBack = false;

        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        Call<GetExtraHelpRequestResponse> call = null;

        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity mAct = (MainActivity) getActivity();
            mAct.showProgressBar();
            GetLoginResponse loginResponse = Utils.getLoginModel(getActivity());

            // Prefixing an empty string turns the int IDs into the text values that form fields
            // carry.
            builder.addFormDataPart("contactId", "" + Utils.selected_member_id_extra_help);
            builder.addFormDataPart("extraHelpTypeId", "" + selectedExtraHelpTypeID);
            builder.addFormDataPart("description", edtExtraHelpDescription.getText().toString());

            ArrayList<GetGridViewData> tempData = new ArrayList<>(mAct.uriList);

            // tempData is a copy of mAct.uriList, so the shown grid keeps its files and the "add new"
            // entry for another attempt after an error. setGridViewAdapter puts that entry at
            // index 0, so it is dropped before the part array is sized.
            for (int j = 0; j < tempData.size(); j++) {
                if (tempData.get(j).getUri().equals(Uri.parse("add new"))) {
                    tempData.remove(j);
                }
            }

            // Sized after the marker is removed, so every slot gets a file part.
            MultipartBody.Part[] filePart = new MultipartBody.Part[tempData.size()];
            for (int i = 0; i < tempData.size(); i++) {
                File file;
                // A URI string containing "file:" is resolved to a path through FilePathUtils. Any
                // other string is used directly as a filesystem path.
                if (tempData.get(i).getUri().toString().contains("file:")) {
                    file = new File(new FilePathUtils(mAct).getPath(tempData.get(i).getUri()));
                } else {
                    file = new File(tempData.get(i).getUri().toString());
                }
                RequestBody requestBody = RequestBody.create(MediaType.parse("*/*"), file);
                filePart[i] = MultipartBody.Part.createFormData("Files", file.getName(), requestBody);
                builder.addPart(filePart[i]);
            }

            MultipartBody requestBody = builder.build();
            // A stored login model is required for the access token; without one this throws
            // before any request is sent.
            if (loginResponse == null) throw new AssertionError();
            call = ApiClient.getClient(mAct).extra_help_request(loginResponse.getData().getAccessToken(), requestBody);
        }

        if (call == null) throw new AssertionError();
        // enqueue runs the request asynchronously, and Retrofit on Android delivers the callbacks
        // on the main thread, so they can touch views directly.
        call.enqueue(new Callback<GetExtraHelpRequestResponse>() {
            @Override
            public void onResponse(Call<GetExtraHelpRequestResponse> call, Response<GetExtraHelpRequestResponse> response) {
                Log.v("Response:", "--" + String.valueOf(response.body()));
                // On success the event is logged, the progress bar is hidden and a thank-you
                // message is shown. The form fields and attachment grid are left as they are.
                if (response.isSuccessful()) {
                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        MainActivity mAct = (MainActivity) getActivity();
                        mAct.amplitude.track(getString(R.string.extra_help_successfully_submitted));
                        mAct.hideProgressBar();
                        Utils.showSnackBar(llViewExtraHelp, "Thank You\nfor submitting your inquiry.\n\nOne of our representatives\nwill contact you shortly.");
                        Utils.shouldAllowBack = true;
                    }
                } else if (response.code() == Utils.unauthorized || response.code() == Utils.internal_server_error) {
                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        MainActivity mAct = (MainActivity) getActivity();
                        mAct.setLoginScreen();
                        Utils.clearSharedPreference(mAct);
                        mAct.hideProgressBar();
                        Utils.shouldAllowBack = true;
                    }
                } else if (response.code() == Utils.internal_server_under_maintenance) {
                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        Utils.isUnderMaintenance = true;
                        try {
                            Utils.showSnackBar(llViewExtraHelp, Utils.getError(response.errorBody().string()));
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
                            Utils.showSnackBar(llViewExtraHelp, Utils.getError(response.errorBody().string()));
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
            public void onFailure(Call<GetExtraHelpRequestResponse> call, Throwable t) {
                if (getActivity() != null) {
                    Utils.showSnackBar(llViewExtraHelp, "We are unable to connect to the server. Please try again later.");
                    MainActivity mAct = (MainActivity) getActivity();
                    mAct.hideProgressBar();
                    Utils.shouldAllowBack = true;
                }
            }
        });
    }

    /**
     * Resets both lists and puts the placeholder at index 0, so server types begin at spinner
     * position 1. For example, a response of [A, Other, B] gives [--Select One--, A, Other, B].
     */
    public void callGetExtraHelpTypeAPI() {
        Utils.shouldAllowBack = false;
        extraHelpType = new ArrayList<>();
        extraHelpTypeID = new ArrayList<>();
        extraHelpType.add("--Select One--");

        Call<GetExtraHelpTypeResponse> call = null;
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity mAct = (MainActivity) getActivity();
            GetLoginResponse loginResponse = Utils.getLoginModel(getActivity());
            mAct.showProgressBar();
            if (loginResponse == null) throw new AssertionError();
            call = ApiClient.getClient(mAct).extra_help_type(loginResponse.getData().getAccessToken());
        }
        if (call == null) throw new AssertionError();
        call.enqueue(new Callback<GetExtraHelpTypeResponse>() {
            @Override
            public void onResponse(Call<GetExtraHelpTypeResponse> call, Response<GetExtraHelpTypeResponse> response) {
                Log.v("Response:", "--" + String.valueOf(response.body()));
                if (response.isSuccessful()) {
                    // Kept for the type spinner listener, which looks up IDs in this list rather
                    // than in extraHelpTypeID.
                    getExtraHelpTypeResponse = response.body().getData();
                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        MainActivity mAct = (MainActivity) getActivity();
                        if (response.body() != null) {
                            if (response.body().getData().size() > 0) {
                                // Stays -1 when no value equals "Other", ignoring case; the +1
                                // below then selects the placeholder. In the example [A, Other,
                                // B], otherPosition is 1, so spinner position 2 is selected. With
                                // several matches, the last one wins.
                                int otherPosition = -1;
                                for (int i = 0; i < response.body().getData().size(); i++) {
                                    extraHelpType.add(response.body().getData().get(i).getValue());
                                    extraHelpTypeID.add(response.body().getData().get(i).getId());
                                    if (response.body().getData().get(i).getValue().equalsIgnoreCase("Other")){
                                        otherPosition = i;
                                    }
                                }


                                // The adapter is set only when at least one type came back; an
                                // empty list leaves the spinner without entries.
                                spinnerExtraHelpAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_layout, extraHelpType);
                                spinnerExtraHelpAdapter.setDropDownViewResource(R.layout.spinner_layout);
                                spinnerExtraHelpType.setAdapter(spinnerExtraHelpAdapter);
                                // from must be non-null here, since equalsIgnoreCase is called on
                                // it. Only "MemberDetail" preselects the "Other" type; with no
                                // "Other" the placeholder stays.
                                if (from.equalsIgnoreCase("MemberDetail"))
                                    spinnerExtraHelpType.setSelection(otherPosition+1);

                            }
                        }
                        // Runs again after the types load, so the member default and member ID are
                        // applied even if the shared family data changed in the meantime.
                        setFamilyMember();
                        Utils.shouldAllowBack = true;
                        mAct.hideProgressBar();
                    }
                } else if (response.code() == Utils.unauthorized || response.code() == Utils.internal_server_error) {
                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        MainActivity mAct = (MainActivity) getActivity();
                        mAct.setLoginScreen();
                        Utils.clearSharedPreference(mAct);
                        mAct.hideProgressBar();
                        Utils.shouldAllowBack = true;
                    }
                } else if (response.code() == Utils.internal_server_under_maintenance) {
                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        Utils.isUnderMaintenance = true;
                        try {
                            Utils.showSnackBar(llViewExtraHelp, Utils.getError(response.errorBody().string()));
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
                            Utils.showSnackBar(llViewExtraHelp, Utils.getError(response.errorBody().string()));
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
            public void onFailure(Call<GetExtraHelpTypeResponse> call, Throwable t) {
                if (getActivity() != null) {
                    Utils.showSnackBar(llViewExtraHelp, "We are unable to connect to the server. Please try again later.");
                    MainActivity mAct = (MainActivity) getActivity();
                    mAct.hideProgressBar();
                    Utils.shouldAllowBack = true;
                }
            }
        });
    }

    /**
     * Records "Scan and Claim" as activityResultFrom on the activity before asking for
     * permissions. If every permission is granted, the picker opens when checkTotalFileSize() is
     * at most 20; otherwise the selection error dialog is shown. Any denial opens the settings
     * dialog instead.
     */
    public void checkPermission() {
        if (getActivity() != null && getActivity() instanceof MainActivity){
            MainActivity mAct = (MainActivity) getActivity();
            mAct.activityResultFrom = "Scan and Claim";
        }
        // READ_MEDIA_IMAGES exists from API 33 on; earlier versions ask for WRITE_EXTERNAL_STORAGE
        // instead. Both versions also ask for CAMERA.
        if (Build.VERSION.SDK_INT >= 33){
            Dexter.withActivity(getActivity())
                    .withPermissions(Manifest.permission.CAMERA,
                            Manifest.permission.READ_MEDIA_IMAGES
                            )
                    .withListener(new MultiplePermissionsListener() {
                        @Override public void onPermissionsChecked(MultiplePermissionsReport report) {
                            // check if all permissions are granted
                            MainActivity mAct = (MainActivity) getActivity();
                            if (report.areAllPermissionsGranted()) {
                                if (getActivity() != null && getActivity() instanceof MainActivity){
                                    if (mAct == null) throw new AssertionError();
                                    if (mAct.checkTotalFileSize()<=20){
                                        mAct.showClaimPickerOption();
                                    } else{
                                        mAct.ShowSelectionErrorDialog();
                                    }
                                }

                            } else {
                                // some permission is denied, navigate user to app settings
                                if (mAct == null) throw new AssertionError();
                                mAct.showSettingsDialog();
                            }
                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                            // Continues the request without showing an explanation, so the system
                            // permission prompt appears again right away.
                            token.continuePermissionRequest();

                        }



                    }).check();
        } else {
            Dexter.withActivity(getActivity())
                    .withPermissions(Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                    .withListener(new MultiplePermissionsListener() {
                        @Override public void onPermissionsChecked(MultiplePermissionsReport report) {
                            // check if all permissions are granted
                            MainActivity mAct = (MainActivity) getActivity();
                            if (report.areAllPermissionsGranted()) {
                                if (getActivity() != null && getActivity() instanceof MainActivity){
                                    if (mAct == null) throw new AssertionError();
                                    if (mAct.checkTotalFileSize()<=20){
                                        mAct.showClaimPickerOption();
                                    } else{
                                        mAct.ShowSelectionErrorDialog();
                                    }
                                }

                            } else {
                                // some permission is denied, navigate user to app settings
                                if (mAct == null) throw new AssertionError();
                                mAct.showSettingsDialog();
                            }
                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                            // Same as the newer-API branch: the request continues without a
                            // rationale.
                            token.continuePermissionRequest();
                        }

                    }).check();
        }


    }

    /**
     * Edits the caller's list in place and expects it to be non-empty, since it reads index 0.
     * With fewer than 20 entries, an "add new" marker is put at index 0 if it is not already
     * there. For example, 19 files become 20 tiles including the add tile, while 20 files get no
     * add tile. A new adapter, which holds this fragment, is built on every call.
     */
    public void setGridViewAdapter(ArrayList<GetGridViewData> mArrayUri) {

        if (getActivity() != null && getActivity() instanceof MainActivity){
            MainActivity mAct = (MainActivity) getActivity();
            if (mArrayUri.size() < 20) {
                if (!mArrayUri.get(0).getUri().equals(Uri.parse("add new"))) {
                    GetGridViewData getGridViewData = new GetGridViewData();
                    getGridViewData.setUri(Uri.parse("add new"));
                    mArrayUri.add(0, getGridViewData);
                }
            }
            ExtraHelpImageAdapter adapter = new ExtraHelpImageAdapter(mAct, ExtraHelpFragment.this, mArrayUri);
            // Shows the attachments in a grid of three columns.
            GridLayoutManager layoutManager = new GridLayoutManager( mAct,3);
            gridRecycleView.setLayoutManager(layoutManager);
            gridRecycleView.setAdapter(adapter);
        }
    }

}
