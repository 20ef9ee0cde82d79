/*
 * Sends an entered username to the server for validation as the first step of password recovery,
 * then passes control to the hosting MainActivity. Views are looked up once the activity exists,
 * and the Next button runs the input check, the connectivity check and then the asynchronous call,
 * in that order. The callback reads the activity again each time because the fragment may be
 * detached when the reply arrives. Success stores the response and username in Utils and opens the
 * OTP screen. Codes matching Utils.unauthorized or Utils.internal_server_error clear preferences
 * and return to login, and other errors show the server's message.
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
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.draveria.rdhmemberapp.Activity.MainActivity;
import com.draveria.rdhmemberapp.Models.GetValidateUserNameResponse;
import com.draveria.rdhmemberapp.R;
import com.draveria.rdhmemberapp.Rest.ApiClient;
import com.draveria.rdhmemberapp.Utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForgotPasswordFragemt extends Fragment implements View.OnClickListener {

    public static ForgotPasswordFragemt newInstance() {
        ForgotPasswordFragemt fragment = new ForgotPasswordFragemt();
        return fragment;
    }

    Button btnNext;
    TextView txtForgotPassword;
    EditText edtUserName;
    FrameLayout llviewForgot;

    public ForgotPasswordFragemt() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_forgot_password_fragemt, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here because getView() returns the inflated layout only after onCreateView, and
        // initializeview dereferences it without a null check.
        initializeview();
    }

    private void initializeview() {
        btnNext = getView().findViewById(R.id.btnNext);
        llviewForgot = getView().findViewById(R.id.llviewForgot);
        edtUserName = getView().findViewById(R.id.edtUserName);
        btnNext.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden for every click, before the view id is checked.
        Utils.hideKeyboardFrom(getActivity(), getView());
        switch (v.getId()) {
            case R.id.btnNext:
                // Uses the window token of the layout root, so this second hide is skipped when
                // findViewById found no view for that id.
                if (llviewForgot != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(llviewForgot.getWindowToken(), 0);
                }
                // TextUtils.isEmpty only tests for length zero, so a username of spaces passes
                // this check and is sent as typed.
                if (!TextUtils.isEmpty(edtUserName.getText().toString())) {
                    if (Utils.isNetworkConnected(getActivity())) {
                        callValidateUserName();
                    } else {
                        Utils.showNetworkDialog(getActivity());
                    }
                } else {
                    Utils.showSnackBar(llviewForgot, "Please provide Username!");
                }
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getActivity() != null) {
            // onStart runs each time the fragment starts, so the header text is set again when the
            // fragment comes back into view.
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).setHeaderText(getResources().getString(R.string.forgot_password));
            }
        }
    }

    public void callValidateUserName() {
        if (getActivity() != null) {
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).showProgressBar();
            }
        }
        // Captured as a final local so that the callback stores exactly the username that was
        // sent.
        final String userName = edtUserName.getText().toString();
        // enqueue runs the request off the main thread and delivers onResponse or onFailure later,
        // possibly after the user has left this screen.
        final Call<GetValidateUserNameResponse> call = ApiClient.getClient((MainActivity) getActivity()).validate_username(1, userName);
        call.enqueue(new Callback<GetValidateUserNameResponse>() {
            @Override
            public void onResponse(Call<GetValidateUserNameResponse> call, Response<GetValidateUserNameResponse> response) {
                Log.v("Response:", "--" + response.body());
                if (response.isSuccessful()) {
                    MainActivity activity = ((MainActivity) getActivity());
                    if (getActivity() != null) {
                        if (getActivity() instanceof MainActivity) {
                            // The forget model must be stored before the OTP screen opens so that
                            // screen can read it.
                            Utils.setForgetModel(getActivity(), response.body());
                            // The username that was sent, not the field as it is now.
                            Utils.forgetUserID = userName;
                            activity.setOTPScreen("forgot", "", "");
                            activity.hideProgressBar();
                        }
                    }
                } else {
                    // Any other non-success code falls through to the error message branch below.
                    if (response.code() == Utils.unauthorized || response.code() == Utils.internal_server_error) {
                        if (getActivity() != null) {
                            if (getActivity() instanceof MainActivity) {
                                MainActivity activity = ((MainActivity) getActivity());
                                activity.setLoginScreen();
                                // Preferences are cleared after switching to the login screen, and
                                // the progress bar is hidden last.
                                Utils.clearSharedPreference(activity);
                                activity.hideProgressBar();
                            }
                        }
                    } else {
                        if (getActivity() != null) {
                            if (getActivity() instanceof MainActivity) {
                                try {
                                    // The error body is read as a string and parsed by
                                    // Utils.getError; if reading or parsing throws, the trace is
                                    // printed and no snackbar appears, but the progress bar is
                                    // still hidden.
                                    Utils.showSnackBar(llviewForgot, Utils.getError(response.errorBody().string()));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                ((MainActivity) getActivity()).hideProgressBar();
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<GetValidateUserNameResponse> call, Throwable t) {
                if (getActivity() != null) {
                    // Called when the request cannot complete, for example on a network error, so
                    // a fixed connection message is shown instead of a server one.
                    Utils.showSnackBar(llviewForgot, "We are unable to connect server. Please try after sometime.");
                    ((MainActivity) getActivity()).hideProgressBar();
                }
            }
        });
    }
}
