/*
 * Lets a signed-in member enter an email address and ask for their benefits to be emailed to it.
 * Once the view exists, initalizeview wires the back and submit controls and calls
 * callGetContactDetailByContactIDAPI, which fills the field with the email on the member's contact
 * record. Submit checks the field with isValidEmail and only then calls callEmailMyBenefitsAPI,
 * which posts the contact ID and the typed address and opens a LoadDialog on success. Both
 * requests read the contact ID and access token from the stored login model and show the
 * MainActivity progress bar. Both also set Utils.shouldAllowBack to false until a callback that
 * finds the fragment still attached sets it back to true.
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
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.JsonObject;
import com.draveria.rdhmemberapp.Activity.MainActivity;
import com.draveria.rdhmemberapp.Models.GetCommonResponse;
import com.draveria.rdhmemberapp.Models.GetContactDetailByContactIDResponse;
import com.draveria.rdhmemberapp.Models.GetLoginResponse;
import com.draveria.rdhmemberapp.Models.LoadDialog;
import com.draveria.rdhmemberapp.R;
import com.draveria.rdhmemberapp.Rest.ApiClient;
import com.draveria.rdhmemberapp.Utils.Utils;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Both tap targets use this fragment as their listener, and onClick tells them apart by view ID.
 */
public class EmailMyBenefitFragment extends Fragment implements View.OnClickListener {

    LinearLayout llViewBack;
    FrameLayout llViewEmail;
    EditText edtEmail;
    FragmentTransaction fragmentTransaction;
    /**
     * A new dialog is created on every successful submit, and this field holds the most recent
     * one.
     */
    LoadDialog loadDialog;
    LinearLayout llViewSubmit;
    /**
     * Gives a 50 ms buzz on invalid input and after a successful submit.
     */
    private Vibrator myVib;

    public EmailMyBenefitFragment() {
    }

