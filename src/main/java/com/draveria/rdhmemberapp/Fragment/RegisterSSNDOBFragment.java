/*
 * Lets a user identify themselves by the last four SSN digits and a birth date during sign-up.
 * Input is validated in a fixed order, then the date is rewritten from MM/dd/yyyy to yyyy-MM-dd
 * and posted with a tenant value of 1 to the contact lookup by SSN and birth date. Response
 * handling mirrors the member ID screen, with one difference: unauthorized and server-error codes
 * also return to the login screen. The "Try another way" link switches to the member ID screen.
 * Utils.shouldAllowBack is false during the request and reset by each callback branch that finds
 * MainActivity attached.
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

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.draveria.rdhmemberapp.Activity.MainActivity;
import com.draveria.rdhmemberapp.Models.GetConatctDetailResponse;
import com.draveria.rdhmemberapp.R;
import com.draveria.rdhmemberapp.Rest.ApiClient;
import com.draveria.rdhmemberapp.Utils.Utils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegisterSSNDOBFragment extends Fragment implements View.OnClickListener {
    Button btnNext, btnGoBack;
    EditText edtSSN, edit_masked_dob;
    FrameLayout llViewRegisterSD;
    TextView txtTryAnotherWay;
    /**
     * Cached so onCreateView returns the same view tree each time the fragment's view is
     * recreated.
     */
    View rootview;

    public RegisterSSNDOBFragment() {
    }

    public static RegisterSSNDOBFragment newInstance() {
        return new RegisterSSNDOBFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (null != getActivity() && getActivity() instanceof MainActivity) {
            MainActivity mAct = (MainActivity) getActivity();
            mAct.setHeaderText(getResources().getString(R.string.r_id));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container.
        if (rootview == null) {
            rootview = inflater.inflate(R.layout.fragment_register_ssn_dob, container, false);
        }
        return rootview;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up here because getView() is only non-null after onCreateView has
        // returned the layout.
        initializeview();
    }

    private void initializeview() {
        if (null != getView()) {
            llViewRegisterSD = getView().findViewById(R.id.llViewRegisterSD);
            btnGoBack = getView().findViewById(R.id.btnGoBack);
            edtSSN = getView().findViewById(R.id.edtSSN);
            edit_masked_dob = getView().findViewById(R.id.edit_masked_dob);
            btnNext = getView().findViewById(R.id.btnNext);
            txtTryAnotherWay = getView().findViewById(R.id.txtTryAnotherWay);
            // The underline flag is OR-ed into the existing flags, so paint flags already set on
            // the text are kept.
            txtTryAnotherWay.setPaintFlags(txtTryAnotherWay.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

            txtTryAnotherWay.setOnClickListener(this);
            btnNext.setOnClickListener(this);
            btnGoBack.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden before the switch, so every click, including go back, dismisses
        // it first.
        Utils.hideKeyboardFrom(getActivity(), getView());
        switch (v.getId()) {
            case R.id.btnGoBack:
                if (null != getActivity() &&
                        getActivity() instanceof MainActivity) {
                    MainActivity mAct = (MainActivity) getActivity();
                    mAct.onBackPressed();
                }
                break;

            case R.id.btnNext:
                if (null != getActivity() &&
                        getActivity() instanceof MainActivity) {
                    if (llViewRegisterSD != null) {
                        InputMethodManager inputMethodManager =
                                (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(
                                llViewRegisterSD.getWindowToken(), 0);
                    }
                    // Checks run in order: both fields empty, then SSN empty, then birth date
                    // empty, then SSN length, then date format, then whether the date is in the
                    // past. For example, SSN "123" with "01/02/1990" stops at the length check.
                    // Each failure shows one snackbar and sends nothing.
                    if (TextUtils.isEmpty(edtSSN.getText().toString()) &&
                            TextUtils.isEmpty(edit_masked_dob.getText().toString())) {
                        Utils.showSnackBar(llViewRegisterSD, "Please enter last 4 digit of SSN and Date of Birth to proceed further.");
                        return;
                    } else if (TextUtils.isEmpty(edtSSN.getText().toString())) {
                        Utils.showSnackBar(llViewRegisterSD, "Please enter last 4 digit of SSN to proceed further.");
                        return;
                    } else if (TextUtils.isEmpty(edit_masked_dob.getText().toString())) {
                        Utils.showSnackBar(llViewRegisterSD, "Please enter Date of Birth to proceed further.");
                        return;
                    } else if (edtSSN.getText().toString().length() == 4) {
                        // An unparseable date and a date not in the past both show the same
                        // mm/dd/yyyy message.
                        if (Utils.isValidateDate(edit_masked_dob.getText().toString())) {
                            if (Utils.isPastBirthdate(edit_masked_dob.getText().toString())) {
                                if (Utils.isNetworkConnected(getActivity()))
                                    callGetContactDetailBySSNDOB();
                                else
                                    Utils.showNetworkDialog(getActivity());
                            } else {
                                Utils.showSnackBar(llViewRegisterSD, "Please enter valid Date of Birth in \nmm/dd/yyyy format.");
                                return;
                            }
                        } else {
                            Utils.showSnackBar(llViewRegisterSD, "Please enter valid Date of Birth in \nmm/dd/yyyy format.");
                            return;
                        }
                    } else {
                        Utils.showSnackBar(llViewRegisterSD, "Please enter last 4 digit of SSN to proceed further.");
                    }
                }
                break;

            case R.id.txtTryAnotherWay:
                if (null != getActivity() && getActivity() instanceof MainActivity) {
                    MainActivity mAct = (MainActivity) getActivity();
                    // Switches to the member ID sign-up screen as the alternate way to register.
                    mAct.setSignupMemberIdScreen();
                }
                break;
        }
    }

    private void callGetContactDetailBySSNDOB() {
        // Back navigation stays blocked until a callback branch re-enables it.
        Utils.shouldAllowBack = false;
        Call<GetConatctDetailResponse> call = null;
        if (null != getActivity() && getActivity() instanceof MainActivity) {
            MainActivity mAct = (MainActivity) getActivity();
            mAct.showProgressBar();
            // Starts as the raw text, so if parsing fails the date is sent unchanged. Otherwise
            // "07/04/1985" becomes "1985-07-04".
            String formattedDate = edit_masked_dob.getText().toString();
            try {
                String textFromEditText = edit_masked_dob.getText().toString();
                SimpleDateFormat inputFormat = new SimpleDateFormat("MM/dd/yyyy");
                Date date = inputFormat.parse(textFromEditText);
                SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd");
                formattedDate = outputFormat.format(date);
            } catch (Exception e1) {
                Log.e("", e1.getMessage());
            }
            JsonObject post_dict = new JsonObject();
            post_dict.addProperty("TenantId", 1);
            // The SSN is sent as typed, with TenantId fixed at 1 alongside it.
            post_dict.addProperty("SSN", edtSSN.getText().toString());
            post_dict.addProperty("BirthDate", formattedDate);
            call = ApiClient.getClient(mAct).get_contact_detail_by_ssn_dob(post_dict);
        }

        // call is null only when no MainActivity is attached, the one path that builds it.
        if (call == null) {
            throw new AssertionError();
        }
        // The callbacks run later, so each re-checks getActivity() because the fragment may no
        // longer be attached.
        call.enqueue(new Callback<GetConatctDetailResponse>() {
            @Override
            public void onResponse(@NonNull Call<GetConatctDetailResponse> call,
                                   @NonNull Response<GetConatctDetailResponse> response) {
                Log.v("Response:", "--" + response.body());
                if (response.isSuccessful()) {
                    if (null != getActivity() && getActivity() instanceof MainActivity) {
                        MainActivity mAct = (MainActivity) getActivity();
                        mAct.hideProgressBar();
                        // Contact details are saved before branching, so the next screen can read
                        // them.
                        Utils.setContactDetails(getActivity(), response.body());
                        // UserId null with a non-zero ContactId moves on to the mobile number
                        // screen. A ContactId of 0 shows a message pointing to the alternate way.
                        // A non-null UserId, or a null body, shows the already-registered message.
                        if (response.body() != null && response.body().getData().getUserId() == null) {
                            if (response.body().getData().getContactId() != 0) {
                                mAct.setMobileNumberScreen("normal");
                            } else
                                Utils.showSnackBar(llViewRegisterSD,
                                        "We could not locate your information. Please click on \n \"Try another way\"\n for alternate way to Register.");
                        } else
                            Utils.showSnackBar(llViewRegisterSD, "You have already registered for the mobile app. Please try to login.");
                        Utils.shouldAllowBack = true;

                    }
                } else if (response.code() == Utils.unauthorized || response.code() == Utils.internal_server_error) {
                    if (null != getActivity() && getActivity() instanceof MainActivity) {
                        MainActivity mAct = (MainActivity) getActivity();
                        mAct.setLoginScreen();
                        Utils.clearSharedPreference(mAct);
                        mAct.hideProgressBar();
                        Utils.shouldAllowBack = true;
                    }
                } else if (response.code() == Utils.internal_server_under_maintenance) {
                    if (null != getActivity() && getActivity() instanceof MainActivity) {
                        Utils.isUnderMaintenance = true;
                        try {
                            Utils.showSnackBar(llViewRegisterSD, Utils.getError(response.errorBody().string()));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        MainActivity mAct = (MainActivity) getActivity();
                        mAct.setLoginScreen();
                        Utils.clearSharedPreference(mAct);
                        mAct.hideProgressBar();
                        Utils.shouldAllowBack = true;
                    }
                } else if (response.code() == Utils.not_found) {
                    if (null != getActivity() && getActivity() instanceof MainActivity) {
                        Utils.showSnackBar(llViewRegisterSD, "We could not locate your information. Please click on \n \"Try another way\"\n for alternate way to Register.");
                        MainActivity mAct = (MainActivity) getActivity();
                        mAct.hideProgressBar();
                        Utils.shouldAllowBack = true;
                    }
                } else {
                    if (null != getActivity() && getActivity() instanceof MainActivity) {
                        try {
                            Utils.showSnackBar(llViewRegisterSD, Utils.getError(response.errorBody().string()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        MainActivity mAct = (MainActivity) getActivity();
                        mAct.hideProgressBar();
                        Utils.shouldAllowBack = true;
                    }
                }
            }

            // Reached when no HTTP response was received at all, such as an unreachable server,
            // rather than on an error status.
            @Override
            public void onFailure(@NonNull Call<GetConatctDetailResponse> call,
                                  @NonNull Throwable t) {
                if (null != getActivity()) {
                    Utils.showSnackBar(llViewRegisterSD, "We are unable to connect to the server. Please try again later.");
                    MainActivity mAct = (MainActivity) getActivity();
                    mAct.hideProgressBar();
                    Utils.shouldAllowBack = true;
                }
            }
        });
    }
}
