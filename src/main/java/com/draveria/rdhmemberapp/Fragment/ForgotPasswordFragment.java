/*
 * Asks for a username and, if the server accepts it, moves the user to the OTP step of password
 * recovery. onClick hides the keyboard, then requires a non-empty username and a network
 * connection before calling callValidateUserName. That request sends the username. On success, the
 * response and the username are stored in Utils and MainActivity opens the OTP screen in forgot
 * mode. Error statuses either show the server's message or send the user to login.
 */
package com.draveria.rdhmemberapp.Fragment;

import android.content.Context;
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

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForgotPasswordFragment extends Fragment implements View.OnClickListener {

    Button btnNext;
    FrameLayout llviewForgot;
    TextView txtForgotPassword;
    EditText edtUserName;
    /**
     * Set in onCreateView and read by initializeView, which runs before the view is handed back to
     * the framework.
     */
    View rootView;


    public ForgotPasswordFragment() {
    }

    public static ForgotPasswordFragment newInstance() {
        ForgotPasswordFragment fragment = new ForgotPasswordFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_forgot_password_fragemt, container, false);
        // Listeners are wired through rootView here because getView() returns null until this
        // method returns.
        initializeView();
        return rootView;
    }

    private void initializeView() {
        if (rootView != null) {
            // Outside a MainActivity, the fields stay null and the Next button gets no listener.
            if (getActivity() != null && getActivity() instanceof MainActivity) {
                btnNext = rootView.findViewById(R.id.btnNext);
                llviewForgot = rootView.findViewById(R.id.llviewForgot);
                edtUserName = rootView.findViewById(R.id.edtUserName);
                btnNext.setOnClickListener(this);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity mAct = (MainActivity) getActivity();
            // The keyboard is hidden for every tap before the view ID is checked.
            Utils.hideKeyboardFrom(mAct, v);
            switch (v.getId()) {

                case R.id.btnNext:
                    if(llviewForgot!=null) {
                        // Also hides the soft keyboard using the window token of the form
                        // container.
                        InputMethodManager imm = (InputMethodManager)mAct.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(llviewForgot.getWindowToken(), 0);
                    }
                    // Only emptiness is checked here, and the server decides whether the username
                    // is valid. Whitespace-only text such as " " counts as non-empty and is sent.
                    if (!TextUtils.isEmpty(edtUserName.getText().toString())) {
                        // When there is no network, Utils shows its network dialog and no request
                        // is made.
                        if (Utils.isNetworkConnected(mAct)) {
                            callValidateUserName();
                        } else {
                            Utils.showNetworkDialog(mAct);
                        }
                    } else {
                        Utils.showSnackBar(llviewForgot, "Please provide Username!");
                    }
                    break;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getActivity() != null
                && getActivity() instanceof MainActivity) {
            MainActivity mAct = (MainActivity) getActivity();
            mAct.setHeaderText(getResources().getString(R.string.forgot_password));
        }
    }

    public void callValidateUserName() {
        // Set to false for the duration of the request and set back to true when the callback
        // runs, attached or not.
        Utils.shouldAllowBack = false;
        // The username is captured once, so edits made while the request runs don't change what is
        // stored on success.
        final String userName = edtUserName.getText().toString();
        Call<GetValidateUserNameResponse> call = null;
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            final MainActivity mAct = (MainActivity) getActivity();
            mAct.showProgressBar();
            // The fixed value 1 is passed as the first argument, followed by the captured
            // username.
            call = ApiClient.
                    getClient(mAct).
                    validate_username(1, userName);
        }
        // Throws when the fragment isn't attached to a MainActivity, because no call was built.
        if (call == null) throw new AssertionError();
        call.enqueue(new Callback<GetValidateUserNameResponse>() {
            @Override
            public void onResponse(Call<GetValidateUserNameResponse> call, Response<GetValidateUserNameResponse> response) {
                // Back is allowed again even if the screen has gone meanwhile
                Utils.shouldAllowBack = true;
                Log.v("Response:", "--" + String.valueOf(response.body()));
                if (response.isSuccessful()) {
                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        final MainActivity mAct = (MainActivity) getActivity();

                        // The response and the username are stored in Utils before setOTPScreen
                        // runs. The username is the one that was sent, not the field as it is now.
                        Utils.setForgetModel(getActivity(), response.body());
                        Utils.forgetUserID=userName;
                        // Opens the OTP screen with the mode "forgot" and two empty string
                        // arguments.
                        mAct.setOTPScreen("forgot", "", "");
                        mAct.hideProgressBar();
                        Utils.shouldAllowBack = true;
                    }
                } else {
                    // These codes send the user to the login screen and then clear the stored
                    // preferences.
                    if (response.code() == Utils.unauthorized || response.code() == Utils.internal_server_error) {
                        if (getActivity() != null && getActivity() instanceof MainActivity) {
                            MainActivity mAct = (MainActivity) getActivity();
                            mAct.setLoginScreen();
                            Utils.clearSharedPreference(mAct);
                            mAct.hideProgressBar();
                            Utils.shouldAllowBack = true;
                        }

                    } else if (response.code() == Utils.internal_server_under_maintenance) {
                        // The maintenance code shows the server's message and also returns to
                        // login. An IOException while reading the body is logged, and the
                        // navigation still runs.
                        if (getActivity() != null && getActivity() instanceof MainActivity) {
                            try {
                                Utils.showSnackBar(llviewForgot, Utils.getError(response.errorBody().string()));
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
                        // Other error statuses keep the user on this screen with the parsed
                        // message, so the name can be corrected and sent again.
                        if (getActivity() != null && getActivity() instanceof MainActivity) {
                            try {
                                Utils.showSnackBar(llviewForgot, Utils.getError(response.errorBody().string()));
                            }catch (Exception e){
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
            public void onFailure(Call<GetValidateUserNameResponse> call, Throwable t) {
                // Set before the activity check, so back is enabled again even when the fragment
                // has been detached.
                Utils.shouldAllowBack = true;
                if (getActivity() != null) {
                    Utils.showSnackBar(llviewForgot, "We are unable to connect to the server. Please try again later.");
                    final MainActivity mAct = (MainActivity) getActivity();
                    mAct.hideProgressBar();
                    Utils.shouldAllowBack = true;
                }
            }
        });
    }
}
