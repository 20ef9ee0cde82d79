/*
 * Shows one family member's record in an editable form, lets the user change it, and sends the
 * changes to the server. The record comes in through newInstance and fills the form in
 * initializeView. The state spinner is filled when the state list request returns, and picking a
 * state sets the code used in the address. On submit, onClick checks the fields, with stricter
 * rules for a primary member; updateInformation and callUpdateMemberDetailsAPI then build the
 * request body, and a successful save triggers a profile reload that refreshes the name, phone and
 * photo MainActivity shows. Each request sets the shared Utils.shouldAllowBack flag, and on auth
 * or maintenance errors it returns to the login screen and clears stored preferences.
 */
package com.draveria.rdhmemberapp.Fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.draveria.rdhmemberapp.Activity.MainActivity;
import com.draveria.rdhmemberapp.Adapter.EmptyFirstItemSpinnerAdapter;
import com.draveria.rdhmemberapp.Models.GetCommonResponse;
import com.draveria.rdhmemberapp.Models.GetLoginResponse;
import com.draveria.rdhmemberapp.Models.GetMemberDetailResponse;
import com.draveria.rdhmemberapp.Models.GetMyFamilyResponse;
import com.draveria.rdhmemberapp.Models.GetStateResponse;
import com.draveria.rdhmemberapp.Models.GetUserProfileResponse;
import com.draveria.rdhmemberapp.Models.UpdateMemberDetailResponse;
import com.draveria.rdhmemberapp.R;
import com.draveria.rdhmemberapp.Rest.ApiClient;
import com.draveria.rdhmemberapp.Utils.Utils;
import com.google.gson.Gson;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Works only while attached to a MainActivity: most methods check for it and skip their work
 * otherwise, and the request builders throw AssertionError when no call could be built.
 */
public class FamilyMemberDetailFragment extends Fragment implements View.OnClickListener {

    private EditText txtFirstName, txtLastName, txtMiddleName, edit_masked_phone, txtEmail,  txtAddress1, txtAddress2, txtCity, txtCountry, txtZipCode, edit_masked_dob;
    Button btnSubmit;
    /**
     * Names and birth date as loaded or last saved. After a successful save they are compared with
     * the form to choose the confirmation message, then replaced with the saved values.
     */
    String oldFirstName;
    String oldLastName;
    String oldDOB;
    String  mobileNumber;
    /**
     * State code placed in the address sent to the server. It stays null until a spinner selection
     * matches a state name, so a save before the state list loads sends no state code.
     */
    String currentStateCode = null;
    /**
     * Request body reused across saves; it is created once in onActivityCreated, and both
     * updateInformation and callUpdateMemberDetailsAPI write into it.
     */
    UpdateMemberDetailResponse updateMemberDetailResponse;
    GetMemberDetailResponse getMemberDetailResponse;
    /**
     * The member being edited, set by newInstance or restored from arguments in onCreate. Its id,
     * gender and active flag are copied into the request unchanged, since the form has no fields
     * for them.
     */
    private GetMyFamilyResponse.DataBean getMyFamilyResponse;
    TextView asteriskEmail,astricMobileNo;
    Spinner spinnerState;
    /**
     * State list from the server, replaced by each successful state request; the selection
     * listener searches it by display name.
     */
    List<GetStateResponse.DataBean> stateResponses;
    /**
     * When set in callGetStateAPI this is a spinner position, one past the state's index, because
     * of the blank first entry. When set by the selection listener it is a zero-based index into
     * stateResponses.
     */
    int stateSelectionPosition;
    /**
     * Parallel lists for the spinner: entry 0 is a placeholder ("00" and an empty name) and entry
     * n+1 is state n from stateResponses.
     */
    ArrayList<String> stateCode;
    ArrayList<String> stateName;
    EmptyFirstItemSpinnerAdapter stateAdapter;
    private FrameLayout llviewMemberDetail;
    private final String current;
    private final String ddmmyyyy;
    private final Calendar cal;

    public FamilyMemberDetailFragment() {
        current = "";
        ddmmyyyy = "mmddyyyy";
        cal = Calendar.getInstance();
    }

