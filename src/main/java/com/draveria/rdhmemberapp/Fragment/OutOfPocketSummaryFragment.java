/*
 * Shows a form for requesting an out-of-pocket summary: the user picks a family member and a plan
 * year, enters an email and answers a yes/no medical-condition question, then submits.
 * onCreateView inflates the layout and calls initializeView, which wires the buttons, builds the
 * header from a stored setting, schedules setFamilyMember for two seconds later and starts the
 * plan-year request. A successful plan-year response fills the year spinner through
 * setPlanYearData. Spinner listeners keep the chosen member in the static selectedUserID and the
 * chosen year in selectedPlanYear, and the submit click validates the form before
 * callScheduleOutOfPocketSummaryRequest posts them. Each network call sets Utils.shouldAllowBack
 * to false and shows the activity's progress bar; its callback clears both while the fragment is
 * still attached.
 */
package com.draveria.rdhmemberapp.Fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.draveria.rdhmemberapp.Activity.MainActivity;
import com.draveria.rdhmemberapp.Models.GetLoginResponse;
import com.draveria.rdhmemberapp.Models.GetOutOfPocketSummaryResponse;
import com.draveria.rdhmemberapp.Models.GetPlanYearByContactIDResponse;
import com.draveria.rdhmemberapp.Models.GetSettingResponse;
import com.draveria.rdhmemberapp.R;
import com.draveria.rdhmemberapp.Rest.ApiClient;
import com.draveria.rdhmemberapp.Utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OutOfPocketSummaryFragment extends Fragment implements View.OnClickListener {
    //------------------- Component Declaration ------------------------//
    View rootView;
    LinearLayout llViewBack,llViewSubmit;
    FrameLayout llViewOutOfPocketSummary;
    EditText edtEmail;
    Spinner familySpinner, planYearSpinner;
    ArrayAdapter familyAdapter, planYearAdapter;
    RadioButton radioYes, radioNo;
    TextView txtHeaderText;

    //------------------- Variable Declaration ------------------------//
    public static int selectedUserID = 0;
    /**
     * Plan-year entries from the last plan-year response, searched by the year spinner's listener
     * to set selectedPlanYear.
     */
    List<GetPlanYearByContactIDResponse.DataBean> getPlanYearByContactIDResponse;
    /**
     * Stays null until the year spinner reports a selection, and is then posted as "planYear" and
     * passed to the confirmation screen.
     */
    String selectedPlanYear;

    /**
     * Display strings backing the year spinner, one per entry in getPlanYearByContactIDResponse,
     * in response order.
     */
    ArrayList<String> planYearList;


    public OutOfPocketSummaryFragment() {
        // Required empty public constructor
    }

    public static OutOfPocketSummaryFragment newInstance() {
        OutOfPocketSummaryFragment fragment = new OutOfPocketSummaryFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_out_of_pocket_summary, container, false);
        // Created empty here because setPlanYearData only appends, so a recreated view starts
        // without the years of a previous one.
        planYearList = new ArrayList<>();
        // Views are looked up and listeners attached only when the host is MainActivity; otherwise
        // the inflated layout is returned without them.
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity mAct = (MainActivity) getActivity();
            initializeView();

            familySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Kept in a shared static so the member adapter's getDropDownView can
                    // highlight this row when the list is opened again.
                    Utils.selected_member_out_of_pocket_summary = position;
                    if (Utils.myFamilyResponses != null && Utils.myFamilyResponses.size() > 0) {
                        for (int i = 0; i < Utils.myFamilyResponses.size(); i++) {
                            // Matches by display name, not position. With duplicate names the last
                            // match wins because the loop doesn't break, and a row whose name
                            // matches no family entry leaves selectedUserID as it was.
                            if (Utils.myFamilyResponses.get(i).getName().equals(parent.getSelectedItem())) {
                                selectedUserID = Utils.myFamilyResponses.get(i).getId();
                            }
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }
        return rootView;
    }

    private void initializeView() {
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity mAct = (MainActivity) getActivity();
            llViewOutOfPocketSummary = rootView.findViewById(R.id.llViewOutOfPocketSummary);
            edtEmail =  rootView.findViewById(R.id.edtEmail);
            familySpinner = rootView.findViewById(R.id.spinnerSelectMember);
            llViewBack =  rootView.findViewById(R.id.llViewBack);
            llViewSubmit =  rootView.findViewById(R.id.llViewSubmit);
            radioYes =  rootView.findViewById(R.id.radioYes);
            radioNo =  rootView.findViewById(R.id.radioNo);
            txtHeaderText =  rootView.findViewById(R.id.txtHeaderText);
            planYearSpinner = rootView.findViewById(R.id.spinnerSelectYear);

            llViewBack.setOnClickListener(this);
            llViewSubmit.setOnClickListener(this);

            // The header keeps its layout text unless a stored setting with code
            // "OutOfPocketResponseDays" exists; if several match, the last one sets the text.
            List<GetSettingResponse> getSettingResponse = Utils.getSettingResponse(mAct);
            if (getSettingResponse != null) {
                for (int i = 0; i < getSettingResponse.size(); i++) {
                    if (getSettingResponse.get(i).getCode().equalsIgnoreCase("OutOfPocketResponseDays")) {
                        // Joins the two string resources around the setting value with single
                        // spaces, so a value of 5 gives header_1, then " 5 ", then header_2.
                        txtHeaderText.setText(getResources().getString(R.string.header_1)+" "+getSettingResponse.get(i).getValue()+" "+getResources().getString(R.string.header_2));
                    }
                }
            }

            // setFamilyMember reads Utils.familyMember and Utils.myFamilyResponses when this
            // runnable fires two seconds later, not now. If they are still empty then, the member
            // spinner gets no adapter. The activity check inside covers the fragment being
            // detached in the meantime. Until then the logged-in contact is sent, not a member
            // chosen on an earlier visit.
            selectedUserID = 0;
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    setFamilyMember();
                }
            }, 2000);
            // Runs at once, so the plan-year request is in flight while the member list is still
            // waiting on the delayed runnable.
            callGetPlanYearByContactIDAPI();
        }
    }

    /**
     * Fills the member spinner from Utils.familyMember and then selects the logged-in contact's
     * row, setting selectedUserID to that contact's ID. Does nothing when the fragment is
     * detached; with an empty member list no adapter is set, but the contact match below still
     * runs.
     */
    public void setFamilyMember() {
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity mAct = (MainActivity) getActivity();
            if (Utils.familyMember != null && Utils.familyMember.size() > 0) {
                familyAdapter = new ArrayAdapter(mAct, R.layout.spinner_layout, Utils.familyMember) {

                    public View getDropDownView(int position, View convertView, ViewGroup parent) {
                        // Passing null instead of convertView inflates a new row each time, so a
                        // highlight colour set on a reused row can't carry over to another
                        // position.
                        View v = super.getDropDownView(position, null, parent);
                        // If this is the selected item position
                        if (position == Utils.selected_member_out_of_pocket_summary) {
                            v.setBackgroundColor(getResources().getColor(R.color.member_selection_color));
                        } else {
                            // for other views
                            v.setBackgroundColor(getResources().getColor(R.color.white));
                        }
                        return v;
                    }
                };
                familyAdapter.setDropDownViewResource(R.layout.spinner_layout);
                familySpinner.setAdapter(familyAdapter);
                // This starting position is only provisional: when the logged-in contact is found
                // below, its row replaces it.
                familySpinner.setSelection(Utils.selected_member_please_tell_us_more);
            }
            if (getActivity() != null && getActivity() instanceof MainActivity) {
                GetLoginResponse loginResponse = Utils.getLoginModel(mAct);
                if (loginResponse != null && Utils.myFamilyResponses != null && Utils.myFamilyResponses.size() > 0) {
                    for (int i = 0; i < Utils.myFamilyResponses.size(); i++) {
                        // The contact ID is compared as a string with the family entry's ID turned
                        // into a string, so both sides must print the same digits.
                        if (loginResponse.getData().getContactID().toString().
                                equals("" + Utils.myFamilyResponses.get(i).getId())) {
                            selectedUserID = Utils.myFamilyResponses.get(i).getId();
                            // The spinner position is the family index plus one, so the spinner
                            // list is taken to hold one leading entry before the family members: a
                            // contact at family index 0 selects spinner row 1.
                            familySpinner.setSelection(i + 1);
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onStart() {
        // Runs on every start, including a return from the background, so the page-view event and
        // header title are sent again each time.
        super.onStart();
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity mAct = (MainActivity) getActivity();
            mAct.amplitude.track(getString(R.string.out_of_pocket_summary_page_viewed));
            mAct.setHeaderText( getResources().getString(R.string.out_of_pocket_summary));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llViewBack:
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    MainActivity mAct = (MainActivity) getActivity();
                    mAct.amplitude.track(getString(R.string.back_button_clicked));
                    mAct.onBackPressed();
                }
                break;

            case R.id.llViewSubmit:
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    MainActivity mAct = (MainActivity) getActivity();

                    // Checks run in a fixed order: no network shows the network dialog before any
                    // field is looked at, then email, then the medical-condition answer, and only
                    // one message is shown per tap.
                    if (Utils.isNetworkConnected(mAct)) {
                        if (!isValidEmail(edtEmail.getText().toString().trim())) {
                            Utils.showSnackBar(llViewOutOfPocketSummary, "Please enter a valid email.");
                        } else if (!radioYes.isChecked() && !radioNo.isChecked()) {
                            Utils.showSnackBar(llViewOutOfPocketSummary, "Please indicate if you have a medical condition.");

                        } else {
                            mAct.amplitude.track(getString(R.string.submit_button_clicked));
                            callScheduleOutOfPocketSummaryRequest();
                        }
                    } else {
                        Utils.showNetworkDialog(mAct);
                    }
                }
                break;
        }
    }

    public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Loads the plan years for the logged-in contact and hands them to setPlanYearData; error
     * responses route to the snackbar or the login screen.
     */
    public void callGetPlanYearByContactIDAPI() {
        Utils.shouldAllowBack = false;
        Call<GetPlanYearByContactIDResponse> call = null;

        // Reset before the request so a failed call leaves an empty list rather than years from an
        // earlier call.
        getPlanYearByContactIDResponse = new ArrayList<GetPlanYearByContactIDResponse.DataBean>();

        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity mAct = (MainActivity) getActivity();
            mAct.showProgressBar();
            GetLoginResponse loginResponse = Utils.getLoginModel(getActivity());

            call = ApiClient.getClient(mAct).get_member_plan_year_by_contact_id(loginResponse.getData().getAccessToken(), loginResponse.getData().getContactID().toString());
        }

        // The call is built only while attached to MainActivity; when it isn't, this throws
        // instead of enqueuing nothing.
        if (call == null) {
            throw new AssertionError();
        }
        call.enqueue(new Callback<GetPlanYearByContactIDResponse>() {
            @Override
            public void onResponse(Call<GetPlanYearByContactIDResponse> call, Response<GetPlanYearByContactIDResponse> response) {
                Log.v("Response:", "--" + response.body());

                if (response.isSuccessful()) {
                    if (getActivity() != null && getActivity() instanceof MainActivity) {

                        MainActivity mAct = (MainActivity) getActivity();
                        // With null data the spinner gets no adapter, yet the progress bar is
                        // still hidden and back is allowed again below.
                        if (response.body().getData() != null) {
                            getPlanYearByContactIDResponse = response.body().getData();
                            setPlanYearData(mAct);
                        }
                        if (mAct == null) {
                            throw new AssertionError();
                        }
                        mAct.hideProgressBar();
                        Utils.shouldAllowBack = true;
                    }
                } else if (response.code() == Utils.unauthorized || response.code() == Utils.internal_server_error) {
                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        MainActivity mAct = (MainActivity) getActivity();
                        mAct.setLoginScreen();
                        Utils.clearSharedPreference(mAct);
                        mAct.hideProgressBar();
                        Utils.shouldAllowBack = true;
                    }
                } else if (response.code() == Utils.internal_server_under_maintenance) {
                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        Utils.isUnderMaintenance = true;
                        try {
                            // The error body can be read only once; if reading it fails, the
                            // exception is just logged and the session is still ended below.
                            Utils.showSnackBar(llViewOutOfPocketSummary,Utils.getError(response.errorBody().string()));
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
                            // Any other status shows the server's error text and keeps the user on
                            // this form.
                            Utils.showSnackBar(llViewOutOfPocketSummary, Utils.getError(response.errorBody().string()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        MainActivity mAct = (MainActivity) getActivity();
                        mAct.hideProgressBar();
                        Utils.shouldAllowBack = true;
                    }
                }
            }

            @Override
            public void onFailure(Call<GetPlanYearByContactIDResponse> call, Throwable t) {
                // Only checks for an activity, not its type, before casting it to MainActivity.
                if (getActivity() != null) {
                    // unable to get the data
                    Utils.showSnackBar(llViewOutOfPocketSummary, "We are unable to connect to the server. Please try again later.");
                    MainActivity mAct = (MainActivity) getActivity();
                    mAct.hideProgressBar();
                    Utils.shouldAllowBack = true;
                }
            }
        });
    }

    /**
     * Builds the year spinner from getPlanYearByContactIDResponse and then attaches its listener,
     * so selections are tracked only once years have arrived.
     */
    private void setPlanYearData(MainActivity mAct) {
        for (int i = 0; i < getPlanYearByContactIDResponse.size(); i++) {
            planYearList.add(getPlanYearByContactIDResponse.get(i).getPlanYear());
        }
        planYearAdapter = new ArrayAdapter(mAct, R.layout.spinner_layout, planYearList) {

            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = super.getDropDownView(position, null, parent);
                // If this is the selected item position
                if (position == Utils.selected_plan_year_out_of_pocket_summary) {
                    v.setBackgroundColor(getResources().getColor(R.color.member_selection_color));
                } else {
                    // for other views
                    v.setBackgroundColor(getResources().getColor(R.color.white));
                }
                return v;
            }
        };
        planYearAdapter.setDropDownViewResource(R.layout.spinner_layout);
        planYearSpinner.setAdapter(planYearAdapter);
        // The Spinner reports its initial position once laid out, so selectedPlanYear normally
        // holds the first year without any tap.
        planYearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Utils.selected_plan_year_out_of_pocket_summary = position;
                if (getPlanYearByContactIDResponse != null && getPlanYearByContactIDResponse.size() > 0) {
                    for (int i = 0; i < getPlanYearByContactIDResponse.size(); i++) {
                        // The result is the selected display string itself whenever it is among
                        // the plan years; otherwise selectedPlanYear keeps its earlier value.
                        if (getPlanYearByContactIDResponse.get(i).getPlanYear().equals(parent.getSelectedItem())) {
                            selectedPlanYear = getPlanYearByContactIDResponse.get(i).getPlanYear();
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Posts the member, email, plan year and medical answer as JSON with the login access token,
     * and on success opens the confirmation screen.
     */
    public void callScheduleOutOfPocketSummaryRequest() {
        Utils.shouldAllowBack = false;
        Call<GetOutOfPocketSummaryResponse> call = null;

        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity mAct = (MainActivity) getActivity();
            mAct.showProgressBar();

            GetLoginResponse loginResponse = Utils.getLoginModel(getActivity());
            JsonObject post_dict = new JsonObject();
            // A missing login model stops here with an error rather than building a request
            // without a token.
            if (loginResponse == null) {
                throw new AssertionError();
            }
            Log.v("ContactID", "contactID=" + loginResponse.getData().getContactID());
            Log.v("selectedPlanYear", "selectedPlanYear=" + selectedPlanYear);

            // The member chosen in the spinner; the logged-in contact until a member list is set.
            post_dict.addProperty("ContactId", selectedUserID != 0 ? selectedUserID : loginResponse.getData().getContactID());
            post_dict.addProperty("Email", edtEmail.getText().toString().trim());
            // If no year was ever selected this is null, which Gson writes as a JSON null
            // "planYear".
            post_dict.addProperty("planYear", selectedPlanYear);
            if (radioYes.isChecked()) {
                // The medical answer is sent as the strings "true" or "false", not as a JSON
                // boolean.
                post_dict.addProperty("MedicalNeed", "true");
            } else if (radioNo.isChecked()) {
                post_dict.addProperty("MedicalNeed", "false");
            }
            Log.v("Json String", post_dict.toString());

            call = ApiClient.getClient(mAct).create_out_of_pocket_request(loginResponse.getData().getAccessToken(), post_dict);
        }

        if (call == null) {
            throw new AssertionError();
        }
        call.enqueue(new Callback<GetOutOfPocketSummaryResponse>() {
            @Override
            public void onResponse(Call<GetOutOfPocketSummaryResponse> call, Response<GetOutOfPocketSummaryResponse> response) {
                Log.v("Response:", "--" + response.body());

                // The progress bar is hidden and back allowed before switching screens, so the
                // confirmation screen isn't left blocked.
                if (response.isSuccessful()) {
                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        MainActivity mAct = (MainActivity) getActivity();
                        mAct.amplitude.track(getString(R.string.out_of_pocket_successfully_submitted));
                        mAct.hideProgressBar();
                        Utils.shouldAllowBack = true;
                        // Passes the email and year as entered here, along with the response body,
                        // so the confirmation can show what was sent.
                        mAct.setOutOfPocketSummaryConfirmationScreen(response.body(),edtEmail.getText().toString().trim(),selectedPlanYear);
                    }
                } else if (response.code() == Utils.unauthorized || response.code() == Utils.internal_server_error) {
                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        MainActivity mAct = (MainActivity) getActivity();
                        mAct.setLoginScreen();
                        Utils.clearSharedPreference(mAct);
                        mAct.hideProgressBar();
                        Utils.shouldAllowBack = true;
                    }
                } else if (response.code() == Utils.internal_server_under_maintenance) {
                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        // Sets the shared maintenance flag before logging the user out, so other
                        // screens can tell why the session ended.
                        Utils.isUnderMaintenance = true;
                        try {
                            Utils.showSnackBar(llViewOutOfPocketSummary,Utils.getError(response.errorBody().string()));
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
                            // Reading or parsing the error body may fail for any reason here; the
                            // exception is logged and the progress bar is still hidden.
                            Utils.showSnackBar(llViewOutOfPocketSummary, Utils.getError(response.errorBody().string()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        MainActivity mAct = (MainActivity) getActivity();
                        mAct.hideProgressBar();
                        Utils.shouldAllowBack = true;
                    }
                }
            }

            @Override
            public void onFailure(Call<GetOutOfPocketSummaryResponse> call, Throwable t) {
                // A connection failure leaves the form as filled in, so the user can tap submit
                // again.
                if (getActivity() != null) {
                    // unable to get the data
                    Utils.showSnackBar(llViewOutOfPocketSummary, "We are unable to connect to the server. Please try again later.");
                    MainActivity mAct = (MainActivity) getActivity();
                    mAct.hideProgressBar();
                    Utils.shouldAllowBack = true;
                }
            }
        });
    }
}
