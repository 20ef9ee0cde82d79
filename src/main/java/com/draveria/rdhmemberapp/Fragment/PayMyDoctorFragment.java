/*
 * Collects an email address, a masked mobile number or both, checks them in onClick, and only on a
 * passing check posts them with the logged-in contact's ID through callSendMailAndText.
 * initializeView binds the view fields once from onCreateView, so onClick and the Retrofit
 * callback read the same EditText, CheckBox and FrameLayout objects. While the request is pending,
 * the shared static Utils.shouldAllowBack is false and MainActivity's progress bar is visible.
 * Each response or failure branch hides the bar and restores the flag if the fragment is still
 * attached. A successful reply opens a non-cancelable LoadDialog, while unauthorized, server-error
 * and maintenance codes clear stored preferences and return to the login screen.
 */
package com.draveria.rdhmemberapp.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.JsonObject;
import com.draveria.rdhmemberapp.Activity.MainActivity;
import com.draveria.rdhmemberapp.Models.GetLoginResponse;
import com.draveria.rdhmemberapp.Models.GetSendMailResponse;
import com.draveria.rdhmemberapp.Models.LoadDialog;
import com.draveria.rdhmemberapp.R;
import com.draveria.rdhmemberapp.Rest.ApiClient;
import com.draveria.rdhmemberapp.Utils.Utils;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PayMyDoctorFragment extends Fragment implements View.OnClickListener {

    /**
     * Must be checked before anything is sent; it is tested after the field checks, so its message
     * appears only once both fields pass.
     */
    CheckBox checkBoxConfirm;
    TextView btnSendConfirm;
    /**
     * A new instance is created for every successful response, so this holds only the most recent
     * dialog.
     */
    LoadDialog loadDialog;
    /**
     * A fresh transaction is begun for each dialog show and is handed to show(), which commits it.
     */
    FragmentTransaction fragmentTransaction;
    EditText edtEmail;
    EditText edtMobileNumber;
    /**
     * Kept so initializeView can look up child views after inflation, and so every later lookup
     * uses the same tree.
     */
    View rootView;
    LinearLayout llViewBack;
    /**
     * Anchor for every snackbar in this screen and the source of the window token used to hide the
     * keyboard.
     */
    FrameLayout llViewPayMyDoctor;
    /**
     * Taken from the activity in onCreateView and used only for the 50 ms buzz when the success
     * dialog opens.
     */
    private Vibrator myVib;

    public PayMyDoctorFragment() {
        // Required empty public constructor
    }

    public static PayMyDoctorFragment newInstance() {
        PayMyDoctorFragment fragment = new PayMyDoctorFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Runs each time the fragment becomes visible again, so the page-view event is tracked and the
     * header text is reset on every return to this screen.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity mAct = (MainActivity) getActivity();
            mAct.amplitude.track(getString(R.string.text_email_payment_information_page_viewed));
            mAct.setHeaderText(getResources().getString(R.string.pay_my_doctor));
        }


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_pay_my_doctor, container, false);
        // Calls getActivity() without a null check, so it depends on the fragment being attached
        // while its view is created.
        myVib = (Vibrator) this.getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        initializeView();
        return rootView;
    }

    /**
     * Must run after rootView is inflated, because every lookup goes through it; it also attaches
     * this fragment as the click listener for both controls.
     */
    private void initializeView() {

        checkBoxConfirm = rootView.findViewById(R.id.checkBoxConfirm);
        btnSendConfirm = rootView.findViewById(R.id.btnSend);
        edtEmail = rootView.findViewById(R.id.edtEmail);
        edtMobileNumber = rootView.findViewById(R.id.edit_masked_phone);
        llViewPayMyDoctor = rootView.findViewById(R.id.llViewPayMyDoctor);
        llViewBack = rootView.findViewById(R.id.llViewBack);
        btnSendConfirm.setOnClickListener(this);
        llViewBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSend:
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    MainActivity mAct = (MainActivity) getActivity();
                    if (llViewPayMyDoctor != null) {
                        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        // Hides the soft keyboard before validation, whether or not the input then
                        // passes.
                        inputMethodManager.hideSoftInputFromWindow(llViewPayMyDoctor.getWindowToken(), 0);
                    }

                    // The checks run in order and stop at the first failure: a malformed non-empty
                    // email, then a non-empty mobile text that is not exactly 14 characters long,
                    // then both fields empty, then the unchecked box. Either field alone is
                    // enough: a blank email with a 14-character mobile text and the box checked
                    // reaches the send call.
                    if (!TextUtils.isEmpty(edtEmail.getText().toString()) && !isValidEmail(edtEmail.getText().toString())) {
                        Utils.showSnackBar(llViewPayMyDoctor, "Please enter a valid email.");
                    } else if (!TextUtils.isEmpty(edtMobileNumber.getText().toString()) && edtMobileNumber.getText().toString().length() != 14) {
                        Utils.showSnackBar(llViewPayMyDoctor, "Please enter a valid mobile number.");
                    } else if (TextUtils.isEmpty(edtEmail.getText().toString()) && TextUtils.isEmpty(edtMobileNumber.getText().toString())) {
                        Utils.showSnackBar(llViewPayMyDoctor, "Please enter Email or Mobile Number to send Payment Information");
                    } else if (!checkBoxConfirm.isChecked()) {
                        Utils.showSnackBar(llViewPayMyDoctor, "Please check the box to approve your membership card information be sent by email or text message");
                    } else {
                        // The submit event is tracked only after every check passes and before the
                        // request is queued.
                        mAct.amplitude.track(getString(R.string.click_on_text_email_payment_information));
                        callSendMailAndText();
                    }
                }
                break;
            case R.id.llViewBack:
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    MainActivity mAct = (MainActivity) getActivity();
                    mAct.amplitude.track(getString(R.string.back_button_clicked));
                    // Back handling is left to the activity, after the back-click event is
                    // tracked.
                    mAct.onBackPressed();
                }
                break;
        }
    }

    /**
     * Returns false for null or empty input. Otherwise matches() requires the whole text to fit
     * Android's EMAIL_ADDRESS pattern, so trailing spaces or extra characters fail. It is static,
     * so it needs no fragment instance.
     */
    public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Requires a MainActivity host. Without one, call stays null and an AssertionError is thrown,
     * with Utils.shouldAllowBack already set to false.
     */
    public void callSendMailAndText(){
        // Blocks back navigation until a callback branch sets the flag back to true.
        Utils.shouldAllowBack = false;
        Call<GetSendMailResponse> call = null;

        if (getActivity()!=null && getActivity() instanceof MainActivity){

            MainActivity mAct= (MainActivity) getActivity();
            mAct.showProgressBar();
            // The stored login model supplies both the ContactId sent in the body and the access
            // token passed with the call.
            GetLoginResponse loginResponse = Utils.getLoginModel(getActivity());

            // Strip the phone mask characters and prefix the US country code
            String mobileno = edtMobileNumber.getText().toString().replaceAll("\\(","").replaceAll("\\)","").replaceAll(" ","");
            // Worked example: "(555) 123-4567" loses its parentheses and spaces, then its hyphen,
            // giving "5551234567", which the next step turns into "+15551234567".
            mobileno = mobileno.trim().replaceAll("-","");

            // An empty mobile field stays "", so the body never carries a bare "+1".
            if(mobileno.length()>0){
                mobileno = "+1"+mobileno;
            }

            // The body always has all three keys. Email is sent as typed, and may be an empty
            // string when only a mobile number was given.
            JsonObject post_dict = new JsonObject();
            post_dict.addProperty("ContactId", loginResponse.getData().getContactID());
            post_dict.addProperty("MobileNo", mobileno);
            post_dict.addProperty("Email", edtEmail.getText().toString());
            Log.v("Json String", post_dict.toString());

            call = ApiClient.getClient(mAct).send_mail_and_text(loginResponse.getData().getAccessToken(), post_dict);
        }

        if (call == null) {
            throw new AssertionError();
        }
        // enqueue runs the request asynchronously, so each callback checks getActivity() again
        // because the fragment may have been detached in the meantime.
        call.enqueue(new Callback<GetSendMailResponse>() {
            @Override
            public void onResponse(Call<GetSendMailResponse> call, Response<GetSendMailResponse> response) {
                Log.v("Response:", "--" + response.body());

                if (response.isSuccessful()) {
                    if (getActivity()!=null && getActivity() instanceof MainActivity){
                        final MainActivity finalMAct= (MainActivity) getActivity();

                        // The dialog appears only while the app is in the foreground. In the
                        // background, success still hides the progress bar, tracks the event and
                        // restores back navigation, just without the dialog.
                        if (Utils.isAppOnForeground(getActivity())) {
                            loadDialog = new LoadDialog();
                            if (!loadDialog.isVisible()) {
                                Bundle bundle = new Bundle();
                                // The "from" argument passes the label "Payment Information" into
                                // the dialog.
                                bundle.putString("from", "Payment Information");
                                fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                                loadDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.MyDialogTheme);
                                // With cancelable false, the dialog cannot be dismissed by the
                                // back key or an outside touch; it has to close itself.
                                loadDialog.setCancelable(false);
                                loadDialog.setArguments(bundle);
                                loadDialog.show(fragmentTransaction, "loadDialog");
                                myVib.vibrate(50);
                            }
                        }

                        finalMAct.hideProgressBar();
                        finalMAct.amplitude.track(getString(R.string.payment_information_successfully_submitted));

                        Utils.shouldAllowBack = true;
                    }
                } else {
                    // Unauthorized and internal-server-error codes log the user out: the login
                    // screen is shown and stored shared preferences are cleared.
                    if (response.code() == Utils.unauthorized || response.code() == Utils.internal_server_error) {
                        if (getActivity()!=null && getActivity() instanceof MainActivity){
                            final MainActivity finalMAct= (MainActivity) getActivity();
                            finalMAct.setLoginScreen();
                            Utils.clearSharedPreference(finalMAct);
                            finalMAct.hideProgressBar();
                            Utils.shouldAllowBack = true;
                        }
                    }
                    else if(response.code()==Utils.internal_server_under_maintenance){

                        if (getActivity()!=null && getActivity() instanceof MainActivity){
                            final MainActivity finalMAct= (MainActivity) getActivity();

                            Utils.isUnderMaintenance = true;
                            try {
                                Utils.showSnackBar(llViewPayMyDoctor, Utils.getError(response.errorBody().string()));
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            finalMAct.setLoginScreen();
                            Utils.clearSharedPreference(finalMAct);
                            finalMAct.hideProgressBar();
                            Utils.shouldAllowBack = true;
                        }

                    }

                    else {
                        if (getActivity()!=null && getActivity() instanceof MainActivity) {
                            final MainActivity finalMAct = (MainActivity) getActivity();
                            try {
                                // Any other error code shows a message parsed from the error body.
                                // Any exception while reading it is caught, so the progress bar is
                                // still hidden and back navigation restored.
                                Utils.showSnackBar(llViewPayMyDoctor, Utils.getError(response.errorBody().string()));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            finalMAct.hideProgressBar();
                            Utils.shouldAllowBack = true;
                        }
                    }
                }
            }

            // Called when no HTTP response arrived, for example on a connection error, so a fixed
            // message is shown instead of a server one.
            @Override
            public void onFailure(Call<GetSendMailResponse> call, Throwable t) {
                if (getActivity()!=null){
                    Utils.showSnackBar(llViewPayMyDoctor, "We are unable to connect to the server. Please try again later.");
                    MainActivity mAct=(MainActivity)getActivity();
                    mAct.hideProgressBar();
                    Utils.shouldAllowBack = true;
                }
            }
        });
    }

}
