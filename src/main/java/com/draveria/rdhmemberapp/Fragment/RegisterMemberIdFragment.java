/*
 * Lets a user identify themselves by member ID during sign-up. The typed ID is posted with a
 * tenant value of 1 to the contact-detail lookup, and the response decides whether the host
 * MainActivity moves on to the mobile number screen or a snackbar explains why not. The inflated
 * view is cached in rootview and reused, and click listeners are wired in onActivityCreated, once
 * getView() is available. While the request runs, Utils.shouldAllowBack is false, and each
 * callback branch that finds MainActivity attached sets it back to true.
 */
package com.draveria.rdhmemberapp.Fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.draveria.rdhmemberapp.Activity.MainActivity;
import com.draveria.rdhmemberapp.Models.GetConatctDetailResponse;
import com.draveria.rdhmemberapp.R;
import com.draveria.rdhmemberapp.Rest.ApiClient;
import com.draveria.rdhmemberapp.Utils.Utils;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegisterMemberIdFragment extends Fragment implements View.OnClickListener {
    Button btnMNext, btnGoBack;
    EditText edtMID;
    FrameLayout llViewRegisterM;
    TextView txtMStillFacingIssues;
    /**
     * Kept across onCreateView calls, so the same view tree, with the same EditText instance, is
     * returned whenever the fragment's view is recreated.
     */
    View rootview;

    public RegisterMemberIdFragment() {
    }

    /**
     * Takes no arguments, so no argument bundle is set; the fragment reads everything from its own
     * views.
     */
    public static RegisterMemberIdFragment newInstance() {
        return new RegisterMemberIdFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        if (rootview == null) {
            rootview = inflater.inflate(R.layout.fragment_register_member_id, container, false);
        }
        return rootview;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the header title is restored whenever this screen becomes
        // visible again.
        if (null != getActivity() && getActivity() instanceof MainActivity) {
            MainActivity mAct = (MainActivity) getActivity();
            mAct.setHeaderText(getResources().getString(R.string.r_id));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // View lookups happen here rather than in onCreate because getView() only returns non-null
        // after onCreateView has produced the layout.
        initializeview();
    }

    private void initializeview() {
        if (null != getView()) {
            llViewRegisterM = getView().findViewById(R.id.llViewRegisterM);
            edtMID = getView().findViewById(R.id.edtMemberID);
            btnMNext = getView().findViewById(R.id.btnMNext);
            txtMStillFacingIssues = getView().findViewById(R.id.txtMStillFacingIssues);
            btnGoBack = getView().findViewById(R.id.btnGoBack);
            btnMNext.setOnClickListener(this);
            txtMStillFacingIssues.setOnClickListener(this);
            btnGoBack.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Handles the three views registered in initializeview; any other id falls through the
        // switch and does nothing.
        switch (v.getId()) {
            case R.id.btnGoBack:
                if (null != getActivity() && getActivity() instanceof MainActivity) {
                    MainActivity mAct = (MainActivity) getActivity();
                    mAct.onBackPressed();
                }
                break;

            case R.id.btnMNext:
                if (null != getActivity() && getActivity() instanceof MainActivity) {
                    // The keyboard is dismissed twice: once through the helper using the
                    // fragment's view, and once through the container layout's window token.
                    Utils.hideKeyboardFrom(getActivity(), getView());
                    if (llViewRegisterM != null) {
                        InputMethodManager inputMethodManager =
                                (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(
                                llViewRegisterM.getWindowToken(), 0);
                    }
                    // Only emptiness is checked, so any non-empty text, including plain spaces, is
                    // sent as typed.
                    if (!TextUtils.isEmpty(edtMID.getText().toString())) {
                        if (Utils.isNetworkConnected(getActivity())) {
                            callGetContactDetailByRID();
                        } else
                            Utils.showNetworkDialog(getActivity());
                    } else
                        Utils.showSnackBar(llViewRegisterM, "Please enter Member ID to proceed further.");

                }
                break;

            case R.id.txtMStillFacingIssues:
                if (null != getActivity() && getActivity() instanceof MainActivity) {
                    Utils.hideKeyboardFrom(getActivity(), getView());
                    MainActivity mAct = (MainActivity) getActivity();
                    // The still-facing-issues link switches to the first name, last name and date
                    // of birth sign-up screen instead of calling the server.
                    mAct.setSignupFirstNameLastNameDOBMnScreen();
                }
                break;
        }
    }

    public void callGetContactDetailByRID() {
        // Back navigation is blocked from here until a callback re-enables it, so the user cannot
        // leave mid-request.
        Utils.shouldAllowBack = false;
        Call<GetConatctDetailResponse> call = null;
        if (null != getActivity() && getActivity() instanceof MainActivity) {
            MainActivity mAct = (MainActivity) getActivity();
            mAct.showProgressBar();
            JsonObject post_dict = new JsonObject();
            // TenantId is fixed at 1; RedirectID carries the member ID text exactly as entered.
            post_dict.addProperty("TenantId", 1);
            post_dict.addProperty("RedirectID", edtMID.getText().toString());
            Log.v("Json String", post_dict.toString());
            call = ApiClient.getClient(mAct).get_contact_detail_by_rid(post_dict);
        }

        // call stays null only when no MainActivity is attached, since that is the only path that
        // builds it.
        if (call == null) {
            throw new AssertionError();
        }
        // The request runs asynchronously, so each callback re-checks getActivity() because the
        // fragment may have been detached in the meantime.
        call.enqueue(new Callback<GetConatctDetailResponse>() {
            @Override
            public void onResponse(@NonNull Call<GetConatctDetailResponse> call,
                                   @NonNull Response<GetConatctDetailResponse> response) {
                Log.v("Response:", "--" + response.body());
                if (response.isSuccessful()) {
                    if (null != getActivity() && getActivity() instanceof MainActivity) {
                        MainActivity mAct = (MainActivity) getActivity();
                        mAct.hideProgressBar();
                        // Contact details are stored before deciding where to go, so later screens
                        // can read them.
                        Utils.setContactDetails(getActivity(), response.body());
                        // UserId null with ContactId non-zero means an unregistered contact was
                        // found and moves on, for example ContactId 42 leads to the mobile number
                        // screen. ContactId 0 means no usable record. A non-null UserId means the
                        // member already has an app account.
                        if (response.body().getData().getUserId() == null) {
                            if (response.body().getData().getContactId() != 0) {
                                mAct.setMobileNumberScreen("normal");
                            } else
                                Utils.showSnackBar(llViewRegisterM, "We are having trouble locating your information.");
                        } else
                            Utils.showSnackBar(llViewRegisterM, "You have already registered for the mobile app. Please try to login.");
                        Utils.shouldAllowBack = true;
                    }
                } else if (response.code() == Utils.unauthorized || response.code() == Utils.internal_server_error) {
                    if (null != getActivity() && getActivity() instanceof MainActivity) {
                        MainActivity mAct = (MainActivity) getActivity();
                        Utils.clearSharedPreference(mAct);
                        mAct.hideProgressBar();
                        Utils.shouldAllowBack = true;
                    }
                } else if (response.code() == Utils.not_found) {
                    if (null != getActivity()) {
                        Utils.showSnackBar(llViewRegisterM, "We are having trouble locating your information.");
                        MainActivity mAct = (MainActivity) getActivity();
                        mAct.hideProgressBar();
                        Utils.shouldAllowBack = true;
                    }
                } else if (response.code() == Utils.internal_server_under_maintenance) {
                    if (null != getActivity() && getActivity() instanceof MainActivity) {
                        Utils.isUnderMaintenance = true;
                        try {
                            Utils.showSnackBar(llViewRegisterM, Utils.getError(response.errorBody().string()));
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
                    if (null != getActivity() && getActivity() instanceof MainActivity) {
                        try {
                            Utils.showSnackBar(llViewRegisterM, Utils.getError(response.errorBody().string()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        MainActivity mAct = (MainActivity) getActivity();
                        mAct.hideProgressBar();
                        Utils.shouldAllowBack = true;
                    }
                }
            }

            // Reached when no HTTP response arrived at all, such as a connection failure, as
            // opposed to an error status code.
            @Override
            public void onFailure(@NonNull Call<GetConatctDetailResponse> call,
                                  @NonNull Throwable t) {
                if (null != getActivity()) {
                    Utils.showSnackBar(llViewRegisterM, "We are unable to connect to the server. Please try again later.");
                    MainActivity mAct = (MainActivity) getActivity();
                    mAct.hideProgressBar();
                    Utils.shouldAllowBack = true;
                }
            }
        });
    }
}
