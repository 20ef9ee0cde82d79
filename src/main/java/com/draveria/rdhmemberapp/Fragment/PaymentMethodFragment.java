/*
 * Fetches the member's payment card content as an HTML string from the get_epayment_card endpoint
 * and renders it twice: as styled text in a TextView and as a page in a WebView. The layout is
 * inflated in onCreateView, but the views are bound in onActivityCreated, when getView() is
 * non-null. The request starts only if Utils reports a network connection; otherwise a network
 * dialog is shown. While the request is pending, the static Utils.shouldAllowBack is false, and
 * unauthorized, server-error and maintenance codes log the user out to the login screen.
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
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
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

public class PaymentMethodFragment extends Fragment implements View.OnClickListener {

    ImageView imgECard;
    WebView webView;
    TextView textView;
    /**
     * Anchor view for every snackbar this fragment shows.
     */
    FrameLayout llviewPayment;
    Button btnBack;

    public PaymentMethodFragment() {
        // Required empty public constructor
    }

    public static PaymentMethodFragment newInstance() {
        PaymentMethodFragment fragment = new PaymentMethodFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_payment_method, container, false);
    }

    /**
     * Runs after onCreateView has returned the inflated layout, so initializeview can use
     * getView() for its lookups.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initializeview();

    }

    @Override
    public void onStart() {
        super.onStart();

        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity mAct=(MainActivity) getActivity();
            mAct.setHeaderText(getResources().getString(R.string.payment_method_));
        }

    }

    /**
     * Binds the views, then either starts the request or shows the network dialog. The back
     * listener is attached in both cases.
     */
    private void initializeview() {



        webView= getView().findViewById(R.id.webView);
        llviewPayment= getView().findViewById(R.id.llviewPayment);
        imgECard= getView().findViewById(R.id.imgECard);
        textView= getView().findViewById(R.id.textView);
        btnBack= getView().findViewById(R.id.btnBack);

        // With no connection, no request is made, so the progress bar is never shown and
        // shouldAllowBack is left unchanged.
        if (Utils.isNetworkConnected(getActivity())){
            callGetEPaymentCardAPI();
        }
        else{
            Utils.showNetworkDialog(getActivity());
        }
        btnBack.setOnClickListener(this);
    }


    /**
     * Requires a MainActivity host and a stored login. Otherwise call stays null and an
     * AssertionError is thrown, after shouldAllowBack has already been set to false.
     */
    public void callGetEPaymentCardAPI(){
        Utils.shouldAllowBack = false;
        Call<GetPrivacyPolicyResponse> call=null;
        if (getActivity()!=null && getActivity() instanceof MainActivity){
            MainActivity mAct= (MainActivity) getActivity();
            mAct.showProgressBar();
            GetLoginResponse loginResponse=Utils.getLoginModel(getActivity());
            // The contact ID is converted to a String and passed first, with the access token
            // second.
            call= ApiClient.getClient(mAct).get_epayment_card(loginResponse.getData().getContactID().toString(),loginResponse.getData().getAccessToken());
        }
        if (call == null) {
            throw new AssertionError();
        }
        call.enqueue(new Callback<GetPrivacyPolicyResponse>() {


            @Override
            public void onResponse(Call<GetPrivacyPolicyResponse> call, Response<GetPrivacyPolicyResponse> response) {
                Log.v("Response:","--"+response.body());
                if (response.isSuccessful()){

                    MainActivity mAct = (MainActivity) getActivity();
                    if (getActivity()!=null && getActivity() instanceof MainActivity){
                        // Content is rendered only when the data string is non-empty. An empty or
                        // null string instead shows response.message(), the HTTP reason text, and
                        // then hides the progress bar.
                        if (!TextUtils.isEmpty(response.body().getData())){
                            // UTF-8 and JavaScript are set on the WebView before the HTML is
                            // loaded, so they apply to this page.
                            webView.getSettings().setDefaultTextEncodingName("utf-8");
                            webView.getSettings().setJavaScriptEnabled(true);

                            String htmlAsString = response.body().getData();
                            Spanned htmlAsSpanned = Html.fromHtml(htmlAsString);

                            textView.setText(htmlAsSpanned);
                            // With a null base URL, WebView loads the string as the page content
                            // and resolves relative links against about:blank.
                            webView.loadDataWithBaseURL(null,htmlAsString, "text/html", "utf-8",null);
                            // clearCache(true) also removes the WebView's disk cache, not only its
                            // in-memory cache.
                            webView.clearCache(true);
                            mAct.hideProgressBar();
                        }
                        else{
                            Utils.showSnackBar(llviewPayment,response.message());
                            mAct.hideProgressBar();
                        }
                        // Restored for both the rendered and the empty-data case, as long as the
                        // fragment is attached.
                        Utils.shouldAllowBack = true;
                    }
                }
                else {
                    // Unauthorized and internal-server-error codes send the user to the login
                    // screen and clear stored shared preferences.
                    if (response.code() == Utils.unauthorized||response.code()==Utils.internal_server_error) {
                        if (getActivity()!=null && getActivity() instanceof MainActivity){
                            final MainActivity finalMAct= (MainActivity) getActivity();
                            finalMAct.setLoginScreen();
                            Utils.clearSharedPreference(finalMAct);
                            finalMAct.hideProgressBar();
                            Utils.shouldAllowBack = true;
                        }

                    }
                    else if(response.code()==Utils.internal_server_under_maintenance){

                        if (getActivity()!=null && getActivity() instanceof MainActivity){
                            final MainActivity finalMAct= (MainActivity) getActivity();

                            // The global maintenance flag is set and the server's parsed error
                            // message is shown before the same logout. A failure to read the error
                            // body is only logged.
                            Utils.isUnderMaintenance = true;
                            try {
                                Utils.showSnackBar(llviewPayment, Utils.getError(response.errorBody().string()));
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            finalMAct.setLoginScreen();
                            Utils.clearSharedPreference(finalMAct);
                            finalMAct.hideProgressBar();
                            Utils.shouldAllowBack = true;
                        }

                    }
                    else {
                        if (getActivity()!=null && getActivity() instanceof MainActivity){
                            final MainActivity finalMAct= (MainActivity) getActivity();
                            try {
                                // Any other error code shows a message parsed from the error body.
                                // Exceptions while reading it are caught, so cleanup still runs.
                                Utils.showSnackBar(llviewPayment, Utils.getError(response.errorBody().string()));
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            finalMAct.hideProgressBar();
                            Utils.shouldAllowBack = true;
                        }
                    }
                }
            }
            @Override
            public void onFailure(Call<GetPrivacyPolicyResponse> call, Throwable t) {
                if (getActivity() != null){
                    Utils.showSnackBar(llviewPayment, "We are unable to connect to the server. Please try again later.");
                    MainActivity mAct=(MainActivity)getActivity();
                    mAct.hideProgressBar();
                    Utils.shouldAllowBack = true;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only btnBack is registered with this listener; it hands back handling to the activity.
        switch (v.getId()) {
            case R.id.btnBack:

                if (getActivity() != null && getActivity() instanceof MainActivity){
                    MainActivity mAct=(MainActivity)getActivity();
                    mAct.onBackPressed();

                }
                break;
        }

    }


}
