/*
 * Shows a delete-account request form, fills it from the server's group details for the logged-in
 * contact, and submits the deletion request. When the host activity is created, initializeview
 * binds the views, reads the stored login model and starts the group-details call; its success
 * handler stores the response and calls setData to fill the fields. Tapping submit checks the
 * email and phone, then callDeleteAccountAPI posts the contact ID, email, phone and reason with
 * the access token. Both calls clear the shared Utils.shouldAllowBack flag and show the progress
 * bar before enqueuing, and each response path sets the flag back once it finds a MainActivity
 * host. Unauthorized, internal-server-error and maintenance responses clear the shared preferences
 * and switch to the login screen.
 */
package com.draveria.rdhmemberapp.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.draveria.rdhmemberapp.Activity.MainActivity;
import com.draveria.rdhmemberapp.Models.GetCommonResponse;
import com.draveria.rdhmemberapp.Models.GetGroupDetailsByContactIDResponse;
import com.draveria.rdhmemberapp.Models.GetLoginResponse;
import com.draveria.rdhmemberapp.R;
import com.draveria.rdhmemberapp.Rest.ApiClient;
import com.draveria.rdhmemberapp.Utils.Utils;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements OnClickListener so that a single onClick handles both the back view and the submit
 * view.
 */
public class DeleteAccountFragment extends Fragment implements View.OnClickListener {

    /**
     * Cached across onCreateView calls, so the layout is inflated only once per fragment instance
     * and the same view is returned again later.
     */
    View rootView;
    LinearLayout llViewBack,llViewSubmit;
    FrameLayout llViewDeleteAccount;
    EditText edtName,edtEmail,edtPhone,edtReasonForChange,edtGroupName,edtGroupID,edtMembershipID;
    /**
     * Read from Utils.getLoginModel in initializeview and read again just before each delete
     * request, so the request uses the contact ID and token stored at send time.
     */
    GetLoginResponse loginResponse = null;
    private Vibrator myVib;
    /**
     * Assigned only when a group-details response succeeds and its data is non-null, which is the
     * precondition setData relies on.
     */
    GetGroupDetailsByContactIDResponse getGroupDetailsByContactIDResponse=null;

    public DeleteAccountFragment() {
        // Required empty public constructor
    }

    /**
     * Creates the fragment with no arguments bundle; all data comes from the stored login model
     * and the network.
     */
    public static DeleteAccountFragment newInstance() {
        DeleteAccountFragment fragment = new DeleteAccountFragment();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (rootView == null) {
            // attachToRoot is false because the fragment manager attaches the returned view
            // itself.
            rootView = inflater.inflate(R.layout.fragment_delete_account_fragement, container, false);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here rather than in onCreate because initializeview calls getView(), which is only
        // non-null after onCreateView has returned the view; the vibrator obtained next is used
        // only by the delete success handler.
        initializeview();

        // Get instance of Vibrator from current Context
        myVib = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);

    }

    private void initializeview() {
        llViewBack = getView().findViewById(R.id.llViewBack);
        llViewSubmit = getView().findViewById(R.id.llViewSubmit);
        edtName = getView().findViewById(R.id.edtName);
        edtGroupName = getView().findViewById(R.id.edtGroupName);
        edtEmail = getView().findViewById(R.id.edtEmail);
        edtPhone = getView().findViewById(R.id.edtPhone);
        edtReasonForChange = getView().findViewById(R.id.edtReasonForChange);
        llViewDeleteAccount=getView().findViewById(R.id.llViewDeleteAccount);
        edtGroupID= getView().findViewById(R.id.edtGroupID);
        edtMembershipID= getView().findViewById(R.id.edtMembershipID);
        llViewBack.setOnClickListener(this);
        llViewSubmit.setOnClickListener(this);
        loginResponse = Utils.getLoginModel(getActivity());
        // Starts the network call straight away; the form fields stay empty until its response
        // reaches setData.
        callGetGroupDetailsByContactIDAPI();

    }

