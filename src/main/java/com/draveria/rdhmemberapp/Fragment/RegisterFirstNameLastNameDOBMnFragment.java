/*
 * Takes first name, last name, date of birth and a masked mobile number and sends them as a
 * registration help request. As on the first-step lookup screen, onCreateView caches the layout
 * and onActivityCreated wires the views. onClick validates the form in a fixed order and only then
 * calls callSendMailForRegistrationHelp. Its callback returns to the login screen on success and
 * on some error codes. Each callback branch also sets the shared Utils.shouldAllowBack flag back
 * to true.
 */
package com.draveria.rdhmemberapp.Fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.draveria.rdhmemberapp.Activity.MainActivity;
import com.draveria.rdhmemberapp.Models.GetCommonResponse;
import com.draveria.rdhmemberapp.R;
import com.draveria.rdhmemberapp.Rest.ApiClient;
import com.draveria.rdhmemberapp.Utils.Utils;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegisterFirstNameLastNameDOBMnFragment extends Fragment implements View.OnClickListener{

    /**
     * Inflated layout, cached so that repeated onCreateView calls return the same View object.
     */
    View rootview;
    /**
     * Root container, used as the snack bar anchor and as the window token source when hiding the
     * keyboard.
     */
    FrameLayout llViewRegisterFLDM;
    Button btnSubmit,btnGoBack;
    /**
     * edit_masked_phone holds the formatted number, and onClick checks its length.
     */
    EditText edtFirstName,edtLastName, edit_masked_dob, edit_masked_phone;

    public RegisterFirstNameLastNameDOBMnFragment() {
    }

    public static RegisterFirstNameLastNameDOBMnFragment newInstance() {
        RegisterFirstNameLastNameDOBMnFragment fragment = new RegisterFirstNameLastNameDOBMnFragment();
        return fragment;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates only once. Later calls hand back the cached view together with whatever its
        // fields contain.
        if (rootview == null) {
            rootview = inflater.inflate(R.layout.fragment_register_first_name_last_name_dob_mn, container, false);
        }
        return rootview;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // initializeview calls getView() without a null check. It depends on onCreateView having
        // returned the layout before this callback runs.
        initializeview();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Sets the header on every start, so the title comes back after returning from another
        // screen.
        if(getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity mAct = (MainActivity)getActivity();
            mAct.setHeaderText(getResources().getString(R.string.r_id));
        }
    }

    private void initializeview() {


           llViewRegisterFLDM = getView().findViewById(R.id.llViewRegisterFLDM);
           btnGoBack = getView().findViewById(R.id.btnGoBack);
           edtFirstName = getView().findViewById(R.id.edtFirstName);
            edtLastName = getView().findViewById(R.id.edtLastName);
           edit_masked_dob = getView().findViewById(R.id.edit_masked_dob);
           edit_masked_phone = getView().findViewById(R.id.edit_masked_phone);

           btnSubmit = getView().findViewById(R.id.btnSubmit);

           // Only submit and back get listeners, and onClick handles no other id.
           btnSubmit.setOnClickListener(this);
           btnGoBack.setOnClickListener(this);



    }

    @Override
    public void onClick(View v) {
        // Hides the keyboard for every click before branching.
        Utils.hideKeyboardFrom(getActivity(), getView());
        switch (v.getId()) {
            case R.id.btnGoBack:
            {
                if(getActivity() != null && getActivity() instanceof MainActivity) {
                    MainActivity mAct = (MainActivity)getActivity();
                    mAct.onBackPressed();
                }
            }
            break;
            case R.id.btnSubmit:
            {
                if(getActivity() != null && getActivity() instanceof MainActivity) {
                    if(llViewRegisterFLDM != null) {
                        InputMethodManager inputMethodManager = (InputMethodManager)getActivity(). getSystemService(Activity.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(llViewRegisterFLDM.getWindowToken(), 0);
                    }
                    // Checks stop at the first failure. All four blank shows the name and DOB
                    // message. After that, blank fields are reported in form order, before any
                    // format check.
                    if (TextUtils.isEmpty(edtFirstName.getText().toString()) && TextUtils.isEmpty(edtLastName.getText().toString()) && TextUtils.isEmpty(edit_masked_dob.getText().toString()) && TextUtils.isEmpty(edit_masked_phone.getText().toString())) {
                        Utils.showSnackBar(llViewRegisterFLDM, "Please enter Name and Date of Birth to proceed further.");
                    } else if (TextUtils.isEmpty(edtFirstName.getText().toString())) {
                        Utils.showSnackBar(llViewRegisterFLDM, "Please enter first name to proceed further.");
                    } else if (TextUtils.isEmpty(edtLastName.getText().toString())) {
                        Utils.showSnackBar(llViewRegisterFLDM, "Please enter last name to proceed further.");
                    } else if (TextUtils.isEmpty(edit_masked_dob.getText().toString())) {
                        Utils.showSnackBar(llViewRegisterFLDM, "Please enter Date of Birth to proceed further.");
                    }  else if (TextUtils.isEmpty(edit_masked_phone.getText().toString())) {
                    Utils.showSnackBar(llViewRegisterFLDM, "Please enter Mobile Number to proceed further.");
                }
                    else if (!Utils.isValidateDate(edit_masked_dob.getText().toString())) {
                        Utils.showSnackBar(llViewRegisterFLDM, "Please enter valid Date of Birth in \nmm/dd/yyyy format.");
                    } else if (!Utils.isPastBirthdate(edit_masked_dob.getText().toString())) {
                        Utils.showSnackBar(llViewRegisterFLDM, "Please enter valid Date of Birth in \nmm/dd/yyyy format.");
                    }
                    // a complete masked phone number is 14 characters long
                    else if(edit_masked_phone.getText().toString().length() != 14) {
                        Utils.showSnackBar(llViewRegisterFLDM, "Please enter valid mobile number.");
                    }
                    else {
                        callSendMailForRegistrationHelp();

                    }
                }
            }
            break;
        }
    }

    /**
     * Back navigation is blocked before the activity check. The callback sets it back to true,
     * attached or not.
     */
    public void callSendMailForRegistrationHelp() {
        Utils.shouldAllowBack = false;
        final Call<GetCommonResponse> call;
        if(getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity mAct = (MainActivity) getActivity();
            mAct.showProgressBar();
            // Body carries a fixed TenantId, the three identity fields and the phone under the key
            // "mobileNo", all as typed.
            JsonObject post_dict = new JsonObject();
            post_dict.addProperty("TenantId", 1);
            post_dict.addProperty("FirstName", edtFirstName.getText().toString());
            post_dict.addProperty("LastName", edtLastName.getText().toString());
            post_dict.addProperty("BirthDate", edit_masked_dob.getText().toString());
            post_dict.addProperty("mobileNo", edit_masked_phone.getText().toString());

            Log.v("Json String", post_dict.toString());
            call = ApiClient.getClient(mAct).send_mail_for_registration_help(post_dict);
        }
        else
        {
            call = null;
        }

        assert call != null;
        call.enqueue(new Callback<GetCommonResponse>() {
            @Override
            public void onResponse(Call<GetCommonResponse> call, Response<GetCommonResponse> response) {
                // Back is allowed again even if the screen has gone meanwhile
                Utils.shouldAllowBack = true;

                Log.v("Response:", "--" + response.body());

                if (response.isSuccessful()) {

                    if(getActivity() != null && getActivity() instanceof MainActivity) {
                        MainActivity mAct = (MainActivity) getActivity();
                        mAct.hideProgressBar();
                        // On success the confirmation snack bar is shown and the app moves to
                        // login. The response body is only logged, never read.
                        Utils.showSnackBar(llViewRegisterFLDM, "We have received your request and will reach out within 24 hours.");
                        mAct.setLoginScreen();
                        Utils.shouldAllowBack = true;
                    }
                } else {
                    // These two codes end the session. The app switches to login and shared
                    // preferences are cleared before the progress bar is hidden.
                    if (response.code() == Utils.unauthorized || response.code() == Utils.internal_server_error) {
                        if(getActivity() != null && getActivity() instanceof MainActivity) {
                            MainActivity mAct = (MainActivity) getActivity();
                            mAct.setLoginScreen();

                            Utils.clearSharedPreference(mAct);

                            mAct.hideProgressBar();
                            Utils.shouldAllowBack = true;
                        }
                    } else
                    if (response.code() == Utils.not_found) {
                        if(getActivity() != null && getActivity() instanceof MainActivity) {
                            Utils.showSnackBar(llViewRegisterFLDM, "We could not locate your information. Please click on \n \"Try another way\"\n for alternate way to Register.");
                            MainActivity mAct = (MainActivity) getActivity();

                            mAct.hideProgressBar();
                            Utils.shouldAllowBack = true;
                        }
                    }
                    else {
                        // Maintenance sets Utils.isUnderMaintenance, shows the server's parsed
                        // error text, then goes to login and clears preferences. An IOException
                        // while reading the body is printed and the navigation still runs.
                        if (response.code() == Utils.internal_server_under_maintenance) {

                            if(getActivity() != null && getActivity() instanceof MainActivity) {
                                Utils.isUnderMaintenance = true;
                                try {
                                    Utils.showSnackBar(llViewRegisterFLDM, Utils.getError(response.errorBody().string()));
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
                            // Other codes show the parsed server error. Any exception from reading
                            // or parsing the error body is caught and printed, so the progress bar
                            // is still hidden.
                            if(getActivity() != null && getActivity() instanceof MainActivity) {

                                try {
                                    Utils.showSnackBar(llViewRegisterFLDM, Utils.getError(response.errorBody().string()));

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
            public void onFailure(Call<GetCommonResponse> call, Throwable t) {
                // Runs when the request fails or its response cannot be handled. Back is unlocked
                // before the attached-activity check, and only getActivity() being non-null is
                // tested here.
                Utils.shouldAllowBack = true;
                if(getActivity() != null) {
                    Utils.showSnackBar(llViewRegisterFLDM, "We are unable to connect to the server. Please try again later.");
                    MainActivity mAct = (MainActivity)getActivity();
                    mAct.hideProgressBar();
                    Utils.shouldAllowBack = true;
                }
            }
        });
    }
}
