/*
 * Shows a web page inside the host MainActivity. When the view is built, the URL is looked up by
 * its code in the settings list from Utils, and the WebView is set up and loaded. The activity's
 * progress bar is then hidden when a page finishes. Work happens only when the host is
 * MainActivity, whose header text is set on each start. The back row clears the fragment back
 * stack and then runs the activity's own back handling.
 */
package com.draveria.rdhmemberapp.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.draveria.rdhmemberapp.Activity.MainActivity;
import com.draveria.rdhmemberapp.Models.GetSettingResponse;
import com.draveria.rdhmemberapp.R;
import com.draveria.rdhmemberapp.Utils.Utils;

import java.util.List;

public class WeAreInThisTogetherFragment extends Fragment implements View.OnClickListener {
    private View rootView;
    private WebView webView;
    private String webURL;
    private LinearLayout llViewBack;

    public static WeAreInThisTogetherFragment newInstance() {
        return new WeAreInThisTogetherFragment();
    }

    public WeAreInThisTogetherFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching, since the container attaches it, and rootView
        // must be set before initializeView reads it.
        rootView = inflater.inflate(R.layout.fragment_we_are_in_this_together, container, false);
        initializeView();
        return rootView;
    }

    private void initializeView() {
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            final MainActivity mAct = (MainActivity) getActivity();
            if (rootView != null) {
                webView = rootView.findViewById(R.id.webView);
                llViewBack = rootView.findViewById(R.id.llViewBack);
                llViewBack.setOnClickListener(this);

                // The search does not stop at a match, so if the code appears twice the last value
                // wins; the match ignores case.
                List<GetSettingResponse> getSettingResponseList = Utils.getSettingResponse(mAct);
                if (getSettingResponseList != null) {
                    for (int i = 0; i < getSettingResponseList.size(); i++) {
                        if (getSettingResponseList.get(i).getCode().equalsIgnoreCase("WeAreInTogetherURL")) {
                            webURL = getSettingResponseList.get(i).getValue();
                        }
                    }
                }

                // Shown before loading and hidden only in onPageFinished, so the bar stays up
                // until the first page finishes. With no URL nothing loads, so it is not shown.
                if (webURL != null) mAct.showProgressBar();

                WebSettings webSettings = webView.getSettings();
                // JavaScript, DOM storage and database storage are turned on for the loaded page.
                webSettings.setJavaScriptEnabled(true);
                webSettings.setDomStorageEnabled(true);
                webSettings.setDatabaseEnabled(true);
                webSettings.setLoadsImagesAutomatically(true);
                webView.getSettings().setJavaScriptEnabled(true);
                // With a WebViewClient set, links open inside this WebView, and the bar is hidden
                // each time any page finishes, not only the first.
                webView.setWebViewClient(new WebViewClient() {
                    public void onPageFinished(WebView view, String url) {
                        mAct.hideProgressBar();
                    }
                });
                webView.getSettings().setJavaScriptEnabled(true);
                webView.loadUrl(webURL);

            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llViewBack:
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    MainActivity mAct = (MainActivity) getActivity();
                    // The flag is set before onBackPressed so the activity's back handling sees it
                    // already set.
                    Utils.shouldAllowBack = true;
                    // A null name with POP_BACK_STACK_INCLUSIVE pops every back stack entry; the
                    // pop is queued, not run at once.
                    mAct.getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    mAct.onBackPressed();
                }
                break;

        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs on each return to this fragment, so the header text is set again after
        // another screen changes it.
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setHeaderText(getResources().getString(R.string.we_re_in_this_together));
        }
    }
}