    /**
     * Name, email and phone are always overwritten, while group name, group ID and membership ID
     * are written only when the server value is non-empty, so an empty value leaves those fields
     * as they were. Must only run when getGroupDetailsByContactIDResponse and its data are
     * non-null.
     */
    public void setData()
    {
        edtName.setText(getGroupDetailsByContactIDResponse.getData().getName());
        if(!TextUtils.isEmpty(getGroupDetailsByContactIDResponse.getData().getGroupName())){
            edtGroupName.setText(getGroupDetailsByContactIDResponse.getData().getGroupName());
        }
        if(!TextUtils.isEmpty(getGroupDetailsByContactIDResponse.getData().getGroupID())){
            edtGroupID.setText(getGroupDetailsByContactIDResponse.getData().getGroupID());
        }
        if(!TextUtils.isEmpty(getGroupDetailsByContactIDResponse.getData().getMembershipID())){
            edtMembershipID.setText(getGroupDetailsByContactIDResponse.getData().getMembershipID());
        }
        edtEmail.setText(getGroupDetailsByContactIDResponse.getData().getEmail());
        edtPhone.setText(getGroupDetailsByContactIDResponse.getData().getMobile());
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, so the page-view event is tracked again and the header reset each
        // time the fragment becomes visible, but only under a MainActivity host.
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity mAct = (MainActivity) getActivity();
            // Track an event
            mAct.amplitude.track(getString(R.string.delete_account_page_viewed));

            mAct.setHeaderText(getResources().getString(R.string.delete_account_fragment));
        }

    }
    public final static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llViewBack:
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    // The flag is set to true before onBackPressed, so the activity sees it
                    // already set when handling the back press.
                    MainActivity mAct = (MainActivity) getActivity();
                    // To allow to go back
                    Utils.shouldAllowBack = true;

                    // Track an event
                    mAct.amplitude.track(getString(R.string.back_button_clicked));
                    mAct.onBackPressed();
                }
                break;
            case R.id.llViewSubmit:
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    MainActivity mAct = (MainActivity) getActivity();
                    // The email is trimmed before checking, so leading or trailing spaces do not
                    // make an address invalid; failure falls to the else branch below.
                    if (!TextUtils.isEmpty(edtEmail.getText().toString().trim()) && isValidEmail(edtEmail.getText().toString().trim())) {
                        // The phone text is checked untrimmed and must be exactly 14 characters;
                        // for example 13 or 15 characters shows the valid-number message and stops
                        // the submit. It is only trimmed later when placed in the request.
                        if (TextUtils.isEmpty(edtPhone.getText().toString())) {
                            Utils.showSnackBar(llViewDeleteAccount, "Please enter mobile number.");
                            return;
                        } else if (edtPhone.getText().toString().length() != 14) {
                            Utils.showSnackBar(llViewDeleteAccount, "Please enter valid mobile number.");
                            return;
                        }
                        // Track an event
                        mAct.amplitude.track(getString(R.string.submit_button_clicked));

                        // Only email, phone and reason come from the form; the name, group and
                        // membership fields shown are not sent.
                        callDeleteAccountAPI();


                    } else {
                        Utils.showSnackBar(llViewDeleteAccount, "Please enter a valid email.");
                        return;
                    }
                    break;
                }

            // Reached both for unknown view IDs and when submit is tapped with a non-MainActivity
            // host, since the submit case's break sits inside its if.
            default:
                break;

        }

    }

    /**
     * Sends the deletion request and handles each outcome; the back flag stays false from here
     * until one of the callback branches sets it again.
     */
    public void callDeleteAccountAPI() {
        // Do not allow to go back when Loader is loading
        Utils.shouldAllowBack = false;

        Call<GetCommonResponse> call = null;
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity mAct = (MainActivity) getActivity();
            mAct.showProgressBar();

            // Re-read here so the contact ID and access token match the login model stored at
            // submit time, not at view creation.
            loginResponse = Utils.getLoginModel(getActivity());
            JsonObject post_dict = new JsonObject();
            post_dict.addProperty("ContactId", loginResponse.getData().getContactID());
            post_dict.addProperty("Email", edtEmail.getText().toString().trim());
            post_dict.addProperty("Phone", edtPhone.getText().toString().trim());
            post_dict.addProperty("ReasonForDeleteAccount", edtReasonForChange.getText().toString().trim());
            Log.v("Json String", post_dict.toString());
            call = ApiClient
                    .getClient(mAct)
                    .extra_help_delete_account_request(loginResponse.getData().getAccessToken(), post_dict);
            // Set the shouldAllowBack flag when API finish loading
        }

        assert call != null;
        // Retrofit runs the request off the main thread and delivers these callbacks on the
        // Android main thread, so views can be touched directly inside them.
        call.enqueue(new Callback<GetCommonResponse>() {
            @Override
            public void onResponse(Call<GetCommonResponse> call, Response<GetCommonResponse> response) {
                Log.v("Response:", "--" + String.valueOf(response.body()));
                if (response.isSuccessful()) {
                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        MainActivity mAct = (MainActivity) getActivity();

                        // The success message, the isUserDeleted flag, the event and the 50 ms
                        // vibration happen only while the app is in the foreground; the progress
                        // bar is hidden and the back flag restored either way.
                        if (Utils.isAppOnForeground(getActivity())) {
                            Utils.isUserDeleted = true;
                            // Track an event
                            mAct.amplitude.track(getString(R.string.delete_account_request_successfully_submitted));
                            Utils.showSnackBar(llViewDeleteAccount, "Your account deletion request has been sent to Contoso Care. We will get back to you within 7 days to finalize the account deletion request.");
                            myVib.vibrate(50);
                        }
                        assert mAct != null;

                        mAct.hideProgressBar();
                        // To allow going back
                        Utils.shouldAllowBack = true;
                    }
                } else {
                    // Both codes are treated as an ended session: switch to the login screen, then
                    // clear the stored preferences, then hide the loader.
                    if ((response.code() == Utils.unauthorized) || (response.code() == Utils.internal_server_error)) {
                        if (getActivity() != null && getActivity() instanceof MainActivity) {
                            MainActivity mAct = (MainActivity) getActivity();
                            mAct.setLoginScreen();
                            Utils.clearSharedPreference(mAct);
                            mAct.hideProgressBar();
                            // To allow going back
                            Utils.shouldAllowBack = true;
                        }
                    } else if (response.code() == Utils.internal_server_under_maintenance) {
                        // isUnderMaintenance is set before the server's error text is shown and
                        // the session is cleared; an IOException while reading the error body is
                        // only logged and the remaining steps still run.
                        if (getActivity() != null && getActivity() instanceof MainActivity) {
                            Utils.isUnderMaintenance = true;
                            try {
                                Utils.showSnackBar(llViewDeleteAccount, Utils.getError(response.errorBody().string()));
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            MainActivity mAct = (MainActivity) getActivity();
                            mAct.setLoginScreen();
                            Utils.clearSharedPreference(mAct);
                            mAct.hideProgressBar();
                            // To allow going back
                            Utils.shouldAllowBack = true;
                        }
                    } else {
                        if (getActivity() != null && getActivity() instanceof MainActivity) {
                            try {
                                // For any other error code the server's message is shown but the
                                // user stays on this screen with the form intact.
                                Utils.showSnackBar(llViewDeleteAccount, Utils.getError(response.errorBody().string()));
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                            MainActivity mAct = (MainActivity) getActivity();

                            mAct.hideProgressBar();
                            // To allow going back
                            Utils.shouldAllowBack = true;
                        }
                    }

                }
            }

            @Override
            public void onFailure(Call<GetCommonResponse> call, Throwable t) {
                if (getActivity() != null) {
                    // Network or conversion failures show a generic connection message; unlike the
                    // response paths this only checks that an activity exists before casting it.
                    Utils.showSnackBar(llViewDeleteAccount, "We are unable to connect to the server. Please try again later.");
                    MainActivity mAct = (MainActivity) getActivity();

                    mAct.hideProgressBar();
                    // To allow going back
                    Utils.shouldAllowBack = true;
                }

            }

        });
    }


    /**
     * Loads the group details for the stored contact and hands them to setData; it uses the same
     * loader, back-flag and error handling as the delete request.
     */
    public void callGetGroupDetailsByContactIDAPI() {
        // Do not allow to go back when Loader is loading
        Utils.shouldAllowBack = false;

        Call<GetGroupDetailsByContactIDResponse> call = null;
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity mAct = (MainActivity) getActivity();
            mAct.showProgressBar();
            // This local variable shadows the field, so the field is not updated by this method.
            GetLoginResponse loginResponse = Utils.getLoginModel(getActivity());
            call = ApiClient
                    .getClient(mAct)
                    .get_group_details_by_contact_id(loginResponse.getData().getAccessToken(), loginResponse.getData().getContactID().toString());
            // Set the shouldAllowBack flag when API finish loading

        }

        assert call != null;
        call.enqueue(new Callback<GetGroupDetailsByContactIDResponse>() {
            @Override
            public void onResponse(Call<GetGroupDetailsByContactIDResponse> call, Response<GetGroupDetailsByContactIDResponse> response) {
                Log.v("Response:", "--" + String.valueOf(response.body()));
                if (response.isSuccessful()) {
                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        MainActivity mAct = (MainActivity) getActivity();
                        // When the body carries no data the fields stay unchanged, but the loader
                        // is still hidden and back navigation restored below.
                        if(response.body().getData() != null) {
                            getGroupDetailsByContactIDResponse = response.body();
                            setData();

                        }
                        assert mAct != null;
                        mAct.hideProgressBar();
                        // To allow going back
                        Utils.shouldAllowBack = true;
                    }
                } else {
                    // Same session-ending handling as the delete request: login screen, cleared
                    // preferences, hidden loader.
                    if ((response.code() == Utils.unauthorized) || (response.code() == Utils.internal_server_error)) {
                        if (getActivity() != null && getActivity() instanceof MainActivity) {
                            MainActivity mAct = (MainActivity) getActivity();
                            mAct.setLoginScreen();
                            Utils.clearSharedPreference(mAct);
                            mAct.hideProgressBar();
                            // To allow going back
                            Utils.shouldAllowBack = true;
                        }
                    } else if (response.code() == Utils.internal_server_under_maintenance) {
                        if (getActivity() != null && getActivity() instanceof MainActivity) {
                            // Marks maintenance mode, shows the server's message, then logs the
                            // user out; a failed read of the error body does not stop the logout.
                            Utils.isUnderMaintenance = true;
                            try {
                                Utils.showSnackBar(llViewDeleteAccount, Utils.getError(response.errorBody().string()));
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            MainActivity mAct = (MainActivity) getActivity();
                            mAct.setLoginScreen();
                            Utils.clearSharedPreference(mAct);
                            mAct.hideProgressBar();
                            // To allow going back
                            Utils.shouldAllowBack = true;
                        }
                    } else {
                        if (getActivity() != null && getActivity() instanceof MainActivity) {
                            try {
                                // Other error codes show the server message without logging out,
                                // leaving the form empty or as it was.
                                Utils.showSnackBar(llViewDeleteAccount, Utils.getError(response.errorBody().string()));
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                            MainActivity mAct = (MainActivity) getActivity();
                            mAct.hideProgressBar();
                            // To allow going back
                            Utils.shouldAllowBack = true;
                        }
                    }

                }
            }

            @Override
            public void onFailure(Call<GetGroupDetailsByContactIDResponse> call, Throwable t) {
                if (getActivity() != null) {
                    // Connection failure leaves the form unfilled; the user can still go back
                    // because the flag is set true again.
                    Utils.showSnackBar(llViewDeleteAccount, "We are unable to connect to the server. Please try again later.");
                    MainActivity mAct = (MainActivity) getActivity();
                    mAct.hideProgressBar();
                    // To allow going back
                    Utils.shouldAllowBack = true;
                }

            }

        });
    }

}
