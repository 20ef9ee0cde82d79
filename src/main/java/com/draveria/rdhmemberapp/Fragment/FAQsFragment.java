/*
 * Shows a web page in a WebView under the FAQ header. The page's URL comes from the cached
 * settings entry with the code WeAreInTogetherURL. onCreateView builds the view and starts the
 * page load, and the progress bar shown before loading is hidden by the WebViewClient when the
 * page finishes. The back control requests a pop of the whole fragment back stack and then passes
 * the back action to the activity.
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

public class FAQsFragment extends Fragment implements View.OnClickListener {

    /**
     * Kept in a field so initializeView can find child views before onCreateView returns it.
     */
    private View rootView;
    private WebView webView;
    private String webURL;
    private LinearLayout llViewBack;

    public FAQsFragment() {
    }

    public static FAQsFragment newInstance() {
        FAQsFragment fragment = new FAQsFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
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

                // The settings come from the list cached by Utils. The loop has no break, so if
                // entries at indexes 2 and 5 both match the code (ignoring case), the value at
                // index 5 is used.
                List<GetSettingResponse> getSettingResponse = Utils.getSettingResponse(mAct);
                if (getSettingResponse != null) {
                    for (int i = 0; i < getSettingResponse.size(); i++) {
                        if (getSettingResponse.get(i).getCode().equalsIgnoreCase("WeAreInTogetherURL")) {
                            webURL = getSettingResponse.get(i).getValue();
                        }
                    }
                }

                // The progress bar shown here is hidden only in onPageFinished; with no URL nothing
                // loads, so it is not shown.
                if (webURL != null) mAct.showProgressBar();
                // JavaScript, DOM storage and database storage are enabled, so pages that rely on
                // scripts and local storage can run.
                WebSettings settings = webView.getSettings();
                settings.setJavaScriptEnabled(true);
                settings.setDomStorageEnabled(true);
                settings.setDatabaseEnabled(true);
                settings.setLoadsImagesAutomatically(true);

                webView.getSettings().setJavaScriptEnabled(true);
                // A custom client keeps link navigation inside this WebView and provides the hook
                // that hides the progress bar.
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        mAct.hideProgressBar();
                    }
                });

                WebSettings webSettings = webView.getSettings();
                webSettings.setJavaScriptEnabled(true);
                webView.loadUrl(webURL);

            }
        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llViewBack: {
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    MainActivity mAct = (MainActivity) getActivity();
                    // The shared flag is set to true before the pop and the back navigation.
                    Utils.shouldAllowBack = true;
                    // A null name with POP_BACK_STACK_INCLUSIVE requests a pop of every entry on
                    // the activity's fragment back stack, not only this screen.
                    mAct.getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    mAct.onBackPressed();

                }
            }
            break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getActivity() != null
                && getActivity() instanceof MainActivity) {
            MainActivity mAct = (MainActivity) getActivity();
            mAct.setHeaderText(getResources().getString(R.string.faq));
        }

    }
}
