/*
 * Shows one form that either registers an account (username, password, confirmation) or, when
 * opened with from equal to "forgot", sets a new password for the user held in Utils.forgetUserID.
 * newInstance stores the mode, and onActivityCreated binds the views, adds focus and touch
 * listeners that show or hide each password, and switches the layout to reset mode when needed.
 * onClick checks the input and then calls callRegisterAPI or callForgotPasswordAPI. Each call
 * posts a JSON body through ApiClient and handles the response through the MainActivity host. Both
 * calls clear the global Utils.shouldAllowBack flag before the request and set it again in every
 * callback.
 */
package com.draveria.rdhmemberapp.Fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.JsonObject;
import com.draveria.rdhmemberapp.Activity.MainActivity;
import com.draveria.rdhmemberapp.Models.GetConatctDetailResponse;
import com.draveria.rdhmemberapp.Models.GetRegisterResponse;
import com.draveria.rdhmemberapp.Models.GetValidateUserNameResponse;
import com.draveria.rdhmemberapp.Models.LoadDialog;
import com.draveria.rdhmemberapp.R;
import com.draveria.rdhmemberapp.Rest.ApiClient;
import com.draveria.rdhmemberapp.Utils.Utils;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the click listener for four views: the register button, the reset button and the two
 * links back to login. A single onClick switches on the view id.
 */
public class RegisterFragment extends Fragment implements View.OnClickListener {

    FrameLayout llviewRegister;
    Button btnRegister;
    EditText edtPassword, edtConfirmPassword, edtFirstName;

    /**
     * Screen mode. "forgot", in any case, selects the reset form and any other value keeps the
     * register form. It is public so newInstance can set it directly.
     */
    public String from;
    private final String tempUsername = "";
    /**
     * A new instance is created for each successful reset and shown as the confirmation dialog.
     */
    LoadDialog loadDialog;
    LinearLayout llviewLoginNormal;
    LinearLayout llviewLoginForgot;
    Button btnResetPassword;
    /**
     * Obtained in onActivityCreated. It gives a short buzz when the reset confirmation dialog
     * appears.
     */
    private Vibrator myVib;

    FragmentTransaction fragmentTransaction;

    /**
     * Tracks whether each password field currently shows plain text. Both start false, and only
     * the touch listeners change them.
     */
    boolean isPasswordVisible, isConfirmPasswordVisible;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The argument is read only when from is still null, so a value set by newInstance takes
        // precedence. After the system recreates the fragment the field starts null and the bundle
        // supplies it.
        if (from == null && getArguments() != null) {
            from = getArguments().getString("from");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView() is non-null by this point because onCreateView has already returned the
        // inflated layout, and every lookup below relies on it.
        initilizeview();
        myVib = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
    }

