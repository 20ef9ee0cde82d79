/*
 * Collects an email address, a masked mobile number or both, checks them, and posts them with the
 * stored login's contact id and access token so the server sends the membership card. The send
 * button is shown only while the confirmation checkbox is ticked; a click runs the checks in
 * onClick and then callSendEmailAPI, which queues the request asynchronously. The callback shows a
 * success dialog with a short vibration, returns to the login screen and clears stored preferences
 * on the unauthorized, internal-error and maintenance codes, or shows the server's error text.
 * Utils.shouldAllowBack is false while the request is pending and is set back to true by the
 * response branches that still find a MainActivity.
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;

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

/**
 * The widget fields stay null until initializeview runs from onActivityCreated, so nothing here
 * may touch them earlier.
 */
public class SendEmailFragment extends Fragment implements View.OnClickListener {
    CheckBox checkBoxConfirm;
    Button btnSendMembershipCard;
    EditText edtEmail;
    EditText edtMobileNumber;
    View rootview;

    /**
     * A new LoadDialog is created on every successful response; fragmentTransaction only carries
     * the transaction used to show it.
     */
    LoadDialog loadDialog;
    FragmentTransaction fragmentTransaction;
    /**
     * Set in onActivityCreated and used for the 50 ms vibration on success.
     */
    private Vibrator myVib;
    FrameLayout llviewSendMail;

    /**
     * No arguments are put in a Bundle, so all input comes from the user.
     */
    public static SendEmailFragment newInstance() {
        SendEmailFragment fragment = new SendEmailFragment();
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.fragment_send_email, container, false);

