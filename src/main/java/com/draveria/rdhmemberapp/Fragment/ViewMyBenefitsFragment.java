/*
 * Fetches the member's benefits-summary link from the REST API and shows that document in a
 * WebView, or shows a not-found panel when there is no link. When the host activity is created,
 * onActivityCreated binds the views and then calls callGetBenefitsSummaryLinkAPI. That method
 * reads the stored login, shows the host's progress bar and queues the request, and the callback
 * handles the reply by HTTP status: it displays the link, logs the user out, or shows a snackbar.
 * showPDF loads the link into the WebView. The static Utils.shouldAllowBack flag is cleared before
 * the request and set again by the handlers. The three option tiles hand navigation to
 * MainActivity.
 */
package com.draveria.rdhmemberapp.Fragment;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.draveria.rdhmemberapp.Activity.MainActivity;
import com.draveria.rdhmemberapp.Models.GetBenefitsSummaryLinksResponse;
import com.draveria.rdhmemberapp.Models.GetLoginResponse;
import com.draveria.rdhmemberapp.R;
import com.draveria.rdhmemberapp.Rest.ApiClient;
import com.draveria.rdhmemberapp.Utils.Utils;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ViewMyBenefitsFragment extends Fragment implements View.OnClickListener {

    private FrameLayout llviewBenefitsSummaryLinks;
    private WebView mWebview;
    /**
     * The three option tiles use this fragment as their click listener, and llViewNotFound takes
     * the WebView's place when the server returns no link.
     */
    LinearLayout llViewEmailMyBenefit, llViewIHaveAQuestion, llViewScheduleCallBack, llViewNotFound;
    public TextView txtNotFoundMessage;

    public ViewMyBenefitsFragment() {
    }

    public static ViewMyBenefitsFragment newInstance() {
        ViewMyBenefitsFragment fragment = new ViewMyBenefitsFragment();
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
        return inflater.inflate(R.layout.fragment_view_my_benefits, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initializeview();
        callGetBenefitsSummaryLinkAPI();
    }

    /**
     * Uses getView(), so it only works after onCreateView has returned the inflated layout;
     * onActivityCreated calls it before the API request, because the callback needs these fields.
     */
    private void initializeview() {

        llviewBenefitsSummaryLinks = getView().findViewById(R.id.llviewBenefitsSummaryLinks);
        mWebview = getView().findViewById(R.id.webView);
        llViewEmailMyBenefit = getView().findViewById(R.id.llViewEmailMyBenefit);
        llViewIHaveAQuestion = getView().findViewById(R.id.llViewIHaveAQuestion);
        llViewScheduleCallBack = getView().findViewById(R.id.llViewScheduleCallBack);
        txtNotFoundMessage = getView().findViewById(R.id.txtNotFoundMessage);
        llViewNotFound = getView().findViewById(R.id.llViewNotFound);

        llViewEmailMyBenefit.setOnClickListener(this);
        llViewIHaveAQuestion.setOnClickListener(this);
        llViewScheduleCallBack.setOnClickListener(this);
    }

    /**
     * The host must be MainActivity: otherwise call stays null and an AssertionError is thrown
     * before anything is queued. The progress bar shown here is hidden by the callback, or by the
     * WebView client once the document finishes loading or fails.
     */
    public void callGetBenefitsSummaryLinkAPI() {
        Call<GetBenefitsSummaryLinksResponse> call = null;
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity mAct =
                    (MainActivity) getActivity();
            // Back navigation is blocked while the request is pending; each handled outcome below
            // sets the flag to true again, but only when the fragment is still attached to a
            // MainActivity.
            Utils.shouldAllowBack = false;
            GetLoginResponse loginResponse = Utils.getLoginModel(mAct);
            mAct.showProgressBar();
            // The contact ID and access token both come from the login model saved at sign-in.
            call = ApiClient.getClient(mAct).get_benefits_summary_link(loginResponse.getData().getContactID().toString(), loginResponse.getData().getAccessToken());
        }
        if (call == null) {
            throw new AssertionError();
        }
        call.enqueue(new Callback<GetBenefitsSummaryLinksResponse>() {
            @Override
            public void onResponse(Call<GetBenefitsSummaryLinksResponse> call, Response<GetBenefitsSummaryLinksResponse> response) {
                Log.v("Response:", "--" + response.body());
                // On success with a link, the progress bar is left showing here; it is hidden only
                // when the WebView calls onPageFinished with a titled page or calls
                // onReceivedError.
                if (response.isSuccessful()) {
                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        MainActivity mAct =
                                (MainActivity) getActivity();
                        // A null data object or an empty link both lead to the not-found panel,
                        // which shows the message from the response.
                        if (response.body().getData() != null && !TextUtils.isEmpty(response.body().getData().getBenefitSummaryLink())) {
                            mWebview.setVisibility(View.VISIBLE);
                            llViewNotFound.setVisibility(View.GONE);
                            showPDF(response.body().getData().getBenefitSummaryLink());
                            Utils.shouldAllowBack = true;
                        } else {
                            mWebview.setVisibility(View.GONE);
                            llViewNotFound.setVisibility(View.VISIBLE);
                            txtNotFoundMessage.setText(response.body().getMessage());
                            mAct.hideProgressBar();
                            Utils.shouldAllowBack = true;
                        }
                    }
                } else if (response.code() == Utils.unauthorized || response.code() == Utils.internal_server_error) {
                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        MainActivity mAct =
                                (MainActivity) getActivity();
                        mAct.setLoginScreen();
                        Utils.clearSharedPreference(mAct);
                        mAct.hideProgressBar();
                        Utils.shouldAllowBack = true;
                    }
                } else if (response.code() == Utils.internal_server_under_maintenance) {
                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        Utils.isUnderMaintenance = true;
                        // Reading errorBody().string() can throw IOException; in that case only
                        // the stack trace is printed, no snackbar is shown, and the logout still
                        // goes ahead.
                        try {
                            Utils.showSnackBar(llviewBenefitsSummaryLinks, Utils.getError(response.errorBody().string()));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        final MainActivity mAct =
                                (MainActivity) getActivity();
                        mAct.setLoginScreen();
                        Utils.clearSharedPreference(mAct);
                        mAct.hideProgressBar();
                        Utils.shouldAllowBack = true;
                    }
                } else {
                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        MainActivity mAct =
                                (MainActivity) getActivity();
                        try {
                            Utils.showSnackBar(llviewBenefitsSummaryLinks, Utils.getError(response.errorBody().string()));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        mAct.hideProgressBar();
                        Utils.shouldAllowBack = true;
                    }
                }
            }

            @Override
            public void onFailure(Call<GetBenefitsSummaryLinksResponse> call, Throwable t) {
                // Unlike the other handlers, this one checks only that the activity is not null
                // before casting it to MainActivity.
                if (getActivity() != null) {
                    MainActivity mAct =
                            (MainActivity) getActivity();
                    Utils.showSnackBar(llviewBenefitsSummaryLinks, "We are unable to connect to the server. Please try again later.");
                    mAct.hideProgressBar();
                    Utils.shouldAllowBack = true;
                }
            }
        });
    }

    /**
     * The fields must already be bound by initializeview, because this method sets up mWebview
     * before loading anything.
     */
    public void showPDF(String url) {
        // Installs the client that confirms JavaScript alerts without showing a dialog.
        mWebview.setWebChromeClient(new MyWebChromeClient());

        mWebview.getSettings().setJavaScriptEnabled(true);
        mWebview.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWebview.setWebViewClient(new WebViewClient() {


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false; // let the WebView load the URL itself
            }

            public void onPageFinished(WebView view, String url) {
                // A load that finishes with an empty title is treated as not yet rendered and is
                // reloaded, so the progress bar stays up; a page that never gets a title keeps
                // reloading.
                if (view.getTitle().equals("")) {
                    view.reload();
                } else {
                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        MainActivity mAct =
                                (MainActivity) getActivity();
                        mAct.hideProgressBar();
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    Toast.makeText(getActivity(), "Error:" + description, Toast.LENGTH_SHORT).show();
                    MainActivity mAct =
                            (MainActivity) getActivity();
                    mAct.hideProgressBar();
                }
            }
        });
        // The test matches the text "box" anywhere in the URL. A matching link is loaded directly,
        // and any download it starts goes to DownloadManager.
        if (url.contains("box")) {
            mWebview.loadUrl(url);
            // The activity is captured now so that the later download callback can reach the
            // download service.
            final MainActivity mAct = (MainActivity) getActivity();
            mWebview.setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(String url, String userAgent,
                                            String contentDisposition, String mimetype,
                                            long contentLength) {
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                    request.allowScanningByMediaScanner();
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    // Every download is saved under the same file name in the public Downloads
                    // folder.
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "ViewMyBenefits.pdf");
                    DownloadManager dm = (DownloadManager) mAct.getSystemService(Context.DOWNLOAD_SERVICE);
                    dm.enqueue(request);
                }
            });
        } else {
            String doc = "https://docs.google.com/gview?embedded=true&url=" + url;
            mWebview.loadUrl(doc);
        }

    }

    /**
     * Returning true from onJsAlert after result.confirm() tells the WebView that the alert has
     * been handled, so the page resumes without a dialog and the message only appears in the log.
     */
    private class MyWebChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            Log.d("alert", message);
            result.confirm();
            return true;
        }
    }

    /**
     * Runs each time the fragment starts, not only on first creation, so the page-view event is
     * tracked and the header is set again after returning from another screen.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity mAct =
                    (MainActivity) getActivity();
            mAct.amplitude.track(getString(R.string.view_my_benefits_page_viewed));
            mAct.setHeaderText(getResources().getString(R.string.view_my_benefits));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Each tile tracks its own analytics event before asking MainActivity to switch screens; the
     * schedule-callback tile opens the benefits and FAQ screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llViewEmailMyBenefit:
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    MainActivity mAct =
                            (MainActivity) getActivity();
                    mAct.amplitude.track(getString(R.string.send_benefits_page_viewed));
                    mAct.setEmailMyBenefitsScreen();
                }
                break;
            case R.id.llViewIHaveAQuestion:
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    MainActivity mAct =
                            (MainActivity) getActivity();
                    mAct.amplitude.track(getString(R.string.email_questions_page_viewed));
                    mAct.setIHaveAQuestionScreen();
                }
                break;
            case R.id.llViewScheduleCallBack:
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    MainActivity mAct =
                            (MainActivity) getActivity();
                    mAct.amplitude.track(getString(R.string.contact_us_page_viewed));
                    mAct.setBenefitAndFAQFragment();
                }
                break;
        }
    }
}