    private void initilizeview() {
        llviewRegister = getView().findViewById(R.id.llviewRegister);
        btnRegister = getView().findViewById(R.id.btnRegister);
        edtPassword = getView().findViewById(R.id.edtPassword);
        edtConfirmPassword = getView().findViewById(R.id.edtConfirmPassword);
        llviewLoginNormal = getView().findViewById(R.id.llviewLoginNormal);

        /*Forgot Password*/
        btnResetPassword = getView().findViewById(R.id.btnResetPassword);
        llviewLoginForgot = getView().findViewById(R.id.llviewLoginForgot);
        edtFirstName = getView().findViewById(R.id.edtFirstName);

        // Both login links lead back to the login screen. The forgot variant does this by
        // forwarding its click to llviewLoginNormal.
        llviewLoginNormal.setOnClickListener(this);
        btnRegister.setOnClickListener(this);

        btnResetPassword.setOnClickListener(this);
        llviewLoginForgot.setOnClickListener(this);

        // On gaining focus the end icon turns blue. On losing focus it stays blue only while the
        // field holds text and otherwise becomes the grey icon. This listener sets the end
        // drawable that the touch hit test measures.
        edtPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    edtPassword.setCompoundDrawablesWithIntrinsicBounds(null, null,
                            ContextCompat.getDrawable(getActivity(), R.mipmap.ic_visibility_off_blue), null);
                } else {
                    if (!TextUtils.isEmpty(edtPassword.getText().toString())) {
                        edtPassword.setCompoundDrawablesWithIntrinsicBounds(null, null,
                                ContextCompat.getDrawable(getActivity(), R.mipmap.ic_visibility_off_blue), null);
                    } else {
                        edtPassword.setCompoundDrawablesWithIntrinsicBounds(null, null,
                                ContextCompat.getDrawable(getActivity(), R.mipmap.ic_visibility_off), null);
                    }
                }
            }
        });

        edtConfirmPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    edtConfirmPassword.setCompoundDrawablesWithIntrinsicBounds(null, null,
                            ContextCompat.getDrawable(getActivity(), R.mipmap.ic_visibility_off_blue), null);
                } else {
                    if (!TextUtils.isEmpty(edtConfirmPassword.getText().toString())) {
                        edtConfirmPassword.setCompoundDrawablesWithIntrinsicBounds(null, null,
                                ContextCompat.getDrawable(getActivity(), R.mipmap.ic_visibility_off_blue), null);
                    } else {
                        edtConfirmPassword.setCompoundDrawablesWithIntrinsicBounds(null, null,
                                ContextCompat.getDrawable(getActivity(), R.mipmap.ic_visibility_off), null);
                    }
                }
            }
        });

        // Only an ACTION_DOWN on the end icon is consumed. Returning true stops the EditText from
        // handling that touch, while a touch anywhere else returns false and keeps the normal
        // cursor behaviour. Example: a 400 px wide field with a 48 px icon toggles only for x of
        // 352 or more.
        edtPassword.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Each password field has its own visibility flag.
                    if (!isPasswordVisible) {
                        // Hit test for the end icon: getCompoundDrawables() returns left, top,
                        // right, bottom, so index 2 is the icon set by the focus listener. A touch
                        // whose x in the field falls within that icon's width from the field's
                        // right edge counts as a tap on it.
                        if (event.getX() >= (edtPassword.getWidth() - edtPassword.getCompoundDrawables()[2].getBounds().width())) {
                            edtPassword.setCompoundDrawablesWithIntrinsicBounds(null, null,
                                    ContextCompat.getDrawable(getActivity(), R.mipmap.ic_visibility), null);

                            // Setting TYPE_CLASS_TEXT without the password variation shows the
                            // characters, and the icon switches to the open-eye image.
                            edtPassword.setInputType(InputType.TYPE_CLASS_TEXT);
                            isPasswordVisible = true;
                            return true;
                        }
                    } else {
                        // The same hit test in the visible state puts TYPE_TEXT_VARIATION_PASSWORD
                        // back, which masks the text again, and restores the blue crossed-out
                        // icon.
                        if (event.getX() >= (edtPassword.getWidth() - edtPassword.getCompoundDrawables()[2].getBounds().width())) {
                            edtPassword.setCompoundDrawablesWithIntrinsicBounds(null, null,
                                    ContextCompat.getDrawable(getActivity(), R.mipmap.ic_visibility_off_blue), null);

                            edtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            isPasswordVisible = false;
                            return true;
                        }
                    }
                }
                return false;
            }
        });

        // This listener has no comment of its own; it repeats the password field's logic for the
        // confirm field.
        edtConfirmPassword.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Same toggle as the password field, with the confirm field's own flag.
                    if (!isConfirmPasswordVisible) {
                        if (event.getX() >= (edtConfirmPassword.getWidth() - edtConfirmPassword.getCompoundDrawables()[2].getBounds().width())) {
                            edtConfirmPassword.setCompoundDrawablesWithIntrinsicBounds(null, null,
                                    ContextCompat.getDrawable(getActivity(), R.mipmap.ic_visibility), null);
                            edtConfirmPassword.setInputType(InputType.TYPE_CLASS_TEXT);
                            isConfirmPasswordVisible = true;
                            return true;
                        }
                    } else {
                        if (event.getX() >= (edtConfirmPassword.getWidth() - edtConfirmPassword.getCompoundDrawables()[2].getBounds().width())) {
                            edtConfirmPassword.setCompoundDrawablesWithIntrinsicBounds(null, null,
                                    ContextCompat.getDrawable(getActivity(), R.mipmap.ic_visibility_off_blue), null);
                            edtConfirmPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            isConfirmPasswordVisible = false;
                            return true;
                        }
                    }
                }
                return false;
            }
        });

        // from must be non-null here: newInstance sets it, and onCreate restores it after a
        // recreation. "forgot" (any case) turns this screen into the reset-password form; any
        // other value leaves the register form.
        if (from.equalsIgnoreCase("forgot")) {
            // Reset mode hides the register button and shows the reset button. It fills the
            // username from Utils.forgetUserID and disables editing, so the reset targets that
            // user and the check in onClick passes.
            btnRegister.setVisibility(View.GONE);
            btnResetPassword.setVisibility(View.VISIBLE);
            edtFirstName.setText(Utils.forgetUserID);
            edtFirstName.setEnabled(false);
            llviewLoginNormal.setVisibility(View.GONE);
            llviewLoginForgot.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // The keyboard is hidden for every click. The button branches also hide it through
        // llviewRegister's window token.
        Utils.hideKeyboardFrom(getActivity(), getView());
        switch (view.getId()) {
            case R.id.btnRegister:
                // Each branch acts only while the host is a MainActivity; with any other host the
                // click does nothing.
                if (getActivity() != null && getActivity() instanceof MainActivity) {

                    /*Hide keyboard*/
                    if (llviewRegister != null) {
                        InputMethodManager imm = (InputMethodManager) getActivity()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(llviewRegister.getWindowToken(), 0);
                    }

                    // Checks run in a fixed order: all three fields must be non-empty, then the
                    // two passwords must be exactly equal (a case-sensitive String.equals), then
                    // the device must be online. The first failure shows its own message and stops
                    // the rest.
                    if (!TextUtils.isEmpty(edtFirstName.getText().toString())
                            && !TextUtils.isEmpty(edtPassword.getText().toString())
                            && !TextUtils.isEmpty(edtConfirmPassword.getText().toString())) {
                        if (edtPassword.getText().toString().equals(edtConfirmPassword.getText().toString())) {
                            if (Utils.isNetworkConnected(getActivity())) {
                                callRegisterAPI();
                            } else {
                                Utils.showNetworkDialog(getActivity());
                            }
                        } else {
                            Utils.showSnackBar(llviewRegister, "Password and confirm password does not match!");
                        }
                    } else {
                        Utils.showSnackBar(llviewRegister, "Please enter all the required details");
                    }
                }
                break;

            case R.id.btnResetPassword:
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    /*Hide keyboard*/
                    if (llviewRegister != null) {
                        InputMethodManager imm = (InputMethodManager) getActivity()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(llviewRegister.getWindowToken(), 0);
                    }

                    // The reset proceeds only while the username still equals Utils.forgetUserID;
                    // otherwise the click shows nothing. The empty check covers only the two
                    // password fields, because the username is filled and locked in reset mode.
                    if (edtFirstName.getText().toString().equals(Utils.forgetUserID)) {
                        if (!TextUtils.isEmpty(edtPassword.getText().toString())
                                && !TextUtils.isEmpty(edtConfirmPassword.getText().toString())) {
                            if (edtPassword.getText().toString().equals(edtConfirmPassword.getText().toString())) {
                                if (Utils.isNetworkConnected(getActivity())) {
                                    callForgotPasswordAPI();
                                } else {
                                    Utils.showNetworkDialog(getActivity());
                                }
                            } else {
                                Utils.showSnackBar(llviewRegister, "Password and confirm password does not match.");
                            }
                        } else {
                            Utils.showSnackBar(llviewRegister, "Password is required");
                        }
                    }
                }
                break;

            case R.id.llviewLoginForgot:
                // Reuses the normal login link's handling instead of duplicating it.
                llviewLoginNormal.performClick();
                break;

            case R.id.llviewLoginNormal:
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    /*Hide keyboard*/
                    if (llviewRegister != null) {
                        InputMethodManager imm = (InputMethodManager) getActivity()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(llviewRegister.getWindowToken(), 0);
                    }

                    MainActivity mAct = (MainActivity) getActivity();
                    // Control passes to the host, which replaces this screen with the login
                    // screen.
                    mAct.setLoginScreen();
                }
                break;


            default:
                break;
        }
    }

    /**
     * Use this factory: it sets from, which initilizeview reads, and keeps it in the arguments.
     */
    public static RegisterFragment newInstance(String from) {
        RegisterFragment f = new RegisterFragment();
        f.from = from;
        Bundle args = new Bundle();
        args.putString("from", from);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returns true only if the string is longer than six characters and contains at least one
     * digit, one upper-case letter and one lower-case letter. Because of the else-if chain each
     * character counts toward a single class, and other characters count only toward the length.
     * Example: "Abcdef1" sets the upper flag at A, the lower flag at b and the digit flag at 1, so
     * it returns true. "Abc1" is too short and returns false. An empty string returns false, and
     * null throws.
     */
    public boolean isValidPassword(String s) {
        boolean capitalFlag = false;
        boolean lowerCaseFlag = false;
        boolean numberFlag = false;
        boolean lengthFlag = false;
        // Length is checked before the loop so the loop can return as soon as all four flags hold.
        if (s.length() > 6)
            lengthFlag = true;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (Character.isDigit(c))
                numberFlag = true;
            else if (Character.isUpperCase(c))
                capitalFlag = true;
            else if (Character.isLowerCase(c))
                lowerCaseFlag = true;
            if (numberFlag && capitalFlag && lowerCaseFlag && lengthFlag)
                return true;
        }
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity mAct = (MainActivity) getActivity();
            // Runs each time the fragment starts, so the header is reset after returning to this
            // screen. It uses R.string.register in both modes.
            mAct.setHeaderText(getResources().getString(R.string.register));
        }
    }

    /**
     * Blocks back navigation for the duration of the request. The callback restores it, attached
     * or not.
     */
    public void callRegisterAPI() {
        Utils.shouldAllowBack = false;
        // call stays null when there is no MainActivity host, and the AssertionError is then
        // thrown instead of enqueueing a request.
        Call<GetRegisterResponse> call = null;
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity mAct = (MainActivity) getActivity();
            // The stored contact detail and its getData() are dereferenced without a null check,
            // so both must be present before registering.
            GetConatctDetailResponse getConatctDetailResponse = Utils.getContactDetail(getActivity());
            mAct.showProgressBar();
            JsonObject post_dict = new JsonObject();
            post_dict.addProperty("TenantId", 1);
            post_dict.addProperty("username", edtFirstName.getText().toString());
            post_dict.addProperty("Password", edtPassword.getText().toString());
            post_dict.addProperty("ContactId", getConatctDetailResponse.getData().getContactId());

            // The request is enqueued asynchronously. Retrofit on Android delivers the callbacks
            // on the main thread, which lets them update views.
            call = ApiClient.getClient(mAct).register(post_dict);
        }
        if (call == null) {
            throw new AssertionError();
        }
        call.enqueue(new Callback<GetRegisterResponse>() {
            @Override
            public void onResponse(Call<GetRegisterResponse> call, Response<GetRegisterResponse> response) {
                // Back is allowed again even if the screen has gone meanwhile
                Utils.shouldAllowBack = true;
                Log.v("Response:", "--" + response.body());
                // The response falls into one of four branches: success, unauthorized or
                // internal_server_error, the maintenance code, and any other error. Each branch
                // acts only while the fragment is still attached to a MainActivity.
                if (response.isSuccessful()) {
                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        MainActivity mAct = (MainActivity) getActivity();

                        // Stored preferences are cleared first, and then only the new username is
                        // written back under Utils.usernam in "MyPref".
                        Utils.clearSharedPreference(mAct);

                        SharedPreferences pref = getActivity().getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putString(Utils.usernam, "" + edtFirstName.getText().toString());
                        // apply() writes to disk in the background, and the in-memory preferences
                        // are updated at once.
                        editor.apply();
                        Utils.showSnackBar(llviewRegister, "You have been successfully registered.");

                        // On success the user is sent to the login screen right after the success
                        // message.
                        mAct.setLoginScreen();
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
                        // Sets the global maintenance flag before showing the server's error text.
                        // An IOException while reading the body is only printed, and the return to
                        // login still runs.
                        Utils.isUnderMaintenance = true;
                        try {
                            Utils.showSnackBar(llviewRegister, Utils.getError(response.errorBody().string()));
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
                    // Any other error code keeps this screen and its input and shows the server's
                    // error text. A failure to read or parse the body is printed and does not stop
                    // hiding the progress bar.
                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        try {
                            Utils.showSnackBar(llviewRegister, Utils.getError(response.errorBody().string()));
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
            public void onFailure(Call<GetRegisterResponse> call, Throwable t) {
                Utils.shouldAllowBack = true;
                if (getActivity() != null) {
                    Utils.showSnackBar(llviewRegister, "We are unable to connect to the server. Please try again later.");
                    MainActivity mAct = (MainActivity) getActivity();
                    mAct.hideProgressBar();
                    Utils.shouldAllowBack = true;
                }
            }
        });
    }

    /**
     * Sends the reset hash from the stored forget model along with the new and confirm passwords.
     * Like callRegisterAPI, it blocks back navigation until one of the callbacks runs. When no
     * forget model or data is stored, the body is sent without passwordResetHash.
     */
    public void callForgotPasswordAPI() {
        Utils.shouldAllowBack = false;
        Call<GetRegisterResponse> call = null;
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity mAct = (MainActivity) getActivity();
            GetValidateUserNameResponse getValidateUserNameResponse = Utils.getForgetModel(getActivity());
            mAct.showProgressBar();
            JsonObject post_dict = new JsonObject();
            if (getValidateUserNameResponse != null && getValidateUserNameResponse.getData() != null) {
                post_dict.addProperty("passwordResetHash", getValidateUserNameResponse.getData().getPasswordResetHash());
            }

            post_dict.addProperty("NewPassword", edtPassword.getText().toString());
            // Both values are sent to the server even though onClick has already checked that they
            // match.
            post_dict.addProperty("ConfirmPassword", edtConfirmPassword.getText().toString());
            call = ApiClient.getClient(mAct).forgot_password(post_dict);
        }
        if (call == null) {
            throw new AssertionError();
        }
        call.enqueue(new Callback<GetRegisterResponse>() {
            @Override
            public void onResponse(Call<GetRegisterResponse> call, Response<GetRegisterResponse> response) {
                Utils.shouldAllowBack = true;
                Log.v("Response:", "--" + response.body());
                if (response.isSuccessful()) {
                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        MainActivity mAct = (MainActivity) getActivity();

                        // The confirmation dialog is shown only while the app is in the
                        // foreground. Otherwise success just hides the progress bar and leaves
                        // this screen in place.
                        if (Utils.isAppOnForeground(getActivity())) {
                            loadDialog = new LoadDialog();
                            // The dialog was created on the previous line and has not been added,
                            // so this check passes.
                            if (!loadDialog.isVisible()) {
                                Bundle bundle = new Bundle();
                                bundle.putString("from", "Forgot Password");

                                fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                                loadDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.MyDialogTheme);
                                // A non-cancelable dialog ignores back presses and touches outside
                                // it.
                                loadDialog.setCancelable(false);
                                loadDialog.setArguments(bundle);
                                loadDialog.show(fragmentTransaction, "loadDialog");
                                // A 50 ms vibration accompanies the dialog, using the Vibrator
                                // obtained in onActivityCreated.
                                myVib.vibrate(50);
                            }
                        }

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
                        // Same maintenance handling as the register call: set the flag, show the
                        // server text, then return to login with preferences cleared.
                        Utils.isUnderMaintenance = true;
                        try {
                            Utils.showSnackBar(llviewRegister, Utils.getError(response.errorBody().string()));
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
                    // Other errors keep the reset form open with its input and show the server's
                    // message.
                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        try {
                            Utils.showSnackBar(llviewRegister, Utils.getError(response.errorBody().string()));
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
            public void onFailure(Call<GetRegisterResponse> call, Throwable t) {
                // Back navigation is restored even when the fragment has detached. The remaining
                // steps need a host activity.
                Utils.shouldAllowBack = true;
                if (getActivity() != null) {
                    Utils.showSnackBar(llviewRegister, "We are unable to connect to the server. Please try again later.");
                    MainActivity mAct = (MainActivity) getActivity();
                    mAct.hideProgressBar();
                    Utils.shouldAllowBack = true;
                }
            }
        });
    }
}
