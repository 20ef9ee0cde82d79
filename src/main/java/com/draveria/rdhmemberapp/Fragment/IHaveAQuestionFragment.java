/*
 * Lets a signed-in member send a question along with a contact email and a description. When the
 * activity is created, the views are bound, the email is prefilled from the stored login, and a
 * contact-detail request runs that may replace that email with the server's value. A yes/no radio
 * group either keeps the main email editable or locks it and shows an extra section with its own
 * email field and a second yes/no choice. Submit checks the fields in a fixed order, then posts a
 * JSON body and shows a non-cancelable dialog on success. Both requests expect MainActivity as the
 * host, and they send the user to login on session or server errors.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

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

public class IHaveAQuestionFragment extends Fragment implements View.OnClickListener
{
    LinearLayout llViewBack;
    LinearLayout llViewSubmit;
    LinearLayout llViewOptionalView;
    FrameLayout llViewIHaveAQuestion;
    TextView txtPleaseProvideEmail;
    RadioButton radioYesEmail, radioNoEmail,radioYesOptional,radioNoOptional;
    /**
     * Set in onActivityCreated; gives a 50 ms buzz on each validation error and when the success
     * dialog opens.
     */
    private Vibrator myVib;
    RadioGroup radioGroup;
    RadioGroup radioGroupOptional;
    EditText edtEmail, edtDescription, edtEmailOptional;
    /**
     * Replaced by a new LoadDialog on every successful submit, so earlier instances are not
     * reused.
     */
    LoadDialog loadDialog;
    FragmentTransaction fragmentTransaction;
    /**
     * Takes no arguments bundle; everything the fragment needs comes from the stored login model
     * and the server.
     */
    public static IHaveAQuestionFragment newInstance() {
        return new IHaveAQuestionFragment();
    }

    public IHaveAQuestionFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_i_have_a_question, container, false);
    }

    /**
     * initializeview must run before the prefill and the radio listener, because it binds edtEmail
     * and radioGroup. It also starts the contact-detail request, whose answer may overwrite the
     * email set just below.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initializeview();
        GetLoginResponse loginResponse = Utils.getLoginModel(getActivity());
        // Dereferences the stored login data directly, so it relies on a login model having been
        // saved before this screen opens.
        edtEmail.setText(loginResponse.getData().getEmail());

        myVib = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int selectedRadio) {
                // Choosing "No" shows the optional section and locks the main email; any other
                // selection, including "Yes", unlocks it and hides the section. The listener fires
                // only on a change, so the initial state comes from the layout.
                if (selectedRadio==R.id.radioNoEmail) {
                    llViewOptionalView.setVisibility(View.VISIBLE);
                    edtEmail.setEnabled(false);
                }
                else{
                    edtEmail.setEnabled(true);
                    llViewOptionalView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Looks views up through getView(), so it only works after onCreateView has returned the
     * inflated layout.
     */
    private void initializeview() {
        llViewBack = getView().findViewById(R.id.llViewBack);
        edtEmail = getView().findViewById(R.id.edtEmail);
        edtDescription = getView().findViewById(R.id.edtDescription);
        llViewSubmit = getView().findViewById(R.id.llViewSubmit);
        llViewIHaveAQuestion = getView().findViewById(R.id.llViewIHaveAQuestion);
        txtPleaseProvideEmail = getView().findViewById(R.id.txtPleaseProvideEmail);
        llViewOptionalView = getView().findViewById(R.id.llViewOptionalView);
        radioNoEmail = getView().findViewById(R.id.radioNoEmail);
        radioYesEmail = getView().findViewById(R.id.radioYesEmail);
        radioGroup = getView().findViewById(R.id.llViewRadioGroup);
        radioGroupOptional = getView().findViewById(R.id.radioGroupOptional);
        radioYesOptional = getView().findViewById(R.id.radioYesOptional);
        radioNoOptional = getView().findViewById(R.id.radioNoOptional);
        edtEmailOptional = getView().findViewById(R.id.edtEmailOptional);

        llViewBack.setOnClickListener(this);
        llViewSubmit.setOnClickListener(this);
        // Runs each time the activity is created, so the email is fetched again after a
        // recreation.
        callGetContactDetailByContactIDAPI();

    }

    /**
     * Runs every time the fragment becomes visible, including a return from the back stack, so the
     * header and the page-view event repeat each time.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (this.getActivity() != null && this.getActivity() instanceof MainActivity) {
            MainActivity mAct = (MainActivity) getActivity();
            mAct.setHeaderText(getResources().getString(R.string.i_have_a_question));
            mAct.amplitude.track(getString(R.string.i_have_question_page_viewed));
        }
    }

    @Override
    public void onClick(View v) {
        // Only the two views registered in initializeview reach this switch.
        switch (v.getId()) {
            case R.id.llViewBack:
                if (this.getActivity() != null && this.getActivity() instanceof MainActivity) {
                    MainActivity mAct = (MainActivity) getActivity();
                    mAct.amplitude.track(getString(R.string.back_button_clicked));
                    mAct.onBackPressed();
                }
                break;
            case R.id.llViewSubmit:
                if (this.getActivity() != null && this.getActivity() instanceof MainActivity) {
                    MainActivity mAct = (MainActivity) getActivity();

                    /*----------Validation Checking----------*/
                    if (TextUtils.isEmpty(edtEmail.getText().toString())) {
                        Utils.showSnackBar(llViewIHaveAQuestion, "Please enter a valid email");
                        myVib.vibrate(50);
                    } else if (!isValidEmail(edtEmail.getText().toString())) {
                        Utils.showSnackBar(llViewIHaveAQuestion, "Please enter a valid email");
                        myVib.vibrate(50);
                    } else if (radioNoEmail.isChecked() && !isValidEmail(edtEmailOptional.getText().toString())) {
                        Utils.showSnackBar(llViewIHaveAQuestion, "Please enter a valid email");
                        myVib.vibrate(50);
                    } else if (TextUtils.isEmpty(edtDescription.getText().toString())) {
                        Utils.showSnackBar(llViewIHaveAQuestion, "Please enter description");
                        myVib.vibrate(50);
                    } else {
                        mAct.amplitude.track(getString(R.string.submit_button_clicked));
                        callIHaveAQuestionAPI();
                    }
                }
                break;
        }
    }

    /*--------------------Email Validation----------------------*/
    public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /*--------------------GetContactDetailByContactIDAPI----------------------*/
    public void callGetContactDetailByContactIDAPI() {
        Utils.shouldAllowBack = false;
        Call<GetContactDetailByContactIDResponse> call = null;
        if (this.getActivity() != null && this.getActivity() instanceof MainActivity) {
            MainActivity mAct = (MainActivity) getActivity();
            mAct.showProgressBar();
            GetLoginResponse loginResponse = Utils.getLoginModel(getActivity());
            call = ApiClient.getClient(mAct).get_contact_detail_by_contact_id(loginResponse.getData().getContactID().toString(),
                    loginResponse.getData().getAccessToken());
        }
        // Reached only when no call was built, meaning the fragment is detached or hosted by
        // another activity.
        if (call == null) {
            throw new AssertionError();
        }
        call.enqueue(new Callback<GetContactDetailByContactIDResponse>() {
            @Override
            public void onResponse(Call<GetContactDetailByContactIDResponse> call, Response<GetContactDetailByContactIDResponse> response) {
                // On error responses the body is null, so this logs "--null".
                Log.v("Response:", "--" + response.body());
                if (response.isSuccessful()) {
                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        MainActivity mAct = (MainActivity) getActivity();
                        // Keeps the login-prefilled email when the server returns no data or a
                        // blank email.
                        if (response.body().getData() != null && !TextUtils.isEmpty(response.body().getData().getEmail()))
                        {
                            edtEmail.setText(response.body().getData().getEmail());
                        }

                        mAct.hideProgressBar();
                        Utils.shouldAllowBack = true;
                        mAct.amplitude.track(getString(R.string.i_have_question_successfully_submitted));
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
                            Utils.showSnackBar(llViewIHaveAQuestion, Utils.getError(response.errorBody().string()));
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
                            Utils.showSnackBar(llViewIHaveAQuestion, Utils.getError(response.errorBody().string()));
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
            public void onFailure(Call<GetContactDetailByContactIDResponse> call, Throwable t) {
                if (getActivity() != null) {
                    Utils.showSnackBar(llViewIHaveAQuestion, "We are unable to connect to the server. Please try again later.");
                    MainActivity mAct = (MainActivity) getActivity();
                    mAct.hideProgressBar();
                    Utils.shouldAllowBack = true;
                }
            }
        });
    }

    /*--------------------CallIHaveAQuestionAPI----------------------*/
    public void callIHaveAQuestionAPI() {
        Call<GetCommonResponse> call = null;
        if (this.getActivity() != null && this.getActivity() instanceof MainActivity) {
            MainActivity mAct = (MainActivity) getActivity();
            mAct.showProgressBar();
            GetLoginResponse loginResponse = Utils.getLoginModel(getActivity());
            JsonObject post_dict = new JsonObject();
            post_dict.addProperty("contactId", loginResponse.getData().getContactID());
            // "No" sends the optional field; "Yes" or no choice at all sends the main email. Submit
            // has checked whichever is sent.
            if (!radioNoEmail.isChecked()) {
                post_dict.addProperty("emailAddress", edtEmail.getText().toString());
            } else {
                post_dict.addProperty("emailAddress", edtEmailOptional.getText().toString());
            }
            post_dict.addProperty("description", edtDescription.getText().toString());
            // Reads the optional "Yes" button even when the optional section is hidden, so it
            // carries whatever was last chosen there.
            post_dict.addProperty("isUpdateAsMemberEmail", radioYesOptional.isChecked());
            Log.v("Json String", post_dict.toString());
            // The access token goes as a separate argument from the JSON body.
            call = ApiClient.getClient(mAct).extra_help_submission(loginResponse.getData().getAccessToken(),
                    post_dict);
        }
        if (call == null) {
            throw new AssertionError();
        }
        call.enqueue(new Callback<GetCommonResponse>() {
            @Override
            public void onResponse(Call<GetCommonResponse> call, Response<GetCommonResponse> response) {
                Log.v("Response:", "--" + response.body());
                if (response.isSuccessful()) {
                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        MainActivity mAct = (MainActivity) getActivity();
                        // The dialog is shown only while the app is in the foreground. Tracking
                        // and hiding the progress bar still run when it is not.
                        if (Utils.isAppOnForeground((getActivity()))) {
                            loadDialog = new LoadDialog();
                            if (!loadDialog.isVisible()) {
                                Bundle bundle = new Bundle();
                                // Passes the screen title to the dialog under the key "from".
                                bundle.putString("from", getResources().getString(R.string.i_have_a_question));
                                fragmentTransaction = mAct.getSupportFragmentManager().beginTransaction();
                                loadDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.MyDialogTheme);
                                loadDialog.setCancelable(false);
                                loadDialog.setArguments(bundle);
                                loadDialog.show(fragmentTransaction, "loadDialog");
                                myVib.vibrate(50);
                            }
                        }
                        mAct.amplitude.track(getString(R.string.question_successfully_submitted));
                        mAct.hideProgressBar();
                    }
                } else if (response.code() == Utils.unauthorized || response.code() == Utils.internal_server_error) {
                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        MainActivity mAct = (MainActivity) getActivity();
                        mAct.setLoginScreen();
                        Utils.clearSharedPreference(mAct);
                        mAct.hideProgressBar();
                    }
                } else if (response.code() == Utils.internal_server_under_maintenance) {
                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        Utils.isUnderMaintenance = true;
                        try {
                            Utils.showSnackBar(llViewIHaveAQuestion, Utils.getError(response.errorBody().string()));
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
                            Utils.showSnackBar(llViewIHaveAQuestion, Utils.getError(response.errorBody().string()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        MainActivity mAct = (MainActivity) getActivity();
                        mAct.hideProgressBar();
                    }
                }
            }

            @Override
            public void onFailure(Call<GetCommonResponse> call, Throwable t) {
                if (getActivity() != null) {
                    Utils.showSnackBar(llViewIHaveAQuestion, "We are unable to connect to the server. Please try again later.");
                    MainActivity mAct = (MainActivity) getActivity();
                    mAct.hideProgressBar();
                }
            }
        });
    }
}
