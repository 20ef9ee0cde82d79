/*
 * Runs a contact form where the user picks a family member, describes what they need, picks a
 * callback time and language, enters a phone number and submits a callback request. After the view
 * is bound, setFamilyMember fills the member spinner, then the time-slot request runs; when it
 * succeeds it starts the language request, which fills the language spinner and calls
 * setFamilyMember again. Submitting validates the form and posts a JSON body through
 * callScheduleCallBackAPI, whose success path writes popup texts into Utils and shows a
 * LoadDialog. State is shared through static Utils fields (selected member id, selected positions,
 * shouldAllowBack, callBackTitle) and through the request object stored with
 * Utils.setScheduleCallBackSubmitData.
 */
package com.draveria.rdhmemberapp.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.JsonObject;
import com.draveria.rdhmemberapp.Activity.MainActivity;
import com.draveria.rdhmemberapp.Models.GetLoginResponse;
import com.draveria.rdhmemberapp.Models.GetPreferLanguageResponse;
import com.draveria.rdhmemberapp.Models.GetTimeSlotResponse;
import com.draveria.rdhmemberapp.Models.LoadDialog;
import com.draveria.rdhmemberapp.Models.SubmitScheduleCallRequestResponse;
import com.draveria.rdhmemberapp.R;
import com.draveria.rdhmemberapp.Rest.ApiClient;
import com.draveria.rdhmemberapp.Utils.Utils;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ContactusFragment extends Fragment implements View.OnClickListener {
    Spinner familySpinner;
    EditText edtWhatCanWeHelpYou, edtMedicalNeed, edtPrescriptionNeed,edit_masked_phone;
    LinearLayout llViewSubmit, llViewBack;
    FrameLayout llviewBenifitAndFAQ;
    Spinner spinnerTimeSlot;
    Spinner spinnerLanguage;
    RadioButton radioNoMedical, radioYesMedical, radioNoPrescription, radioYesPrescription;
    /**
     * Parallel lists built by callGetTimeSlotAPI: myTimeSlot holds the labels shown in
     * spinnerTimeSlot and serverTimeSlot holds the UTC strings sent to the server. Both start with
     * the placeholder at index 0, so a spinner position is used directly as an index into
     * serverTimeSlot.
     */
    private ArrayList<String> myTimeSlot,serverTimeSlot;
    private Vibrator myVib;
    /**
     * Request data kept between screens through Utils; it is reloaded from Utils before each use
     * rather than trusted from this field.
     */
    SubmitScheduleCallRequestResponse submitScheduleCallRequestResponse;
    ArrayAdapter familyAdapter;
    ArrayAdapter timeSlotAdapter;
    FragmentTransaction fragmentTransaction;
    LoadDialog loadDialog;
    /**
     * Digits-only callback phone, rebuilt from the masked field on each submit.
     */
    String mobileNumber;
    ArrayAdapter languagePreferenceAdapter;
    GetPreferLanguageResponse getPreferLanguageResponse;
    private ArrayList<String> preferLanguage,preferLanguageCode;
    /**
     * Position picked in spinnerLanguage, used as an index into both preferLanguageCode and the
     * language response data when the request body is built.
     */
    private int selectedPreferLanguagePosition=0;

    public static ContactusFragment newInstance() {
        return new ContactusFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contact_us, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initializeview();
        // Used for a 50 ms buzz on each failed validation and when the success dialog opens.
        myVib = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        // Each radio listener acts only when its button becomes checked and ignores the uncheck
        // event of its sibling, so the checked button alone decides whether the matching detail
        // field is shown or hidden.
        radioNoMedical.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    edtMedicalNeed.setVisibility(View.GONE);
                }
            }
        });
        radioYesMedical.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    edtMedicalNeed.setVisibility(View.VISIBLE);

                }
            }
        });
        radioNoPrescription.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    edtPrescriptionNeed.setVisibility(View.GONE);
                }
            }
        });
        radioYesPrescription.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    edtPrescriptionNeed.setVisibility(View.VISIBLE);
                }
            }
        });
        // Only stores the position; the language value is read from the lists when the request is
        // sent.
        spinnerLanguage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedPreferLanguagePosition = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Looks up every view from the inflated layout, wires the spinners and buttons, then fills the
     * member list and starts the time-slot request if the device is online, or shows the network
     * dialog instead.
     */
    private void initializeview() {
        familySpinner = getView().findViewById(R.id.spinnerSelectMember);
        edtWhatCanWeHelpYou = getView().findViewById(R.id.edtWhatCanWeHelpYou);
        edit_masked_phone = getView().findViewById(R.id.edit_masked_phone);
        llViewSubmit = getView().findViewById(R.id.llViewSubmit);
        radioNoMedical = getView().findViewById(R.id.radioNoMedical);
        radioYesMedical = getView().findViewById(R.id.radioYesMedical);
        edtMedicalNeed = getView().findViewById(R.id.edtMedicalNeed);
        llviewBenifitAndFAQ = getView().findViewById(R.id.llviewBenifitAndFAQ);
        spinnerTimeSlot = getView().findViewById(R.id.spinnerTimeSlot);
        spinnerLanguage = getView().findViewById(R.id.spinnerLanguage);
        // The stored position is read by the time-slot adapter to highlight the selected row in
        // the dropdown.
        spinnerTimeSlot.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                Utils.selectedItem_faq = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        radioNoPrescription = getView().findViewById(R.id.radioNoPrescription);
        radioYesPrescription = getView().findViewById(R.id.radioYesPrescription);
        edtPrescriptionNeed = getView().findViewById(R.id.edtPrescriptionNeed);
        llViewBack = getView().findViewById(R.id.llViewBack);
        llViewSubmit.setOnClickListener(this);
        llViewBack.setOnClickListener(this);

        // Loads whatever callback data was saved before; the member listener below replaces it on
        // each selection.
        submitScheduleCallRequestResponse = Utils.getScheduleCallBackSubmitData(getActivity());
        familySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Spinner position is stored as-is; setFamilyMember maps family list index i to
                // spinner position i + 1, and onClick treats position 0 as no member chosen.
                Utils.selected_member_contact_us = position;
                // Finds the member id by matching display names; the loop does not stop at a
                // match, so if two members share a name the last one's id is kept.
                for (int i = 0; i < Utils.myFamilyResponses.size(); i++) {
                    if (Utils.myFamilyResponses.get(i).getName().equals(parent.getSelectedItem())) {
                        Utils.selected_member_id_contact_us = Utils.myFamilyResponses.get(i).getId();
                    }
                }
                // Saves a fresh request object holding only the chosen member's name, which drops
                // any earlier reason text; onClick adds the reason back before submitting.
                SubmitScheduleCallRequestResponse submitScheduleCallRequestResponse1 = new SubmitScheduleCallRequestResponse();
                submitScheduleCallRequestResponse1.setFirstName(familySpinner.getSelectedItem().toString());
                Utils.setScheduleCallBackSubmitData(getActivity(), submitScheduleCallRequestResponse1);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Runs before the network requests so the member spinner is filled even when the device is
        // offline.
        setFamilyMember();
        if (Utils.isNetworkConnected(getActivity())) {
            callGetTimeSlotAPI();
        } else {
            Utils.showNetworkDialog(getActivity());
        }

    }

    /**
     * Rebuilds the member adapter from Utils.familyMember and, when the logged-in contact is in
     * the family list, selects that member and saves its name as the request's first name. It is
     * called again after the language list loads, so a member picked before then is replaced by
     * the logged-in member whenever that member is found.
     */
    public void setFamilyMember() {
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity mAct = (MainActivity) getActivity();
            familyAdapter = new ArrayAdapter(mAct, R.layout.spinner_layout, Utils.familyMember) {
                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    // Passes null instead of convertView so every dropdown row is inflated fresh
                    // and gets its background set from scratch.
                    View v = super.getDropDownView(position, null, parent);

                    // Highlight the currently selected member
                    if (position == Utils.selected_member_contact_us)
                        v.setBackgroundColor(getResources().getColor(R.color.member_selection_color));
                    else
                        v.setBackgroundColor(getResources().getColor(R.color.white));
                    return v;
                }
            };
            familyAdapter.setDropDownViewResource(R.layout.spinner_layout);
            familySpinner.setAdapter(familyAdapter);
            if (getActivity() != null && getActivity() instanceof MainActivity) {
                GetLoginResponse loginResponse = Utils.getLoginModel(mAct);
                if (loginResponse != null) {
                    for (int i = 0; i < Utils.myFamilyResponses.size(); i++) {
                        // Compares the login contact id with each family id as strings; the first
                        // match wins because of the break below.
                        if (loginResponse.getData().getContactID().toString().equals(Utils.myFamilyResponses.get(i).getId() + "")) {
                            Utils.selected_member_id_contact_us = Utils.myFamilyResponses.get(i).getId();
                            // Offset by one because spinner position 0 is not a family member;
                            // list index 2, for example, is selected as position 3.
                            familySpinner.setSelection(i + 1);
                            SubmitScheduleCallRequestResponse submitScheduleCallRequestResponse1 = new SubmitScheduleCallRequestResponse();
                            submitScheduleCallRequestResponse1.setFirstName(familySpinner.getSelectedItem().toString());
                            Utils.setScheduleCallBackSubmitData(mAct, submitScheduleCallRequestResponse1);
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Hides the soft keyboard before either button acts, so the snackbar or the next screen is
        // not covered.
        Utils.hideKeyboardFrom(getActivity(), getView());
        switch (v.getId()) {
            case R.id.llViewBack:
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    MainActivity mAct = (MainActivity) getActivity();
                    // Records an analytics event before leaving the screen.
                    mAct.amplitude.track(getString(R.string.back_button_clicked));
                    mAct.onBackPressed();
                }
                break;
            case R.id.llViewSubmit:
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    MainActivity mAct = (MainActivity) getActivity();
                    // Checks run in a fixed order and only the first failure is reported: member,
                    // help text, time slot, phone present, then phone length.
                    if (familySpinner.getSelectedItemPosition() <= 0) {
                        myVib.vibrate(50);
                        Utils.showSnackBar(llviewBenifitAndFAQ, getString(R.string.please_select_a_member));
                    } else if (TextUtils.isEmpty(edtWhatCanWeHelpYou.getText().toString().trim())) {
                        myVib.vibrate(50);
                        Utils.showSnackBar(llviewBenifitAndFAQ, "Please enter all required fields");
                    } else if (spinnerTimeSlot.getSelectedItem() == null || spinnerTimeSlot.getSelectedItem().equals("Select Convenient Time")) {
                        myVib.vibrate(50);
                        Utils.showSnackBar(llviewBenifitAndFAQ, "Please select a convenient time.");
                    } else if (TextUtils.isEmpty(edit_masked_phone.getText().toString())) {
                        myVib.vibrate(50);
                        Utils.showSnackBar(llviewBenifitAndFAQ, "Callback Phone is required.");
                    } else if (edit_masked_phone.getText().toString().length() == 14) {
                        // Reloads the stored request, which the member listener last saved with
                        // just a first name, adds the reason and saves it again so
                        // callScheduleCallBackAPI reads the complete object.
                        submitScheduleCallRequestResponse = Utils.getScheduleCallBackSubmitData(getActivity());
                        String membershipBenefit = edtWhatCanWeHelpYou.getText().toString();

                        // Stored in Utils because callScheduleCallBackAPI builds CallbackTitle
                        // from this static rather than from the field.
                        Utils.callBackTitle = edtWhatCanWeHelpYou.getText().toString();
                        submitScheduleCallRequestResponse.setRequestReason(membershipBenefit);
                        Utils.setScheduleCallBackSubmitData(getActivity(), submitScheduleCallRequestResponse);
                        if (Utils.isNetworkConnected(getActivity())) {
                            mAct.amplitude.track(getString(R.string.submit_button_clicked));
                            callScheduleCallBackAPI();
                        } else {
                            Utils.showNetworkDialog(getActivity());
                        }
                    }else {
                        myVib.vibrate(50);
                        Utils.showSnackBar(llviewBenifitAndFAQ, "Please enter valid mobile number.");
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity mAct = (MainActivity) getActivity();
            mAct.setHeaderText(getResources().getString(R.string.contact_us));
        }
    }

    /**
     * Requests the available slots for the current case type and subtype and fills both time-slot
     * lists. Back navigation is blocked while the request runs; the progress bar shown here is not
     * hidden on success, because the chained language request hides it when it finishes.
     */
    public void callGetTimeSlotAPI() {
        Utils.shouldAllowBack = false;
        // Both lists are recreated on each call so a repeated load does not append to old slots.
        myTimeSlot = new ArrayList<>();
        myTimeSlot.add("Select Convenient Time");
        serverTimeSlot = new ArrayList<>();
        serverTimeSlot.add("Select Convenient Time");
        Call<GetTimeSlotResponse> call = null;
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity mAct = (MainActivity) getActivity();
            GetLoginResponse loginResponse = Utils.getLoginModel(getActivity());
            mAct.showProgressBar();
            call = ApiClient.getClient(mAct).get_time_slot(Utils.caseTypeId, Utils.caseSubTypeID, loginResponse.getData().getAccessToken());
        }
        // The call stays null only when there is no MainActivity, so the method fails right away
        // instead of enqueueing nothing.
        if (call == null) {
            throw new AssertionError();
        }
        call.enqueue(new Callback<GetTimeSlotResponse>() {
            @Override
            public void onResponse(Call<GetTimeSlotResponse> call, Response<GetTimeSlotResponse> response) {
                Log.v("Response:", "--" + response.body());
                if (response.isSuccessful()) {
                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        MainActivity mAct = (MainActivity) getActivity();
                        // With an empty or missing body no adapter is set, so spinnerTimeSlot
                        // stays empty and the submit check reports that no time was chosen; the
                        // language request still runs below.
                        if (response.body() != null && response.body().getData().size() > 0) {
                            // Only the first slot is checked for the right-away flag, and it is
                            // shown as a single label instead of a time.
                            if (response.body().getData().get(0).getIsRightAwaySlot()) {
                                myTimeSlot.add("" + getActivity().getResources().getString(R.string.rightAway));
                            }
                            // Every slot goes into serverTimeSlot, but a right-away slot is not
                            // repeated in myTimeSlot. With data [right-away 10:00Z, 10:30Z,
                            // 11:00Z], myTimeSlot is [placeholder, right away, 10:30 local, 11:00
                            // local] and serverTimeSlot is [placeholder, 10:00Z, 10:30Z, 11:00Z],
                            // so position 2 maps to 10:30Z in both lists.
                            for (int i = 0; i < response.body().getData().size(); i++) {
                                if (!response.body().getData().get(i).getIsRightAwaySlot()) {
                                    myTimeSlot.add(Utils.convertUTCToLocalForTimeSlot(response.body().getData().get(i).getUtcTimeSlot()));
                                }
                                serverTimeSlot.add(response.body().getData().get(i).getUtcTimeSlot());
                            }
                            // Rows are highlighted using Utils.selectedItem_faq, which the
                            // time-slot listener in initializeview updates.
                            timeSlotAdapter = new ArrayAdapter(getActivity(), R.layout.spinner_layout, myTimeSlot) {
                                @Override
                                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                                    View v = super.getDropDownView(position, null, parent);

                                    // Highlight the currently selected time slot
                                    if (position == Utils.selectedItem_faq)
                                        v.setBackgroundColor(getResources().getColor(R.color.member_selection_color));
                                    else
                                        v.setBackgroundColor(getResources().getColor(R.color.white));
                                    return v;
                                }
                            };
                            timeSlotAdapter.setDropDownViewResource(R.layout.spinner_layout);
                            spinnerTimeSlot.setAdapter(timeSlotAdapter);
                        }

                        // Back is allowed again briefly, then callGetLanguagePreferenceAPI blocks
                        // it once more until the language list arrives.
                        Utils.shouldAllowBack = true;
                        callGetLanguagePreferenceAPI();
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
                    // Maintenance is flagged globally, the server's error text is shown, and the
                    // session is cleared as in the branch above.
                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        Utils.isUnderMaintenance = true;
                        try {
                            Utils.showSnackBar(llviewBenifitAndFAQ, Utils.getError(response.errorBody().string()));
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
                            Utils.showSnackBar(llviewBenifitAndFAQ, Utils.getError(response.errorBody().string()));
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
            public void onFailure(Call<GetTimeSlotResponse> call, Throwable t) {
                // Network or parsing failure: shows a fixed message, hides the progress bar and
                // allows back again.
                if (getActivity() != null) {
                    Utils.showSnackBar(llviewBenifitAndFAQ, "We are unable to connect to the server. Please try again later.");
                    MainActivity mAct = (MainActivity) getActivity();
                    mAct.hideProgressBar();
                    Utils.shouldAllowBack = true;
                }
            }
        });

    }
    /**
     * Loads the language options into two lists at the same positions, display text and value
     * code, and fills spinnerLanguage. It is started only from the time-slot success path and is
     * the step that hides the progress bar.
     */
    public void callGetLanguagePreferenceAPI() {
        Utils.shouldAllowBack = false;
        preferLanguage = new ArrayList<>();
        preferLanguageCode = new ArrayList<>();
        Call<GetPreferLanguageResponse> call = null;
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity mAct = (MainActivity) getActivity();
            GetLoginResponse loginResponse = Utils.getLoginModel(getActivity());
            call = ApiClient.getClient(mAct).get_prefer_language(loginResponse.getData().getAccessToken());
        }
        if (call == null) {
            throw new AssertionError();
        }
        call.enqueue(new Callback<GetPreferLanguageResponse>() {
            @Override
            public void onResponse(Call<GetPreferLanguageResponse> call, Response<GetPreferLanguageResponse> response) {
                Log.v("Response:", "--" + response.body());
                if (response.isSuccessful()) {
                    // Kept so callScheduleCallBackAPI can read the key and text of the chosen
                    // language; it stays null if this request never succeeds, and the submit then
                    // omits the language.
                    getPreferLanguageResponse = response.body();
                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        MainActivity mAct = (MainActivity) getActivity();
                        for (int i = 0; i < response.body().getData().size(); i++) {
                            preferLanguage.add(response.body().getData().get(i).getText());
                            // Values are turned into strings to send as PreferredLanguageByTagId.
                            preferLanguageCode.add(response.body().getData().get(i).getValue()+"");
                        }
                        languagePreferenceAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_layout, preferLanguage);
                        languagePreferenceAdapter.setDropDownViewResource(R.layout.spinner_layout);
                        spinnerLanguage.setAdapter(languagePreferenceAdapter);
                        // Rebuilds the member spinner and reselects the logged-in member now that
                        // both lists have loaded.
                        setFamilyMember();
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
                            Utils.showSnackBar(llviewBenifitAndFAQ, Utils.getError(response.errorBody().string()));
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
                            Utils.showSnackBar(llviewBenifitAndFAQ, Utils.getError(response.errorBody().string()));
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
            public void onFailure(Call<GetPreferLanguageResponse> call, Throwable t) {
                // A failure here leaves the language spinner empty; the form can still be
                // submitted without a language.
                if (getActivity() != null) {
                    Utils.showSnackBar(llviewBenifitAndFAQ, "We are unable to connect to the server. Please try again later.");
                    MainActivity mAct = (MainActivity) getActivity();
                    mAct.hideProgressBar();
                    Utils.shouldAllowBack = true;
                }
            }
        });

    }

    /**
     * Builds the callback request from the saved request object, the form fields and the Utils
     * statics, then posts it. Back is blocked and the progress bar shown until one of the
     * callbacks below runs.
     */
    public void callScheduleCallBackAPI() {
        Utils.shouldAllowBack = false;
        submitScheduleCallRequestResponse = Utils.getScheduleCallBackSubmitData(getActivity());
        Call<SubmitScheduleCallRequestResponse> call = null;
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity mAct = (MainActivity) getActivity();
            mAct.showProgressBar();
            GetLoginResponse loginResponse = Utils.getLoginModel(getActivity());
            // Reads the masked text and removes the mask characters, so (123) 456-7890 becomes
            // 1234567890.
            mobileNumber = edit_masked_phone.getText().toString();
            // Strip the phone mask down to digits
            mobileNumber = mobileNumber
                    .replace("(", "")
                    .replace(")", "")
                    .replace(" ", "")
                    .replaceAll("[-+.^:,]", "")
                    .trim();
            final JsonObject post_dict = new JsonObject();
            post_dict.addProperty("TenantID", loginResponse.getData().getTenantId());
            // The member id set by the member listener or by setFamilyMember.
            post_dict.addProperty("ContactId", Utils.selected_member_id_contact_us);

            // Titles of 40 characters or more are cut to 40 and get "..." added, giving 43
            // characters; a 40-character title is also cut and marked. An empty title is sent as a
            // fixed placeholder.
            if (Utils.callBackTitle.length() >= 40) {
                post_dict.addProperty("CallbackTitle", Utils.callBackTitle.substring(0, 40) + "...");
            } else if (!TextUtils.isEmpty(Utils.callBackTitle)) {
                post_dict.addProperty("CallbackTitle", Utils.callBackTitle);
            } else {
                post_dict.addProperty("CallbackTitle", "Not Specified");
            }
            // Fixed specialty text for every request sent from this screen.
            post_dict.addProperty("requestSpecialty", "RDH: Benefit Info");
            post_dict.addProperty("RequestReason", "" + submitScheduleCallRequestResponse.getRequestReason());
            // Right away always sends the first server slot, index 1 just after the placeholder,
            // with priority 1; any other choice sends the slot at the spinner position with
            // priority 0, relying on the list alignment built in callGetTimeSlotAPI.
            if (spinnerTimeSlot.getSelectedItem().equals("" + getActivity().getResources().getString(R.string.rightAway))) {
                post_dict.addProperty("CallbackTime", serverTimeSlot.get(1));
                post_dict.addProperty("CallbackTimeInLocal", Utils.getDateForCallBackTimeInLocal(serverTimeSlot.get(1)));
                post_dict.addProperty("Priority", 1);
            } else {
                post_dict.addProperty("CallbackTime", "" + serverTimeSlot.get(spinnerTimeSlot.getSelectedItemPosition()));
                // The local form of the same UTC slot comes from Utils, so both times describe one
                // moment.
                post_dict.addProperty("CallbackTimeInLocal", Utils.getDateForCallBackTimeInLocal(serverTimeSlot.get(spinnerTimeSlot.getSelectedItemPosition())));
                post_dict.addProperty("Priority", 0);
            }
            // Uses the same case type and subtype that the time slots were requested with.
            post_dict.addProperty("CaseTypeId", Utils.caseTypeId);
            post_dict.addProperty("CaseSubTypeId", Utils.caseSubTypeID);
            post_dict.addProperty("CallbackPhone", mobileNumber);
            // Uses the same position for the code list and the response data, so both describe the
            // language shown in the spinner. Sent without a language when the list did not load.
            if (getPreferLanguageResponse != null && selectedPreferLanguagePosition < preferLanguageCode.size()) {
                post_dict.addProperty("PreferredLanguageByTagId", preferLanguageCode.get(selectedPreferLanguagePosition));
                JsonObject jobj = new JsonObject();
                jobj.addProperty("key",getPreferLanguageResponse.getData().get(selectedPreferLanguagePosition).getValue() );
                jobj.addProperty("value",getPreferLanguageResponse.getData().get(selectedPreferLanguagePosition).getText() );
                post_dict.add("PreferredLanguage", jobj);
            }
            // Writes the full request body, including the phone number, to the log.
            Log.v("Json String", post_dict.toString());
            call = ApiClient.getClient(mAct).create_callback_request(loginResponse.getData().getAccessToken(), post_dict);
        }

        // As in the other requests, a missing MainActivity stops here instead of sending nothing.
        if (call == null) {
            throw new AssertionError();
        }
        call.enqueue(new Callback<SubmitScheduleCallRequestResponse>() {
            @Override
            public void onResponse(Call<SubmitScheduleCallRequestResponse> call, Response<SubmitScheduleCallRequestResponse> response) {
                Log.v("Response:", "--" + response.body());
                if (response.isSuccessful()) {
                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        MainActivity mAct = (MainActivity) getActivity();
                        // Parses the server's UTC slot strings and formats them in the device's
                        // time zone: two times as "hh:mm a" and the date as a long month name, day
                        // and year.
                        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
                        df.setTimeZone(TimeZone.getTimeZone("UTC"));
                        SimpleDateFormat df1 = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
                        SimpleDateFormat df2 = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
                        SimpleDateFormat df3 = new SimpleDateFormat("MMMM dd, yyyy", Locale.ENGLISH);
                        df1.setTimeZone(TimeZone.getDefault());
                        df2.setTimeZone(TimeZone.getDefault());
                        df3.setTimeZone(TimeZone.getDefault());
                        Date date = null;
                        try {
                            // Also records in Utils whether the right-away option was chosen, for
                            // use after this screen.
                            if (spinnerTimeSlot.getSelectedItem().equals("" + getActivity().getResources().getString(R.string.rightAway))) {
                                Utils.isSelectedRightAaway = true;
                                date = df.parse(serverTimeSlot.get(1));
                            } else {
                                Utils.isSelectedRightAaway = false;
                                date = df.parse(serverTimeSlot.get(spinnerTimeSlot.getSelectedItemPosition()));
                            }

                            // Start of the callback window for the popup; a 14:00 UTC slot shows
                            // as 04:00 PM in a zone two hours ahead of UTC.
                            Utils.popupCurrentTime = df1.format(date);

                            if (spinnerTimeSlot.getSelectedItem().equals("" + getActivity().getResources().getString(R.string.rightAway))) {
                                Utils.isSelectedRightAaway = true;
                                date = df.parse(serverTimeSlot.get(1));
                            } else {
                                Utils.isSelectedRightAaway = false;
                                date = df.parse(serverTimeSlot.get(spinnerTimeSlot.getSelectedItemPosition()));
                            }

                            // End of the callback window is 30 minutes after the chosen slot
                            Calendar cal = Calendar.getInstance();
                            cal.setTime(date);
                            cal.add(Calendar.MINUTE, 30);
                            String newTime = df.format(cal.getTime());
                            date = df.parse(newTime);
                            Utils.popupAdditionalTime = df1.format(date);
                            // The popup shows the phone in its masked form, not the digits-only
                            // value that was sent.
                            Utils.popupMobileNumber = edit_masked_phone.getText().toString();
                            if (spinnerTimeSlot.getSelectedItem().equals("" + getActivity().getResources().getString(R.string.rightAway))) {
                                date = df.parse(serverTimeSlot.get(1));
                            } else {
                                date = df.parse(serverTimeSlot.get(spinnerTimeSlot.getSelectedItemPosition()));
                            }
                            Utils.popupDate = df3.format(date);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // Progress and back navigation are restored before the dialog opens.
                        mAct.hideProgressBar();
                        Utils.shouldAllowBack = true;
                        mAct.amplitude.track(getString(R.string.contact_us_successfully_submitted));
                        // The dialog is shown only while the app is in the foreground, which
                        // avoids a fragment transaction while the activity is in the background.
                        if (Utils.isAppOnForeground(getActivity())) {
                            loadDialog = new LoadDialog();
                            if (!loadDialog.isVisible()) {
                                Bundle bundle = new Bundle();
                                // The "from" argument tells LoadDialog which screen opened it.
                                bundle.putString("from", getResources().getString(R.string.membership_benefits));
                                fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                                loadDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.MyDialogTheme);
                                // Not cancelable, so the user has to close the dialog through its
                                // own controls.
                                loadDialog.setCancelable(false);
                                loadDialog.setArguments(bundle);
                                loadDialog.show(fragmentTransaction, "loadDialog");
                                myVib.vibrate(50);
                            }
                        }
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
                            Utils.showSnackBar(llviewBenifitAndFAQ, Utils.getError(response.errorBody().string()));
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
                            Utils.showSnackBar(llviewBenifitAndFAQ, Utils.getError(response.errorBody().string()));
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
            public void onFailure(Call<SubmitScheduleCallRequestResponse> call, Throwable t) {
                // Connection failure leaves the form as it was and lets the user retry with the
                // same data.
                if (getActivity() != null) {
                    Utils.showSnackBar(llviewBenifitAndFAQ, "We are unable to connect to the server. Please try again later.");
                    MainActivity mAct = (MainActivity) getActivity();
                    mAct.hideProgressBar();
                    Utils.shouldAllowBack = true;
                }
            }
        });
    }

}
