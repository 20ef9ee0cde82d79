/*
 * Acts as the app's start screen: once the view is inflated it locks the drawer closed, runs three
 * root checks and stops with a message if any is positive. With a network connection it starts a
 * public-IP lookup and posts device and app details to the app-info endpoint, whose reply carries
 * the server base URL; without one it uses only the stored login. Both paths wait SPLASH_TIME_OUT
 * on the root view, load the English and Spanish message tables from raw resources into Utils, and
 * then open the login or home screen. In the online path a changed base URL also forces login and
 * clears the cache and the biometric access token. State is shared through static Utils fields
 * such as base_url, shouldAllowBack and the message maps.
 */
package com.draveria.rdhmemberapp.Fragment;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.JsonObject;
import com.draveria.rdhmemberapp.Activity.MainActivity;
import com.draveria.rdhmemberapp.Models.GetAppInfoRespons;
import com.draveria.rdhmemberapp.Models.GetLoginResponse;
import com.draveria.rdhmemberapp.R;
import com.draveria.rdhmemberapp.Rest.ApiClient;
import com.draveria.rdhmemberapp.Utils.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashFragment extends Fragment {
    View rootView;

    /**
     * Delay in milliseconds (4 seconds) used by both postDelayed calls before routing.
     */
    private static final int SPLASH_TIME_OUT = 4000;
    FrameLayout llViewSplash;

    public static SplashFragment newInstance() {
        SplashFragment splashFragment = new SplashFragment();
        return splashFragment;
    }

    /**
     * The delayed tasks check isStateSaved() so they do not navigate once the activity has saved
     * its state.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Skips saving instance state (super is not called)
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_splash, container, false);
        if(getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity mAct = (MainActivity) getActivity();
            llViewSplash = rootView.findViewById(R.id.llViewSplash);
            // Keeps the side drawer from being opened while the splash is shown.
            mAct.drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            Log.i("Root check 1", "" + checkRootMethod1());
            Log.i("Root check 2", "" + checkRootMethod2());
            Log.i("Root check 3", "" + checkRootMethod3());

            // The first positive check decides; on a rooted device the method returns after the
            // message, so no request is sent and no routing is scheduled, and the splash stays up.
            if (checkRootMethod1() || checkRootMethod2() || checkRootMethod3()) {
                Utils.showSnackBar(llViewSplash, "The Redirect Health Member App is not compatible with Rooted Devices, Please use another device to access the app.");
                return rootView;
            }

            if (Utils.isNetworkConnected(mAct)) {
                Utils.GetPublicIP getPublicIP = new Utils.GetPublicIP();
                // The app-info request is issued right after, without waiting on anything from
                // getPublicIP in this method.
                getPublicIP.execute();
                callBaseMainAPIforHome();
            } else {
                redirectToHomeWithoutInternet();
            }
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Does nothing if the host is not a MainActivity or the view is gone; otherwise routing runs
     * once, SPLASH_TIME_OUT after posting on the root view.
     */
    public void redirectToHomeWithoutInternet(){
        if(getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity mAct = (MainActivity) getActivity();
            if (rootView != null) {
                // The login model is read when the task is scheduled, not when it runs.
                GetLoginResponse loginResponse = Utils.getLoginModel(mAct);
                Runnable delayedTask = new Runnable() {

                    public void run() {
                        // The task may fire after the activity is finishing or its state is saved;
                        // it then returns without loading messages or routing.
                        if (mAct.isFinishing() || isStateSaved()) return;
                        try {
                            // A read or parse failure is only logged, leaving the static message
                            // maps as they were, and routing still goes ahead.
                            String myJsonEnglish = Utils.inputStreamToString(getActivity().getResources().openRawResource(R.raw.app_message_english));
                            Utils.englishAppMessage = new ObjectMapper().readValue(myJsonEnglish, HashMap.class);
                            String myJsonSpanish = Utils.inputStreamToString(getActivity().getResources().openRawResource(R.raw.app_message_spanish));
                            Utils.spanishAppMessage = new ObjectMapper().readValue(myJsonSpanish, HashMap.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Routing: no stored login or no data goes to login, an empty access token
                        // goes to login, and anything else goes to home.
                        if (loginResponse == null || loginResponse.getData() == null) {
                            // if not logged in login screen
                            mAct.setLoginScreen();
                        } else if (TextUtils.isEmpty(loginResponse.getData().getAccessToken())) {
                            // if not logged in login screen
                            try {
                                mAct.setLoginScreen();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // if logged in home screen
                            mAct.setHomeScreen();
                        }
                    }
                };
                rootView.postDelayed(delayedTask, SPLASH_TIME_OUT);
            }
        }
    }
    @Override
    public void onStart() {
        super.onStart();
        if(getActivity() != null && getActivity() instanceof MainActivity){
            MainActivity mAct = (MainActivity) getActivity();
            mAct.setHeaderText(getResources().getString(R.string.splash));
        }

    }

    /**
     * Sends device and app details without an access token and, on a good reply, schedules the
     * same delayed message loading and routing as the offline path, adding the base-URL check.
     */
    public void callBaseMainAPIforHome() {
        GetLoginResponse loginResponse = null;
        // Back stays blocked until the response or the failure arrives.
        Utils.shouldAllowBack = false;
        if(getActivity() != null && getActivity() instanceof MainActivity) {
            loginResponse = Utils.getLoginModel(getActivity());
        }
        // getActivity() is used without a check here, so this method must only be called while the
        // fragment is attached.
        String android_uniq_id = Settings.Secure.getString(getActivity().getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        String app_version = "";
        try {
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            // The version sent is versionName followed by Utils.base; if the package lookup fails,
            // app_version stays "".
            app_version = pInfo.versionName  + Utils.base;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String os = "Android";
        String android_os_version = Build.VERSION.RELEASE;
        String device_name = Utils.getDeviceName();
        JsonObject post_dict = new JsonObject();
        post_dict.addProperty("deviceId", android_uniq_id);

        post_dict.addProperty("appVersion", app_version);
        post_dict.addProperty("os", os);
        post_dict.addProperty("osVersion", android_os_version);
        post_dict.addProperty("deviceName", device_name);
        post_dict.addProperty("geoLocation", "");

        // A logged-out device (or a stored login without data) reports TenantId 1 and userId 0.
        if (loginResponse != null && loginResponse.getData() != null) {
            post_dict.addProperty("TenantId", loginResponse.getData().getTenantId());
            post_dict.addProperty("userId", loginResponse.getData().getUserId());
        } else {
            post_dict.addProperty("TenantId", 1);
            post_dict.addProperty("userId", 0);
        }
        Log.v("Json String", post_dict.toString());
        // Goes through getBaseClient rather than the per-activity client, since this reply is what
        // supplies the base URL.
        Call<GetAppInfoRespons> call = ApiClient.getBaseClient().get_app_info(post_dict);
        // A final copy is needed so the anonymous callback can capture the login model.
        GetLoginResponse finalLoginResponse = loginResponse;
        call.enqueue(new Callback<GetAppInfoRespons>() {
            @Override
            public void onResponse(Call<GetAppInfoRespons> call, Response<GetAppInfoRespons> response) {
                // Back is allowed again even if the screen has gone meanwhile
                Utils.shouldAllowBack = true;
                Log.v("Response:", "--" + String.valueOf(response.body()));
                if (response.isSuccessful()) {
                    // Besides being a 2xx reply the code must equal Utils.success; any other 2xx
                    // code ends here without routing.
                    if (response.code() == Utils.success) {
                        if(getActivity() != null && getActivity() instanceof MainActivity) {
                            MainActivity mAct = (MainActivity) getActivity();
                            // A null body schedules nothing, leaving the user on the splash
                            // screen.
                            if (response.body() != null) {
                                // base_url is loaded from storage now, so the check in the delayed
                                // task compares the stored URL with the new one from the reply.
                                Utils.base_url = Utils.getBaseURL(mAct);
                                Runnable delayedTask = new Runnable() {

                                    public void run() {
                                        if (getActivity() != null && getActivity() instanceof MainActivity) {
                                            if (getActivity().isFinishing() || isStateSaved()) return;
                                            MainActivity mAct = (MainActivity) getActivity();
                                            try {
                                                String myJsonEnglish = Utils.inputStreamToString(getActivity().getResources().openRawResource(R.raw.app_message_english));
                                                Utils.englishAppMessage = new ObjectMapper().readValue(myJsonEnglish, HashMap.class);
                                                String myJsonSpanish = Utils.inputStreamToString(getActivity().getResources().openRawResource(R.raw.app_message_spanish));
                                                Utils.spanishAppMessage = new ObjectMapper().readValue(myJsonSpanish, HashMap.class);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            if (finalLoginResponse == null || finalLoginResponse.getData() == null) {
                                                // if not logged in login screen
                                                mAct.setLoginScreen();
                                                Utils.deleteAppCache(mAct);
                                                // The URL is stored and cached with a trailing
                                                // slash, so "api.host" is kept as "api.host/".
                                                Utils.storeBaseURL(mAct, response.body().getBaseUrl() + "/");
                                                Utils.base_url = response.body().getBaseUrl() + "/";
                                            } else {
                                                // A stored URL of "api.host/" matches a reply of
                                                // "api.host"; any other value logs the user out by
                                                // deleting the cache and clearing the biometric
                                                // token before the new URL is saved.
                                                if (TextUtils.isEmpty(finalLoginResponse.getData().getAccessToken())
                                                        || !Utils.base_url.equals(response.body().getBaseUrl() + "/")) {
                                                    // if not logged in or base URL changed, login screen
                                                    mAct.setLoginScreen();
                                                    Utils.deleteAppCache(mAct);
                                                    Utils.clearBioAccessToken(mAct);
                                                    Utils.storeBaseURL(mAct, response.body().getBaseUrl() + "/");
                                                    Utils.base_url = response.body().getBaseUrl() + "/";
                                                } else {
                                                    // if logged in home screen
                                                    Utils.storeBaseURL(mAct, response.body().getBaseUrl() + "/");
                                                    Utils.base_url = response.body().getBaseUrl() + "/";
                                                    // The new base URL is saved before home opens, so
                                                    // later requests can use it.
                                                    mAct.setHomeScreen();
                                                }
                                            }
                                        }
                                    }
                                };
                                rootView.postDelayed(delayedTask, SPLASH_TIME_OUT);
                                // The back flag is already true from the start of onResponse;
                                // navigation happens only when the delayed task runs.
                                Utils.shouldAllowBack = true;
                            }
                        }
                    }
                } else if (response.code() == Utils.unauthorized || response.code() == Utils.internal_server_error) {
                    // These codes drop the session: the login screen is shown, stored preferences
                    // are cleared and the membership-card call flag is reset.
                    if(getActivity() != null && getActivity() instanceof MainActivity) {
                        MainActivity mAct = (MainActivity) getActivity();
                        mAct.setLoginScreen();
                        Utils.clearSharedPreference(mAct);
                        mAct.hideProgressBar();
                        Utils.isMembershipCardCallOngoing = false;
                        Utils.shouldAllowBack = true;
                    }
                } else if (response.code() == Utils.internal_server_under_maintenance) {
                    if(getActivity() != null && getActivity() instanceof MainActivity) {
                        // The maintenance flag is set and the server's message shown before the
                        // session is cleared and login is opened.
                        Utils.isUnderMaintenance = true;
                        try {
                            Utils.showSnackBar(llViewSplash, Utils.getError(response.errorBody().string()));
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
                            // For other failure codes only the server's message is shown, with
                            // reading errors logged, and no routing happens.
                            Utils.showSnackBar(llViewSplash, Utils.getError(response.errorBody().string()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        MainActivity mAct = (MainActivity) getActivity();
                        mAct.hideProgressBar();
                        Utils.isMembershipCardCallOngoing = false;
                        Utils.shouldAllowBack = true;
                    }
                }
            }

            @Override
            public void onFailure(Call<GetAppInfoRespons> call, Throwable t) {
                // Set before the activity check so back is re-enabled even when the fragment is
                // detached.
                Utils.shouldAllowBack = true;
                if (getActivity() != null) {
                    Utils.showSnackBar(llViewSplash, "We are unable to connect to the server. Please try again later.");
                    MainActivity mAct = (MainActivity) getActivity();
                    mAct.hideProgressBar();
                    Utils.isMembershipCardCallOngoing = false;
                    Utils.shouldAllowBack = true;
                }
            }
        });
    }

    /**
     * Build tags containing "test-keys" mean the system image was signed with test keys.
     */
    private static boolean checkRootMethod1() {
        String buildTags = Build.TAGS;
        return buildTags != null && buildTags.contains("test-keys");
    }

    /**
     * Returns true on the first listed path that exists, so one su binary or Superuser app is
     * enough.
     */
    private static boolean checkRootMethod2() {
        String[] paths = {"/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su", "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su",
                "/system/bin/failsafe/su", "/data/local/su", "/su/bin/su"};
        for (String path : paths) {
            if (new File(path).exists()) return true;
        }
        return false;
    }

    /**
     * Runs "which su"; any output line means su was found, while any Throwable, including a
     * missing which binary, counts as not rooted, and the process is always destroyed.
     */
    private static boolean checkRootMethod3() {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(new String[]{"/system/xbin/which", "su"});
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            return in.readLine() != null;
        } catch (Throwable t) {
            return false;
        } finally {
            if (process != null) process.destroy();
        }
    }
}