    /**
     * The record is also kept in the arguments as Gson JSON, so a fragment rebuilt through the
     * no-argument constructor reads it back in onCreate.
     */
    public static FamilyMemberDetailFragment newInstance(GetMyFamilyResponse.DataBean getMyFamilyResponse) {
        FamilyMemberDetailFragment fragment = new FamilyMemberDetailFragment();
        fragment.getMyFamilyResponse = getMyFamilyResponse;
        Bundle args = new Bundle();
        args.putString("member", new Gson().toJson(getMyFamilyResponse));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment from newInstance already has the record in the field, so the JSON is parsed
        // only when the fragment was rebuilt and the field is null.
        if (getMyFamilyResponse == null && getArguments() != null) {
            getMyFamilyResponse = new Gson().fromJson(getArguments().getString("member"), GetMyFamilyResponse.DataBean.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_family_member_detail, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The view lookups need the inflated view, which exists by this callback, so
        // initializeView runs here rather than in onCreate.
        initializeView();
        // These lists are created after initializeView has already started the state request.
        // Retrofit delivers its callback later on the main thread, after this method returns, so
        // the lists exist by the time the callback fills them.
        stateCode = new ArrayList<>();
        stateName = new ArrayList<>();
        updateMemberDetailResponse = new UpdateMemberDetailResponse();
        getMemberDetailResponse = new GetMemberDetailResponse();
        // The adapter holds names only, so the selection is mapped back to a state by comparing
        // the selected name against stateResponses.
        spinnerState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            private boolean mInitialized = false;
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // On the first callback, when the spinner reports position 0 with id 1, the
                // adapter is refreshed once; the flag keeps this from happening again.
                if (!mInitialized && position == 0 && id == 1) {
                    mInitialized = true;
                    stateAdapter.notifyDataSetChanged();
                }
                // Every entry is checked, so if names repeat the last match wins. Selecting the
                // blank placeholder matches no named state and leaves currentStateCode as it was.
                // Example: with names A, B, C, picking B sets stateSelectionPosition to 1 and
                // currentStateCode to B's code.
                for (int i = 0; i < stateResponses.size(); i++) {
                    if (parent.getSelectedItem().toString().equals(stateResponses.get(i).getName())) {
                        stateSelectionPosition = i;
                        currentStateCode = stateResponses.get(i).getCode();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // required.
            }
        });
    }

    /**
     * Binds the form views and fills them from the member record. It does nothing unless the
     * fragment is attached to MainActivity and its view exists.
     */
    private void initializeView() {
        if(getActivity() !=null && getActivity() instanceof MainActivity) {
            MainActivity mAct = (MainActivity) getActivity();
            if(getView() !=null){
                txtFirstName = getView().findViewById(R.id.txtFirstName);
                txtLastName = getView().findViewById(R.id.txtLastName);
                txtMiddleName = getView().findViewById(R.id.txtMiddleName);
                txtEmail = getView().findViewById(R.id.txtEmail);
                edit_masked_dob = getView().findViewById(R.id.edit_masked_dob);
                edit_masked_phone = getView().findViewById(R.id.edit_masked_phone);
                txtAddress1 = getView().findViewById(R.id.txtAddress1);
                txtAddress2 = getView().findViewById(R.id.txtAddress2);
                llviewMemberDetail = getView().findViewById(R.id.llviewMemberDetail);
                txtCity = getView().findViewById(R.id.txtCity);
                txtCountry = getView().findViewById(R.id.txtCountry);
                txtZipCode = getView().findViewById(R.id.txtZipCode);
                spinnerState = getView().findViewById(R.id.spinnerState);
                btnSubmit = getView().findViewById(R.id.btnSubmit);
                asteriskEmail = getView().findViewById(R.id.asteriskEmail);
                astricMobileNo = getView().findViewById(R.id.astricMobileNo);

                if (getMyFamilyResponse!=null){

                    // Email and mobile are required only for the primary member, so their
                    // asterisks show for that member alone; onClick applies the same split.
                    if (getMyFamilyResponse.getIsPrimary()) {
                        asteriskEmail.setVisibility(View.VISIBLE);
                        astricMobileNo.setVisibility(View.VISIBLE);
                    }else {
                        asteriskEmail.setVisibility(View.GONE);
                        astricMobileNo.setVisibility(View.GONE);
                    }

                    // Each field is filled only when the record has a value, so null fields keep
                    // the layout's default text. The old name values stay null when the record has
                    // none.
                    if(getMyFamilyResponse.getFirstName()!=null){
                        txtFirstName.setText(""+ getMyFamilyResponse.getFirstName());
                        oldFirstName = getMyFamilyResponse.getFirstName();
                    }
                    if(getMyFamilyResponse.getMiddleName()!=null){
                        txtMiddleName.setText(""+ getMyFamilyResponse.getMiddleName());
                    }
                    if(getMyFamilyResponse.getLastName()!=null){
                        txtLastName.setText(""+ getMyFamilyResponse.getLastName());
                        oldLastName = getMyFamilyResponse.getLastName();
                    }
                    if(getMyFamilyResponse.getEmail()!=null){
                        txtEmail.setText(""+ getMyFamilyResponse.getEmail());
                    }
                    if(getMyFamilyResponse.getBirthDate()!=null){
                        // Utils.changeOnlyFormate reformats the stored birth date for display. The
                        // same display string becomes oldDOB, so it compares directly with the
                        // field text later.
                        edit_masked_dob.setText(Utils.changeOnlyFormate(getMyFamilyResponse.getBirthDate()));
                        oldDOB = Utils.changeOnlyFormate(getMyFamilyResponse.getBirthDate());
                    }
                    if(getMyFamilyResponse.getMobile()!=null){
                        // Groups the first run of digits as three, three and the rest, so
                        // "1234567890" becomes "(123) 456-7890". That is the 14-character form
                        // onClick accepts. A value with no seven consecutive digits is shown
                        // unchanged.
                        edit_masked_phone.setText(""+ String.valueOf(getMyFamilyResponse.getMobile()).replaceFirst("(\\d{3})(\\d{3})(\\d+)", "($1) $2-$3"));
                    }
                    if(getMyFamilyResponse.getAddress1()!=null){
                        txtAddress1.setText(""+ getMyFamilyResponse.getAddress1());
                    }
                    if(getMyFamilyResponse.getAddress2()!=null){
                        txtAddress2.setText(""+ getMyFamilyResponse.getAddress2());
                    }
                    if(getMyFamilyResponse.getCity()!=null){
                        txtCity.setText(""+ getMyFamilyResponse.getCity());
                    }
                    if(getMyFamilyResponse.getCountry()!=null){
                        txtCountry.setText(""+ getMyFamilyResponse.getCountry());
                    }

                    if(getMyFamilyResponse.getPostalCode()!=null){
                        txtZipCode.setText(""+ getMyFamilyResponse.getPostalCode());
                    }
                    mobileNumber  = getMyFamilyResponse.getMobile();
                }
                // The state list is requested only when a network is available; otherwise a dialog
                // is shown and the spinner gets no adapter.
                if (Utils.isNetworkConnected(mAct)) {
                    callGetStateAPI();
                } else {
                    Utils.showNetworkDialog(getActivity());
                }

                // The submit button is wired only after the form is filled; onClick dispatches on
                // the view id.
                btnSubmit.setOnClickListener(this);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sets MainActivity's header title each time the fragment starts, including on return to
        // it.
        if(getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity mAct = (MainActivity) getActivity();
            mAct.setHeaderText(getResources().getString(R.string.member_detail));
        }
    }

    /**
     * Builds the update request from the form and sends it, blocking back navigation while it
     * runs. Values set here overwrite those from updateInformation. So the birth date and mobile
     * number sent are the converted forms built below, and the address is a fresh object.
     */
    public void callUpdateMemberDetailsAPI() {
        Utils.shouldAllowBack = false;
        Call<GetCommonResponse> call = null;
        if(getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity mAct = (MainActivity) getActivity();
            GetLoginResponse loginResponse = Utils.getLoginModel(getActivity());
            mAct.showProgressBar();
            String fname = ""+txtFirstName.getText();
            String lname  = ""+txtLastName.getText();
            String email  = ""+txtEmail.getText();
            //Change date full formate
            String birthdate  = "";
            try {
                birthdate  = ""+edit_masked_dob.getText();
                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
                System.out.println(sdf2.format(sdf.parse(birthdate)));
                birthdate = sdf2.format(sdf.parse(birthdate));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Removes the mask. "(123) 456-7890" loses its parentheses and spaces to become
            // "123456-7890", and the next line drops the dash to give "1234567890".
            String  mobileno  = ""+edit_masked_phone.getText().toString().replaceAll("\\(", "").replaceAll("\\)", "").replaceAll(" ", "");
            mobileno = mobileno.trim().replaceAll("-","");
            String  address1  = ""+txtAddress1.getText();
            String  address2  = ""+txtAddress2.getText();
            String  city  = ""+txtCity.getText();
            String  postalcode  = ""+txtZipCode.getText();

            // Needs a stored login: the tenant id here and the access token below both come from
            // it.
            updateMemberDetailResponse.setTenantId(loginResponse.getData().getTenantId());
            updateMemberDetailResponse.setId(getMyFamilyResponse.getId());
            updateMemberDetailResponse.setEmail(email);
            updateMemberDetailResponse.setGender(getMyFamilyResponse.getGender());
            updateMemberDetailResponse.setFirstName(fname);
            updateMemberDetailResponse.setMiddleName(txtMiddleName.getText().toString());
            updateMemberDetailResponse.setLastName(lname);
            updateMemberDetailResponse.setBirthDate(birthdate);
            updateMemberDetailResponse.setMobileNo(mobileno);
            updateMemberDetailResponse.setMemberIsActive(getMyFamilyResponse.isMemberIsActive());
            // Resets mobileNumber to the value from the loaded record, not the edited one.
            mobileNumber = getMyFamilyResponse.getMobile();

            //Now Create Address Model
            UpdateMemberDetailResponse.AddressDTO addressBean = new UpdateMemberDetailResponse.AddressDTO();
            addressBean.setAddress1(address1);
            addressBean.setAddress2(address2);
            addressBean.setCity(city);
            addressBean.setPostalCode(postalcode);
            addressBean.setStateCode(currentStateCode);
            updateMemberDetailResponse.setAddress(addressBean);

            call = ApiClient.getClient(mAct).update_contact(loginResponse.getData().getAccessToken(),updateMemberDetailResponse);
        }

        // No call exists only when the fragment is not attached to MainActivity; then an
        // AssertionError is thrown instead of enqueuing.
        if (call == null) {
            throw new AssertionError();
        }
        call.enqueue(new Callback<GetCommonResponse>() {
            @Override
            public void onResponse(Call<GetCommonResponse> call, Response<GetCommonResponse> response) {
                Log.v("Response:","--" + String.valueOf(response.body()));

                if(response.isSuccessful()){
                    if(getActivity() !=null && getActivity() instanceof MainActivity) {
                        MainActivity mAct = (MainActivity) getActivity();
                        // If first name, last name or birth date differ from the last saved
                        // values, the reply is worded as a received request. Otherwise it is
                        // worded as a completed update.
                        if (!(txtFirstName.getText().toString().equals(oldFirstName))
                                || !(txtLastName.getText().toString().equals(oldLastName))
                                || !(edit_masked_dob.getText().toString().equals(oldDOB))){
                            Utils.showSnackBar(llviewMemberDetail, "Request to Update Your Member Information Received Successfully");
                        }else {
                            Utils.showSnackBar(llviewMemberDetail, "Record Updated Successfully");
                        }
                        mAct.hideProgressBar();
                        // Reloads the profile so MainActivity's header reflects the change. That
                        // call sets shouldAllowBack to false before it returns. The assignment
                        // below runs after it, so back navigation is allowed while the profile
                        // loads.
                        callGetUserProfileAPI();
                        // The saved values become the new baseline, so a second submit without
                        // edits shows the plain update message.
                        oldFirstName = txtFirstName.getText().toString();
                        oldLastName = txtLastName.getText().toString();
                        oldDOB = edit_masked_dob.getText().toString();
                        Utils.shouldAllowBack = true;
                    }
                }else {
                    // An unauthorized or internal server error ends the session: the app returns
                    // to the login screen and clears stored preferences.
                    if (response.code()==Utils.unauthorized || response.code()==Utils.internal_server_error){
                        if(getActivity() !=null && getActivity() instanceof MainActivity) {
                            MainActivity mAct = (MainActivity) getActivity();
                            mAct.setLoginScreen();
                            Utils.clearSharedPreference(mAct);
                            mAct.hideProgressBar();
                            Utils.shouldAllowBack = true;
                        }
                    }else if (response.code() == Utils.internal_server_under_maintenance) {
                        if (getActivity() != null && getActivity() instanceof MainActivity) {
                            Utils.isUnderMaintenance = true;
                            try {
                                Utils.showSnackBar(llviewMemberDetail, Utils.getError(response.errorBody().string()));
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            MainActivity mAct = (MainActivity) getActivity();
                            mAct.setLoginScreen();
                            Utils.clearSharedPreference(mAct);
                            mAct.hideProgressBar();
                            Utils.shouldAllowBack = true;
                        }
                    } else{
                        if(getActivity() !=null && getActivity() instanceof MainActivity){
                            try {
                                Utils.showSnackBar(llviewMemberDetail,Utils.getError(response.errorBody().string()));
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
            @Override
            public void onFailure(Call<GetCommonResponse> call, Throwable t) {
                if(getActivity() !=null){
                    Utils.showSnackBar(llviewMemberDetail, "We are unable to connect to the server. Please try again later.");
                    MainActivity mAct = (MainActivity) getActivity();
                    mAct.hideProgressBar();
                    Utils.shouldAllowBack = true;
                }
            }
        });
    }

    /**
     * Fetches the signed-in user's profile and caches it through Utils.setUserProfileData;
     * setProfileData then redraws MainActivity's header from that cache. A missing login, or a
     * fragment not attached to MainActivity, ends in AssertionError.
     */
    public void callGetUserProfileAPI() {
        Call<GetUserProfileResponse> call = null;
        if(getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity mAct = (MainActivity) getActivity();
            Utils.shouldAllowBack = false;
            GetLoginResponse loginResponse = Utils.getLoginModel(getActivity());
            if (loginResponse != null) {
                call = ApiClient.getClient(mAct).get_my_profile(loginResponse.getData().getAccessToken());

            } else {
                throw new AssertionError();
            }
        }
        if (call == null) {
            throw new AssertionError();
        }
        call.enqueue(new Callback<GetUserProfileResponse>() {
            @Override
            public void onResponse(Call<GetUserProfileResponse> call, Response<GetUserProfileResponse> response) {
                Log.v("Response:","--" + String.valueOf(response.body()));

                // A successful reply with an empty body changes nothing.
                if(response.isSuccessful()){
                    if(getActivity() !=null && getActivity() instanceof MainActivity) {
                        MainActivity mAct = (MainActivity) getActivity();
                        if (response.body() != null) {
                            Utils.setUserProfileData(mAct, response.body());
                            setProfileData();
                        }
                    }
                } else {
                    // Error handling matches the update request. The unauthorized, generic-error
                    // and failure paths also clear Utils.isMembershipCardCallOngoing.
                    if (response.code()==Utils.unauthorized || response.code()==Utils.internal_server_error){
                        if(getActivity() !=null && getActivity() instanceof MainActivity) {
                            MainActivity mAct = (MainActivity) getActivity();
                            mAct.setLoginScreen();
                            Utils.clearSharedPreference(mAct);
                            mAct.hideProgressBar();
                            Utils.isMembershipCardCallOngoing = false;
                            Utils.shouldAllowBack = true;
                        }

                    }else if (response.code() == Utils.internal_server_under_maintenance) {
                        if (getActivity() != null && getActivity() instanceof MainActivity) {
                            Utils.isUnderMaintenance = true;
                            try {
                                Utils.showSnackBar(llviewMemberDetail, Utils.getError(response.errorBody().string()));
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            MainActivity mAct = (MainActivity) getActivity();
                            mAct.setLoginScreen();
                            Utils.clearSharedPreference(mAct);
                            mAct.hideProgressBar();
                            Utils.shouldAllowBack = true;
                        }
                    } else{
                        if(getActivity() !=null && getActivity() instanceof MainActivity){
                            try {
                                Utils.showSnackBar(llviewMemberDetail,Utils.getError(response.errorBody().string()));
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

            @Override
            public void onFailure(Call<GetUserProfileResponse> call, Throwable t) {
                if(getActivity() !=null){
                    Utils.showSnackBar(llviewMemberDetail, "We are unable to connect to the server. Please try again later.");
                    MainActivity mAct = (MainActivity) getActivity();
                    mAct.hideProgressBar();
                    Utils.isMembershipCardCallOngoing = false;
                    Utils.shouldAllowBack = true;
                }
            }
        });
    }

    /**
     * Reads the cached profile, not a response, so it shows whatever Utils.setUserProfileData last
     * stored.
     */
    public void setProfileData() {

        if(getActivity() !=null && getActivity() instanceof MainActivity) {
            MainActivity mAct = (MainActivity) getActivity();

            GetUserProfileResponse getUserProfileResponse = Utils.getUserProfileData(mAct);

            if (getUserProfileResponse != null && getUserProfileResponse.getData() != null) {
                // Glide shows the default user image while the photo loads.
                Glide.with(mAct)
                        .asBitmap()
                        .load(getUserProfileResponse.getData().getImageFullPath())
                        .placeholder(R.mipmap.default_user)
                        .into(new BitmapImageViewTarget(mAct.imgUserProfile));

                // The name is set only when both parts are non-empty, and the phone line is
                // checked only inside that test, so a profile missing a name leaves both views as
                // they were. The phone gets a "+1 " prefix and the same three-three-rest grouping
                // as the form.
                if (!TextUtils.isEmpty(getUserProfileResponse.getData().getFirstName()) && !TextUtils.isEmpty(getUserProfileResponse.getData().getLastName())) {
                    mAct.txtUserName.setText(getUserProfileResponse.getData().getFirstName() + " " + getUserProfileResponse.getData().getLastName());
                    if (getUserProfileResponse.getData().getPhoneMobile() != null && !TextUtils.isEmpty(String.valueOf(getUserProfileResponse.getData().getPhoneMobile()))) {
                        mAct.txtMobileNumber.setText("+1" + " " + String.valueOf(getUserProfileResponse.getData().getPhoneMobile()).replaceFirst("(\\d{3})(\\d{3})(\\d+)", "($1) $2-$3"));
                    }
                }
            }
        }
    }

    /**
     * Loads the state list and fills the spinner. The record holds a state code but the spinner
     * shows names, so the member's saved state is preselected by matching codes.
     */
    public void callGetStateAPI() {
        // Emptied before the request, so the selection listener sees an empty list until the reply
        // arrives.
        stateResponses = new ArrayList<>();
        Utils.shouldAllowBack = false;
        Call<GetStateResponse> call = null;
        if(getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity mAct = (MainActivity) getActivity();
            GetLoginResponse loginResponse = Utils.getLoginModel(getActivity());
            // Needs a stored login for the access token.
            call = ApiClient.getClient(mAct).get_state(loginResponse.getData().getAccessToken());
        }
        if (call == null) {
            throw new AssertionError();
        }
        call.enqueue(new Callback<GetStateResponse>() {
            @Override
            public void onResponse(Call<GetStateResponse> call, Response<GetStateResponse> response) {
                Log.v("Response:", "--" + String.valueOf(response.body()));

                if (response.isSuccessful()){
                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        MainActivity mAct = (MainActivity) getActivity();
                        // A successful reply replaces the empty list with the server's states.
                        stateResponses = response.body().getData();
                        // Leading empty entry keeps the spinner blank until a state is chosen
                        stateCode.add("00");
                        stateName.add("");
                        for (int i = 0; i < stateResponses.size(); i++) {
                            stateCode.add(stateResponses.get(i).getCode());
                            stateName.add(stateResponses.get(i).getName());

                            // Only states with a non-empty code can be preselected. Because of the
                            // placeholder, state i sits at spinner position i+1: a member code
                            // matching the third state (i = 2) selects position 3.
                            if (stateResponses.get(i).getCode()!= null && !TextUtils.isEmpty(stateResponses.get(i).getCode())){
                                if (getMyFamilyResponse.getStateCode()!= null){
                                    if (getMyFamilyResponse.getStateCode().equals(stateResponses.get(i).getCode())){
                                        stateSelectionPosition = i+1;
                                    }
                                }
                            }
                        }

                        // stateName is what the spinner shows, including its empty first entry.
                        stateAdapter = new EmptyFirstItemSpinnerAdapter(getActivity(), stateName);
                        spinnerState.setAdapter(stateAdapter);
                        // Selection is applied only when the member has a state code and the
                        // position fits the list. If no state matched, the position keeps its
                        // earlier value, 0 on first load, so the blank entry is chosen. When the
                        // spinner reports the selection, the listener sets currentStateCode from
                        // the matched name.
                        if (getMyFamilyResponse.getStateCode()!= null && stateSelectionPosition < stateName.size())
                        spinnerState.setSelection(stateSelectionPosition);
                        mAct.hideProgressBar();
                        Utils.shouldAllowBack = true;
                    }
                } else if(getActivity() !=null && getActivity() instanceof MainActivity){
                    if (response.code()==Utils.unauthorized || response.code()==Utils.internal_server_error){
                        if(getActivity() !=null && getActivity() instanceof MainActivity) {
                            MainActivity mAct = (MainActivity) getActivity();
                            mAct.setLoginScreen();
                            Utils.clearSharedPreference(mAct);
                            mAct.hideProgressBar();
                            Utils.shouldAllowBack = true;
                        }
                    }else if (response.code() == Utils.internal_server_under_maintenance) {
                        if (getActivity() != null && getActivity() instanceof MainActivity) {
                            Utils.isUnderMaintenance = true;
                            try {
                                Utils.showSnackBar(llviewMemberDetail, Utils.getError(response.errorBody().string()));
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            MainActivity mAct = (MainActivity) getActivity();
                            mAct.setLoginScreen();
                            Utils.clearSharedPreference(mAct);
                            mAct.hideProgressBar();
                            Utils.shouldAllowBack = true;
                        }
                    } else{
                            try {
                                Utils.showSnackBar(llviewMemberDetail,Utils.getError(response.errorBody().string()));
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
                if (getActivity() != null ) {
                    Utils.showSnackBar(llviewMemberDetail, "We are unable to connect to the server. Please try again later.");
                    MainActivity mAct = (MainActivity) getActivity();
                    mAct.hideProgressBar();
                    Utils.shouldAllowBack = true;
                }
            }
        });
    }

    /**
     * Copies the form into the request object as typed: the birth date keeps its MM/dd/yyyy form
     * and the phone keeps its mask. callUpdateMemberDetailsAPI overwrites these fields and the
     * address before sending.
     */
    public void updateInformation(){
        updateMemberDetailResponse.setGender(getMyFamilyResponse.getGender());
        updateMemberDetailResponse.setFirstName(txtFirstName.getText().toString());
        updateMemberDetailResponse.setLastName(txtLastName.getText().toString());
        updateMemberDetailResponse.setBirthDate(edit_masked_dob.getText().toString());

        // Each check maps an empty field to an empty string, so these request values are always
        // strings, never null.
        if (!TextUtils.isEmpty(edit_masked_phone.getText().toString())){
            updateMemberDetailResponse.setMobileNo(edit_masked_phone.getText().toString());
        }else{
            updateMemberDetailResponse.setMobileNo("");
        }

        UpdateMemberDetailResponse.AddressDTO addressBean = new UpdateMemberDetailResponse.AddressDTO();
        if (!TextUtils.isEmpty(txtAddress1.getText().toString())) {
           addressBean.setAddress1(txtAddress1.getText().toString());
        }else{
            addressBean.setAddress1("");
        }

        if (!TextUtils.isEmpty(txtAddress2.getText().toString())) {
            addressBean.setAddress2(txtAddress2.getText().toString());
        }else{
            addressBean.setAddress2("");
        }

        if (!TextUtils.isEmpty(txtCity.getText().toString())) {
            addressBean.setCity(txtCity.getText().toString());
        } else{
            addressBean.setCity("");
        }

        if (!TextUtils.isEmpty(txtZipCode.getText().toString())) {
            addressBean.setPostalCode(txtZipCode.getText().toString());
        }else{
            addressBean.setPostalCode("");
        }
        // currentStateCode is null here if no spinner selection has matched a state yet.
        addressBean.setStateCode(currentStateCode);
        updateMemberDetailResponse.setAddress(addressBean);
    }

    /**
     * Null or empty input is rejected before Android's built-in email pattern is applied.
     */
    public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    @Override
    public void onClick(View v) {
        // Hides the keyboard on every click, before any message or request.
        Utils.hideKeyboardFrom(getActivity(), getView());

        switch (v.getId()) {
            case R.id.btnSubmit:
                // A primary member must supply first name, last name, birth date, email and
                // mobile. The date must be valid and in the past, the phone exactly 14 characters
                // as in "(123) 456-7890", and the email well-formed. The checks run in that order,
                // and the first failure shows its message.
                if (getMyFamilyResponse.getIsPrimary()) {
                    if (!TextUtils.isEmpty(txtFirstName.getText().toString()) && !TextUtils.isEmpty(txtLastName.getText().toString()) && !TextUtils.isEmpty(edit_masked_dob.getText().toString()) && !TextUtils.isEmpty(txtEmail.getText().toString()) && !TextUtils.isEmpty(edit_masked_phone.getText().toString())) {

                        if (Utils.isValidateDate(edit_masked_dob.getText().toString()) && Utils.isPastBirthdate(edit_masked_dob.getText().toString())) {
                            if (edit_masked_phone.getText().toString().length() == 14) {
                                if (isValidEmail(txtEmail.getText().toString())) {
                                    updateInformation();
                                    // updateInformation runs before the network check, so the
                                    // request object is filled even when no request is sent.
                                    if (Utils.isNetworkConnected(getActivity())) {
                                        callUpdateMemberDetailsAPI();
                                    } else {
                                        Utils.showNetworkDialog(getActivity());

                                    }
                                }else {
                                    Utils.showSnackBar(llviewMemberDetail, "Please enter a valid email.");
                                }

                            } else {
                                Utils.showSnackBar(llviewMemberDetail, "Please enter valid mobile number.");
                            }

                        } else {
                            Utils.showSnackBar(llviewMemberDetail, "Please enter valid date of birth.");

                        }

                    } else {
                        Utils.showSnackBar(llviewMemberDetail, "Please enter all required (*)fields.");
                    }

                }else {
                    // For other members only the names and birth date are required. Mobile and
                    // email may be left empty, but each is checked when present: a non-empty phone
                    // must be 14 characters and a non-empty email must be well-formed.
                    if (!TextUtils.isEmpty(txtFirstName.getText().toString()) && !TextUtils.isEmpty(txtLastName.getText().toString()) && !TextUtils.isEmpty(edit_masked_dob.getText().toString())) {

                        if (Utils.isValidateDate(edit_masked_dob.getText().toString()) && Utils.isPastBirthdate(edit_masked_dob.getText().toString())) {
                            if (!TextUtils.isEmpty(edit_masked_phone.getText().toString())) {
                                if (edit_masked_phone.getText().toString().length() == 14) {
                                    if (!TextUtils.isEmpty(txtEmail.getText().toString())) {
                                        if (isValidEmail(txtEmail.getText().toString())) {
                                            updateInformation();
                                            if (Utils.isNetworkConnected(getActivity())) {
                                                callUpdateMemberDetailsAPI();
                                            } else {
                                                Utils.showNetworkDialog(getActivity());

                                            }
                                        }else {
                                            Utils.showSnackBar(llviewMemberDetail, "Please enter a valid email.");
                                        }
                                    } else {

                                        updateInformation();
                                        if (Utils.isNetworkConnected(getActivity())) {
                                            callUpdateMemberDetailsAPI();
                                        } else {
                                            Utils.showNetworkDialog(getActivity());

                                        }
                                    }
                                }else {
                                    Utils.showSnackBar(llviewMemberDetail, "Please enter valid mobile number.");
                                }

                            } else {

                                if (!TextUtils.isEmpty(txtEmail.getText().toString())) {
                                    if (isValidEmail(txtEmail.getText().toString())) {
                                        updateInformation();
                                        if (Utils.isNetworkConnected(getActivity())) {
                                            callUpdateMemberDetailsAPI();
                                        } else {
                                            Utils.showNetworkDialog(getActivity());
                                        }
                                    }else {
                                        Utils.showSnackBar(llviewMemberDetail, "Please enter a valid email.");
                                    }
                                } else {

                                    updateInformation();
                                    if (Utils.isNetworkConnected(getActivity())) {
                                        callUpdateMemberDetailsAPI();
                                    } else {
                                        Utils.showNetworkDialog(getActivity());

                                    }
                                }
                            }

                        } else {
                            Utils.showSnackBar(llviewMemberDetail, "Please enter valid date of birth.");
                        }

                    } else {
                        Utils.showSnackBar(llviewMemberDetail, "Please enter all required (*)fields.");
                    }
                }
                break;
        }
    }
}
