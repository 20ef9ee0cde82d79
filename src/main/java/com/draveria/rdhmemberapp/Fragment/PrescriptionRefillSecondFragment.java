/*
 * Lets a member pick a callback slot, phone number and preferred language for a prescription
 * refill, then submits the request. Setup binds the views and loads the time slots. When the slot
 * request succeeds, it starts the language request. Submitting checks the slot and the phone,
 * builds a JSON body from these inputs plus values held in static Utils fields, and posts it. On
 * success it stores popup texts in Utils and shows a LoadDialog. Utils.shouldAllowBack is set to
 * false while a request runs and back to true when each request ends.
 */
package com.draveria.rdhmemberapp.Fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.text.format.DateFormat;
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
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.draveria.rdhmemberapp.Activity.MainActivity;
import com.draveria.rdhmemberapp.Models.GetLoginResponse;
import com.draveria.rdhmemberapp.Models.GetPreferLanguageResponse;
import com.draveria.rdhmemberapp.Models.GetTimeSlotResponse;
import com.draveria.rdhmemberapp.Models.LoadDialog;
import com.draveria.rdhmemberapp.Models.PrescriptionRefillData;
import com.draveria.rdhmemberapp.Models.SubmitScheduleCallRequestResponse;
import com.draveria.rdhmemberapp.R;
import com.draveria.rdhmemberapp.Rest.ApiClient;
import com.draveria.rdhmemberapp.Utils.Utils;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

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

public class PrescriptionRefillSecondFragment extends Fragment implements TimePickerDialog.OnTimeSetListener, View.OnClickListener {

    /**
     * Snackbar messages are anchored to this view.
     */
    FrameLayout llviewNeedSomethingMore;
    Spinner spinnerTimeSlot, spinnerLanguage;
    private TimePickerDialog timePickerDialog;
    /**
     * Labels shown in the slot spinner: the placeholder at 0, an optional right-away label, then
     * local-time texts.
     */
    private ArrayList<String> myTimeSlot;
    /**
     * Raw UTC slot strings with the same placeholder at 0, so a spinner position indexes this list
     * directly.
     */
    private ArrayList<String> serverTimeSlot;
    ArrayAdapter timeSlotAdapter,languagePreferenceAdapter;
    private Vibrator myVib;

    LinearLayout llViewBack, llViewSubmit;
    EditText edtHowCanWeHelp, edit_masked_phone;
    private ArrayList<String> preferLanguage, preferLanguageCode;
    /**
     * Starts at 0, so the first loaded language is sent if the user never touches the language
     * spinner.
     */
    private int selectedPreferLanguagePosition = 0;
    private int selectedUserID;
    /**
     * Re-read from Utils before each submit; the request takes RequestReason from it.
     */
    SubmitScheduleCallRequestResponse submitScheduleCallRequestResponse;
    /**
     * Kept so submit can send both the key and the text of the chosen language.
     */
    GetPreferLanguageResponse getPreferLanguageResponse;
    LoadDialog loadDialog;
    FragmentTransaction fragmentTransaction;
    LinearLayout llschduleTitle;
    TextView txtTimer;

    RadioButton radioPickTime;
    RadioButton radioRightAway;
    String mobileNumber;

