/*
 * Runs a phone verification step in one of two flows picked by `from`. In the "normal" flow it
 * asks the server to send a code to the unmasked number and keeps the returned code in
 * verificationCodeFromAPI. In any other flow it reads the code and mobile number from the forget
 * model stored through Utils. Verify compares the text typed in edtFirst with that code and, on a
 * match, moves MainActivity to the register screen. A two-minute CountDownTimer hides Resend until
 * it runs out, and each network call clears Utils.shouldAllowBack until a callback sets it again.
 */
package com.draveria.rdhmemberapp.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.draveria.rdhmemberapp.Activity.MainActivity;
import com.draveria.rdhmemberapp.Models.GetConatctDetailResponse;
import com.draveria.rdhmemberapp.Models.GetValidateUserNameResponse;
import com.draveria.rdhmemberapp.Models.GetVerificationCodeResponse;
import com.draveria.rdhmemberapp.R;
import com.draveria.rdhmemberapp.Rest.ApiClient;
import com.draveria.rdhmemberapp.Utils.Utils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OTPFragment extends Fragment implements View.OnClickListener {
    Button btnVerify, btnResend;
    EditText edtFirst, edtSecond, edtThird, edtFourth, edtFifth;
    TextView txtCountDown, txtHeaderString;
    TextView txtResend;
    FrameLayout llviewOTP;
    LinearLayout llviewTimer;
    /**
     * Holds the code returned by the most recent successful API call; it stays null until then,
     * and String.equals(null) is false, so any entry fails before the first reply arrives.
     */
    String verificationCodeFromAPI;
    View rootView;
    /**
     * from must be non-null once the view is built, since initializeView and onClick call
     * from.equals directly; "normal" is the only value tested, and every other value takes the
     * forget branch.
     */
    String from, withoutMaskMobileNumber, formatedString;
    GetConatctDetailResponse getConatctDetailResponse;
    GetValidateUserNameResponse getValidateUserNameResponse;
    String withMaskMobileNumber;
    CountDownTimer countDownTimer;

    public OTPFragment() {

    }

    /**
     * The fields are set directly so they are usable at once, and they are also copied into the
     * arguments Bundle.
     */
    public static OTPFragment newInstance(String from, String withoutMaskMobileNumber, String withMaskMobileNumber) {
        OTPFragment fragment = new OTPFragment();
        fragment.from = from;
        fragment.withoutMaskMobileNumber = withoutMaskMobileNumber;
        fragment.withMaskMobileNumber = withMaskMobileNumber;
        // Kept in the arguments too, so a fragment recreated after a rotation gets them back
        Bundle args = new Bundle();
        args.putString("from", from);
        args.putString("withoutMaskMobileNumber", withoutMaskMobileNumber);
        args.putString("withMaskMobileNumber", withMaskMobileNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fields are null here only when the system rebuilt the fragment through the empty
        // constructor; a fragment made by newInstance already has them, so the arguments are not
        // re-read.
        if (from == null && getArguments() != null) {
            from = getArguments().getString("from");
            withoutMaskMobileNumber = getArguments().getString("withoutMaskMobileNumber");
            withMaskMobileNumber = getArguments().getString("withMaskMobileNumber");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_otp, container, false);
        initializeView();
        return rootView;
    }

    private void initializeView() {
        // When the host is not MainActivity, nothing is looked up or started, so the view fields
        // stay null and no timer runs.
        if (rootView != null && getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity mAct = (MainActivity) getActivity();
            btnVerify = rootView.findViewById(R.id.btnVerify);
            edtFirst = rootView.findViewById(R.id.edtFirst);
            edtSecond = rootView.findViewById(R.id.edtSecond);
            edtThird = rootView.findViewById(R.id.edtThird);
            edtFourth = rootView.findViewById(R.id.edtFourth);
            edtFifth = rootView.findViewById(R.id.edtFifth);
            txtCountDown = rootView.findViewById(R.id.txtCountDown);
            llviewOTP = rootView.findViewById(R.id.llviewOTP);
            txtResend = rootView.findViewById(R.id.txtResend);
            txtHeaderString = rootView.findViewById(R.id.txtHeaderString);
            btnResend = rootView.findViewById(R.id.btnResend);
            llviewTimer = rootView.findViewById(R.id.llviewTimer);
            btnVerify.setOnClickListener(this);
            btnResend.setOnClickListener(this);
            // Only edtFirst gets the watcher, so the Verify button's enabled state follows that
            // one field alone.
            edtFirst.addTextChangedListener(new GenericTextWatcher(edtFirst));

            // The normal flow requests a code as soon as the view is built and shows the masked
            // number behind a "+1 " prefix, while the other flow makes no call here and relies on
            // the model saved earlier.
            if (from.equals("normal")) {
                getConatctDetailResponse = Utils.getContactDetail(mAct);
                formatedString = getResources().getString(R.string.please_enter_verification_code_you_should_have_receive_in_your_enter_mobile_number) + " " + "+1 " + withMaskMobileNumber;
                txtHeaderString.setText(formatedString);
                if (Utils.isNetworkConnected(mAct)) {
                    callSendVerificationCodeAPI();
                } else {
                    Utils.showNetworkDialog(mAct);
                }
            } else {
                getValidateUserNameResponse = Utils.getForgetModel(mAct);
                // The header is replaced only when the stored model has a non-empty mobile number;
                // otherwise the layout's own text stays.
                if (getValidateUserNameResponse != null && getValidateUserNameResponse.getData().getMobileNo() != null && !TextUtils.isEmpty(getValidateUserNameResponse.getData().getMobileNo())) {
                    String mobile = getValidateUserNameResponse.getData().getMobileNo();
                    formatedString = getResources().getString(R.string.please_enter_verification_code_you_should_have_receive_in_your_enter_mobile_number) + " " + mobile;
                    txtHeaderString.setText(formatedString);
                }
            }
            // The timer starts in both flows whether or not a request went out, so an offline
            // start still waits the full two minutes before Resend appears.
            startTimer();
        }
    }

    public void startTimer() {
        llviewTimer.setVisibility(View.VISIBLE);
        // Counts down 120000 ms, which is two minutes, with a tick about every 1000 ms;
        // countDownTimer keeps the reference so onDestroyView can cancel it.
        countDownTimer = new CountDownTimer(120000, 1000) { // adjust the milli seconds here
            public void onTick(long millisUntilFinished) {
                // Example: 75400 ms left gives 1 minute and 75 - 60 = 15 seconds, shown as
                // "01:15"; anything under 1000 ms gives 0 whole seconds and shows "00:00".
                if (((millisUntilFinished / 1000) == 0)) {
                    txtCountDown.setText("00:00");
                } else {
                    txtCountDown.setText(String.format("%02d:%02d",
                            TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                            TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));
                }
            }

            // Resend becomes usable only here, after the full countdown; the resend click dims and
            // disables it again.
            public void onFinish() {
                btnResend.setVisibility(View.VISIBLE);
                llviewTimer.setVisibility(View.GONE);
                btnResend.setAlpha(1f);
                btnResend.setEnabled(true);
            }
        }.start();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The timer starts again with the view; stop this one so it stops updating the old views
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity mAct = (MainActivity) getActivity();
            mAct.setHeaderText(getResources().getString(R.string.send_otp));
        }
    }

    @Override
    public void onClick(View v) {
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity mAct = (MainActivity) getActivity();
            Utils.hideKeyboardFrom(mAct, v);
            switch (v.getId()) {
                case R.id.btnResend:
                    // Resend repeats the code request for the flow in use: the normal flow sends a
                    // new code, and the other flow calls validate_username, which returns a fresh
                    // code and rewrites the stored forget model.
                    if (from.equals("normal")) {
                        getConatctDetailResponse = Utils.getContactDetail(getActivity());
                        if (Utils.isNetworkConnected(getActivity())) {
                            callSendVerificationCodeAPI();
                        } else {
                            Utils.showNetworkDialog(getActivity());
                        }
                        // The timer restarts even if no request went out because the network was
                        // down.
                        startTimer();
                        btnResend.setAlpha(0.5f);
                        btnResend.setEnabled(false);
                    } else {
                        getConatctDetailResponse = Utils.getContactDetail(getActivity());
                        if (Utils.isNetworkConnected(getActivity())) {
                            callValidateUserName();
                        } else {
                            Utils.showNetworkDialog(getActivity());
                        }
                        startTimer();
                        btnResend.setAlpha(0.5f);
                        btnResend.setEnabled(false);
                    }
                    break;
                case R.id.btnVerify:
                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        if (from.equals("normal")) {
                            if (llviewOTP != null) {
                                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(llviewOTP.getWindowToken(), 0);
                            }
                            // An exact string match is needed, so extra spaces or a partial entry
                            // fail.
                            String otp = edtFirst.getText().toString();
                            if (otp.equals(verificationCodeFromAPI)) {
                                mAct.setRegisterScreen(from);
                            } else {
                                Utils.showSnackBar(llviewOTP, "Please enter valid verification code.");
                            }
                        } else {

                            if (llviewOTP != null) {
                                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(llviewOTP.getWindowToken(), 0);
                            }
                            // The forget model is re-read on each tap so a code refreshed by
                            // Resend is used; when the model is null the tap does nothing and no
                            // message is shown.
                            getValidateUserNameResponse = Utils.getForgetModel(getActivity());
                            String otp = edtFirst.getText().toString();
                            if (getValidateUserNameResponse != null) {
                                if (otp.equals(getValidateUserNameResponse.getData().getVerificationCode())) {
                                    mAct.setRegisterScreen(from);
                                } else {
                                    Utils.showSnackBar(llviewOTP, "Please enter valid verification code.");
                                }
                            }

                        }
                    }
                    break;
            }
        }
    }

    // Code for send verification Code...
    public void callSendVerificationCodeAPI() {

        // Back navigation stays blocked while the request is in flight; every callback branch sets
        // the flag true again.
        Utils.shouldAllowBack = false;

        Call<GetVerificationCodeResponse> mCall = null;

        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity mAct = (MainActivity) getActivity();
            mAct.showProgressBar();
            // The local variable shadows the field and re-reads the contact from Utils at call
            // time; the unmasked number is what gets sent, while the masked one is only displayed.
            GetConatctDetailResponse getConatctDetailResponse = Utils.getContactDetail(getActivity());
            assert getConatctDetailResponse != null;

            mCall = ApiClient.getClient(mAct).send_open_verification_code(1, getConatctDetailResponse.getData().getContactId(), withoutMaskMobileNumber, Utils.isPrimaryMobileNumber);
        }

        assert mCall != null;
        mCall.enqueue(new Callback<GetVerificationCodeResponse>() {
            @Override
            public void onResponse(Call<GetVerificationCodeResponse> call, Response<GetVerificationCodeResponse> response) {
                // Back is allowed again even if the screen has gone meanwhile
                Utils.shouldAllowBack = true;
                Log.v("Response:", "--" + response.body());
                // Branches: success stores the code; unauthorized or internal server error logs
                // out to the login screen and clears shared preferences; maintenance sets
                // Utils.isUnderMaintenance, shows the server message and logs out the same way;
                // any other code only shows the server message.
                if (response.isSuccessful()) {
                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        MainActivity mAct = (MainActivity) getActivity();
                        // The normal-flow Verify check compares against this value; it is only
                        // stored while the fragment is still attached to MainActivity.
                        verificationCodeFromAPI = response.body().getData().getVerificationCode();
                        mAct.hideProgressBar();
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
                            // errorBody().string() reads the body stream, and an IOException is
                            // only logged, so the logout steps below still run.
                            Utils.showSnackBar(llviewOTP, Utils.getError(response.errorBody().string()));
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
                            Utils.showSnackBar(llviewOTP, Utils.getError(response.errorBody().string()));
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
            public void onFailure(Call<GetVerificationCodeResponse> call, Throwable t) {
                Utils.shouldAllowBack = true;
                // Only a null activity is checked here; the activity is then cast to MainActivity
                // without a type check.
                if (getActivity() != null) {
                    Utils.showSnackBar(llviewOTP, "We are unable to connect to the server. Please try again later.");
                    MainActivity mAct = (MainActivity) getActivity();
                    mAct.hideProgressBar();
                    Utils.shouldAllowBack = true;
                }
            }
        });
    }

    // Code for validate user name...
    public void callValidateUserName() {

        // Same back-blocking rule as the send call: false now, true in each callback branch.
        Utils.shouldAllowBack = false;

        Call<GetValidateUserNameResponse> mCall = null;

        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity mAct = (MainActivity) getActivity();
            mAct.showProgressBar();
            // The user ID comes from the static Utils.forgetUserID rather than from this
            // fragment's fields.
            mCall = ApiClient.getClient(mAct).validate_username(1, Utils.forgetUserID);
        }

        assert mCall != null;
        mCall.enqueue(new Callback<GetValidateUserNameResponse>() {
            @Override
            public void onResponse(Call<GetValidateUserNameResponse> call, Response<GetValidateUserNameResponse> response) {
                Utils.shouldAllowBack = true;
                Log.v("Response:", "--" + response.body());
                if (response.isSuccessful()) {
                    // The body is checked for null here because its data is both read and saved.
                    if (response.body() != null && getActivity() != null && getActivity() instanceof MainActivity) {
                        MainActivity mAct = (MainActivity) getActivity();
                        verificationCodeFromAPI = response.body().getData().getVerificationCode();
                        // Saving the whole response replaces the forget model, so the forget-flow
                        // Verify check, which reads getForgetModel, sees the new code.
                        Utils.setForgetModel(getActivity(), response.body());
                        mAct.hideProgressBar();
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
                            // As in the send call, a failure to read the error body is only
                            // logged, and the logout still proceeds.
                            Utils.showSnackBar(llviewOTP, Utils.getError(response.errorBody().string()));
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
                            Utils.showSnackBar(llviewOTP, Utils.getError(response.errorBody().string()));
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
            public void onFailure(Call<GetValidateUserNameResponse> call, Throwable t) {
                Utils.shouldAllowBack = true;
                if (getActivity() != null) {
                    Utils.showSnackBar(llviewOTP, "We are unable to connect to the server. Please try again later.");
                    MainActivity mAct = (MainActivity) getActivity();
                    mAct.hideProgressBar();
                    Utils.shouldAllowBack = true;
                }
            }
        });
    }

    // EditText Listener For OTP fields...
    public class GenericTextWatcher implements TextWatcher {

        /**
         * The field can refer to any of the OTP inputs, but afterTextChanged works only from the
         * edited text.
         */
        private final View view;

        private GenericTextWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        /**
         * The only rule is length: for example, "1234" dims and disables Verify, while "12345"
         * enables it; the characters are not checked here.
         */
        public void afterTextChanged(Editable editable) {
            String text = editable.toString();
            if (text.length() == 5) {
                btnVerify.setAlpha(1f);
                btnVerify.setEnabled(true);
            } else {
                btnVerify.setAlpha(0.5f);
                btnVerify.setEnabled(false);
            }
        }
    }
}
