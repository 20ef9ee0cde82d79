/*
 * Runs the member sign-up lookup screen. The user enters first name, last name and date of birth,
 * plus an optional member ID (RID), and the fragment asks the server for a matching contact.
 * Tapping Next validates the form and calls either the RID lookup or the name-and-birthdate
 * lookup. Ticking the no-RID checkbox swaps Next for Submit and a phone field, and Submit sends a
 * registration-help request instead. All three requests post a JSON body through ApiClient and
 * show the MainActivity progress bar; the reply sends the user to the mobile-number screen, to the
 * login screen, or back to this form with the member ID row revealed. Utils.shouldAllowBack is
 * cleared while a request is pending and set back to true in each callback branch that finds the
 * activity attached.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.draveria.rdhmemberapp.Activity.MainActivity;
import com.draveria.rdhmemberapp.Models.GetCommonResponse;
import com.draveria.rdhmemberapp.Models.GetConatctDetailResponse;
import com.draveria.rdhmemberapp.R;
import com.draveria.rdhmemberapp.Rest.ApiClient;
import com.draveria.rdhmemberapp.Utils.Utils;

import java.io.IOException;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements View.OnClickListener itself, so one onClick switch serves btnNext, btnSubmit and
 * imgInfo, which initializeview registers on this fragment.
 */
public class RIDSignupFragment extends Fragment implements View.OnClickListener {

    Button btnNext, btnSubmit;
    View rootview;
    /**
     * The birth date and phone are read as typed from the masked fields and sent unchanged. The
     * checkbox listener shows edit_masked_phone when ticked and hides it when cleared.
     */
    EditText edit_masked_dob, edtFirstName, edtLastName, edtRID,edit_masked_phone;
    private final String current = "";
    private final String ddmmyyyy = "mmddyyyy";
    private final Calendar cal = Calendar.getInstance();
    /**
     * Anchor view for every snackbar on this screen and the source of the window token used to
     * hide the keyboard.
     */
    FrameLayout llviewRID;
    /**
     * llViewMemberID is made visible after a lookup finds no contact, so the user can then type a
     * member ID into edtRID and tap Next again.
     */
    LinearLayout llViewMemberID,llViewcheckBoxMemberID;
    CheckBox checkBoxDontHaveRID;
    ImageView imgInfo;
    public int mYear,mMonth,mDay;
    String dateTime;

