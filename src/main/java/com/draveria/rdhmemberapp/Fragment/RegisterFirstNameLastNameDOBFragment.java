/*
 * Collects a first name, last name and date of birth, checks them on the device and posts them to
 * a contact lookup service as the first step of registration. onCreateView supplies the layout and
 * onActivityCreated finds and wires the views, and every click goes through onClick. A valid form
 * with a network connection reaches callGetContactDetailFirstNameLastName. Its Retrofit callback
 * then moves MainActivity to the mobile number screen, shows a message, or on some error codes
 * clears shared preferences and returns to login. Utils.shouldAllowBack is a shared static flag
 * that keeps back navigation off while the request is open.
 */
package com.draveria.rdhmemberapp.Fragment;

import android.app.Activity;
import android.graphics.Paint;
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
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.draveria.rdhmemberapp.Activity.MainActivity;
import com.draveria.rdhmemberapp.Models.GetConatctDetailResponse;
import com.draveria.rdhmemberapp.R;
import com.draveria.rdhmemberapp.Rest.ApiClient;
import com.draveria.rdhmemberapp.Utils.Utils;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegisterFirstNameLastNameDOBFragment extends Fragment implements View.OnClickListener{

    /**
     * Inflated layout, cached so that later onCreateView calls return this same View object
     * instead of inflating again.
     */
    View rootview;
    /**
     * Root container of the form. It anchors every snack bar and supplies the window token used to
     * hide the keyboard.
     */
    FrameLayout llViewRegisterFLD;
    EditText edtFirstName,edtLastName, edit_masked_dob;
    Button btnGoBack,btnNext;
    /**
     * Underlined link that sends the user to the screen MainActivity opens through
     * setSignupSSNDOBScreen.
     */
    TextView txtTryAnotherWay;

    public RegisterFirstNameLastNameDOBFragment() {
    }

    /**
     * Sets no arguments Bundle, so the fragment carries no input of its own.
     */
    public static RegisterFirstNameLastNameDOBFragment newInstance() {
        RegisterFirstNameLastNameDOBFragment fragment = new RegisterFirstNameLastNameDOBFragment();
        return fragment;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates only on the first call. Later calls return the cached view, so text already
        // typed into its fields is still there.
        if (rootview == null) {
            rootview = inflater.inflate(R.layout.fragment_register_first_name_last_name_dob, container, false);
        }
        return rootview;
    }

    /**
     * Runs after onCreateView, so getView() returns the layout and the widgets can be found and
     * given listeners here.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initializeview();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The header is set each time the fragment starts, so coming back from another screen
        // shows this title again.
        if(getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity mAct = (MainActivity)getActivity();
            mAct.setHeaderText(getResources().getString(R.string.r_id));
        }
    }

    private void initializeview() {


        if (getView() != null) {
            llViewRegisterFLD = getView().findViewById(R.id.llViewRegisterFLD);
            edtFirstName = getView().findViewById(R.id.edtFirstName);
            edtLastName = getView().findViewById(R.id.edtLastName);
            edit_masked_dob = getView().findViewById(R.id.edit_masked_dob);
            btnGoBack = getView().findViewById(R.id.btnGoBack);

            btnNext = getView().findViewById(R.id.btnNext);


            txtTryAnotherWay = getView().findViewById(R.id.txtTryAnotherWay);
            // ORs in the underline flag so the TextView keeps the paint flags it already has.
            txtTryAnotherWay.setPaintFlags(txtTryAnotherWay.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

            txtTryAnotherWay.setOnClickListener(this);
            btnNext.setOnClickListener(this);
            btnGoBack.setOnClickListener(this);

        }

    }

    @Override
    public void onClick(View v) {
        // Closes the keyboard for any click before the switch runs, including the back button.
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
            case R.id.btnNext:
            {
                if(getActivity() != null && getActivity() instanceof MainActivity) {
                    if (llViewRegisterFLD != null) {
                        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(llViewRegisterFLD.getWindowToken(), 0);
                    }



                    // Checks run top to bottom and stop at the first failure. Example: first name
                    // "Ann" with last name and DOB blank is not all blank and has a first name, so
                    // the last-name message is shown and nothing is sent.
                    if (TextUtils.isEmpty(edtFirstName.getText().toString()) && TextUtils.isEmpty(edtLastName.getText().toString()) && TextUtils.isEmpty(edit_masked_dob.getText().toString())) {
                        Utils.showSnackBar(llViewRegisterFLD, "Please enter Name and Date of Birth to proceed further.");
                    } else if (TextUtils.isEmpty(edtFirstName.getText().toString())) {
                        Utils.showSnackBar(llViewRegisterFLD, "Please enter first name to proceed further.");
                    } else if (TextUtils.isEmpty(edtLastName.getText().toString())) {
                        Utils.showSnackBar(llViewRegisterFLD, "Please enter last name to proceed further.");
                    } else if (TextUtils.isEmpty(edit_masked_dob.getText().toString())) {
                        Utils.showSnackBar(llViewRegisterFLD, "Please enter Date of Birth to proceed further.");
                    } else if (Utils.isValidateDate(edit_masked_dob.getText().toString()) == true) {
                        if (Utils.isPastBirthdate(edit_masked_dob.getText().toString()) == true) {
                            if (Utils.isNetworkConnected(getActivity())) {
                                // perform all the action related to network connection
                                callGetContactDetailFirstNameLastName();
                            } else {
                                Utils.showNetworkDialog(getActivity());//No internet connection
                            }
                        } else {
                            Utils.showSnackBar(llViewRegisterFLD, "Please enter valid Date of Birth in \nmm/dd/yyyy format.");
                        }
                    } else {
                        Utils.showSnackBar(llViewRegisterFLD, "Please enter valid Date of Birth in \nmm/dd/yyyy format.");

                    }
                }
            }
            break;
            case R.id.txtTryAnotherWay:
            {
                if(getActivity() != null && getActivity() instanceof MainActivity) {
                    MainActivity mAct = (MainActivity)getActivity();
                    mAct.setSignupSSNDOBScreen();
                }
            }
            break;

        }
    }
    /**
     * Sends the lookup request. A progress bar is shown and back navigation is blocked through
     * Utils.shouldAllowBack, which the callback sets back to true. Every callback branch that
     * still finds the activity hides the progress bar.
     */
    public void callGetContactDetailFirstNameLastName() {
        Call<GetConatctDetailResponse> call = null;
        if(getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity mAct = (MainActivity)getActivity();
            // Progress is shown and back is locked before the request is built, so the user cannot
            // leave while it is pending.
            mAct.showProgressBar();
            Utils.shouldAllowBack = false;
            // Request body holds a fixed TenantId plus the three fields exactly as typed. The DOB
            // text is sent without reformatting.
            JsonObject post_dict = new JsonObject();
            post_dict.addProperty("TenantId", 1);
            post_dict.addProperty("FirstName", edtFirstName.getText().toString());
            post_dict.addProperty("LastName", edtLastName.getText().toString());
            post_dict.addProperty("BirthDate", edit_masked_dob.getText().toString());
            Log.v("Json String", post_dict.toString());
            call = ApiClient.getClient(mAct).get_contact_detail_by_firstname_lastname(post_dict);
        }

        assert call != null;
        call.enqueue(new Callback<GetConatctDetailResponse>() {
            @Override
            public void onResponse(Call<GetConatctDetailResponse> call, Response<GetConatctDetailResponse> response) {
                // Back is allowed again even if the screen has gone meanwhile
                Utils.shouldAllowBack = true;

                Log.v("Response:", "--" + response.body());

                if (response.isSuccessful()) {

                    if(getActivity() != null && getActivity() instanceof MainActivity) {
                        MainActivity mAct = (MainActivity) getActivity();
                        mAct.hideProgressBar();
                        // Every successful response body is passed to Utils.setContactDetails
                        // before the match check below, including a null body or one with no
                        // match.
                        Utils.setContactDetails(getActivity(), response.body());

                        // A null UserId means the contact has no app account yet. In that case a
                        // non-zero ContactId is a match, and 0 (or an empty body) means no match
                        // was found. A non-null UserId means the member has already registered.
                        if(response.body() == null || response.body().getData() == null || response.body().getData().getUserId() == null)
                        {
                            // Example: UserId null with ContactId 57 opens the mobile number
                            // screen in "normal" mode. UserId null with ContactId 0 shows the
                            // not-found message.
                            if(response.body() != null && response.body().getData() != null && response.body().getData().getContactId() != 0) {

                                mAct.setMobileNumberScreen("normal");
                            }
                            else
                            {
                                Utils.showSnackBar(llViewRegisterFLD, "We could not locate your information. Please click on \n \"Try another way\"\n for alternate way to Register.");
                            }
                        }
                        else
                        {
                            Utils.showSnackBar(llViewRegisterFLD, "You have already registered for the mobile app. Please try to login.");
                        }

                        Utils.shouldAllowBack = true;
                    }
                } else {
                    // These two codes end the session. MainActivity switches to login and shared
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
                            Utils.showSnackBar(llViewRegisterFLD, "We could not locate your information. Please click on \n \"Try another way\"\n for alternate way to Register.");
                            MainActivity mAct = (MainActivity) getActivity();

                            mAct.hideProgressBar();
                            Utils.shouldAllowBack = true;
                        }
                    }
                    else {
                        // Maintenance sets the global Utils.isUnderMaintenance flag, shows the
                        // server's error text through Utils.getError, then goes to login and
                        // clears preferences. If reading the error body throws IOException, it is
                        // printed and the navigation still runs.
                        if (response.code() == Utils.internal_server_under_maintenance) {

                            if(getActivity() != null && getActivity() instanceof MainActivity) {
                                Utils.isUnderMaintenance = true;
                                try {
                                    Utils.showSnackBar(llViewRegisterFLD, Utils.getError(response.errorBody().string()));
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
                            // Any other code shows the parsed error only when an error body
                            // exists. Any exception while reading or parsing it is caught, so the
                            // progress bar is still hidden.
                            if(getActivity() != null && getActivity() instanceof MainActivity) {
                                try {
                                    if(response.errorBody() != null)
                                        Utils.showSnackBar(llViewRegisterFLD,Utils.getError(response.errorBody().string()));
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
            public void onFailure(Call<GetConatctDetailResponse> call, Throwable t) {
                // Called when the request could not be made or its response could not be handled.
                // Back is unlocked first, and this branch checks only that an activity is
                // attached, not its type.
                Utils.shouldAllowBack = true;
                if(getActivity() != null) {
                    Utils.showSnackBar(llViewRegisterFLD, "We are unable to connect to the server. Please try again later.");
                    MainActivity mAct = (MainActivity)getActivity();
                    mAct.hideProgressBar();
                    Utils.shouldAllowBack = true;
                }
            }
        });
    }
}
