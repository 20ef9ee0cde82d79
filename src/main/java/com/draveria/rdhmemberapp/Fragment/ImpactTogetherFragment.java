/*
 * Shows the Impact Together web content in a WebView and asks the backend for a login URL when no
 * page has been visited yet. onCreateView binds the views and then either calls callWiTTLoginAPI
 * or calls loadWebView directly. On success, callWiTTLoginAPI stores the dashboard URL and the
 * login URL and then calls loadWebView. The WebView client writes every visited URL into the
 * shared Utils.lastURLWiTT, which later decides both the first page to load and what the back
 * control does. Utils.shouldAllowBack is cleared while the login request runs and set again when
 * it ends, and the activity's progress bar covers each request and page load.
 */
package com.draveria.rdhmemberapp.Fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.draveria.rdhmemberapp.Activity.MainActivity;
import com.draveria.rdhmemberapp.Models.GetLoginResponse;
import com.draveria.rdhmemberapp.Models.GetWiTTLoginResponse;
import com.draveria.rdhmemberapp.R;
import com.draveria.rdhmemberapp.Rest.ApiClient;
import com.draveria.rdhmemberapp.Utils.Utils;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ImpactTogetherFragment extends Fragment implements View.OnClickListener {
    private WebView mWebview;
    /**
     * Login URL from the login API response; loadWebView loads it only while Utils.lastURLWiTT is
     * still empty.
     */
    String witt_login_url;
    private View rootView;
    private LinearLayout llViewBack;
    private RelativeLayout llViewBottomBar;
    /**
     * Container used as the anchor for snackbars shown by the login request callbacks.
     */
    private FrameLayout llViewImpactTogether;

    public ImpactTogetherFragment() {
    }

    public static ImpactTogetherFragment newInstance() {
        ImpactTogetherFragment fragment = new ImpactTogetherFragment();
        return fragment;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_impact_together, container, false);
        initializeView();
        // An empty last URL means no page has been recorded, so a fresh login URL must be fetched;
        // otherwise the dashboard is loaded straight away without a request.
        if (TextUtils.isEmpty(Utils.lastURLWiTT)) {
            callWiTTLoginAPI();
        } else {
            loadWebView();
        }

        return rootView;
    }

    @SuppressLint({"SetJavaScriptEnabled"})
    public void loadWebView() {
        // Nothing is set up unless the host is MainActivity, since the progress bar calls go to
        // it.
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            final MainActivity mAct = (MainActivity) getActivity();
            mAct.showProgressBar();
            WebSettings settings = mWebview.getSettings();
            // JavaScript and DOM and database storage let the page run scripts and keep web
            // storage; wide viewport with overview mode below zooms out so the page width fits the
            // screen.
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setDatabaseEnabled(true);
            settings.setLoadsImagesAutomatically(true);
            mWebview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

            mWebview.getSettings().setBuiltInZoomControls(false);
            mWebview.getSettings().setUseWideViewPort(true);
            mWebview.getSettings().setLoadWithOverviewMode(true);

            // Lets page media start without a tap.
            mWebview.getSettings().setMediaPlaybackRequiresUserGesture(false);

            mWebview.setWebViewClient(new WebViewClient() {
                @Override
                public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                    super.doUpdateVisitedHistory(view, url, isReload);
                    // Each URL added to history, reloads included, is stored in a static field, so
                    // it outlives this fragment and drives both the back control and the first
                    // page chosen on the next view creation.
                    Utils.lastURLWiTT = url;
                    Log.i("Recently Visited URL: ", url);

                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

                    // Returning the default result keeps links loading inside this WebView,
                    // because a client is set.
                    return super.shouldOverrideUrlLoading(view, request);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // The fragment may be detached by the time a page finishes, so the host is
                    // checked again before hiding the progress bar.
                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        final MainActivity mAct = (MainActivity) getActivity();
                        mAct.hideProgressBar();
                    }
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                    // This callback fires for failing subresources as well as the main page; the
                    // progress bar is hidden in every case.
                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        final MainActivity mAct = (MainActivity) getActivity();
                        mAct.hideProgressBar();
                    }

                }

            });

            // Trace: right after a successful login request lastURLWiTT is still empty, so the
            // login URL loads; once any page has been recorded, the dashboard URL loads instead.
            if (TextUtils.isEmpty(Utils.lastURLWiTT)) {
                mWebview.loadUrl(witt_login_url);
            } else {
                mWebview.loadUrl(Utils.witt_dashboard_url);
            }
        }
    }

    private void initializeView() {
        // rootView must already be inflated; onCreateView inflates it before calling here.
        if (rootView != null) {
            mWebview = rootView.findViewById(R.id.impactTogetherWebView);
            llViewBack = rootView.findViewById(R.id.llViewBack);
            llViewBottomBar = rootView.findViewById(R.id.llViewBottomBar);
            llViewImpactTogether = rootView.findViewById(R.id.llViewImpactTogether);

            llViewBack.setOnClickListener(this);
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            final MainActivity mAct = (MainActivity) getActivity();
            // The shared header text is set on every start, so it is restored when returning to
            // this screen.
            mAct.setHeaderText(getResources().getString(R.string.impact_together));
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llViewBack:
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    final MainActivity mAct = (MainActivity) getActivity();

                    // Away from the dashboard, the back control steps back through WebView
                    // history, and the screen is left through the activity if the recorded URL
                    // then matches the dashboard.
                    if (!Utils.lastURLWiTT.equals(Utils.witt_dashboard_url)) {
                        if (mWebview.canGoBack()) {
                            mWebview.goBack();
                            if (Utils.lastURLWiTT.equals(Utils.witt_dashboard_url)) {
                                mAct.onBackPressed();
                            }
                        }
                    } else {
                        // On the dashboard the shared back flag is set before the activity's back
                        // handling runs, so the screen can be left.
                        Utils.shouldAllowBack = true;
                        if (Utils.lastURLWiTT.contains(Utils.witt_dashboard_url)) {
                            mAct.onBackPressed();
                        } else {
                            Utils.lastURLWiTT = Utils.witt_dashboard_url;
                            loadWebView();
                        }
                    }

                }
                break;
        }
    }

    /**
     * Requests the Impact Together login URL with the stored access token. It needs a MainActivity
     * host and a stored login model; without either it throws AssertionError and makes no request.
     */
    public void callWiTTLoginAPI() {
        Utils.shouldAllowBack = false;
        Call<GetWiTTLoginResponse> call = null;
        if (getActivity() != null && getActivity() instanceof MainActivity) {

            final MainActivity mAct = (MainActivity) getActivity();
            GetLoginResponse getLoginResponse = Utils.getLoginModel(mAct);
            mAct.showProgressBar();

            if (getLoginResponse != null) {
                call = ApiClient.getClient(mAct).witt_login(getLoginResponse.getData().getAccessToken());
            } else {
                throw new AssertionError();
            }
        }
        if (call != null) {

            call.enqueue(new Callback<GetWiTTLoginResponse>() {
                @Override
                public void onResponse(Call<GetWiTTLoginResponse> call, Response<GetWiTTLoginResponse> response) {
                    Log.v("Response:", "--" + response.body());
                    if (response.isSuccessful()) {
                        if (getActivity() != null && getActivity() instanceof MainActivity) {
                            final MainActivity mAct = (MainActivity) getActivity();
                            if (response.body() != null) {
                                // The dashboard URL is cut from the login URL by getSubString,
                                // from "https" through one character past "com", and the whole
                                // response is saved before the page loads.
                                Utils.witt_dashboard_url = getSubString(response.body().getData().getLoginUrl(), "com", "https");
                                Utils.setWiTTLoginModel(getActivity(), response.body());

                                witt_login_url = response.body().getData().getLoginUrl();
                                loadWebView();
                                Utils.shouldAllowBack = true;
                            }
                        }
                    } else {

                        // Unauthorized and internal server error codes both send the user to the
                        // login screen and clear the saved preferences.
                        if (response.code() == Utils.unauthorized || response.code() == Utils.internal_server_error) {
                            if (getActivity() != null && getActivity() instanceof MainActivity) {
                                final MainActivity mAct = (MainActivity) getActivity();
                                mAct.setLoginScreen();
                                Utils.clearSharedPreference(mAct);
                                mAct.hideProgressBar();
                                Utils.shouldAllowBack = true;
                            }

                        } else if (response.code() == Utils.internal_server_under_maintenance) {
                            if (getActivity() != null && getActivity() instanceof MainActivity) {
                                // For maintenance, the shared flag is set and the server's message
                                // is shown before the same return to the login screen.
                                Utils.isUnderMaintenance = true;
                                try {

                                    // Reading the error body can throw IOException; it is only
                                    // printed, and the return to the login screen still happens.
                                    Utils.showSnackBar(llViewImpactTogether, Utils.getError(response.errorBody().string()));
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                final MainActivity mAct = (MainActivity) getActivity();
                                mAct.setLoginScreen();
                                Utils.clearSharedPreference(mAct);
                                mAct.hideProgressBar();
                                Utils.shouldAllowBack = true;
                            }
                        } else {
                            // Any other error code only shows the server message, and the user
                            // stays on this screen.
                            if (getActivity() != null && getActivity() instanceof MainActivity) {
                                try {
                                    Utils.showSnackBar(llViewImpactTogether, Utils.getError(response.errorBody().string()));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                final MainActivity mAct = (MainActivity) getActivity();
                                mAct.hideProgressBar();
                                Utils.shouldAllowBack = true;
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<GetWiTTLoginResponse> call, Throwable t) {

                    if (getActivity() != null) {
                        // Retrofit calls onFailure for network errors and for exceptions while
                        // preparing the request or reading the response; a fixed message is shown
                        // for all of them.
                        Utils.showSnackBar(llViewImpactTogether, "We are unable to connect to the server. Please try again later.");
                        final MainActivity mAct = (MainActivity) getActivity();
                        mAct.hideProgressBar();
                        Utils.shouldAllowBack = true;

                    }


                }
            });
        } else {
            throw new AssertionError();
        }
    }

    /**
     * Returns mainString from the first startString through one character after the first
     * lastString, counting lastString as three characters. Example: startString at index 0 and
     * lastString at index 10 give last 14, so substring(0, 14) keeps indices 0 to 13. If
     * startString is absent, start is -1 and substring throws.
     */
    public static String getSubString(String mainString, String lastString, String startString) {
        int last = mainString.indexOf(lastString);
        int start = mainString.indexOf(startString);
        last = last + 4;
        Log.d("message", "" + mainString.substring(start, last));
        return mainString.substring(start, last);
    }


}