        return rootview;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must run before the listener is attached, because it is what fills checkBoxConfirm;
        // getView() is usable here because onCreateView already returned the inflated view.
        initializeview();
        myVib = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        // Ticking shows the send button and unticking removes it from the layout (GONE), so a send
        // always follows confirmation.
        checkBoxConfirm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    btnSendMembershipCard.setVisibility(View.VISIBLE);
                } else {
                    btnSendMembershipCard.setVisibility(View.GONE);
                }
            }
        });


    }
    /**
     * Relies on getView(), so it only works once onCreateView has returned a view; the button
     * routes clicks to this fragment's onClick.
     */
    private void initializeview() {
        checkBoxConfirm = getView().findViewById(R.id.checkBoxConfirm);
        btnSendMembershipCard = getView().findViewById(R.id.btnSendMembershipCard);
        edtEmail = getView().findViewById(R.id.edtEmail);
        edtMobileNumber = getView().findViewById(R.id.edit_masked_phone);
        llviewSendMail = getView().findViewById(R.id.llviewSendMail);

        btnSendMembershipCard.setOnClickListener(this);
    }
    @Override
    public void onStart() {
        super.onStart();
        if(getActivity() != null && getActivity() instanceof MainActivity){
            MainActivity mAct = (MainActivity) getActivity();
            // onStart runs on every return to the screen, so the page-viewed event and the header
            // text are repeated each time, not only on first creation.
            mAct.amplitude.track(getString(R.string.send_membership_card_page_viewed));
            mAct.setHeaderText(getResources().getString(R.string.send_membership_card));
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSendMembershipCard: {
                if(getActivity() != null && getActivity() instanceof MainActivity) {
                    MainActivity mAct = (MainActivity) getActivity();
                    // Order matters: a non-empty but malformed email fails first, a non-empty
                    // phone of the wrong length fails second, and only then are two empty fields
                    // rejected, so either field alone is enough.
                    if (!TextUtils.isEmpty(edtEmail.getText().toString()) && !isValidEmail(edtEmail.getText().toString())) {
                        Utils.showSnackBar(llviewSendMail, "Please enter a valid email.");
                        return;
                    }
                    // The masked text must be exactly 14 characters, such as "(555) 123-4567"
                    // (1+3+1+1+3+1+4); an empty field skips this check.
                    if (!TextUtils.isEmpty(edtMobileNumber.getText().toString()) && edtMobileNumber.getText().toString().length() != 14) {
                        Utils.showSnackBar(llviewSendMail, "Please enter a valid mobile number.");
                        return;
                    }
                    if (TextUtils.isEmpty(edtEmail.getText().toString()) && TextUtils.isEmpty(edtMobileNumber.getText().toString())) {
                        Utils.showSnackBar(llviewSendMail, "Please enter Email or Mobile Number to send Membership Card");
                        return;
                    }
                    mAct.amplitude.track(getString(R.string.send_membership_card_button_clicked));
                    callSendEmailAPI();
                }

            }
            break;
            default:
                break;
        }
    }
    /**
     * Returns false for null or empty input; otherwise the whole text must match Android's
     * EMAIL_ADDRESS pattern.
     */
    public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }
    public void callSendEmailAPI() {
        // Back navigation is blocked from here until a callback branch sets the flag again.
        Utils.shouldAllowBack = false;
        Call<GetSendMailResponse> call = null;
        if(getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity mAct = (MainActivity) getActivity();
            mAct.showProgressBar();
            GetLoginResponse loginResponse = Utils.getLoginModel(getActivity());
            // Strips parentheses, spaces and dashes, then adds "+1" only if digits remain: "(555)
            // 123-4567" becomes "5551234567" and then "+15551234567", while an empty field is sent
            // as "".
            String mobileno = edtMobileNumber.getText().toString()
                    .replaceAll("\\(", "")
                    .replaceAll("\\)", "")
                    .replaceAll(" ","");
            mobileno = mobileno.trim().replaceAll("-", "");
            if (mobileno.length() > 0) {
                mobileno = "+1" + mobileno;
            }
            JsonObject post_dict = new JsonObject();
            // Assumes a stored login whose data is present, since getData() is read without a
            // check.
            post_dict.addProperty("ContactId", loginResponse.getData().getContactID());
            post_dict.addProperty("MobileNo", mobileno);
            post_dict.addProperty("Email", edtEmail.getText().toString());
            Log.v("Json String", post_dict.toString());
            // The access token travels as the first argument, separate from the JSON body.
            call = ApiClient.getClient(mAct).send_membership_card(loginResponse.getData().getAccessToken(), post_dict);
        }
        // call is null only when the host is missing or not a MainActivity; then an AssertionError
        // is thrown instead of queueing anything.
        if (call == null)
            throw new AssertionError();
        call.enqueue(new Callback<GetSendMailResponse>() {
            @Override
            public void onResponse(Call<GetSendMailResponse> call, Response<GetSendMailResponse> response) {
                Log.v("Response:", "--" + response.body());
                if (response.isSuccessful()) {
                    if(getActivity() != null && getActivity() instanceof MainActivity) {
                        MainActivity mAct = (MainActivity) getActivity();
                        // The dialog is shown only while the app is in the foreground, but the
                        // progress bar, the analytics event and the back flag are updated either
                        // way.
                        if (Utils.isAppOnForeground(getActivity())) {
                            loadDialog = new LoadDialog();
                            if (!loadDialog.isVisible()) {
                                Bundle bundle = new Bundle();
                                bundle.putString("from", "Send Card Success");
                                fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                                loadDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.MyDialogTheme);
                                loadDialog.setCancelable(false);
                                loadDialog.setArguments(bundle);
                                loadDialog.show(fragmentTransaction, "loadDialog");
                                myVib.vibrate(50);
                            }
                        }
                        mAct.hideProgressBar();
                        mAct.amplitude.track(getString(R.string.membership_card_send_successfully));
                        Utils.shouldAllowBack = true;
                    }

                } else if (response.code() == Utils.unauthorized || response.code() == Utils.internal_server_error) {
                    // These two codes end the session: the login screen is shown and the stored
                    // preferences, which hold the login model, are cleared.
                    if(getActivity() != null && getActivity() instanceof MainActivity) {
                        MainActivity mAct = (MainActivity) getActivity();
                        mAct.setLoginScreen();
                        Utils.clearSharedPreference(mAct);
                        mAct.hideProgressBar();
                        Utils.shouldAllowBack = true;
                    }
                } else if (response.code() == Utils.internal_server_under_maintenance) {
                    if(getActivity() != null && getActivity() instanceof MainActivity) {
                        // The maintenance flag is set before anything else; the error body is read
                        // once with string(), and an IOException is only logged before the user is
                        // sent to login.
                        Utils.isUnderMaintenance = true;
                        try {
                            Utils.showSnackBar(llviewSendMail, Utils.getError(response.errorBody().string()));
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
                    if(getActivity() != null && getActivity() instanceof MainActivity) {
                        try {
                            // For any other failure code the server's message is extracted by
                            // Utils.getError; any exception while reading it is logged, and the
                            // progress bar is still hidden.
                            Utils.showSnackBar(llviewSendMail, Utils.getError(response.errorBody().string()));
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
            public void onFailure(Call<GetSendMailResponse> call, Throwable t) {
                // Network or conversion failures land here; only a non-null activity is checked
                // before it is cast to MainActivity.
                if (getActivity() != null) {
                    Utils.showSnackBar(llviewSendMail, "We are unable to connect to the server. Please try again later.");
                    MainActivity mAct = (MainActivity) getActivity();
                    mAct.hideProgressBar();
                    Utils.shouldAllowBack = true;
                }
            }
        });
    }

}