    /**
     * Creates the fragment with no arguments; everything it needs is read from Utils and the
     * activity.
     */
    public static PrescriptionRefillSecondFragment newInstance() {
        return new PrescriptionRefillSecondFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only inflates the layout here; views are bound later in onActivityCreated, once
        // getView() is non-null.
        return inflater.inflate(R.layout.fragment_prescription_refill_second, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must run before the listener below, because it assigns radioPickTime and txtTimer.
        initializeview();
        submitScheduleCallRequestResponse = Utils.getScheduleCallBackSubmitData(getActivity());

        // Used only for the short buzz when the success dialog opens.
        myVib = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);

        // The time text is visible only while "pick a time" is checked; unchecking hides it but
        // keeps its text.
        radioPickTime.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    txtTimer.setVisibility(View.VISIBLE);

                } else {
                    txtTimer.setVisibility(View.GONE);
                }
            }
        });


    }

    private void initializeview() {
        // Every lookup goes through getView(), so this works only after onCreateView has returned
        // a view.
        txtTimer = getView().findViewById(R.id.txtTimer);
        radioPickTime = getView().findViewById(R.id.radioPickTime);
        radioRightAway = getView().findViewById(R.id.radioRightAway);
        llViewSubmit = getView().findViewById(R.id.llViewSubmit);
        spinnerLanguage = getView().findViewById(R.id.spinnerLanguage);
        edit_masked_phone = getView().findViewById(R.id.edit_masked_phone);
        edtHowCanWeHelp = getView().findViewById(R.id.edtHowCanWeHelp);
        llviewNeedSomethingMore = getView().findViewById(R.id.llviewNeedSomethingMore);
        spinnerTimeSlot = getView().findViewById(R.id.spinnerTimeSlot);
        llschduleTitle = getView().findViewById(R.id.llschduleTitle);
        llViewBack = getView().findViewById(R.id.llViewBack);
        llViewBack.setOnClickListener(this);
        llViewSubmit.setOnClickListener(this);
        txtTimer.setOnClickListener(this);

        // Before any time is picked, the time text shows only today's date.
        CharSequence s = DateFormat.format("dd/MM/yyyy", new Date().getTime());
        txtTimer.setText(s.toString());

        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity mAct = (MainActivity) getActivity();
            mAct.txtTitle.setText(getResources().getString(R.string.prescription_refill));
            // Slots, and through them languages, load only when the network is up; otherwise the
            // spinners stay empty.
            if (Utils.isNetworkConnected(getActivity()))
                callGetTimeSlotAPI();
            else
                Utils.showNetworkDialog(getActivity());
        }
        // Restores the number saved in Utils when the user last left through the back button.
        edit_masked_phone.setText(Utils.prescriptionMobile);
        spinnerTimeSlot.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Stored in Utils so the drop-down adapter can highlight the chosen row.
                Utils.selectedItem_needSomethingelse = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });



        spinnerLanguage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes both preferLanguageCode and the language data from the
                // server.
                selectedPreferLanguagePosition = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity mAct = (MainActivity) getActivity();
            // Logs a page-view analytics event and sets the header each time the fragment becomes
            // visible.
            mAct.amplitude.track(getString(R.string.schedule_a_callback_page_viewed));
            mAct.setHeaderText(getResources().getString(R.string.something_else));
        }
    }

    /**
     * Opens a 12-hour picker that starts at the current hour and minute; the result arrives in
     * onTimeSet.
     */
    public void showTimePicker() {
        Calendar now = Calendar.getInstance();
        timePickerDialog = TimePickerDialog.newInstance(
                this, now.get(Calendar.HOUR_OF_DAY),
                now.get(java.util.Calendar.MINUTE), false
        );
        timePickerDialog.setThemeDark(false);
        timePickerDialog.setTitle("Pick a convenient time");
        // Hours step by 1, minutes by 30 and seconds by 60, so only whole and half hours can be
        // picked.
        timePickerDialog.setTimeInterval(1, 30, 60);
        timePickerDialog.setAccentColor(Color.parseColor("#1875bb"));

        // Cancelling only logs, and the time text keeps its previous value.
        timePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                Log.d("TimePicker", "Dialog was cancelled");
            }
        });

        timePickerDialog.show(getActivity().getSupportFragmentManager(), "Timepickerdialog");
    }

    @Override
    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
        updateEndTime(hourOfDay, minute);
    }

    /**
     * Turns a 24-hour picker result into "dd/MM/yyyy hh:mm AM/PM" text in txtTimer.
     */
    private void updateEndTime(int hours, int mins) {

        // Convert 24-hour time to 12-hour time with AM/PM
        String timeSet = "";
        // Traced: 13 gives 1 PM, 0 gives 12 AM, 12 stays 12 PM, and 9 stays 9 AM.
        if (hours > 12) {
            hours -= 12;
            timeSet = "PM";
        } else if (hours == 0) {
            hours += 12;
            timeSet = "AM";
        } else if (hours == 12)
            timeSet = "PM";
        else
            timeSet = "AM";


        String aTime = new StringBuilder().append(pad(hours)).append(':')
                .append(pad(mins)).append(" ").append(timeSet).toString();

        // The date part is always today's device date; the picker supplies only the time.
        CharSequence s = DateFormat.format("dd/MM/yyyy", new Date().getTime());
        String finalDate = s +" "+ aTime;
        txtTimer.setText(finalDate);
    }

    /**
     * Pads to two digits, so 7 becomes "07" and 30 stays "30"; negative values are not expected.
     */
    private static String pad(int c) {
        if (c >= 10)
            return String.valueOf(c);
        else
            return "0" + String.valueOf(c);
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden on every click, before any branch runs.
        Utils.hideKeyboardFrom(getActivity(), getView());
        switch (v.getId()) {
            case R.id.llViewBack:
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    // Saves the typed number so initializeview can put it back when this screen is
                    // shown again.
                    Utils.prescriptionMobile = edit_masked_phone.getText().toString();
                    MainActivity mAct = (MainActivity) getActivity();
                    mAct.amplitude.track(getString(R.string.back_button_clicked));
                    mAct.onBackPressed();
                }
                break;
            case R.id.llViewSubmit:
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    MainActivity mAct = (MainActivity) getActivity();
                    // The placeholder is always item 0 of myTimeSlot, so matching its text, or no
                    // slot list at all, means no slot was chosen.
                    if (spinnerTimeSlot.getSelectedItem() != null && !spinnerTimeSlot.getSelectedItem().equals("Select Convenient Time")) {
                        // Checks run in order: first a slot must be chosen, then the phone must be
                        // non-empty, then it must be 14 characters long.
                        if (TextUtils.isEmpty(edit_masked_phone.getText().toString())) {
                            Utils.showSnackBar(llviewNeedSomethingMore, "Callback Phone is required.");
                        } else if (TextUtils.isEmpty(edit_masked_phone.getText().toString()) || edit_masked_phone.getText().toString().length() != 14) {
                            Utils.showSnackBar(llviewNeedSomethingMore, "Please enter valid mobile number.");
                        } else {
                            if (Utils.isNetworkConnected(getActivity())) {
                                mAct.amplitude.track(getString(R.string.submit_button_clicked));
                                callScheduleCallBackAPI();
                            } else
                                Utils.showNetworkDialog(getActivity());
                        }
                    } else
                        Utils.showSnackBar(llviewNeedSomethingMore, "Please select a convenient time.");
                }
                break;
            case R.id.txtTimer:
                showTimePicker();
                break;
        }
    }

    /**
     * Fetches slots for the current Utils case type and subtype and fills the slot spinner, then
     * chains into callGetLanguagePreferenceAPI.
     */
    public void callGetTimeSlotAPI() {

        // Back is blocked until one of the callback branches sets it to true again.
        Utils.shouldAllowBack = false;
        // Both lists are rebuilt on every call and start with the same placeholder, so later
        // entries line up by position.
        myTimeSlot = new ArrayList<>();
        myTimeSlot.add("Select Convenient Time");

        serverTimeSlot = new ArrayList<>();
        serverTimeSlot.add("Select Convenient Time");
        Call<GetTimeSlotResponse> call = null;

        if (getActivity() != null && getActivity() instanceof MainActivity) {

            MainActivity mAct = (MainActivity) getActivity();
            mAct.showProgressBar();
            GetLoginResponse loginResponse = Utils.getLoginModel(getActivity());
            // The access token comes from the stored login model.
            call = ApiClient.getClient(mAct).get_time_slot(Utils.caseTypeId,Utils.caseSubTypeID, loginResponse.getData().getAccessToken());
        }
        assert call != null;
        // The call is asynchronous; the fragment may be detached by the time it answers, hence the
        // getActivity checks in each branch.
        call.enqueue(new Callback<GetTimeSlotResponse>() {
            @Override
            public void onResponse(Call<GetTimeSlotResponse> call, Response<GetTimeSlotResponse> response) {

                Log.v("Response:", "--" + String.valueOf(response.body()));

                if (response.isSuccessful()) {
                    MainActivity mAct = (MainActivity) getActivity();
                    if (getActivity() != null && getActivity() instanceof MainActivity) {

                        // With no data, no adapter is set, so the spinner has no selection and
                        // submit asks for a time.
                        if (response.body() != null && response.body().getData().size() > 0) {

                            // Only the first item is checked for the right-away flag; if it is
                            // set, one right-away label goes at position 1.
                            if (response.body().getData().get(0).getIsRightAwaySlot()) {
                                myTimeSlot.add(getActivity().getResources().getString(R.string.rightAway));
                            }

                            // Traced: data [right-away t0, t1, t2] gives labels [placeholder,
                            // right away, t1 local, t2 local] and server [placeholder, t0, t1,
                            // t2], so position 2 maps to t1.
                            for (int i = 0; i < response.body().getData().size(); i++) {
                                if (!response.body().getData().get(i).getIsRightAwaySlot()) {
                                    myTimeSlot.add(Utils.convertUTCToLocalForTimeSlot(response.body().getData().get(i).getUtcTimeSlot()));
                                }
                                serverTimeSlot.add(response.body().getData().get(i).getUtcTimeSlot());
                            }

                            timeSlotAdapter = new ArrayAdapter(getActivity(), R.layout.spinner_layout, myTimeSlot) {
                                @Override
                                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                                    // Passing null instead of convertView makes the adapter build
                                    // a new row each time, so no background is carried over from a
                                    // reused row.
                                    View v = super.getDropDownView(position, null, parent);
                                    // If this is the selected item position
                                    if (position == Utils.selectedItem_needSomethingelse) {
                                        // The highlighted row is the one last stored by the
                                        // spinner's selection listener.
                                        v.setBackgroundColor(getResources().getColor(R.color.member_selection_color));
                                    } else {
                                        v.setBackgroundColor(getResources().getColor(R.color.white));
                                    }
                                    return v;
                                }
                            };

                            timeSlotAdapter.setDropDownViewResource(R.layout.spinner_layout);
                            spinnerTimeSlot.setAdapter(timeSlotAdapter);
                        }
                        // Languages load only after the slot request succeeds, and they load even
                        // when the slot list is empty. The progress bar shown above is hidden by
                        // that second request, not here, and back stays blocked until it answers.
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
                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        try {
                            Utils.isUnderMaintenance = true;
                            Utils.showSnackBar(llviewNeedSomethingMore, Utils.getError(response.errorBody().string()));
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
                            Utils.showSnackBar(llviewNeedSomethingMore, Utils.getError(response.errorBody().string()));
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
                if (getActivity() != null) {
                    Utils.showSnackBar(llviewNeedSomethingMore, "We are unable to connect to the server. Please try again later.");
                    MainActivity mAct = (MainActivity) getActivity();
                    mAct.hideProgressBar();
                    Utils.shouldAllowBack = true;
                }
            }
        });
    }

    /**
     * Loads the language list into the language spinner and ends the loading state started by the
     * slot request.
     */
    public void callGetLanguagePreferenceAPI() {

        // Blocks back again, so the screen stays locked until this second request answers.
        Utils.shouldAllowBack = false;
        preferLanguage = new ArrayList<>();
        preferLanguageCode = new ArrayList<>();
        Call<GetPreferLanguageResponse> call = null;

        if (getActivity() != null && getActivity() instanceof MainActivity) {

            final MainActivity mAct = (MainActivity) getActivity();
            GetLoginResponse loginResponse = Utils.getLoginModel(getActivity());
            call = ApiClient.getClient(mAct).get_prefer_language(loginResponse.getData().getAccessToken());
        }
        assert call != null;
        call.enqueue(new Callback<GetPreferLanguageResponse>() {
            @Override
            public void onResponse(Call<GetPreferLanguageResponse> call, Response<GetPreferLanguageResponse> response) {

                Log.v("Response:", "--" + String.valueOf(response.body()));

                if (response.isSuccessful()) {
                    getPreferLanguageResponse=response.body();
                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        MainActivity mAct = (MainActivity) getActivity();

                        // Text and value are added in one pass, so both lists share the same index
                        // for each language.
                        for (int i = 0; i < response.body().getData().size(); i++) {
                            preferLanguage.add(response.body().getData().get(i).getText());
                            // The value is stored as its string form, which is what the request
                            // sends as PreferredLanguageByTagId.
                            preferLanguageCode.add(""+response.body().getData().get(i).getValue());
                        }

                        languagePreferenceAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_layout, preferLanguage);
                        languagePreferenceAdapter.setDropDownViewResource(R.layout.spinner_layout);
                        spinnerLanguage.setAdapter(languagePreferenceAdapter);

                        // This hides the progress bar shown at the start of callGetTimeSlotAPI.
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
                        try {
                            Utils.isUnderMaintenance = true;
                            Utils.showSnackBar(llviewNeedSomethingMore, Utils.getError(response.errorBody().string()));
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
                            Utils.showSnackBar(llviewNeedSomethingMore, Utils.getError(response.errorBody().string()));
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
                if (getActivity() != null) {
                    Utils.showSnackBar(llviewNeedSomethingMore, "We are unable to connect to the server. Please try again later.");
                    MainActivity mAct = (MainActivity) getActivity();
                    mAct.hideProgressBar();
                    Utils.shouldAllowBack = true;
                }
            }
        });
    }

    /**
     * Builds the callback request from the form, the chosen slot and Utils globals, posts it, and
     * on success prepares the popup texts and shows the confirmation dialog.
     */
    public void callScheduleCallBackAPI() {

        Call<SubmitScheduleCallRequestResponse> call = null;

        if (getActivity() != null && getActivity() instanceof MainActivity) {

            final MainActivity mAct = (MainActivity) getActivity();
            Utils.shouldAllowBack = false;
            // Reloaded here so RequestReason reflects what is stored now, not what was stored when
            // the screen opened.
            submitScheduleCallRequestResponse = Utils.getScheduleCallBackSubmitData(mAct);
            mAct.showProgressBar();
            GetLoginResponse loginResponse = Utils.getLoginModel(mAct);
            mobileNumber = edit_masked_phone.getText().toString();
            // Removes brackets, spaces and the listed punctuation, so a shown "(123) 456-7890" is
            // sent as "1234567890".
            mobileNumber = mobileNumber.replace("(", "").replace(")", "").replace(" ", "").replaceAll("[-+.^:,]", "").trim();

            JsonObject post_dict = new JsonObject();
            assert loginResponse != null;
            // TenantID comes from the stored login model.
            post_dict.addProperty("TenantID", loginResponse.getData().getTenantId());

            if (selectedUserID == 0)
                selectedUserID = Utils.selected_member_id_please_tell_us_more;

            post_dict.addProperty("ContactId", Utils.selected_member_id_please_tell_us_more);

            // Titles of 40 characters or more are cut to 40 and get "...", so a 45-character title
            // is sent as 43 characters; an empty title is sent as "Not Specified".
            if (Utils.callBackTitle.length() >= 40) {
                post_dict.addProperty("CallbackTitle", Utils.callBackTitle.substring(0, 40) + "...");
            } else {
                if (!TextUtils.isEmpty(Utils.callBackTitle))
                    post_dict.addProperty("CallbackTitle", Utils.callBackTitle);
                else
                    post_dict.addProperty("CallbackTitle", "Not Specified");
            }

            post_dict.addProperty("requestSpecialty", "RDH: Prescription Refill");
            Gson gson = new Gson();
            // The stored refill model is serialized by Gson and sent as a JSON string inside this
            // property, not as a nested object.
            PrescriptionRefillData jsonValue = Utils.getPrescriptionRefillModel(getActivity());
            post_dict.addProperty("AdditionalDataJson", gson.toJson(jsonValue));
            post_dict.addProperty("RequestReason", submitScheduleCallRequestResponse.getRequestReason());

            // The right-away choice is matched by its label and uses serverTimeSlot position 1,
            // where the first server slot sits, with priority 1.
            if (spinnerTimeSlot.getSelectedItem().equals(getActivity().getResources().getString(R.string.rightAway) + "")) {
                post_dict.addProperty("CallbackTime", serverTimeSlot.get(1));
                post_dict.addProperty("CallbackTimeInLocal", Utils.getDateForCallBackTimeInLocal(serverTimeSlot.get(1)));
                post_dict.addProperty("Priority", 1);
            } else {
                // Other choices use the spinner position directly as the serverTimeSlot index,
                // which relies on the alignment built in callGetTimeSlotAPI, with priority 0.
                post_dict.addProperty("CallbackTime", serverTimeSlot.get(spinnerTimeSlot.getSelectedItemPosition()) +  "");
                post_dict.addProperty("CallbackTimeInLocal", Utils.getDateForCallBackTimeInLocal(serverTimeSlot.get(spinnerTimeSlot.getSelectedItemPosition())));
                post_dict.addProperty("Priority", 0);
            }

            post_dict.addProperty("CaseTypeId", Utils.caseTypeId);
            post_dict.addProperty("CaseSubTypeId", Utils.caseSubTypeID);
            post_dict.addProperty("CallbackPhone", mobileNumber);
            // The tag id and the key/value object are read at the same position from lists filled
            // in one loop, so code and text match. Without a loaded language list the request goes
            // without a language. The position is 0, the first language, unless the user picks
            // another.
            if (preferLanguageCode != null && preferLanguageCode.size() > selectedPreferLanguagePosition
                    && getPreferLanguageResponse != null) {
                post_dict.addProperty("PreferredLanguageByTagId", preferLanguageCode.get(selectedPreferLanguagePosition));

                JsonObject jobj=new JsonObject();
                jobj.addProperty("key",getPreferLanguageResponse.getData().get(selectedPreferLanguagePosition).getValue());
                jobj.addProperty("value",getPreferLanguageResponse.getData().get(selectedPreferLanguagePosition).getText());
                post_dict.add("PreferredLanguage",jobj);
            }

            // Affordability is taken from the value stored in Utils.
            post_dict.addProperty("Affordability", Utils.selectedAffordability);
            Log.v("Json String", post_dict.toString());

            // The JSON body and token are sent together; the request is enqueued below only if the
            // activity check above passed.
            call = ApiClient.getClient(mAct).create_callback_request(loginResponse.getData().getAccessToken(), post_dict);
        }
        assert call != null;
        call.enqueue(new Callback<SubmitScheduleCallRequestResponse>() {
            @Override
            public void onResponse(Call<SubmitScheduleCallRequestResponse> call, Response<SubmitScheduleCallRequestResponse> response) {

                Log.v("Response:", "--" + String.valueOf(response.body()));

                // On success, the UTC slot is turned into local-time popup texts stored in Utils
                // for the confirmation dialog to read.
                if (response.isSuccessful()) {
                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        MainActivity mAct = (MainActivity) getActivity();

                        // Parses server slots as UTC; the formatters below print in the device's
                        // time zone.
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
                        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                        SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
                        SimpleDateFormat addTimeFormat = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
                        SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM dd, yyyy", Locale.ENGLISH);
                        timeFormat.setTimeZone(TimeZone.getDefault());
                        addTimeFormat.setTimeZone(TimeZone.getDefault());
                        dateFormat.setTimeZone(TimeZone.getDefault());
                        try {

                            java.util.Date value;

                            // The slot chosen here must match the one sent, so the same right-away
                            // and position rule is used.
                            if (spinnerTimeSlot.getSelectedItem().equals(getActivity().getResources().getString(R.string.rightAway) + "")){
                                Utils.isSelectedRightAaway=true;
                                value = simpleDateFormat.parse(serverTimeSlot.get(1));
                            }else {
                                Utils.isSelectedRightAaway=false;
                                value = simpleDateFormat.parse(serverTimeSlot.get(spinnerTimeSlot.getSelectedItemPosition()));
                            }

                            Utils.popupCurrentTime = timeFormat.format(value);

                            java.util.Date myDate;

                            if (spinnerTimeSlot.getSelectedItem().equals(getActivity().getResources().getString(R.string.rightAway) + "")){
                                Utils.isSelectedRightAaway=true;
                                myDate = simpleDateFormat.parse(serverTimeSlot.get(1));
                            }else {
                                Utils.isSelectedRightAaway=false;
                                myDate = simpleDateFormat.parse(serverTimeSlot.get(spinnerTimeSlot.getSelectedItemPosition()));
                            }

                            // The end time is the slot plus 30 minutes; for example, 14:00:00 UTC
                            // shown on a device at UTC+1 gives 03:00 PM and 03:30 PM.
                            Calendar cal = Calendar.getInstance();
                            cal.setTime(myDate);
                            cal.add(Calendar.MINUTE, 30);
                            String newTime = simpleDateFormat.format(cal.getTime());

                            // Formatting and parsing again in UTC gives back the same moment,
                            // which is then printed in local time.
                            Date addDate = simpleDateFormat.parse(newTime);
                            Utils.popupAdditionalTime = addTimeFormat.format(addDate);
                            // The popup shows the number as typed, with its mask characters still
                            // in place.
                            Utils.popupMobileNumber = edit_masked_phone.getText().toString();

                            if (spinnerTimeSlot.getSelectedItem().equals(getActivity().getResources().getString(R.string.rightAway) + "")){
                                value = simpleDateFormat.parse(serverTimeSlot.get(1));
                            }else {
                                value = simpleDateFormat.parse(serverTimeSlot.get(spinnerTimeSlot.getSelectedItemPosition()));
                            }
                            // The date text, such as a full month name, day and year, is taken
                            // from the same slot, in local time.
                            Utils.popupDate = dateFormat.format(value);

                        } catch (ParseException e) {
                            // If parsing fails, the popup fields keep whatever values they held
                            // before.
                            e.printStackTrace();
                        }

                        // The dialog opens only while the app is in the foreground; otherwise only
                        // the progress bar is hidden.
                        if (Utils.isAppOnForeground(getActivity())) {
                            loadDialog = new LoadDialog();
                            if (!loadDialog.isVisible()) {
                                Bundle bundle = new Bundle();
                                // The "from" argument tells the dialog which screen opened it; it
                                // cannot be dismissed by back or by tapping outside.
                                bundle.putString("from", getResources().getString(R.string.prescription_refill));
                                fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                                loadDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.MyDialogTheme);
                                loadDialog.setCancelable(false);
                                loadDialog.setArguments(bundle);
                                loadDialog.show(fragmentTransaction, "loadDialog");
                                // Gives a 50 ms buzz together with the dialog.
                                myVib.vibrate(50);
                            }
                        }

                        mAct.hideProgressBar();
                        mAct.amplitude.track(getString(R.string.prescription_refill_appointment_successfully_submitted));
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
                        try {
                            Utils.isUnderMaintenance = true;
                            Utils.showSnackBar(llviewNeedSomethingMore, Utils.getError(response.errorBody().string()));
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
                            Utils.showSnackBar(llviewNeedSomethingMore, Utils.getError(response.errorBody().string()));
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
                if (getActivity() != null) {
                    Utils.showSnackBar(llviewNeedSomethingMore, "We are unable to connect to the server. Please try again later.");
                    MainActivity mAct = (MainActivity) getActivity();
                    mAct.hideProgressBar();
                    Utils.shouldAllowBack = true;
                }
            }
        });
    }
}