    /**
     * Takes no arguments and sets no bundle, so all input comes from the form fields at click
     * time.
     */
    public static RIDSignupFragment newInstance() {
        RIDSignupFragment fragment = new RIDSignupFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }//end of onCreate

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated only once; later calls return the same view object, with whatever the fields
        // already hold.
        if (rootview == null) {
            rootview = inflater.inflate(R.layout.fragment_rid_signup, container, false);
        }
        return rootview;
    }//end of onCreateView

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initializeview must run before the listener is attached, because it assigns
        // checkBoxDontHaveRID and every other view field. It relies on getView() being set, which
        // holds once onCreateView has returned.
        initializeview();

        checkBoxDontHaveRID.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Ticked means the user has no member ID, so the form switches to the help-request
                // path, with Submit and the phone field replacing Next.
                if(isChecked){
                    btnNext.setVisibility(View.GONE);
                    btnSubmit.setVisibility(View.VISIBLE);
                    edit_masked_phone.setVisibility(View.VISIBLE);
                    edit_masked_phone.requestFocus();

                }else{
                    // Cleared returns the form to the lookup path. The Next label is reset from
                    // resources and focus moves to the member ID field.
                    btnSubmit.setVisibility(View.GONE);
                    edit_masked_phone.setVisibility(View.GONE);
                    btnNext.setVisibility(View.VISIBLE);
                    btnNext.setText(getResources().getString(R.string.next));
                    edtRID.requestFocus();
                }
            }
        });


    }//end of onActivityCreated

    private void initializeview() {
        btnNext = getView().findViewById(R.id.btnNext);
        edit_masked_dob = getView().findViewById(R.id.edit_masked_dob);
        llviewRID = getView().findViewById(R.id.llviewRID);
        edtFirstName = getView().findViewById(R.id.edtFirstName);
        edtRID = getView().findViewById(R.id.edtRID);
        edtLastName = getView().findViewById(R.id.edtLastName);
        llViewMemberID = getView().findViewById(R.id.llViewMemberID);
        llViewcheckBoxMemberID = getView().findViewById(R.id.llViewcheckBoxMemberID);
        checkBoxDontHaveRID = getView().findViewById(R.id.checkBoxDontHaveRID);
        edit_masked_phone = getView().findViewById(R.id.edit_masked_phone);
        btnSubmit = getView().findViewById(R.id.btnSubmit);
        imgInfo = getView().findViewById(R.id.imgInfo);

        // All three click targets route to this fragment's onClick.
        btnNext.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        imgInfo.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The header text is set on each start rather than once, and only when the host is
        // MainActivity.
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity mAct = (MainActivity) getActivity();
            mAct.setHeaderText(getResources().getString(R.string.r_id));
        }
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden first for every click, including the info icon.
        Utils.hideKeyboardFrom(getActivity(), getView());
        switch (v.getId()) {
            case R.id.btnNext:
                // Next only acts when hosted by MainActivity, since both lookups need its progress
                // bar and API client.
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    if (llviewRID != null) {
                        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(llviewRID.getWindowToken(), 0);
                    }
                    // First name, last name and birth date must all be non-empty. Any blank field
                    // shows the same combined message and nothing is sent.
                    if (TextUtils.isEmpty(edtFirstName.getText().toString()) || TextUtils.isEmpty(edtLastName.getText().toString()) ||
                            TextUtils.isEmpty(edit_masked_dob.getText().toString())) {
                        Utils.showSnackBar(llviewRID, "Please enter name and date of birth to proceed further.");
                    } else {
                        // The date must pass both Utils.isValidateDate and Utils.isPastBirthdate;
                        // failing either one shows the same valid-date message.
                        if (Utils.isValidateDate(edit_masked_dob.getText().toString()) && Utils.isPastBirthdate(edit_masked_dob.getText().toString())) {
                            // A visible, non-empty member ID selects the RID lookup. An empty or
                            // hidden member ID field falls back to the name-and-birthdate lookup.
                            if (edtRID.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(edtRID.getText().toString())) {
                                // No request is sent without a connection; Utils.showNetworkDialog
                                // is shown instead.
                                if (Utils.isNetworkConnected(getActivity())) {
                                    callGetContactDetailByRID();
                                } else {
                                    Utils.showNetworkDialog(getActivity());
                                }
                            } else {
                                if (Utils.isNetworkConnected(getActivity())) {
                                    callGetContactDetailFirstNameLastName();
                                } else {
                                    Utils.showNetworkDialog(getActivity());
                                }
                            }
                        } else {
                            Utils.showSnackBar(llviewRID, "Please enter valid date of birth to proceed further.");
                        }
                    }
                }
                break;

            case R.id.btnSubmit:
                // Submit uses the same host check as Next. The checkbox listener shows it only
                // after the no-RID box is ticked.
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    if (llviewRID != null) {
                        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(llviewRID.getWindowToken(), 0);
                    }

                    // Fields are checked in screen order, and the first empty one ends the click
                    // with its own message, so at most one snackbar appears per tap.
                    if (TextUtils.isEmpty(edtFirstName.getText().toString())) {
                        Utils.showSnackBar(llviewRID, "Please enter first name");
                        return;
                    } else if (TextUtils.isEmpty(edtLastName.getText().toString())) {
                        Utils.showSnackBar(llviewRID, "Please enter last name");
                        return;
                    }  else if (TextUtils.isEmpty(edit_masked_dob.getText().toString())) {
                        Utils.showSnackBar(llviewRID, "Please enter Date of Birth");
                        return;
                    }else if (TextUtils.isEmpty(edit_masked_phone.getText().toString())) {
                        Utils.showSnackBar(llviewRID, "Please enter Mobile Number");
                        return;
                    } else {
                        if (Utils.isValidateDate(edit_masked_dob.getText().toString()) && Utils.isPastBirthdate(edit_masked_dob.getText().toString())) {
                            // The whole text of the phone field is counted and must be exactly 14
                            // characters. A 13- or 15-character value gets the invalid-number
                            // message and no request is sent.
                            if (edit_masked_phone.getText().toString().length() != 14){
                                Utils.showSnackBar(llviewRID, "Please enter valid mobile number.");
                            }else {
                                callSendMailForRegistrationHelp();
                            }
                        }else {
                            Utils.showSnackBar(llviewRID, "Please enter Valid Date of Birth");
                            return;
                        }

                    }

                }
                break;

            // The info icon only shows help text; it sends nothing and changes no view.
            case R.id.imgInfo:
                Utils.showSnackBar(llviewRID, "Don’t have your ID? No problem!\n\nGive us a good number to reach you at and a " +
                        "member of our team will reach out to assist.");
                break;

        }
    }

    //for validation for date
    public boolean isValidDate(String date) {
        // Accepts only MM/DD/YYYY with a two-digit month 01-12 and a two-digit day 01-31, each
        // checked on its own. So 02/30/2020 matches, while 2/5/2020 and 13/01/2020 do not.
        String regex = "^(1[0-2]|0[1-9])/(3[01]|[12][0-9]|0[1-9])/[0-9]{4}$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(date);
        return matcher.matches();
    }

    //For First Name,Last Name Response
    public void callGetContactDetailFirstNameLastName() {
        // call stays null unless the host is MainActivity; the AssertionError below then stops the
        // method before enqueue.
        Call<GetConatctDetailResponse> call = null;
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity mAct = (MainActivity) getActivity();
            mAct.showProgressBar();
            // Back navigation stays blocked from here until a callback branch sets shouldAllowBack
            // to true again.
            Utils.shouldAllowBack = false;
            JsonObject post_dict = new JsonObject();
            // TenantId is sent as the fixed value 1 by all three requests in this fragment.
            post_dict.addProperty("TenantId", 1);
            post_dict.addProperty("FirstName", edtFirstName.getText().toString());
            post_dict.addProperty("LastName", edtLastName.getText().toString());
            post_dict.addProperty("BirthDate", edit_masked_dob.getText().toString());
            Log.v("Json String", post_dict.toString());
            call = ApiClient.getClient(mAct).get_contact_detail_by_firstname_lastname(post_dict);
        }

        if (call == null) {
            throw new AssertionError();
        }
        // Retrofit enqueue runs the request off the main thread and delivers onResponse or
        // onFailure back on it, so the callbacks can update views directly.
        call.enqueue(new Callback<GetConatctDetailResponse>() {
            @Override
            public void onResponse(Call<GetConatctDetailResponse> call, Response<GetConatctDetailResponse> response) {
                Log.v("Response:", "--" + String.valueOf(response.body()));
                // isSuccessful is true for 2xx codes; every other status falls through to the code
                // checks below.
                if (response.isSuccessful()) {
                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        MainActivity mAct = (MainActivity) getActivity();
                        mAct.hideProgressBar();
                        // The contact details are stored before routing, whichever branch is taken
                        // below, including the already-registered case.
                        Utils.setContactDetails(getActivity(), response.body());
                        // With no UserId and a non-zero ContactId, a contact exists without an app
                        // account, so the user goes to the mobile-number step in "normal" mode.
                        // ContactId 0 reveals the member ID row instead. A UserId means the user
                        // has already registered, so the user is sent to login.
                        if (response.body().getData().getUserId() == null) {
                            if (response.body().getData().getContactId() != 0) {
                                mAct.setMobileNumberScreen("normal");
                            } else {
                                llViewMemberID.setVisibility(View.VISIBLE);
                                edtRID.requestFocus();

                                Utils.showSnackBar(llviewRID, "We could not locate your information, please provide your Member ID so we can locate you. \n\nTip: You can find your Member ID on your Membership card.");
                            }
                        } else {
                            Utils.showSnackBar(llviewRID, "You have already registered for the mobile app. Please try to login.");
                            mAct.setLoginScreen();
                        }
                        Utils.shouldAllowBack = true;
                    }
                } else {

                    // Codes are compared against Utils constants. The unauthorized and
                    // internal_server_error replies both send the user to login and clear shared
                    // preferences.
                    if (response.code() == Utils.unauthorized) {
                        if (getActivity() != null && getActivity() instanceof MainActivity) {
                            MainActivity mAct = (MainActivity) getActivity();
                            mAct.setLoginScreen();
                            Utils.clearSharedPreference(mAct);
                            mAct.hideProgressBar();
                            Utils.shouldAllowBack = true;
                        }
                    } else if (response.code() == Utils.internal_server_error) {
                        if (getActivity() != null && getActivity() instanceof MainActivity) {
                            MainActivity mAct = (MainActivity) getActivity();
                            mAct.setLoginScreen();
                            Utils.clearSharedPreference(mAct);
                            mAct.hideProgressBar();
                            Utils.shouldAllowBack = true;
                        }

                    } else if (response.code() == Utils.not_found) {
                        // A not-found reply is treated like ContactId 0: the member ID row is
                        // revealed and focused for a second attempt by RID.
                        if (getActivity() != null && getActivity() instanceof MainActivity) {
                            llViewMemberID.setVisibility(View.VISIBLE);
                            edtRID.requestFocus();

                            Utils.showSnackBar(llviewRID, "We could not locate your information, please provide your Member ID so we can locate you. \n\nTip: You can find your Member ID on your Membership card.");
                            MainActivity mAct = (MainActivity) getActivity();
                            mAct.hideProgressBar();
                            Utils.shouldAllowBack = true;
                        }
                    } else if (response.code() == Utils.internal_server_under_maintenance) {
                        if (getActivity() != null && getActivity() instanceof MainActivity) {
                            // isUnderMaintenance is set before the user is sent to login, and the
                            // server's own error text is shown in the snackbar.
                            Utils.isUnderMaintenance = true;
                            try {
                                // errorBody().string() can throw IOException, which is caught here
                                // so the routing and progress-bar steps below still run.
                                Utils.showSnackBar(llviewRID, Utils.getError(response.errorBody().string()));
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
                        // Any other status shows the message Utils.getError extracts from the
                        // error body, and the user stays on this form to retry.
                        if (getActivity() != null && getActivity() instanceof MainActivity) {
                            try {
                                Utils.showSnackBar(llviewRID, Utils.getError(response.errorBody().string()));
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
            public void onFailure(Call<GetConatctDetailResponse> call, Throwable t) {
                // Transport or conversion failures arrive here. A generic connection message is
                // shown and the form is left unchanged.
                if (getActivity() != null) {
                    Utils.showSnackBar(llviewRID, "We are unable to connect to the server. Please try again later.");
                    MainActivity mAct = (MainActivity) getActivity();
                    mAct.hideProgressBar();
                    Utils.shouldAllowBack = true;
                }
            }
        });
    }// end of callGetContactDetailFirstNameLastName

    //For RID Response
    public void callGetContactDetailByRID() {
        // Back is blocked before the host check here, so it stays blocked even if call creation is
        // skipped.
        Utils.shouldAllowBack = false;
        Call<GetConatctDetailResponse> call = null;
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity mAct = (MainActivity) getActivity();
            mAct.showProgressBar();
            JsonObject post_dict = new JsonObject();
            post_dict.addProperty("TenantId", 1);
            // Only the member ID is sent; name and birth date are not part of this request.
            post_dict.addProperty("RedirectID", edtRID.getText().toString());

            Log.v("Json String", post_dict.toString());
            call = ApiClient.getClient(mAct).get_contact_detail_by_rid(post_dict);
        }

        if (call == null) {
            throw new AssertionError();
        }
        call.enqueue(new Callback<GetConatctDetailResponse>() {
            @Override
            public void onResponse(Call<GetConatctDetailResponse> call, Response<GetConatctDetailResponse> response) {
                Log.v("Response:", "--" + String.valueOf(response.body()));
                if (response.isSuccessful()) {
                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        MainActivity mAct = (MainActivity) getActivity();
                        mAct.hideProgressBar();
                        Utils.setContactDetails(getActivity(), response.body());
                        // Routing matches the name lookup, except that ContactId 0 only shows a
                        // message and leaves the member ID row as it is.
                        if (response.body().getData().getUserId() == null) {
                            if (response.body().getData().getContactId() != 0) {
                                mAct.setMobileNumberScreen("normal");
                            } else {
                                Utils.showSnackBar(llviewRID, "We are having trouble locating your information.");
                            }
                        } else {
                            Utils.showSnackBar(llviewRID, "You have already registered for the mobile app. Please try to login.");
                            mAct.setLoginScreen();
                        }
                        Utils.shouldAllowBack = true;
                    }
                } else {

                    // Unauthorized, server-error, maintenance and other codes are handled the same
                    // way as in the name lookup.
                    if (response.code() == Utils.unauthorized) {
                        if (getActivity() != null && getActivity() instanceof MainActivity) {
                            MainActivity mAct = (MainActivity) getActivity();
                            mAct.setLoginScreen();
                            Utils.clearSharedPreference(mAct);
                            mAct.hideProgressBar();
                            Utils.shouldAllowBack = true;
                        }
                    } else if (response.code() == Utils.internal_server_error) {
                        if (getActivity() != null && getActivity() instanceof MainActivity) {
                            MainActivity mAct = (MainActivity) getActivity();
                            mAct.setLoginScreen();
                            Utils.clearSharedPreference(mAct);
                            mAct.hideProgressBar();
                            Utils.shouldAllowBack = true;
                        }

                    } else if (response.code() == Utils.not_found) {
                        // Not found also only shows a message here. The member ID row and focus
                        // are left unchanged.
                        if (getActivity() != null) {

                            Utils.showSnackBar(llviewRID, "We are having trouble locating your information.");
                            MainActivity mAct = (MainActivity) getActivity();
                            mAct.hideProgressBar();
                            Utils.shouldAllowBack = true;
                        }
                    } else if (response.code() == Utils.internal_server_under_maintenance) {
                        if (getActivity() != null && getActivity() instanceof MainActivity) {
                            Utils.isUnderMaintenance = true;
                            try {
                                Utils.showSnackBar(llviewRID, Utils.getError(response.errorBody().string()));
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
                        if (getActivity() != null && getActivity() instanceof MainActivity) {
                            try {
                                Utils.showSnackBar(llviewRID, Utils.getError(response.errorBody().string()));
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
            public void onFailure(Call<GetConatctDetailResponse> call, Throwable t) {
                if (getActivity() != null) {
                    Utils.showSnackBar(llviewRID, "We are unable to connect to the server. Please try again later.");
                    MainActivity mAct = (MainActivity) getActivity();
                    mAct.hideProgressBar();
                    Utils.shouldAllowBack = true;
                }
            }
        });
    }// end of callGetContactDetailByRID

    //For Send Mail for Registration Help
    public void callSendMailForRegistrationHelp() {
        // Sends the name, birth date and phone as a help request instead of a lookup. Reaching
        // this method requires the 14-character phone check in onClick to pass.
        Utils.shouldAllowBack = false;
        Call<GetCommonResponse> call = null;
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity mAct = (MainActivity) getActivity();
            mAct.showProgressBar();
            JsonObject post_dict = new JsonObject();
            post_dict.addProperty("TenantId", 1);
            post_dict.addProperty("FirstName", edtFirstName.getText().toString());
            post_dict.addProperty("LastName", edtLastName.getText().toString());
            post_dict.addProperty("BirthDate", edit_masked_dob.getText().toString());
            // mobileNo carries the masked phone text exactly as shown in the field.
            post_dict.addProperty("mobileNo", edit_masked_phone.getText().toString());

            Log.v("Json String", post_dict.toString());
            call = ApiClient.getClient(mAct).send_mail_for_registration_help(post_dict);
        }

        if (call == null) {
            throw new AssertionError();
        }
        // Same callback pattern as the lookups, but with a GetCommonResponse reply.
        call.enqueue(new Callback<GetCommonResponse>() {
            @Override
            public void onResponse(Call<GetCommonResponse> call, Response<GetCommonResponse> response) {
                Log.v("Response:", "--" + String.valueOf(response.body()));
                // On success the reply body is not read. The request is acknowledged in a snackbar
                // and the user is sent to the login screen.
                if (response.isSuccessful()) {
                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        MainActivity mAct = (MainActivity) getActivity();
                        mAct.hideProgressBar();
                        Utils.showSnackBar(llviewRID, "We have received your request and will reach out within 24 hours.");
                        mAct.setLoginScreen();
                        Utils.shouldAllowBack = true;
                    }
                } else {

                    // Unauthorized, server-error and maintenance replies clear shared preferences
                    // and send the user to login, as in the lookups.
                    if (response.code() == Utils.unauthorized) {
                        if (getActivity() != null && getActivity() instanceof MainActivity) {
                            MainActivity mAct = (MainActivity) getActivity();
                            mAct.setLoginScreen();
                            Utils.clearSharedPreference(mAct);
                            mAct.hideProgressBar();
                            Utils.shouldAllowBack = true;
                        }
                    } else if (response.code() == Utils.internal_server_error) {
                        if (getActivity() != null && getActivity() instanceof MainActivity) {
                            MainActivity mAct = (MainActivity) getActivity();
                            mAct.setLoginScreen();
                            Utils.clearSharedPreference(mAct);
                            mAct.hideProgressBar();
                            Utils.shouldAllowBack = true;
                        }

                    } else if (response.code() == Utils.not_found) {
                        // A not-found reply reveals the member ID row as the name lookup does, and
                        // the user stays on this form.
                        if (getActivity() != null && getActivity() instanceof MainActivity) {
                            llViewMemberID.setVisibility(View.VISIBLE);
                            edtRID.requestFocus();

                            Utils.showSnackBar(llviewRID, "We could not locate your information, please provide your Member ID so we can locate you. \n\nTip: You can find your Member ID on your Membership card.");
                            MainActivity mAct = (MainActivity) getActivity();
                            mAct.hideProgressBar();
                            Utils.shouldAllowBack = true;
                        }
                    } else if (response.code() == Utils.internal_server_under_maintenance) {
                        if (getActivity() != null && getActivity() instanceof MainActivity) {
                            Utils.isUnderMaintenance = true;
                            try {
                                Utils.showSnackBar(llviewRID, Utils.getError(response.errorBody().string()));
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
                        // Other codes show the server's error text, and the user can correct the
                        // fields and submit again.
                        if (getActivity() != null && getActivity() instanceof MainActivity) {
                            try {
                                Utils.showSnackBar(llviewRID, Utils.getError(response.errorBody().string()));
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
            public void onFailure(Call<GetCommonResponse> call, Throwable t) {
                // A connection failure leaves the form as filled, so Submit can simply be tapped
                // again.
                if (getActivity() != null) {
                    Utils.showSnackBar(llviewRID, "We are unable to connect to the server. Please try again later.");
                    MainActivity mAct = (MainActivity) getActivity();
                    mAct.hideProgressBar();
                    Utils.shouldAllowBack = true;
                }
            }
        });
    }// end of callSendMailForRegistrationHelp


}//end of class RIDSignupFragment
