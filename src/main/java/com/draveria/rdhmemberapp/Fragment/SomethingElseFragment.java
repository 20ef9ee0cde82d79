/*
 * Lets a signed-in member ask for a callback about a free-form request: pick a family member,
 * describe the need, choose a time slot and a preferred language, enter a callback phone number,
 * and submit. Once the view exists, it fills the member spinner from lists held in Utils, then
 * loads time slots and, after they succeed, preferred languages. The progress bar stays up and
 * back navigation stays blocked until that chain ends. Submit checks the form, saves the request
 * reason in the schedule-callback data kept by Utils, and posts a JSON body built from the
 * spinners, the phone field and Utils state. A successful post fills Utils popup fields and shows
 * LoadDialog; unauthorized or server-error codes send the user to the login screen and clear saved
 * preferences.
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

/**
 * The fragment is its own time-picker callback and its own click handler, so onTimeSet and onClick
 * receive the results of showTimePicker and of the back, submit and timer views.
 */
public class SomethingElseFragment extends Fragment implements
        TimePickerDialog.OnTimeSetListener, View.OnClickListener {

    /**
     * Views are bound in initializeview, so they are null until onActivityCreated has run.
     */
    Spinner familySpinner, spinnerTimeSlot, spinnerLanguage;
    EditText edit_masked_phone, edtHowCanWeHelp;
    String needSomethingElse, mobileNumber;
    TextView txtTimer;
    LinearLayout llViewSubmit, llpickamember, llViewBack, llschduleTitle;
    FrameLayout llviewNeedSomethingMore;
    RadioButton radioPickTime, radioRightAway;
    private Vibrator myVib;
    ArrayAdapter familyAdapter, timeSlotAdapter, languagePreferenceAdapter;
    private TimePickerDialog timePickerDialog;
    /**
     * Contact id sent as ContactId. It is set by default in setFamilyMember and by the member
     * spinner listener; 0 means no match was found, and submit then falls back to another Utils
     * id.
     */
    private int selectedUserID;
    FragmentTransaction fragmentTransaction;
    LoadDialog loadDialog;
    /**
     * myTimeSlot holds the spinner labels, shown in local time. preferLanguage and
     * preferLanguageCode are parallel lists of language text and value, filled in the same loop.
     */
    private ArrayList<String> myTimeSlot, preferLanguage, preferLanguageCode;
    /**
     * UTC slot strings from the server, built beside myTimeSlot so that a spinner position can be
     * turned back into the slot value the server sent.
     */
    private ArrayList<String> serverTimeSlot;

    GetPreferLanguageResponse getPreferLanguageResponse;

    /**
     * Index into both language lists and the language response data; it starts at 0, the first
     * loaded language.
     */
    private int selectedPreferLanguagePosition = 0;
    SubmitScheduleCallRequestResponse submitScheduleCallRequestResponse;

    public static SomethingElseFragment newInstance() {
        return new SomethingElseFragment();
    }

    public SomethingElseFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_something_else, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views must be bound before the radio listener below, which uses radioPickTime and
        // txtTimer.
        initializeview();
        // Starts from whatever schedule-callback data Utils already holds; submit reads it again
        // before adding the reason.
        submitScheduleCallRequestResponse = Utils.getScheduleCallBackSubmitData(getActivity());
        myVib = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        // Choosing a specific time shows the timer text that opens the time picker; any other
        // choice hides it.
        radioPickTime.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    txtTimer.setVisibility(View.VISIBLE);
                } else { // not checked
                    txtTimer.setVisibility(View.GONE);
                }
            }
        });
    }


    /**
     * Binds the views, wires the listeners and starts the first data load. Both spinners get their
     * adapters here or in the network callbacks, so selection listeners fire once those adapters
     * are set.
     */
    private void initializeview() {

        familySpinner = getView().findViewById(R.id.spinnerSelectMember);
        txtTimer = getView().findViewById(R.id.txtTimer);
        radioPickTime = getView().findViewById(R.id.radioPickTime);
        radioRightAway = getView().findViewById(R.id.radioRightAway);
        llViewSubmit = getView().findViewById(R.id.llViewSubmit);
        spinnerLanguage = getView().findViewById(R.id.spinnerLanguage);
        edit_masked_phone = getView().findViewById(R.id.edit_masked_phone);
        edtHowCanWeHelp = getView().findViewById(R.id.edtHowCanWeHelp);
        llviewNeedSomethingMore = getView().findViewById(R.id.llviewNeedSomethingMore);
        spinnerTimeSlot = getView().findViewById(R.id.spinnerTimeSlot);
        // The chosen slot position is stored in Utils so that the dropdown adapter built in
        // callGetTimeSlotAPI can highlight it.
        spinnerTimeSlot.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos,
                                       long id) {
                Utils.selectedItem_needSomethingelse = pos;

            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        llpickamember = getView().findViewById(R.id.llpickamember);
        llschduleTitle = getView().findViewById(R.id.llschduleTitle);
        llViewBack = getView().findViewById(R.id.llViewBack);
        llViewBack.setOnClickListener(this);
        llViewSubmit.setOnClickListener(this);
        txtTimer.setOnClickListener(this);

        // The timer text starts as today's date in dd/MM/yyyy; updateEndTime later adds the picked
        // time after it.
        CharSequence s = DateFormat.format("dd/MM/yyyy", new Date(new Date().getTime()));
        txtTimer.setText(s.toString());

        // The title, member list and slot request all need MainActivity, so nothing loads when the
        // fragment has another host.
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity mAct = (MainActivity) getActivity();
            mAct.txtTitle.setText(getResources().getString(R.string.something_else));
            setFamilyMember();
            // Without a network only the dialog is shown, so the slot and language spinners stay
            // without adapters.
            if (Utils.isNetworkConnected(getActivity()))
                callGetTimeSlotAPI();
            else
                Utils.showNetworkDialog(getActivity());
        }

        familySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent,
                                       View view, int position, long id) {

                // The position is saved for the dropdown highlight in setFamilyMember's adapter.
                Utils.selected_member_something_else = position;
                // Matches the selected label against member names. The loop has no break, so when
                // two members share a name the last one's id wins.
                if (Utils.myFamilyResponses != null && Utils.myFamilyResponses.size() > 0)
                    for (int i = 0; i < Utils.myFamilyResponses.size(); i++) {
                        if (Utils.myFamilyResponses.get(i).getName().equals(parent.getSelectedItem())) {
                            selectedUserID = Utils.myFamilyResponses.get(i).getId();
                        }
                    }

                // A new object holding only the first name replaces the stored schedule-callback
                // data. This is why submit reloads that data and sets the reason afterwards.
                SubmitScheduleCallRequestResponse submitScheduleCallRequestResponse = new SubmitScheduleCallRequestResponse();
                submitScheduleCallRequestResponse.setFirstName(familySpinner.getSelectedItem().toString());
                Utils.setScheduleCallBackSubmitData(getActivity(), submitScheduleCallRequestResponse);
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        spinnerLanguage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent,
                                       View view, int position, long id) {
                // Only the position is kept; submit looks up the code and text by that index.
                selectedPreferLanguagePosition = position;
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // The header is set again on every start, so it returns after coming back from another
        // screen.
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity mAct = (MainActivity) getActivity();
            mAct.setHeaderText(getResources().getString(R.string.something_else));
        }
    }


    /**
     * Builds the member spinner from Utils.familyMember and selects the logged-in contact by
     * default. It runs once from initializeview and again after languages load, which rebuilds the
     * adapter and selects the default member again.
     */
    public void setFamilyMember() {
        //set from family member
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity mAct = (MainActivity) getActivity();
            // With no family members the spinner keeps whatever adapter it had, possibly none.
            if (Utils.familyMember != null && Utils.familyMember.size() > 0) {
                familyAdapter = new ArrayAdapter<String>(mAct, R.layout.spinner_layout, Utils.familyMember) {
                    public View getDropDownView(int position, View convertView, ViewGroup parent) {
                        // Passing null instead of convertView makes a fresh row each time, so a
                        // background color from one row never carries over to another.
                        View v = super.getDropDownView(position, null, parent);
                        if (position == Utils.selected_member_something_else) {
                            v.setBackgroundColor(getResources().getColor(R.color.member_selection_color));
                        } else {
                            v.setBackgroundColor(getResources().getColor(R.color.white));
                        }

                        return v;
                    }
                };
                familyAdapter.setDropDownViewResource(R.layout.spinner_layout);
                familySpinner.setAdapter(familyAdapter);
            }
            if (getActivity() != null && getActivity() instanceof MainActivity) {
                GetLoginResponse loginResponse = Utils.getLoginModel(mAct);
                // A missing login model or an empty family list leaves selectedUserID as it was
                // and the spinner on its current position.
                if (loginResponse != null && Utils.myFamilyResponses != null && Utils.myFamilyResponses.size() > 0) {
                    for (int i = 0; i < Utils.myFamilyResponses.size(); i++) {
                        // Compares as strings, so the numeric member id is turned into text before
                        // it is matched with the login contact id.
                        if (loginResponse.getData().getContactID().toString().equals(("" + Utils.myFamilyResponses.get(i).getId()))) {
                            selectedUserID = Utils.myFamilyResponses.get(i).getId();
                            // The spinner position is i + 1, so the code treats the spinner list
                            // as one entry longer than myFamilyResponses, with a leading position
                            // 0 that submit counts as no member chosen.
                            familySpinner.setSelection(i + 1);

                            // Saves the default member's name the same way the spinner listener
                            // does, so the stored data matches the selection even if the listener
                            // has not fired yet.
                            SubmitScheduleCallRequestResponse submitScheduleCallRequestResponse = new SubmitScheduleCallRequestResponse();
                            submitScheduleCallRequestResponse.setFirstName(familySpinner.getSelectedItem().toString());
                            Utils.setScheduleCallBackSubmitData(mAct, submitScheduleCallRequestResponse);
                            break;
                        }
                    }
                }
            }
        }
    }

    public void showTimePicker() {
        final Calendar now = Calendar.getInstance();
        // Opens at the current hour and minute in the 12-hour mode; the last argument false turns
        // off the 24-hour view.
        timePickerDialog = TimePickerDialog.newInstance(this,
                now.get(Calendar.HOUR_OF_DAY),
                now.get(Calendar.MINUTE),
                false);
        timePickerDialog.setThemeDark(false);
        timePickerDialog.setTitle("Pick a convenient time");
        // Arguments are hour, minute and second steps: any hour, minutes in steps of 30, so
        // choices fall on the hour and half hour.
        timePickerDialog.setTimeInterval(1, 30, 60);
        timePickerDialog.setAccentColor(Color.parseColor("#1875bb"));
        timePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                Log.d("TimePicker", "Dialog was cancelled");
            }
        });
        // Shown through the activity's fragment manager, so the dialog's owner is the activity
        // rather than this fragment.
        timePickerDialog.show(getActivity().getSupportFragmentManager(), "Timepickerdialog");

    }

    @Override
    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
        // The seconds the picker passes in are dropped; only hour and minute are shown.
        updateEndTime(hourOfDay, minute);
    }


    /**
     * Turns a 24-hour time into 12-hour text after today's date. For example, 0 becomes 12 AM, 12
     * stays 12 PM, 13 becomes 01 PM, and 9:30 gives "09:30 AM".
     */
    private void updateEndTime(int hours, int mins) {

        String timeSet = "";
        // Hours above 12 lose 12 and hour 0 becomes 12, so the shown hour is always between 1 and
        // 12.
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

        String aTime = new StringBuilder().append(pad(hours)).append(":")
                .append(pad(mins)).append(" ").append(timeSet).toString();

        // The date is always today; the picker chooses only a time of day.
        CharSequence s = DateFormat.format("dd/MM/yyyy", new Date(new Date().getTime()));
        String finalDate = s + " " + aTime;
        txtTimer.setText(finalDate);

    }

    /**
     * Left-pads to two digits: 5 gives "05" and 12 gives "12". Negative input is never passed by
     * updateEndTime.
     */
    private static String pad(int c) {
        if (c >= 10)
            return String.valueOf(c);
        else
            return "0" + String.valueOf(c);
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden on every tap, before any branch is handled.
        Utils.hideKeyboardFrom(getActivity(), getView());
        switch (v.getId()) {
            case R.id.llViewBack:
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    MainActivity mAct = (MainActivity) getActivity();
                    mAct.onBackPressed();
                }
                break;

            case R.id.llViewSubmit:
                // Reloads the shared data so the reason is added to the latest member selection
                // rather than to the copy read in onActivityCreated.
                submitScheduleCallRequestResponse = Utils.getScheduleCallBackSubmitData(getActivity());
                // Position 0 counts as no member picked; that case vibrates and shows a message
                // instead of submitting.
                if (familySpinner.getSelectedItemPosition() > 0) {

                    if (!TextUtils.isEmpty(edtHowCanWeHelp.getText().toString())) {
                        // Stops here with the time-slot message only when the phone field is empty
                        // and no real slot is chosen; other mixes go on to the checks below.
                        if (TextUtils.isEmpty(edit_masked_phone.getText().toString()) && edit_masked_phone.getText().toString().length() != 14 && (spinnerTimeSlot.getSelectedItem() == null || spinnerTimeSlot.getSelectedItem().equals("Select Convenient Time"))) {
                            Utils.showSnackBar(llviewNeedSomethingMore, "Please select a convenient time.");
                            break;
                        }
                        // The help text is saved both as the request reason and as
                        // Utils.callBackTitle, which callScheduleCallBackAPI shortens into the
                        // title.
                        needSomethingElse = edtHowCanWeHelp.getText().toString();
                        Utils.callBackTitle = edtHowCanWeHelp.getText().toString();
                        submitScheduleCallRequestResponse.setRequestReason(needSomethingElse);
                        Utils.setScheduleCallBackSubmitData(getActivity(), submitScheduleCallRequestResponse);


                        // The checks run in this order: a real slot, then a non-empty phone, then
                        // a phone of exactly 14 characters. Only when all three pass is the
                        // request sent.
                        if (spinnerTimeSlot.getSelectedItem() != null && !spinnerTimeSlot.getSelectedItem().equals("Select Convenient Time")) {
                            if (TextUtils.isEmpty(edit_masked_phone.getText().toString())) {
                                Utils.showSnackBar(llviewNeedSomethingMore, "Callback Phone is required.");
                            } else if (edit_masked_phone.getText().toString().length() == 14) {
                                callScheduleCallBackAPI();
                            } else
                                Utils.showSnackBar(llviewNeedSomethingMore, "Please enter valid mobile number.");
                        } else {
                            Utils.showSnackBar(llviewNeedSomethingMore, "Please select a convenient time.");
                        }
                    } else {
                        // Marks the help field with an error and moves focus to it so the user
                        // sees what is missing.
                        if (TextUtils.isEmpty(edtHowCanWeHelp.getText().toString())) {
                            edtHowCanWeHelp.requestFocus();
                            edtHowCanWeHelp.setError("Please specify how can we help.");
                        }
                    }
                } else {
                    // A 50 ms vibration goes with the missing-member message.
                    myVib.vibrate(50);
                    Utils.showSnackBar(llviewNeedSomethingMore, getString(R.string.please_select_a_member));
                }

                break;

            case R.id.txtTimer:
                showTimePicker();
                break;
            default:
                break;
        }
    }

    /**
     * Loads callback slots for the current case type and subtype. Both slot lists get the same
     * placeholder first, so their indexes start together. Success chains into
     * callGetLanguagePreferenceAPI, which hides the progress bar and allows back again.
     */
    public void callGetTimeSlotAPI() {
        Utils.shouldAllowBack = false;
        myTimeSlot = new ArrayList<String>();
        myTimeSlot.add("Select Convenient Time");

        serverTimeSlot = new ArrayList<String>();
        serverTimeSlot.add("Select Convenient Time");

        Call<GetTimeSlotResponse> call = null;
        if (getActivity() != null && getActivity() instanceof MainActivity) {

            MainActivity mAct = (MainActivity) getActivity();
            // showProgressBar is called before and after reading the login model. Neither the
            // success branch here nor the language success branch hides it until languages load.
            mAct.showProgressBar();
            GetLoginResponse loginResponse = Utils.getLoginModel(getActivity());
            mAct.showProgressBar();
            // A missing login model stops the flow with AssertionError instead of sending a
            // request without a token.
            if (loginResponse == null) {
                throw new AssertionError();
            }

            call = ApiClient.getClient(mAct).get_time_slot(Utils.caseTypeId, Utils.caseSubTypeID, loginResponse.getData().getAccessToken());

        }

        // The call is null when the host is not MainActivity, which also ends in AssertionError.
        if (call == null) {
            throw new AssertionError();
        }

        call.enqueue(new Callback<GetTimeSlotResponse>() {
            @Override
            public void onResponse(Call<GetTimeSlotResponse> call, retrofit2.Response<GetTimeSlotResponse> response) {

                Log.v("Response:", "--" + response.body());
                if (response.isSuccessful()) {

                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        MainActivity activity = (MainActivity) getActivity();
                        if (response != null && response.body() != null && response.body().getData().size() > 0) {
                            // When the first slot is a right-away slot, its label goes in at index
                            // 1, next to that slot's UTC value, which the loop adds to
                            // serverTimeSlot at index 1.
                            if (response.body().getData().get(0).getIsRightAwaySlot()) {
                                myTimeSlot.add(getActivity().getResources().getString(R.string.rightAway));
                            }
                            // Every item's UTC value goes into serverTimeSlot, but only items that
                            // are not right-away get a local-time label. For data [R, B, C] with R
                            // right-away, the labels are [placeholder, rightAway, B local, C
                            // local] and the server list is [placeholder, R, B, C], so each
                            // position p matches.
                            for (int i = 0; i < response.body().getData().size(); i++) {
                                if (!response.body().getData().get(i).getIsRightAwaySlot()) {
                                    myTimeSlot.add(Utils.convertUTCToLocalForTimeSlot(response.body().getData().get(i).getUtcTimeSlot()));
                                }
                                serverTimeSlot.add(response.body().getData().get(i).getUtcTimeSlot());
                            }
                            // A raw ArrayAdapter whose dropdown highlights the position saved by
                            // the slot spinner listener.
                            timeSlotAdapter = new ArrayAdapter(getActivity(), R.layout.spinner_layout, myTimeSlot) {
                                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                                    View v = super.getDropDownView(position, null, parent);
                                    if (position == Utils.selectedItem_needSomethingelse) {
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
                        // Runs after any successful response, even an empty one, so languages
                        // still load and the progress bar is finally hidden there.
                        callGetLanguagePreferenceAPI();
                    }
                } else if ((response.code() == Utils.unauthorized) || (response.code() == Utils.internal_server_error)) {
                    // An unauthorized or server-error code ends the session: back to login,
                    // preferences cleared, progress hidden, back allowed again.
                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        MainActivity mAct = (MainActivity) getActivity();
                        mAct.setLoginScreen();
                        Utils.clearSharedPreference(mAct);
                        mAct.hideProgressBar();
                        Utils.shouldAllowBack = true;
                    }
                } else if (response.code() == Utils.internal_server_under_maintenance) {
                    // A maintenance code sets the global flag, shows the server's error text and
                    // then logs out the same way. A failure to read the error body is only
                    // printed.
                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        Utils.isUnderMaintenance = true;
                        try {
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
                    // Any other error shows the server's message and unblocks the screen but keeps
                    // the session.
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
                // Network failure shows a fixed message and always gives back the progress bar and
                // back navigation.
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
     * Fills the language spinner. Each run clears both language lists first, so the text and code
     * lists are rebuilt in step.
     */
    public void callGetLanguagePreferenceAPI() {
        preferLanguage = new ArrayList<>();
        preferLanguageCode = new ArrayList<>();

        // Back navigation stays blocked until this request ends.
        Utils.shouldAllowBack = false;
        Call<GetPreferLanguageResponse> call = null;
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity mAct = (MainActivity) getActivity();
            GetLoginResponse loginResponse = Utils.getLoginModel(getActivity());
            // Unlike the slot request, a null login model is not checked here before the token is
            // read.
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
                    // The whole response is kept because submit reads the value and text of the
                    // selected language from it.
                    getPreferLanguageResponse = response.body();

                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        MainActivity mAct = (MainActivity) getActivity();
                        // Each item adds its text to preferLanguage and its value, as a string, to
                        // preferLanguageCode, so index i refers to the same language in both lists
                        // and in the response.
                        for (int i = 0; i < response.body().getData().size(); i++) {
                            preferLanguage.add(response.body().getData().get(i).getText());
                            preferLanguageCode.add("" + response.body().getData().get(i).getValue());
                        }
                        languagePreferenceAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_layout, preferLanguage);
                        languagePreferenceAdapter.setDropDownViewResource(R.layout.spinner_layout);
                        spinnerLanguage.setAdapter(languagePreferenceAdapter);
                        // Runs the member setup again now that loading is done, which reapplies
                        // the default member selection.
                        setFamilyMember();
                        // End of the loading chain started by callGetTimeSlotAPI: progress hidden,
                        // back allowed.
                        mAct.hideProgressBar();
                        Utils.shouldAllowBack = true;
                    }
                } else if ((response.code() == Utils.unauthorized) || (response.code() == Utils.internal_server_error)) {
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
     * Posts the callback request built from the form and Utils state. onClick calls it only after
     * a member, help text, a real slot and a 14-character phone have been checked.
     */
    public void callScheduleCallBackAPI() {
        Utils.shouldAllowBack = false;
        submitScheduleCallRequestResponse = Utils.getScheduleCallBackSubmitData(getActivity());
        Call<SubmitScheduleCallRequestResponse> call = null;
        if (getActivity() != null && getActivity() instanceof MainActivity) {

            MainActivity mAct = (MainActivity) getActivity();
            mAct.showProgressBar();
            GetLoginResponse loginResponse = Utils.getLoginModel(getActivity());
            mobileNumber = edit_masked_phone.getText().toString();
            // Strips brackets, spaces and the marks -+.^:, so the digits alone are sent; for
            // example "(555) 123-4567" becomes "5551234567".
            mobileNumber = mobileNumber.replace("(", "").replace(")", "").replace(" ", "").replaceAll("[-+.^:,]", "").trim();
            JsonObject post_dict = new JsonObject();
            post_dict.addProperty("TenantID", loginResponse.getData().getTenantId());
            // When no member id was matched, the id stored in
            // Utils.selected_member_id_prescription is sent instead.
            if (selectedUserID == 0)
                selectedUserID = Utils.selected_member_id_prescription;
            post_dict.addProperty("ContactId", selectedUserID);

            // Titles of 40 or more characters are cut to their first 40 plus "...". A 45-character
            // reason is sent as 43 characters, and exactly 40 characters also gets "...".
            if (Utils.callBackTitle.length() >= 40) {
                post_dict.addProperty("CallbackTitle", Utils.callBackTitle.substring(0, 40) + "...");
            } else if (!TextUtils.isEmpty(Utils.callBackTitle)) {
                post_dict.addProperty("CallbackTitle", Utils.callBackTitle);
            } else {
                post_dict.addProperty("CallbackTitle", "Not Specified");
            }

            post_dict.addProperty("requestSpecialty", "RDH: Something Else");
            post_dict.addProperty("RequestReason", submitScheduleCallRequestResponse.getRequestReason());

            // Right-away sends the UTC value at index 1 of serverTimeSlot with priority 1; that is
            // where callGetTimeSlotAPI puts the first, right-away slot.
            if (spinnerTimeSlot.getSelectedItem().equals(("" + getActivity().getResources().getString(R.string.rightAway)))) {
                post_dict.addProperty("CallbackTime", serverTimeSlot.get(1));
                post_dict.addProperty("CallbackTimeInLocal", Utils.getDateForCallBackTimeInLocal(serverTimeSlot.get(1)));
                post_dict.addProperty("Priority", 1);
            } else {
                // Any other slot sends the UTC value at the spinner's own position with priority
                // 0, using the index match built when the slots were loaded.
                post_dict.addProperty("CallbackTime", "" + serverTimeSlot.get(spinnerTimeSlot.getSelectedItemPosition()));
                post_dict.addProperty("CallbackTimeInLocal", Utils.getDateForCallBackTimeInLocal(serverTimeSlot.get(spinnerTimeSlot.getSelectedItemPosition())));
                post_dict.addProperty("Priority", 0);
            }

            post_dict.addProperty("CaseTypeId", Utils.caseTypeId);
            post_dict.addProperty("CaseSubTypeId", Utils.caseSubTypeID);
            post_dict.addProperty("CallbackPhone", mobileNumber);
            // The same selectedPreferLanguagePosition indexes both the code list and the response
            // data, so the two must stay in the same order. No language is sent when the list did
            // not load.
            if (getPreferLanguageResponse != null && selectedPreferLanguagePosition < preferLanguageCode.size()) {
                // The language is sent twice: as the tag-id code string and, below, as a key/value
                // object.
                post_dict.addProperty("PreferredLanguageByTagId", preferLanguageCode.get(selectedPreferLanguagePosition));

                // Key and value come from the response's value and text at the same index as the
                // code above.
                JsonObject jobj = new JsonObject();
                jobj.addProperty("key", getPreferLanguageResponse.getData().get(selectedPreferLanguagePosition).getValue());
                jobj.addProperty("value", getPreferLanguageResponse.getData().get(selectedPreferLanguagePosition).getText());
                post_dict.add("PreferredLanguage", jobj);
            }

            Log.v("Json String", post_dict.toString());

            // The token goes with the JSON body; a null host leaves call null and leads to the
            // AssertionError below.
            call = ApiClient.getClient(mAct).create_callback_request(loginResponse.getData().getAccessToken(), post_dict);
        }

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
                        // The server slot string is read as yyyy-MM-dd'T'HH:mm:ss in UTC, while
                        // the display formats use the device time zone.
                        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
                        df.setTimeZone(TimeZone.getTimeZone("UTC"));
                        SimpleDateFormat df1 = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
                        SimpleDateFormat df2 = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
                        SimpleDateFormat df3 = new SimpleDateFormat("MMMM dd, yyyy", Locale.ENGLISH);
                        df1.setTimeZone(TimeZone.getDefault());
                        df2.setTimeZone(TimeZone.getDefault());
                        df3.setTimeZone(TimeZone.getDefault());
                        try {

                            Date date;
                            Date d;

                            // The same right-away-or-position choice is made three times below,
                            // each giving the same UTC slot; a parse failure skips the popup
                            // fields that follow it.
                            if (spinnerTimeSlot.getSelectedItem().equals("" + getActivity().getResources().getString(R.string.rightAway))) {
                                Utils.isSelectedRightAaway = true;
                                date = df.parse(serverTimeSlot.get(1));
                            } else {
                                Utils.isSelectedRightAaway = false;
                                date = df.parse(serverTimeSlot.get(spinnerTimeSlot.getSelectedItemPosition()));
                            }

                            // Slot start in local 12-hour form. For example, with the device on
                            // UTC, "T14:00:00" gives "02:00 PM".
                            Utils.popupCurrentTime = df1.format(date);


                            if (spinnerTimeSlot.getSelectedItem().equals("" + getActivity().getResources().getString(R.string.rightAway))) {
                                Utils.isSelectedRightAaway = true;
                                d = df.parse(serverTimeSlot.get(1));
                            } else {
                                Utils.isSelectedRightAaway = false;
                                d = df.parse(serverTimeSlot.get(spinnerTimeSlot.getSelectedItemPosition()));
                            }


                            // Adds 30 minutes to the parsed instant and formats the end time the
                            // same way: the 14:00 example gives "02:30 PM".
                            Calendar cal = Calendar.getInstance();
                            cal.setTime(d);
                            cal.add(Calendar.MINUTE, 30);
                            String newTime = df.format(cal.getTime());

                            // Formatting and parsing again with df returns the same instant, since
                            // df keeps seconds and the slot has no finer part.
                            date = df.parse(newTime);
                            Utils.popupAdditionalTime = df1.format(date);
                            // The phone is saved as the user typed it, with the mask characters,
                            // unlike the stripped number that was posted.
                            Utils.popupMobileNumber = edit_masked_phone.getText().toString();

                            if (spinnerTimeSlot.getSelectedItem().equals("" + getActivity().getResources().getString(R.string.rightAway))) {
                                date = df.parse(serverTimeSlot.get(1));
                            } else {
                                date = df.parse(serverTimeSlot.get(spinnerTimeSlot.getSelectedItemPosition()));
                            }
                            // Long-form local date of the slot, such as a full month name, day and
                            // year, for the popup.
                            Utils.popupDate = df3.format(date);


                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // The confirmation dialog is shown only while the app is in the
                        // foreground. Progress and back navigation are released in either case.
                        if (Utils.isAppOnForeground(getActivity())) {

                            loadDialog = new LoadDialog();
                            if (!loadDialog.isVisible()) {
                                Bundle bundle = new Bundle();
                                bundle.putString("from", getResources().getString(R.string.something_else));
                                fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                                // The dialog cannot be cancelled, so the user has to use its own
                                // controls; the from argument tells it which flow opened it.
                                loadDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.MyDialogTheme);
                                loadDialog.setCancelable(false);
                                loadDialog.setArguments(bundle);
                                loadDialog.show(fragmentTransaction, "loadDialog");
                                myVib.vibrate(50);
                            }
                        }
                        mAct.hideProgressBar();
                        Utils.shouldAllowBack = true;
                    }


                } else if ((response.code() == Utils.unauthorized) || (response.code() == Utils.internal_server_error)) {
                    // Session-ending codes are handled as in the other two requests: back to login
                    // with preferences cleared.
                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        MainActivity mAct = (MainActivity) getActivity();
                        mAct.setLoginScreen();
                        Utils.clearSharedPreference(mAct);
                        mAct.hideProgressBar();
                        Utils.shouldAllowBack = true;
                    }
                } else if (response.code() == Utils.internal_server_under_maintenance) {
                    // Maintenance sets the global flag, shows the error text, then logs out.
                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        Utils.isUnderMaintenance = true;
                        try {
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
                    // Other errors show the server message and leave the form filled so the user
                    // can submit again.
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

            // On network failure nothing was sent, so only the message is shown and the screen is
            // unblocked.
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
