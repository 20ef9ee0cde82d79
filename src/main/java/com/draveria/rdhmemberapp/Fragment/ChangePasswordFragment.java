/*
 * Lets a signed-in user change their password: three text fields each get a tap-to-reveal icon,
 * the submit button checks the input locally, and a Retrofit call then sends old, new and confirm
 * passwords with the stored access token. Control runs from onClick through the checks to
 * callChangePasswordAPI, whose callback picks a UI outcome from the HTTP status. The static
 * Utils.shouldAllowBack flag is shared with other code. It is cleared while the request runs and
 * set back to true when the request ends. The screen expects to sit inside MainActivity, and most
 * steps do nothing when the activity is another type or has gone.
 */
package com.draveria.rdhmemberapp.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.JsonObject;
import com.draveria.rdhmemberapp.Activity.MainActivity;
import com.draveria.rdhmemberapp.Models.GetChangePasswordResponse;
import com.draveria.rdhmemberapp.Models.GetLoginResponse;
import com.draveria.rdhmemberapp.Models.LoadDialog;
import com.draveria.rdhmemberapp.R;
import com.draveria.rdhmemberapp.Rest.ApiClient;
import com.draveria.rdhmemberapp.Utils.Utils;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChangePasswordFragment extends Fragment implements View.OnClickListener {

    /**
     * Created fresh on each successful response and shown as a non-cancelable dialog; it holds
     * nothing before the first success.
     */
    LoadDialog loadDialog;
    FragmentTransaction fragmentTransaction;
    /**
     * Taken from the host activity in onActivityCreated and used only by the success callback, so
     * the request must not start before that method has run.
     */
    private Vibrator myVib;

    LinearLayout llViewSubmit;
    private EditText edtCurrentPassword, edtNewPassword, edtConfirmPassword;
    FrameLayout llviewChangePassword;

    LinearLayout llViewBack;


    /**
     * One flag per field, all false at first. True means the field was switched to plain-text
     * input by its icon; false means the password variation is set or the field has not been
     * toggled yet.
     */
    boolean isNewPasswordVisible, isCurrentPasswordVisible, isConfirmPasswordVisible;

    public ChangePasswordFragment() {
        // Required empty public constructor
    }


    /**
     * Takes no arguments and puts nothing in a Bundle, so the fragment starts from the layout
     * alone.
     */
    public static ChangePasswordFragment newInstance() {
        ChangePasswordFragment fragment = new ChangePasswordFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_change_password, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must run before the listeners below are attached, because it assigns the EditText fields
        // they use. getView() is already non-null here, since onCreateView returned the inflated
        // layout.
        initializeView();

        myVib = (Vibrator) this.getActivity().getSystemService(Context.VIBRATOR_SERVICE);

        edtNewPassword.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the initial press is examined, so one tap flips the state once rather than
                // again on ACTION_UP.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // The flag, not the current input type, decides which way to switch. It
                    // therefore has to stay in step with the input type it sets. For example, with
                    // a 600 px wide field and a 48 px icon, any press at x ≥ 552 toggles.
                    if (!isNewPasswordVisible) {
                        // Index 2 of getCompoundDrawables() is the right-hand drawable, so the
                        // field must have a right drawable in the layout. A touch counts as a tap
                        // on that icon when its x in the view lands within the icon's width of the
                        // view's right edge.
                        if (event.getX() >= edtNewPassword.getWidth() - edtNewPassword.getCompoundDrawables()[2].getBounds().width()) {
                            // your action for drawable click event
                            edtNewPassword.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getActivity(), R.mipmap.ic_lock_open_blue), null, ContextCompat.getDrawable(getActivity(), R.mipmap.ic_visibility), null);
                            edtNewPassword.setInputType(InputType.TYPE_CLASS_TEXT);
                            isNewPasswordVisible = true;

                            // Consuming the press keeps the EditText from handling it as an
                            // ordinary tap, so tapping the icon does not also move the cursor.
                            return true;
                        }
                    } else {
                        if (event.getX() >= edtNewPassword.getWidth() - edtNewPassword.getCompoundDrawables()[2].getBounds().width()) {
                            // your action for drawable click event
                            edtNewPassword.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getActivity(), R.mipmap.ic_lock_open_blue), null, ContextCompat.getDrawable(getActivity(), R.mipmap.ic_visibility_off_blue), null);
                            // TYPE_TEXT_VARIATION_PASSWORD masks the text again. The previous
                            // branch drops it, which shows the text as typed.
                            edtNewPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            isNewPasswordVisible = false;

                            return true;
                        }
                    }
                }
                // Presses outside the icon fall through, so normal focus and text editing still
                // work.
                return false;
            }
        });

        // Same toggle logic as the new-password field, kept separately with its own flag.
        edtCurrentPassword.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (!isCurrentPasswordVisible) {
                        if (event.getX() >= edtCurrentPassword.getWidth() - edtCurrentPassword.getCompoundDrawables()[2].getBounds().width()) {
                            // your action for drawable click event
                            edtCurrentPassword.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getActivity(), R.mipmap.ic_lock_open_blue), null, ContextCompat.getDrawable(getActivity(), R.mipmap.ic_visibility), null);
                            // Leaving out the password variation shows the characters. The left
                            // lock icon stays the same in both states; only the right icon
                            // changes.
                            edtCurrentPassword.setInputType(InputType.TYPE_CLASS_TEXT);
                            isCurrentPasswordVisible = true;

                            return true;
                        }
                    } else {
                        if (event.getX() >= edtCurrentPassword.getWidth() - edtCurrentPassword.getCompoundDrawables()[2].getBounds().width()) {
                            // your action for drawable click event
                            edtCurrentPassword.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getActivity(), R.mipmap.ic_lock_open_blue), null, ContextCompat.getDrawable(getActivity(), R.mipmap.ic_visibility_off_blue), null);
                            edtCurrentPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            isCurrentPasswordVisible = false;

                            return true;
                        }
                    }
                }
                return false;
            }
        });

        // Third copy of the toggle, for the confirmation field. A change to the hit test or icons
        // has to be made in all three listeners.
        edtConfirmPassword.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (!isConfirmPasswordVisible) {
                        if (event.getX() >= edtConfirmPassword.getWidth() - edtConfirmPassword.getCompoundDrawables()[2].getBounds().width()) {
                            // your action for drawable click event
                            edtConfirmPassword.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getActivity(), R.mipmap.ic_lock_open_blue), null, ContextCompat.getDrawable(getActivity(), R.mipmap.ic_visibility), null);
                            edtConfirmPassword.setInputType(InputType.TYPE_CLASS_TEXT);
                            isConfirmPasswordVisible = true;

                            return true;
                        }
                    } else {
                        if (event.getX() >= edtConfirmPassword.getWidth() - edtConfirmPassword.getCompoundDrawables()[2].getBounds().width()) {
                            // your action for drawable click event
                            edtConfirmPassword.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getActivity(), R.mipmap.ic_lock_open_blue), null, ContextCompat.getDrawable(getActivity(), R.mipmap.ic_visibility_off_blue), null);
                            edtConfirmPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            isConfirmPasswordVisible = false;

                            return true;
                        }
                    }
                }
                return false;
            }
        });
    }

    private void initializeView() {
        llViewSubmit = getView().findViewById(R.id.llViewSubmit);
        edtCurrentPassword = getView().findViewById(R.id.edtCurrentPassword);
        edtNewPassword = getView().findViewById(R.id.edtNewPassword);
        edtConfirmPassword = getView().findViewById(R.id.edtConfirmPassword);
        llviewChangePassword = getView().findViewById(R.id.llviewChangePassword);

        llViewBack = getView().findViewById(R.id.llViewBack);
        // Both buttons share this fragment's onClick, which tells them apart by view id.
        llViewBack.setOnClickListener(this);
        llViewSubmit.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, including a return from the back stack, so the header is set again
        // each time the screen shows.
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity mAct = (MainActivity) getActivity();
            mAct.setHeaderText(getResources().getString(R.string.change_password_));
        }
    }

    @Override
    public void onClick(View v) {
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity mAct = (MainActivity) getActivity();

            // The keyboard is dismissed before either action, so the snackbar or the screen change
            // is not hidden behind it.
            Utils.hideKeyboardFrom(mAct, llviewChangePassword);

            switch (v.getId()) {
                case R.id.llViewBack:
                    // Set before onBackPressed so that the activity can see back navigation is
                    // permitted at that moment.
                    Utils.shouldAllowBack = true;
                    mAct.onBackPressed();
                    break;

                case R.id.llViewSubmit:

                    // The checks run in a fixed order and stop at the first failure, so only one
                    // message shows per tap. Example: current "abc", new "abc" gives the 'cannot
                    // be same' message, whatever the confirmation holds.
                    if (TextUtils.isEmpty(edtCurrentPassword.getText().toString())) {
                        Utils.showSnackBar(llviewChangePassword, "Enter Current Password");
                        return;
                    }

                    if (TextUtils.isEmpty(edtNewPassword.getText().toString())) {
                        Utils.showSnackBar(llviewChangePassword, "Enter New Password");
                        return;
                    }

                    // The comparison is exact and case-sensitive, so "Pass1" and "pass1" count as
                    // different passwords.
                    if (edtCurrentPassword.getText().toString().equals(edtNewPassword.getText().toString())) {
                        Utils.showSnackBar(llviewChangePassword, "Current password and new password cannot be same");
                        return;
                    }

                    // Checked after the emptiness test on the new password, so an empty
                    // confirmation fails here, not with its own message.
                    if (! (edtConfirmPassword.getText().toString().equals(edtNewPassword.getText().toString())) ) {
                        Utils.showSnackBar(llviewChangePassword, "New password and confirm password should be same");
                        return;
                    }

                    // The request is only made when a network is available. Otherwise a dialog is
                    // shown and nothing else changes, and the back flag stays as it was.
                    if (Utils.isNetworkConnected(getActivity())) {
                        callChangePasswordAPI();
                    } else {
                        Utils.showNetworkDialog(getActivity());
                    }
                    break;
            }
        }
    }


    /**
     * Counts each character at most once because of the else-if chain. Characters that are neither
     * digits nor letters, such as symbols, set no flag.
     */
    public boolean isValidPasswordCase(String str) {

        boolean flag = false, capitalFlag = false, lowerCaseFlag = false, numberFlag = false;

        // An empty string skips the loop and returns false.
        for (int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);
            //call the isDigit() method
            if (Character.isDigit(ch)) {
                numberFlag = true;
            } else if (Character.isUpperCase(ch)) {
                capitalFlag = true;
            } else if (Character.isLowerCase(ch)) {
                lowerCaseFlag = true;
            }
            if (numberFlag && capitalFlag && lowerCaseFlag && flag)
                return true;
        }
        return false;
    }

    /* Valid when longer than 6 characters and containing a digit,
     * an upper-case letter and a lower-case letter */
    public boolean isValidPassword(String str) {

        boolean lengthFlag = false, capitalFlag = false, lowerCaseFlag = false, numberFlag = false;

        // Strictly greater than 6, so "Abc123" (length 6) fails while "Abc1234" (length 7) passes.
        if (str.length() > 6) {
            lengthFlag = true;
        }

        for (int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);
            //call the isDigit() method
            if (Character.isDigit(ch)) {
                numberFlag = true;
            } else if (Character.isUpperCase(ch)) {
                capitalFlag = true;
            } else if (Character.isLowerCase(ch)) {
                lowerCaseFlag = true;
            }
            // Returns as soon as every flag is set. For "Abc1234" that happens at index 3, once
            // 'A', 'b' and '1' have been seen. If any class is missing, the loop ends and the
            // method returns false.
            if (numberFlag && capitalFlag && lowerCaseFlag && lengthFlag)
                return true;
        }
        return false;
    }



    public void callChangePasswordAPI() {
        // This is cleared for the duration of the request. The callback sets it back to true,
        // attached or not.
        Utils.shouldAllowBack = false;
        Call<GetChangePasswordResponse> call = null;
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity mAct = (MainActivity) getActivity();
            // The progress bar shown here is hidden only in the callback branches that find the
            // activity still attached.
            mAct.showProgressBar();

            GetLoginResponse loginResponse = Utils.getLoginModel(getActivity());
            JsonObject post_dict = new JsonObject();

            // The server receives the confirmation as well, even though the client has already
            // checked that it equals the new password.
            post_dict.addProperty("NewPassword", edtNewPassword.getText().toString());
            post_dict.addProperty("ConfirmPassword", edtConfirmPassword.getText().toString());
            post_dict.addProperty("OldPassword", edtCurrentPassword.getText().toString());

            // Throws when no saved login model exists, so the token read below never runs on a
            // null model.
            if (loginResponse == null) {
                throw new AssertionError();
            }
            // The access token is passed as its own argument next to the JSON body, which the
            // ApiClient interface method receives.
            call = ApiClient.getClient(mAct).change_password(loginResponse.getData().getAccessToken(), post_dict);
        }

        // call stays null only when the activity is missing or not a MainActivity. That case also
        // throws, but only after shouldAllowBack has already been cleared.
        if (call == null) {
            throw new AssertionError();
        }
        // enqueue runs the request asynchronously. Both callbacks may run after the fragment is
        // detached, so every UI step checks getActivity() first.
        call.enqueue(new Callback<GetChangePasswordResponse>() {
            @Override
            public void onResponse(Call<GetChangePasswordResponse> call, Response<GetChangePasswordResponse> response) {
                // Back is allowed again even if the screen has gone meanwhile
                Utils.shouldAllowBack = true;
                Log.v("Response:", "--" + response.body());
                // isSuccessful covers 2xx codes. The body is only logged, not checked, so any 2xx
                // code counts as a successful change.
                if (response.isSuccessful()) {

                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        MainActivity mAct = (MainActivity) getActivity();

                        loadDialog = new LoadDialog();
                        if (!loadDialog.isVisible()) {
                            Bundle bundle = new Bundle();
                            // The "from" argument is how LoadDialog learns which screen opened it.
                            // Making it non-cancelable means the user must act inside the dialog.
                            bundle.putString("from", "Change Password");
                            fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                            loadDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.MyDialogTheme);
                            loadDialog.setCancelable(false);
                            loadDialog.setArguments(bundle);
                            loadDialog.show(fragmentTransaction, "loadDialog");
                            // A 50 ms vibration confirms success; it uses the Vibrator obtained in
                            // onActivityCreated.
                            myVib.vibrate(50);
                        }

                        mAct.hideProgressBar();
                        Utils.shouldAllowBack = true;
                    }

                } else if (response.code() == Utils.unauthorized
                        || response.code() == Utils.internal_server_error) {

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
                            // errorBody().string() reads the body and may throw IOException. The
                            // catch only logs, and the logout below still runs.
                            Utils.showSnackBar(llviewChangePassword, Utils.getError(response.errorBody().string()));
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
                            // Any other status shows the server's message and leaves the user on
                            // this screen to try again. The catch covers any exception raised
                            // while reading or parsing the error body.
                            Utils.showSnackBar(llviewChangePassword, Utils.getError(response.errorBody().string()));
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
            public void onFailure(Call<GetChangePasswordResponse> call, Throwable t) {
                // Called for transport failures rather than HTTP error statuses, such as no
                // connection or a timeout. The back flag is restored before the attachment check,
                // so it is reset even when the screen has gone.
                Utils.shouldAllowBack = true;
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    if (getActivity() != null) {

                        // A fixed message replaces the Throwable's details, which are neither
                        // shown nor logged.
                        Utils.showSnackBar(llviewChangePassword, "We are unable to connect to the server. Please try again later.");
                        MainActivity mAct = (MainActivity) getActivity();
                        mAct.hideProgressBar();
                        Utils.shouldAllowBack = true;

                    }
                }
            }
        });
    }
}
