/*
 * Shows the login screen inside MainActivity and signs the member in, either with the typed
 * username and password or with a server token stored for biometrics. onCreateView inflates the
 * layout, wires the views through initializeView, locks the activity's drawer closed, restores the
 * last saved username from the "MyPref" preferences and writes the version label. A login tap
 * validates the fields and calls callLoginAPI. A successful login of either kind stores the login
 * model and then chains into callGetFamilyMemberAPI, whose success rebuilds the static family
 * lists in Utils and opens the home screen. Each request clears Utils.shouldAllowBack while it is
 * in flight, and every callback sets it back to true.
 */
package com.draveria.rdhmemberapp.Fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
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
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.JsonObject;
import com.draveria.rdhmemberapp.Activity.MainActivity;
import com.draveria.rdhmemberapp.GpsTracker;
import com.draveria.rdhmemberapp.Models.BioMetricsModelData;
import com.draveria.rdhmemberapp.Models.GetLoginResponse;
import com.draveria.rdhmemberapp.Models.GetMyFamilyResponse;
import com.draveria.rdhmemberapp.Models.LoadDialog;
import com.draveria.rdhmemberapp.R;
import com.draveria.rdhmemberapp.Rest.ApiClient;
import com.draveria.rdhmemberapp.Utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link LoginFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class LoginFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = MainActivity.class.getName();
    /**
     * Set to true on every login-button tap before the field check; the login request is made only
     * while it is true.
     */
    public boolean isLoginButtonClicked;
    EditText edtUserName, edtPassword;
    Button btnLogin, btnSignup;
    /**
     * This frame anchors every snackbar in this class and supplies the window token used to hide
     * the soft keyboard.
     */
    FrameLayout llviewLogin;
    FragmentTransaction fragmentTransaction;
    TextView txtForgotPassword, txtVersion;
    LinearLayout llviewBioMetrics;
    LoadDialog loadDialog;
    /**
     * Assigned in onCreateView before initializeView runs; initializeView does nothing while it is
     * null.
     */
    private View rootView;
    private GpsTracker gpsTracker;
    private Vibrator myVib;
    /**
     * Whether the password field currently shows plain text. It starts false, matching the masked
     * state the touch listener assumes on the first tap, and only taps on the field's right-hand
     * icon flip it.
     */
    boolean isPasswordVisible;

    /**
     * Returns a new fragment with no argument bundle, so nothing needs restoring from arguments.
     */
    public static LoginFragment newInstance() {
        LoginFragment fragment = new LoginFragment();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_login, container, false);
        // Setup runs only when the host is MainActivity, because the drawer, the version label and
        // all later navigation live on that activity. Any other host gets the bare inflated view
        // with no listeners.
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity mAct = (MainActivity) getActivity();
            // Must run after rootView is assigned above, since every view is looked up from
            // rootView.
            initializeView();
            mAct.drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

            myVib = (Vibrator) mAct.getSystemService(Context.VIBRATOR_SERVICE);
            // Prefills the username saved by the last successful login. The empty default leaves
            // the field blank, and only a non-empty value switches the user icon to its blue
            // variant.
            SharedPreferences pref = mAct.getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
            String username = pref.getString(Utils.usernam, "");
            edtUserName.setText(username);
            if (!TextUtils.isEmpty(edtUserName.getText().toString())) {
                edtUserName.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getActivity(), R.mipmap.ic_user_grey_blue), null, null, null);
            }


            // Called after initializeView because it writes into txtVersion, which that method
            // looks up.
            setVersionName();

        }
        return rootView;
    }

    /**
     * Looks up the views and routes all their clicks to onClick. It shows the biometric row only
     * when a non-empty server token is stored, and it installs focus and touch listeners that swap
     * the field icons. Finally it puts focus on the username field.
     */
    private void initializeView() {
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity mAct = (MainActivity) getActivity();
            if (rootView != null) {
                edtUserName = rootView.findViewById(R.id.edtUsername);
                llviewLogin = rootView.findViewById(R.id.llviewLogin);
                btnLogin = rootView.findViewById(R.id.btnLogin);
                edtPassword = rootView.findViewById(R.id.edtPassword);
                edtUserName = rootView.findViewById(R.id.edtUsername);
                btnSignup = rootView.findViewById(R.id.btnSignup);
                btnSignup = rootView.findViewById(R.id.btnSignup);
                txtForgotPassword = rootView.findViewById(R.id.txtForgotPassword);
                txtVersion = rootView.findViewById(R.id.txtVersion);
                llviewBioMetrics = rootView.findViewById(R.id.llviewBioMetrics);
                btnLogin.setOnClickListener(this);
                btnSignup.setOnClickListener(this);
                txtForgotPassword.setOnClickListener(this);
                txtVersion.setOnClickListener(this);
                llviewBioMetrics.setOnClickListener(this);
                btnSignup.setOnClickListener(this);
                BioMetricsModelData bioMetricsModelData = Utils.getBiometricModelData(getActivity());
                // With no stored biometric data or an empty token, the row keeps the visibility
                // set in the layout.
                if (bioMetricsModelData != null) {
                    if (bioMetricsModelData.getServerToken() != null && !TextUtils.isEmpty(bioMetricsModelData.getServerToken())) {
                        llviewBioMetrics.setVisibility(View.VISIBLE);
                    }
                }

                // The user icon is blue while the field has focus or holds text. It turns grey
                // only when the field is both unfocused and empty.
                edtUserName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            edtUserName.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(mAct, R.mipmap.ic_user_grey_blue), null, null, null);
                        } else {
                            if (!TextUtils.isEmpty(edtUserName.getText().toString())) {
                                edtUserName.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(mAct, R.mipmap.ic_user_grey_blue), null, null, null);
                            } else {
                                edtUserName.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(mAct, R.mipmap.ic_user_grey), null, null, null);
                            }
                        }
                    }
                });
                // Same rule for the password field, applied to the lock icon on the left and to
                // the visibility icon on the right together.
                edtPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            edtPassword.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(mAct, R.mipmap.ic_lock_open_blue), null, ContextCompat.getDrawable(getActivity(), R.mipmap.ic_visibility_off_blue), null);
                        } else {
                            if (!TextUtils.isEmpty(edtPassword.getText().toString())) {
                                edtPassword.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(mAct, R.mipmap.ic_lock_open_blue), null, ContextCompat.getDrawable(getActivity(), R.mipmap.ic_visibility_off_blue), null);

                            } else {
                                edtPassword.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(mAct, R.mipmap.ic_lock_open), null, ContextCompat.getDrawable(getActivity(), R.mipmap.ic_visibility_off), null);

                            }
                        }
                    }
                });

                // Tapping the right-hand drawable toggles password visibility
                edtPassword.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Index of the right drawable in the left, top, right, bottom array
                        // returned by getCompoundDrawables.
                        final int DRAWABLE_RIGHT = 2;

                        // Only ACTION_DOWN is inspected. Returning true for a hit on the icon
                        // consumes the touch, so it does not also place the cursor. Every other
                        // event returns false and keeps normal editing.
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            if (!isPasswordVisible) {

                                // A touch counts as a tap on the eye icon when its x in the view
                                // is at or right of the view's width minus the right drawable's
                                // width. For example, width 1000 and a 72 px icon accept x from
                                // 928 up. Touches further left fall through to normal text editing.
                                if (event.getX() >= (edtPassword.getWidth() - edtPassword.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {

                                    edtPassword.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(mAct, R.mipmap.ic_lock_open_blue), null, ContextCompat.getDrawable(getActivity(), R.mipmap.ic_visibility), null);

                                    // A plain-text input type reveals the characters, and the
                                    // open-eye icon marks the revealed state.
                                    edtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_NORMAL);

                                    isPasswordVisible = true;
                                    return true;
                                }

                            } else {
                                // Same hit test as above, reversing the toggle: a password input
                                // type masks the text again and the visibility-off icon returns.
                                if (event.getX() >= (edtPassword.getWidth() - edtPassword.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {

                                    edtPassword.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(mAct, R.mipmap.ic_lock_open_blue), null, ContextCompat.getDrawable(getActivity(), R.mipmap.ic_visibility_off_blue), null);
                                    edtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                                    isPasswordVisible = false;
                                    return true;
                                }
                            }
                        }

                        return false;
                    }
                });
                edtUserName.requestFocus();

            }
        }
    }

    /**
     * Builds the label from the installed package's versionName and writes it both to this screen
     * and to the activity's own version label. It tags the text by substrings of Utils.base_url,
     * and "beta" is checked before "qa", so a URL containing both gets "(BETA)". For a URL
     * containing "qa" and versionName V, both labels read "Version V (QA)". The "app" branch and
     * the fallback produce the same untagged text.
     */
    public void setVersionName() {
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity mAct = (MainActivity) getActivity();
            PackageInfo pInfo = null;
            try {
                pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                String version = pInfo.versionName;
                if (Utils.base_url.contains("beta")) {
                    txtVersion.setText("Version " + version + " (BETA)");
                    mAct.txtVersion.setText("Version " + version + " (BETA)");
                } else if (Utils.base_url.contains("qa")) {
                    txtVersion.setText("Version " + version + " (QA)");
                    mAct.txtVersion.setText("Version " + version + " (QA)");
                } else if (Utils.base_url.contains("app")) {
                    txtVersion.setText("Version " + version);
                    mAct.txtVersion.setText("Version " + version);
                } else {
                    txtVersion.setText("Version " + version);
                    mAct.txtVersion.setText("Version " + version);
                }

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity mAct = (MainActivity) getActivity();
            // Runs each time the fragment starts, so returning to this screen restores the login
            // title in the activity header.
            mAct.setHeaderText(getResources().getString(R.string.login));
        }
    }


    @Override
    public void onClick(View v) {
        // Every click hides the keyboard first, before the switch on the view id.
        Utils.hideKeyboardFrom(getActivity(), getView());
        switch (v.getId()) {
            case R.id.btnLogin:
                isLoginButtonClicked = true;
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    if (llviewLogin != null) {
                        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        // Hides the soft keyboard using the login frame's window token, so the
                        // snackbar or progress bar that follows is not covered.
                        inputMethodManager.hideSoftInputFromWindow(llviewLogin.getWindowToken(), 0);
                    }
                    // The check uses the untrimmed text, so a username made only of spaces passes
                    // here and is sent as an empty string after callLoginAPI trims it.
                    if (!TextUtils.isEmpty(edtUserName.getText().toString()) && !TextUtils.isEmpty(edtPassword.getText().toString())) {
                        boolean connected = Utils.isNetworkConnected(getActivity());
                        if (connected) {
                            if (isLoginButtonClicked) {
                                callLoginAPI();
                            }
                        } else {
                            // With no connection, no request is made; only the network dialog is
                            // shown.
                            Utils.showNetworkDialog(getActivity());
                        }
                    } else {
                        // Empty username or password makes no request and leaves the fields
                        // unchanged.
                        Utils.showSnackBar(llviewLogin, "Please enter valid username and password!");
                    }
                }

                break;
            case R.id.btnSignup:
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    if (llviewLogin != null) {
                        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(llviewLogin.getWindowToken(), 0);
                    }
                    MainActivity mAct = (MainActivity) getActivity();
                    mAct.setSignupFirstNameLastNameDOBScreen();
                }
                break;
            case R.id.llviewBioMetrics:
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    MainActivity mAct = (MainActivity) getActivity();
                    mAct.openBioMetricPopup();
                }
                break;
            case R.id.txtForgotPassword:
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    MainActivity mAct = (MainActivity) getActivity();
                    mAct.setForgotPasswordFragment();
                }

                break;
            case R.id.txtVersion:
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    MainActivity mAct = (MainActivity) getActivity();
                    // The package name of the running app identifies its store listing.
                    final String appPackageName = mAct.getPackageName(); // getPackageName() from Context or Activity object

                    try {
                        mAct.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (ActivityNotFoundException anfe) {
                        // If no activity accepts the market scheme, the same listing is opened as
                        // a web page.
                        mAct.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                }
                break;
        }
    }

    /**
     * Deletes the app's cache directory recursively. Any exception is printed and swallowed, and
     * the result of deleteDir is discarded.
     */
    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Depth-first delete: children go before their directory, because File.delete fails on a
     * non-empty directory. For cache/a/b.txt the order is b.txt, then a, then cache. The first
     * failed child stops the walk and returns false, leaving the remaining entries. A null path,
     * or one that is neither a file nor a directory, also returns false.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }


    /**
     * Trimmed username captured when a login request starts. Success writes it to preferences. The
     * failure branches that reset it to empty write that empty value instead, so the next login
     * screen opens with a blank username.
     */
    private String tempUsername = "";
    private static final int REQUEST_READ_PHONE_STATE = 1010;

    /**
     * Posts the trimmed username and the password exactly as typed, so leading or trailing spaces
     * stay part of the password. It shows the progress bar: every error branch hides it, while
     * success leaves it up until callGetFamilyMemberAPI finishes.
     */
    public void callLoginAPI() {
        Utils.shouldAllowBack = false;
        Call<GetLoginResponse> call = null;
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity mAct = (MainActivity) getActivity();
            mAct.showProgressBar();

            JsonObject post_dict = new JsonObject();
            post_dict.addProperty("username", edtUserName.getText().toString().trim());
            post_dict.addProperty("password", edtPassword.getText().toString());

            tempUsername = edtUserName.getText().toString().trim();

            call = ApiClient.getClient(mAct).login(post_dict);

        }

        // The call is null only when the fragment is not attached to MainActivity. The explicit
        // AssertionError then stops execution before anything is enqueued.
        if (call == null) {
            throw new AssertionError();
        }
        call.enqueue(new Callback<GetLoginResponse>() {
            @Override
            public void onResponse(Call<GetLoginResponse> call, Response<GetLoginResponse> response) {
                // Back is allowed again even if the screen has gone meanwhile
                Utils.shouldAllowBack = true;

                Log.v("Response:", "--" + response.body());
                if (response.isSuccessful()) {
                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        MainActivity mAct = (MainActivity) getActivity();
                        // A successful status with no body does nothing further, so the progress
                        // bar and the current screen stay as they are.
                        if (response.body() != null) {
                            //set Data

                            Utils.setLoginModel(getActivity(), response.body());
                            Utils.loginUserPassword = edtPassword.getText().toString();

                            mAct.txtUserName.setText(response.body().getData().getName());
                            if (response.body().getData().getMobileNo() != null && !TextUtils.isEmpty(String.valueOf(response.body().getData().getMobileNo()))) {
                                // Formats the number with a "+1 " prefix. The regex groups the
                                // first three digits, the next three and the rest, so 2025550143
                                // becomes "+1 (202) 555-0143". A value that does not start with at
                                // least seven digits is left unformatted after the prefix.
                                mAct.txtMobileNumber.setText("+1 " + String.valueOf(response.body().getData().getMobileNo()).replaceFirst("(\\d{3})(\\d{3})(\\d+)", "($1) $2-$3"));
                            }

                            Utils.isFromLogin = true;
                            Utils.isUserDeleted = false;
                            SharedPreferences pref = getActivity().getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = pref.edit();
                            // The username is saved only here, after the server accepted it, so
                            // onCreateView can prefill it next time.
                            editor.putString(Utils.usernam, "" + tempUsername); // Storing string
                            editor.apply();
                            Utils.shouldAllowBack = true;
                            // Runs after setLoginModel above, because callGetFamilyMemberAPI
                            // throws when no login model is stored.
                            callGetFamilyMemberAPI();
                        }
                    }
                } else {
                    // Unauthorized and internal-server-error codes both reset to the login screen
                    // and clear stored preferences through Utils. Any other code shows the
                    // server's error text and keeps the screen as it is.
                    if (response.code() == Utils.unauthorized || response.code() == Utils.internal_server_error) {
                        if (getActivity() != null && getActivity() instanceof MainActivity) {
                            tempUsername = "";
                            SharedPreferences pref = getActivity().getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = pref.edit();
                            editor.putString(Utils.usernam, "" + tempUsername); // Storing string
                            editor.apply();
                            MainActivity mAct = (MainActivity) getActivity();
                            // The login screen is set before Utils.clearSharedPreference runs, and
                            // the progress bar is hidden last.
                            mAct.setLoginScreen();
                            Utils.clearSharedPreference(mAct);
                            mAct.hideProgressBar();
                            Utils.shouldAllowBack = true;
                        }
                    } else {
                        if (getActivity() != null && getActivity() instanceof MainActivity) {
                            tempUsername = "";
                            SharedPreferences pref = getActivity().getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = pref.edit();
                            editor.putString(Utils.usernam, "" + tempUsername); // Storing string
                            editor.apply();
                            try {
                                // The raw error body goes through Utils.getError for display. If
                                // reading the body throws, the exception is only printed and no
                                // snackbar appears.
                                Utils.showSnackBar(llviewLogin, Utils.getError(response.errorBody().string()));
                            } catch (Exception e) {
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
            public void onFailure(Call<GetLoginResponse> call, Throwable t) {
                // Retrofit calls this when no usable response arrives, for example on a network
                // error. It clears the saved username and shows a generic connection message.
                Utils.shouldAllowBack = true;
                tempUsername = "";
                if (getActivity() != null) {
                    SharedPreferences pref = getActivity().getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString(Utils.usernam, "" + tempUsername); // Storing string
                    editor.apply();
                }
                if (getActivity() != null) {
                    Utils.showSnackBar(llviewLogin, "We are unable to connect to the server. Please try again later.");
                    MainActivity mAct = (MainActivity) getActivity();
                    mAct.hideProgressBar();
                    Utils.shouldAllowBack = true;
                }
            }
        });
    }

    /**
     * Needs a stored login model and sends its contact id and access token. It throws
     * AssertionError when the model is missing or the fragment is not attached to MainActivity.
     * Success is the only path in this class that moves on to the home screen.
     */
    public void callGetFamilyMemberAPI() {
        Utils.shouldAllowBack = false;
        Call<GetMyFamilyResponse> call = null;
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity mAct = (MainActivity) getActivity();

            GetLoginResponse getLoginResponse = Utils.getLoginModel(getActivity());
            if (getLoginResponse == null) {
                throw new AssertionError();
            }

            call = ApiClient.getClient(mAct).get_family_members(getLoginResponse.getData().getContactID().toString(), getLoginResponse.getData().getAccessToken());
        }

        if (call == null) {
            throw new AssertionError();
        }
        call.enqueue(new Callback<GetMyFamilyResponse>() {
            @Override
            public void onResponse(Call<GetMyFamilyResponse> call, Response<GetMyFamilyResponse> response) {
                Utils.shouldAllowBack = true;

                Log.v("Response:", "--" + response.body());
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (getActivity() != null && getActivity() instanceof MainActivity) {
                            MainActivity mAct = (MainActivity) getActivity();
                            // Persists the response, then rebuilds Utils.familyMember with "Select
                            // Member" first, followed by each member's name in response order. Two
                            // members therefore give three entries. A null or empty list leaves
                            // only the placeholder.
                            Utils.setFamilyMemberModel(mAct, response.body());
                            Utils.myFamilyResponses = new ArrayList<>();
                            Utils.myFamilyResponses = response.body().getData();
                            Utils.familyMember = new ArrayList<>();
                            Utils.familyMember.add("Select Member");
                            if (Utils.myFamilyResponses != null && Utils.myFamilyResponses.size() > 0) {
                                for (int i = 0; i < Utils.myFamilyResponses.size(); i++) {
                                    Utils.familyMember.add(Utils.myFamilyResponses.get(i).getName());
                                }
                            }

                            Utils.shouldAllowBack = true;
                            // The static lists above are filled before setHomeScreen is called,
                            // and the progress bar started by the login request is hidden here.
                            mAct.setHomeScreen();
                            mAct.hideProgressBar();
                        }
                    }
                } else {
                    // Unauthorized or internal server error sends the user back to login and
                    // clears stored preferences. Unlike the login error branches, the saved
                    // username is left untouched.
                    if (response.code() == Utils.unauthorized || response.code() == Utils.internal_server_error) {
                        if (getActivity() != null && getActivity() instanceof MainActivity) {
                            MainActivity mAct = (MainActivity) getActivity();
                            mAct.setLoginScreen();
                            Utils.clearSharedPreference(mAct);
                            mAct.hideProgressBar();
                            Utils.shouldAllowBack = true;
                        }
                    } else {
                        if (getActivity() != null && getActivity() instanceof MainActivity) {
                            try {
                                // Other error codes show the server's message through
                                // Utils.getError. A failure while reading the body is only
                                // printed.
                                Utils.showSnackBar(llviewLogin, Utils.getError(response.errorBody().string()));
                            } catch (Exception e) {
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
            public void onFailure(Call<GetMyFamilyResponse> call, Throwable t) {
                Utils.shouldAllowBack = true;
                if (getActivity() != null) {
                    // No response at all: the generic connection message is shown and the progress
                    // bar from the login step is hidden.
                    Utils.showSnackBar(llviewLogin, "We are unable to connect to the server. Please try again later.");
                    MainActivity mAct = (MainActivity) getActivity();
                    mAct.hideProgressBar();
                    Utils.shouldAllowBack = true;
                }
            }
        });
    }

    public boolean isBaseAPICallSuccess = false;


    /**
     * Signs in with the server token stored for biometrics instead of a password. It posts that
     * token together with a fixed tenantId property. The username saved on success is whatever the
     * username field holds at call time, trimmed.
     */
    public void callBioMetricLoginAPI() {
        Utils.shouldAllowBack = false;
        Call<GetLoginResponse> call = null;
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity mAct = (MainActivity) getActivity();
            mAct.showProgressBar();
            Utils.shouldAllowBack = false;
            JsonObject post_dict = new JsonObject();
            BioMetricsModelData bioMetricsModelData = Utils.getBiometricModelData(getActivity());
            post_dict.addProperty("tenantId", "1");
            // Reads the biometric data again at call time rather than relying on the check done in
            // initializeView.
            post_dict.addProperty("bioAccessToken", bioMetricsModelData.getServerToken());
            tempUsername = edtUserName.getText().toString().trim();
            call = ApiClient.getClient(mAct).loginUserWithBioAccessToken(post_dict);

        }

        if (call == null) {
            throw new AssertionError();
        }
        call.enqueue(new Callback<GetLoginResponse>() {
            @Override
            public void onResponse(Call<GetLoginResponse> call, Response<GetLoginResponse> response) {
                Utils.shouldAllowBack = true;

                Log.v("Response:", "--" + response.body());
                // Success follows the same steps as the password login: it stores the model, fills
                // the activity's name and number, saves the username and chains into
                // callGetFamilyMemberAPI.
                if (response.isSuccessful()) {
                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        MainActivity mAct = (MainActivity) getActivity();
                        //set Data

                        Utils.setLoginModel(getActivity(), response.body());
                        // Copies whatever is in the password field into Utils.loginUserPassword,
                        // even though this login did not send a password.
                        Utils.loginUserPassword = edtPassword.getText().toString();
                        mAct.txtUserName.setText(response.body().getData().getName());
                        if (response.body().getData().getMobileNo() != null && !TextUtils.isEmpty(String.valueOf(response.body().getData().getMobileNo()))) {
                            mAct.txtMobileNumber.setText("+1 " + String.valueOf(response.body().getData().getMobileNo()).replaceFirst("(\\d{3})(\\d{3})(\\d+)", "($1) $2-$3"));
                        }
                        SharedPreferences pref = getActivity().getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putString(Utils.usernam, "" + tempUsername); // Storing string
                        editor.apply();
                        Utils.shouldAllowBack = true;
                        callGetFamilyMemberAPI();
                    }
                } else {
                    // Unauthorized or internal server error clears the saved username and
                    // preferences and returns to the login screen.
                    if (response.code() == Utils.unauthorized || response.code() == Utils.internal_server_error) {
                        if (getActivity() != null && getActivity() instanceof MainActivity) {
                            tempUsername = "";
                            SharedPreferences pref = getActivity().getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = pref.edit();
                            editor.putString(Utils.usernam, "" + tempUsername); // Storing string
                            editor.apply();
                            MainActivity mAct = (MainActivity) getActivity();
                            mAct.setLoginScreen();
                            Utils.clearSharedPreference(mAct);
                            mAct.hideProgressBar();
                            Utils.shouldAllowBack = true;
                        }
                    } else if(response.code() == Utils.internal_server_under_maintenance){
                        if (getActivity() != null && getActivity() instanceof MainActivity) {
                            Utils.isUnderMaintenance = true;
                            try {
                                Utils.showSnackBar(llviewLogin, Utils.getError(response.errorBody().string()));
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
                        // Any other error code clears the saved username, shows the server's error
                        // text and hides the progress bar.
                        if (getActivity() != null && getActivity() instanceof MainActivity) {
                            tempUsername = "";
                            SharedPreferences pref = getActivity().getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = pref.edit();
                            editor.putString(Utils.usernam, "" + tempUsername); // Storing string
                            editor.apply();
                            try {
                                Utils.showSnackBar(llviewLogin, Utils.getError(response.errorBody().string()));
                            } catch (Exception e) {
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
            public void onFailure(Call<GetLoginResponse> call, Throwable t) {
                // As in callLoginAPI, a missing response clears the saved username and shows the
                // generic connection message.
                Utils.shouldAllowBack = true;
                tempUsername = "";
                if (getActivity() != null) {
                    SharedPreferences pref = getActivity().getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString(Utils.usernam, "" + tempUsername); // Storing string
                    editor.apply();
                }
                if (getActivity() != null) {
                    Utils.showSnackBar(llviewLogin, "We are unable to connect to the server. Please try again later.");
                    MainActivity mAct = (MainActivity) getActivity();
                    mAct.hideProgressBar();
                    Utils.shouldAllowBack = true;
                }
            }
        });
    }

}