    /**
     * Takes no arguments, because the screen gets what it needs from the stored login model.
     */
    public static EmailMyBenefitFragment newInstance() {
        EmailMyBenefitFragment fragment = new EmailMyBenefitFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_email_my_benefit, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView has returned the inflated layout, so getView() inside
        // initalizeview is non-null. That call also starts the contact-detail request.
        initalizeview();
        // Assigned after the contact request is enqueued. It is only read in click handling and in
        // the submit callback, and both of those run later.
        myVib = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);

    }

    private void initalizeview() {
        llViewBack = getView().findViewById(R.id.llViewBack);
        edtEmail = getView().findViewById(R.id.edtEmail);
        llViewEmail = getView().findViewById(R.id.llViewEmail);
        llViewSubmit = getView().findViewById(R.id.llViewSubmit);
        llViewBack.setOnClickListener(this);
        llViewSubmit.setOnClickListener(this);
        // Runs each time the view is set up. A non-empty email in the response replaces whatever
        // text the field holds.
        callGetContactDetailByContactIDAPI();

    }

    @Override
    public void onStart() {
        super.onStart();
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity mAct = (MainActivity) getActivity();
            mAct.setHeaderText(getResources().getString(R.string.email_my_benefits));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llViewBack:
                if (getActivity() != null
                        && getActivity() instanceof MainActivity) {
                    MainActivity mAct = (MainActivity) getActivity();
                    // Records the back tap through the activity's amplitude tracker before
                    // navigating back.
                    mAct.amplitude.track(getString(R.string.back_button_clicked));
                    mAct.onBackPressed();
                }
                break;

            case R.id.llViewSubmit:
                if (getActivity() != null
                        && getActivity() instanceof MainActivity) {
                    final MainActivity mAct = (MainActivity) getActivity();
                    // Empty and malformed input get the same vibration and snackbar. The analytics
                    // event and the request happen only for a well-formed address.
                    if (!TextUtils.isEmpty(edtEmail.getText().toString())) {
                        if (isValidEmail(edtEmail.getText().toString())) {
                            mAct.amplitude.track(getString(R.string.submit_button_clicked));
                            callEmailMyBenefitsAPI();
                        } else {
                            myVib.vibrate(50);
                            Utils.showSnackBar(llViewEmail, "Please enter a valid email.");
                        }
                    } else {
                        myVib.vibrate(50);
                        Utils.showSnackBar(llViewEmail, "Please enter a valid email.");
                    }
                }
                break;

        }

    }

    /**
     * Returns true only for non-empty text that matches Android's Patterns.EMAIL_ADDRESS. For
     * example, "" fails the emptiness test and "member" fails the pattern, while text with a local
     * part, an @ and a dotted domain passes.
     */
    public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    public void callGetContactDetailByContactIDAPI() {
        // Stays false for the duration of the request. Each attached-activity branch of the
        // callback sets it back to true.
        Utils.shouldAllowBack = false;
        Call<GetContactDetailByContactIDResponse> call = null;
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            final MainActivity mAct = (MainActivity) getActivity();
            mAct.showProgressBar();
            // The contact ID and access token come from the login model that Utils stored, and the
            // ID is passed as a string.
            GetLoginResponse loginResponse = Utils.getLoginModel(getActivity());
            call = ApiClient.
                    getClient(mAct).
                    get_contact_detail_by_contact_id(loginResponse.getData().getContactID().toString(), loginResponse.getData().getAccessToken());
        }
        // No call is built when the fragment is not attached to a MainActivity, and in that case
        // the method throws instead of enqueuing.
        if (call == null) throw new AssertionError();
        call.enqueue(new Callback<GetContactDetailByContactIDResponse>() {
            @Override
            public void onResponse(Call<GetContactDetailByContactIDResponse> call, Response<GetContactDetailByContactIDResponse> response) {
                Log.v("Response:", "--" + response.body());
                // isSuccessful means a 2xx status. Error statuses fall through to the
                // code-specific branches below.
                if (response.isSuccessful()) {
                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        final MainActivity mAct = (MainActivity) getActivity();

                        // The field is filled only when the record has data and a non-empty email,
                        // so a blank email leaves any typed text in place.
                        if (response.body().getData() != null && !TextUtils.isEmpty(response.body().getData().getEmail())) {
                            edtEmail.setText(response.body().getData().getEmail());
                        }
                        mAct.hideProgressBar();
                        Utils.shouldAllowBack = true;
                    }
                } else {
                    // The codes Utils.unauthorized and Utils.internal_server_error end the
                    // session. The activity switches to the login screen first, and the stored
                    // preferences are cleared after that.
                    if (response.code() == Utils.unauthorized || response.code() == Utils.internal_server_error) {
                        if (getActivity() != null && getActivity() instanceof MainActivity) {
                            MainActivity mAct = (MainActivity) getActivity();
                            mAct.setLoginScreen();
                            Utils.clearSharedPreference(mAct);
                            mAct.hideProgressBar();
                            Utils.shouldAllowBack = true;
                        }

                    } else if (response.code() == Utils.internal_server_under_maintenance) {
                        if (getActivity() != null && getActivity() instanceof MainActivity) {
                            // The maintenance flag is raised before leaving for the login screen.
                            Utils.isUnderMaintenance = true;
                            try {
                                // Utils.getError turns the server's error body into a message.
                                // Reading the body can throw an IOException, which is only logged,
                                // and the switch to login still happens.
                                Utils.showSnackBar(llViewEmail,Utils.getError(response.errorBody().string()));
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
                        // Any other error status keeps the user on this screen and shows the
                        // parsed error message. A failure while reading or parsing the body is
                        // caught broadly and logged.
                        if (getActivity() != null && getActivity() instanceof MainActivity) {
                            try {
                            Utils.showSnackBar(llViewEmail,Utils.getError(response.errorBody().string()));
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
            public void onFailure(Call<GetContactDetailByContactIDResponse> call, Throwable t) {
                // Called when no usable HTTP response arrives, for example with no connection. It
                // shows a fixed connection message.
                if (getActivity() != null) {
                    Utils.showSnackBar(llViewEmail, "We are unable to connect to the server. Please try again later.");
                    final MainActivity mAct = (MainActivity) getActivity();
                    mAct.hideProgressBar();
                    Utils.shouldAllowBack = true;
                }
            }
        });
    }

    public void callEmailMyBenefitsAPI() {
        // Works like the prefill request: back stays disabled until an attached callback branch
        // enables it again.
        Utils.shouldAllowBack = false;
        Call<GetCommonResponse> call = null;
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            final MainActivity mAct = (MainActivity) getActivity();
            mAct.showProgressBar();
            GetLoginResponse loginResponse = Utils.getLoginModel(getActivity());
            // The request body is a JSON object with contactId and emailAddress. The address is
            // the field's text at submit time, which isValidEmail has already accepted.
            JsonObject post_dict = new JsonObject();
            post_dict.addProperty("contactId", loginResponse.getData().getContactID());
            post_dict.addProperty("emailAddress", edtEmail.getText().toString());
            Log.v("Json String", post_dict.toString());
            call = ApiClient.
                    getClient(mAct).
                    email_my_benefits(loginResponse.getData().getAccessToken(), post_dict);
        }
        if (call == null) throw new AssertionError();
        call.enqueue(new Callback<GetCommonResponse>() {
            @Override
            public void onResponse(Call<GetCommonResponse> call, Response<GetCommonResponse> response) {
                Log.v("Response:", "--" + response.body());
                if (response.isSuccessful()) {
                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        final MainActivity mAct = (MainActivity) getActivity();
                        // The confirmation dialog is shown only while the app is in the
                        // foreground. Otherwise the progress bar is still hidden and the success
                        // event is still tracked.
                        if (Utils.isAppOnForeground(getActivity())) {
                            loadDialog = new LoadDialog();
                            if (!loadDialog.isVisible()) {
                                Bundle bundle = new Bundle();
                                // Under the key "from", the dialog receives the email_my_benefits
                                // string, the same text this screen uses as its header.
                                bundle.putString("from", getResources().getString(R.string.email_my_benefits));
                                fragmentTransaction = mAct.getSupportFragmentManager().beginTransaction();
                                loadDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.MyDialogTheme);
                                // Because the dialog is not cancelable, back presses and outside
                                // taps don't dismiss it.
                                loadDialog.setCancelable(false);
                                loadDialog.setArguments(bundle);
                                // The dialog is shown through a fresh transaction with the tag
                                // loadDialog, and then the device vibrates once.
                                loadDialog.show(fragmentTransaction, "loadDialog");
                                myVib.vibrate(50);
                            }
                        }


                        mAct.hideProgressBar();
                        mAct.amplitude.track(getString(R.string.email_my_benefits_successfully_submitted));

                        Utils.shouldAllowBack = true;
                    }
                } else {
                    // Session-ending codes are handled as in the prefill callback: the login
                    // screen opens first, then the stored preferences are cleared.
                    if (response.code() == Utils.unauthorized || response.code() == Utils.internal_server_error) {
                        if (getActivity() != null && getActivity() instanceof MainActivity) {
                            MainActivity mAct = (MainActivity) getActivity();
                            mAct.setLoginScreen();
                            Utils.clearSharedPreference(mAct);
                            mAct.hideProgressBar();
                            Utils.shouldAllowBack = true;
                        }

                    } else if (response.code() == Utils.internal_server_under_maintenance) {
                        if (getActivity() != null && getActivity() instanceof MainActivity) {
                            // The flag is set before the snackbar.
                            Utils.isUnderMaintenance = true;
                            try {
                                Utils.showSnackBar(llViewEmail,Utils.getError(response.errorBody().string()));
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
                        // Other error codes leave the typed address in place, so the user can read
                        // the message and submit again.
                        if (getActivity() != null && getActivity() instanceof MainActivity) {
                            try {
                                Utils.showSnackBar(llViewEmail, Utils.getError(response.errorBody().string()));
                            } catch (Exception e){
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
                if (getActivity() != null) {
                    // A failed submit leaves the form unchanged, and the user can tap submit
                    // again.
                    Utils.showSnackBar(llViewEmail, "We are unable to connect to the server. Please try again later.");
                    final MainActivity mAct = (MainActivity) getActivity();
                    mAct.hideProgressBar();
                    Utils.shouldAllowBack = true;
                }
            }
        });
    }
}
