/*
 * Shows the privacy policy text fetched from the server. onCreateView inflates the layout, binds
 * the views and at once starts an asynchronous request that uses the contact ID and access token
 * from the stored login; if the host is not MainActivity, an AssertionError is thrown instead.
 * While the request runs, Utils.shouldAllowBack is false and a progress bar is shown, and the
 * callback branches that find the activity attached hide the bar and set the flag back to true.
 * Non-empty HTML is rendered into both a TextView and a WebView. Unauthorized, server-error and
 * maintenance codes send the user to login and clear shared preferences.
 */
package com.draveria.rdhmemberapp.Fragment;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.draveria.rdhmemberapp.Activity.MainActivity;
import com.draveria.rdhmemberapp.Models.GetLoginResponse;
import com.draveria.rdhmemberapp.Models.GetPrivacyPolicyResponse;
import com.draveria.rdhmemberapp.R;
import com.draveria.rdhmemberapp.Rest.ApiClient;
import com.draveria.rdhmemberapp.Utils.Utils;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link PrivacyPolicyFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class PrivacyPolicyFragment extends Fragment implements View.OnClickListener {
    /**
     * Set in onCreateView before initializeView runs; initializeView does nothing while it is
     * null.
     */
    private View rootView;
    private TextView txtText;
    private WebView webView;
    private LinearLayout llViewBack;
    private FrameLayout llViewPrivacyPolicy;

    public PrivacyPolicyFragment() {

    }
    public static PrivacyPolicyFragment newInstance() {
        PrivacyPolicyFragment fragment = new PrivacyPolicyFragment();
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_privacy_policy, container, false);
        // Views are bound before the request starts, because the callback writes into txtText,
        // webView and llViewPrivacyPolicy.
        initializeView();
        callGetPrivacyPolicyAPI();
        return rootView;
    }

    private void initializeView() {
        if (rootView != null) {
            txtText = rootView.findViewById(R.id.textView);
            webView = rootView.findViewById(R.id.webView);
            llViewBack = rootView.findViewById(R.id.llViewBack);
            llViewPrivacyPolicy = rootView.findViewById(R.id.llViewPrivacyPolicy);
            llViewBack.setOnClickListener(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity mAct = (MainActivity) getActivity();
            mAct.setHeaderText(getResources().getString(R.string.privacy_policy));
        }
    }

    public void callGetPrivacyPolicyAPI() {
        // Back is blocked before the request is built, and only a callback branch or the back
        // button sets it true again.
        Utils.shouldAllowBack = false;
        Call<GetPrivacyPolicyResponse> call = null;
        if (getActivity() != null && getActivity() instanceof MainActivity) {

            MainActivity mAct = (MainActivity) getActivity();
            mAct.showProgressBar();

            // Assumes a stored login whose data holds the contact ID and access token; both are
            // sent as request parameters.
            GetLoginResponse loginResponse = Utils.getLoginModel(getActivity());

            call = ApiClient.getClient(mAct).
                    get_privacy_policy(loginResponse.getData().getContactID().toString(), loginResponse.getData().getAccessToken());

        }
        // call stays null only when the host is not MainActivity, and then no request is sent.
        if (call == null) {
            throw new AssertionError();
        }
        call.enqueue(new Callback<GetPrivacyPolicyResponse>() {
            @Override
            public void onResponse(Call<GetPrivacyPolicyResponse> call, Response<GetPrivacyPolicyResponse> response) {
                Log.v("Response:", "--" + response.body());
                if (response.isSuccessful()) {
                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        MainActivity mAct = (MainActivity) getActivity();

                        // A null or empty body shows the HTTP status message in a snackbar instead
                        // of content.
                        if (!TextUtils.isEmpty(response.body().getData())) {
                            webView.getSettings().setDefaultTextEncodingName("utf-8");
                            webView.getSettings().setJavaScriptEnabled(true);
                            final String htmlAsString = response.body().getData();
                            // The same HTML goes two ways: converted to styled text for the
                            // TextView and loaded raw into the WebView.
                            Spanned htmlAsSpanned = Html.fromHtml(htmlAsString); // used by TextView
                            txtText.setText(htmlAsSpanned);
                            // With a null base URL, relative links in the HTML have no base; the
                            // content is treated as UTF-8 HTML.
                            webView.loadDataWithBaseURL(null, htmlAsString, "text/html", "utf-8", null);
                            // The argument true also clears the WebView's disk cache, not just
                            // memory.
                            webView.clearCache(true);

                            mAct.hideProgressBar();
                        } else {
                            Utils.showSnackBar(llViewPrivacyPolicy, response.message());
                            mAct.hideProgressBar();
                        }

                        Utils.shouldAllowBack = true;
                    }
                } else {
                    // Both codes end the session: the login screen is shown and shared preferences
                    // are cleared.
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
                            // Marks maintenance mode in shared state before showing the server's
                            // error text; a failure to read the error body skips only the
                            // snackbar.
                            Utils.isUnderMaintenance = true;
                            try {
                                Utils.showSnackBar(llViewPrivacyPolicy, Utils.getError(response.errorBody().string()));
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
                        // Any other error code only shows the parsed error text and stays on this
                        // screen.
                        if (getActivity() != null && getActivity() instanceof MainActivity) {
                            try {
                                Utils.showSnackBar(llViewPrivacyPolicy, Utils.getError(response.errorBody().string()));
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
            public void onFailure(Call<GetPrivacyPolicyResponse> call, Throwable t) {
                // On a network or conversion failure, a fixed message is shown and back is
                // re-enabled.
                if (getActivity() != null) {
                    Utils.showSnackBar(llViewPrivacyPolicy, "We are unable to connect to the server. Please try again later.");
                    MainActivity mAct = (MainActivity) getActivity();
                    mAct.hideProgressBar();
                    Utils.shouldAllowBack = true;
                }
            }
        });
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llViewBack:
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    MainActivity mAct = (MainActivity) getActivity();
                    // Back is allowed again before leaving, because a request still in flight may
                    // not have reset the flag yet.
                    Utils.shouldAllowBack = true;
                    mAct.onBackPressed();
                }
                break;
        }
    }
}
