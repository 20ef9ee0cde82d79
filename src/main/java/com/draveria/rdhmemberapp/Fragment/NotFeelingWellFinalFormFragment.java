/*
 * Shows the last step of the not-feeling-well form: a read-only summary of answers held in static
 * fields of Utils, a phone field and a spinner of callback time slots fetched from the server.
 * Each time the activity is created, initializeview binds the widgets, fills the summary and calls
 * callGetTimeSlotAPI. That call fills two parallel lists: the labels shown in the spinner and the
 * raw UTC slot strings. On submit, onClick checks the phone and slot, then callScheduleCallBackAPI
 * maps the spinner choice back to a UTC slot, posts the callback request and, on success, stores
 * popup text in Utils before showing a LoadDialog. Unauthorized or internal server error responses
 * send the user to the login screen and clear saved preferences.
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
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.JsonObject;
import com.draveria.rdhmemberapp.Activity.MainActivity;
import com.draveria.rdhmemberapp.Models.GetLoginResponse;
import com.draveria.rdhmemberapp.Models.GetTimeSlotResponse;
import com.draveria.rdhmemberapp.Models.LoadDialog;
import com.draveria.rdhmemberapp.Models.SubmitScheduleCallRequestResponse;
import com.draveria.rdhmemberapp.R;
import com.draveria.rdhmemberapp.Rest.ApiClient;
import com.draveria.rdhmemberapp.Utils.Utils;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Also serves as the listener for the time picker and for the back, submit and timer views, so
 * onClick and onTimeSet route all user input through this one object.
 */
public class NotFeelingWellFinalFormFragment extends Fragment implements TimePickerDialog.OnTimeSetListener, View.OnClickListener {

    View rootview;
    Button btnBack, btnSubmit;
    Spinner spinnerTimeSlot;
    /**
     * Raw ArrayAdapter over myTimeSlot; it is built only when the server returns at least one
     * slot.
     */
    ArrayAdapter timeSlotAdapter;
    FragmentTransaction fragmentTransaction;
    LoadDialog loadDialog;
    TextView txtTimer;
    RadioButton radioPickTime, radioRightAway;
    FrameLayout llviewIAmNotFeelingWellFinal;
    TextView txtSelectedSymptoms, txtSymptomsOther, txtWhenDidThisStart, txtSeverity, txtWhatCausedThis, txtProblemBefore, txtProblemBeforeText,
            txtFeelBetter, txtFeelBetterText, txtFeelWorst, txtFeelWorstText, txtAnythingElse;
    private Vibrator myVib;
    private EditText edit_masked_phone;
    String mobileNumber;
    /**
     * Spinner labels: a placeholder at 0, then an optional right-away label, then local-time
     * labels of the timed slots.
     */
    private ArrayList<String> myTimeSlot;
    /**
     * UTC slot strings as the server sent them, with the same placeholder at 0 so a spinner
     * position can index this list directly; every returned slot, right-away or not, is added
     * here.
     */
    private ArrayList<String> serverTimeSlot;
    SubmitScheduleCallRequestResponse submitScheduleCallRequestResponse;
    private TimePickerDialog timePickerDialog;
    /**
     * Set by newInstance, or read back from the arguments in onCreate when the fragment is rebuilt
     * without it.
     */
    String callBackTitle;
    int utcTimePosition;


    /**
     * The title is used both as the callback title, which may be shortened, and as the full
     * request reason in callScheduleCallBackAPI. It is kept in the arguments too, for a fragment
     * that the system recreates.
     */
    public static NotFeelingWellFinalFormFragment newInstance(String title) {
        NotFeelingWellFinalFormFragment notFeelingWellFinalFormFragment = new NotFeelingWellFinalFormFragment();
        notFeelingWellFinalFormFragment.callBackTitle = title;
        Bundle args = new Bundle();
        args.putString("title", title);
        notFeelingWellFinalFormFragment.setArguments(args);
        return notFeelingWellFinalFormFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the title only when the field is still null, as after the system rebuilds the
        // fragment through its no-argument constructor; a title already set by newInstance is
        // kept.
        if (callBackTitle == null && getArguments() != null) {
            callBackTitle = getArguments().getString("title");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A retained root view is returned as is on later calls, so the inflater and container are
        // used only the first time; widgets and listeners are bound again in onActivityCreated
        // each time.
        if (rootview == null) {
            rootview = inflater.inflate(R.layout.fragment_not_feeling_well_final_form, container, false);
        }
        return rootview;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Views are looked up through getView, so this must run after onCreateView has returned
        // the root; the vibrator fetched next is used when the success dialog appears.
        initializeview();
        myVib = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);

        // Shows the date and time text only while Pick Time is checked, and hides it as soon as
        // that button is unchecked.
        radioPickTime.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    //Pick Time
                    txtTimer.setVisibility(View.VISIBLE);
                } else {
                    txtTimer.setVisibility(View.GONE);
                }
            }
        });


    }


    private void initializeview() {
        txtTimer = getView().findViewById(R.id.txtTimer);
        radioPickTime = getView().findViewById(R.id.radioPickTime);
        radioRightAway = getView().findViewById(R.id.radioRightAway);
        btnSubmit = getView().findViewById(R.id.btnSubmit);
        edit_masked_phone = getView().findViewById(R.id.edit_masked_phone);
        spinnerTimeSlot = getView().findViewById(R.id.spinnerTimeSlot);
        // Stores each selection in a static Utils field that the drop-down rows compare against to
        // pick their highlight colour; the value is a position in myTimeSlot, so 0 means the
        // placeholder.
        spinnerTimeSlot.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int position, long id) {
                Utils.selectedItem_notFeelingWel = position;

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }

        });

        llviewIAmNotFeelingWellFinal = getView().findViewById(R.id.llviewIAmNotFeelingWellFinal);

        txtSelectedSymptoms = getView().findViewById(R.id.txtSelectedSymptoms);
        txtSymptomsOther = getView().findViewById(R.id.txtSymptomsOthers);
        txtWhenDidThisStart = getView().findViewById(R.id.txtWhenDidThisStart);
        txtSeverity = getView().findViewById(R.id.txtSeverity);
        txtWhatCausedThis = getView().findViewById(R.id.txtWhatCausedThis);
        txtProblemBefore = getView().findViewById(R.id.txtProblemBefore);
        txtProblemBeforeText = getView().findViewById(R.id.txtProblemBeforeText);
        txtFeelBetter = getView().findViewById(R.id.txtFeelBetter);
        txtFeelBetterText = getView().findViewById(R.id.txtFeelBetterText);
        txtFeelWorst = getView().findViewById(R.id.txtFeelWorst);
        txtFeelWorstText = getView().findViewById(R.id.txtFeelWorstText);
        txtAnythingElse = getView().findViewById(R.id.txtAnythingElse);

        btnBack = getView().findViewById(R.id.btnBack);
        btnSubmit.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        txtTimer.setOnClickListener(this);

        // Starts the timer text with today's date in day/month/year form; updateEndTime later
        // appends the picked time.
        CharSequence timer = DateFormat.format("dd/MM/yyyy", new Date().getTime());
        txtTimer.setText(timer.toString());

        // The slot list is requested only when online; otherwise a network dialog is shown and no
        // slots are loaded.
        if (Utils.isNetworkConnected(getActivity())) {
            callGetTimeSlotAPI();
        } else {
            Utils.showNetworkDialog(getActivity());
        }

        submitScheduleCallRequestResponse = Utils.getScheduleCallBackSubmitData(getActivity());

        // The summary comes from static fields of Utils and is only displayed here; the
        // other-symptoms text gets a fixed prefix.
        txtSelectedSymptoms.setText(Utils.SelectedSymptoms);
        txtSymptomsOther.setText("Others :- " + Utils.SelectedSymptomsOthers);
        txtWhenDidThisStart.setText(Utils.WhenDidThisStart);
        txtSeverity.setText(Utils.Severity);
        txtWhatCausedThis.setText(Utils.WhatCausedThis);
        txtProblemBefore.setText(Utils.HaveYouHadThisProblem);
        txtProblemBeforeText.setText(Utils.HaveYouHadThisProblemText);
        txtFeelBetter.setText(Utils.WhatMakesFeelBetter);
        txtFeelBetterText.setText(Utils.WhatMakesFeelBetterText);
        txtFeelWorst.setText(Utils.WhatMakesFeelWorst);
        txtFeelWorstText.setText(Utils.WhatMakesFeelWorstText);
        txtAnythingElse.setText(Utils.AnythingElse);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sets the activity's header text each time the fragment starts, but only when it is
        // hosted by MainActivity.
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setHeaderText(getResources().getString(R.string.i_have_medical_need_final_form));

        }
    }


    public void showTimePicker() {

        // The picker opens at the current hour and minute in 12-hour mode (the false flag), and
        // its result arrives in onTimeSet.
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        timePickerDialog = TimePickerDialog.newInstance(this, hour, minute, false);
        timePickerDialog.setThemeDark(false);
        timePickerDialog.setTitle("Pick a convenient time");


        // In the picker library's order of hour, minute and second steps, minutes move by 30, so
        // only times on the hour or half hour can be chosen.
        timePickerDialog.setTimeInterval(1, 30, 60);
        timePickerDialog.setAccentColor(Color.parseColor("#1875bb"));
        timePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Log.d("TimePicker", "Dialog was cancelled");
            }
        });
        // Shown through the activity's fragment manager under a fixed tag.
        timePickerDialog.show(getActivity().getSupportFragmentManager(), "Timepickerdialog");
    }


    @Override
    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
        // Seconds are dropped; only the hour and minute reach the displayed text.
        updateEndTime(hourOfDay, minute);
    }

    /**
     * Converts a 24-hour time to 12-hour text and appends it to today's date: 13:05 gives 01:05
     * PM, 0:30 gives 12:30 AM and 12:00 gives 12:00 PM. Only txtTimer changes; the spinner choice,
     * not this text, decides the callback time sent to the server.
     */
    private void updateEndTime(int hourOfDay, int minute) {
        String timeSet = "";
        if (hourOfDay > 12) {
            hourOfDay -= 12;
            timeSet = "PM";
        } else if (hourOfDay == 0) {
            hourOfDay += 12;
            timeSet = "AM";
        } else if (hourOfDay == 12) {
            timeSet = "PM";
        } else {
            timeSet = "AM";
        }

        // After the branch above the hour lies between 1 and 12, so only 1 to 9 get a leading
        // zero.
        String hours = "";
        if (hourOfDay < 10)
            hours = pad(hourOfDay);
        else
            hours = String.valueOf(hourOfDay);

        String minutes = "";
        if (minute < 10)
            minutes = pad(minute);
        else
            minutes = String.valueOf(minute);

        // Builds text such as 09:30 AM.
        String aTime = new StringBuilder().append(hours).append(':')
                .append(minutes).append(" ").append(timeSet).toString();
        // The date part is always today's, read again at the moment the time is set.
        CharSequence timer = DateFormat.format("dd/MM/yyyy", new Date().getTime());
        String datetime = timer + " " + aTime;
        txtTimer.setText(datetime);
    }

    /**
     * Pads one-digit values with a zero, so 7 becomes 07; callers already check for values under
     * 10, so the first branch serves only other inputs.
     */
    private static String pad(int c) {
        if (c >= 10)
            return String.valueOf(c);
        else
            return "0" + String.valueOf(c);
    }

    @Override
    public void onClick(View view) {
        // Hides the keyboard on every click before dispatching on the view id.
        Utils.hideKeyboardFrom(getActivity(), getView());
        switch (view.getId()) {
            case R.id.btnBack:
                // Back goes through the activity's own back handling, so whatever that does with
                // the back stack applies here too.
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).onBackPressed();
                }
                break;

            case R.id.btnSubmit:

                // Since an empty field has length 0, this branch runs only when the phone is empty
                // and no time is chosen (placeholder selected or no slot list). A typed phone with no
                // time chosen falls through to the last else.
                if (TextUtils.isEmpty(edit_masked_phone.getText().toString()) && edit_masked_phone.getText().toString().length() != 14 && (spinnerTimeSlot.
                        getSelectedItem() == null || spinnerTimeSlot.getSelectedItem().equals("Select Convenient Time"))) {
                    Utils.showSnackBar(llviewIAmNotFeelingWellFinal, "Please select a convenient time and enter valid mobile number.");

                } else if (spinnerTimeSlot.getSelectedItem() != null && !spinnerTimeSlot.
                        getSelectedItem().equals("Select Convenient Time")) {

                    // Reached once a real slot is chosen; the phone must be non-empty and exactly
                    // 14 characters, the length of masked text such as (555) 123-4567, before any
                    // request is sent.
                    if (TextUtils.isEmpty(edit_masked_phone.getText().toString())) {
                        Utils.showSnackBar(llviewIAmNotFeelingWellFinal, "Callback Phone is required.");
                    } else if (edit_masked_phone.getText().toString().length() == 14) {
                        // The request is sent only when online; offline, a dialog is shown and
                        // nothing is submitted.
                        if (Utils.isNetworkConnected(getActivity())) {
                            callScheduleCallBackAPI();
                        } else {
                            Utils.showNetworkDialog(getActivity());
                        }
                    } else {
                        Utils.showSnackBar(llviewIAmNotFeelingWellFinal, "Please enter valid mobile number.");
                    }


                } else {
                    // Reached when no real slot is chosen but a phone was typed, whatever its
                    // length.
                    Utils.showSnackBar(llviewIAmNotFeelingWellFinal, "Please select a convenient time.");
                }
                break;

            case R.id.txtTimer:
                // Tapping the date text opens the time picker.
                showTimePicker();
                break;

            default:
                break;

        }

    }


    /**
     * Builds both slot lists afresh on each call, so a repeated call replaces the earlier slots
     * rather than adding to them.
     */
    public void callGetTimeSlotAPI() {

        myTimeSlot = new ArrayList<String>();
        myTimeSlot.add("Select Convenient Time");

        serverTimeSlot = new ArrayList<String>();
        serverTimeSlot.add("Select Convenient Time");

        // Login data is read from Utils only when the host is MainActivity; its access token
        // authorizes the request below.
        GetLoginResponse loginResponse = null;

        if (getActivity() != null && getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).showProgressBar();
            loginResponse = Utils.getLoginModel(getActivity());

        }


        // Slots are requested for the case type and subtype stored in Utils, so the list depends
        // on values set before this screen runs.
        Call<GetTimeSlotResponse> call = ApiClient.getClient((MainActivity) getActivity()).get_time_slot(Utils.caseTypeId, Utils.caseSubTypeID, loginResponse.getData().getAccessToken());
        // Retrofit delivers this callback later on the main thread, so each branch checks that the
        // fragment still has an activity before touching views.
        call.enqueue(new Callback<GetTimeSlotResponse>() {
            @Override
            public void onResponse(Call<GetTimeSlotResponse> call, Response<GetTimeSlotResponse> response) {
                Log.v("Response:", "--" + response.body());
                if (response.isSuccessful()) {

                    MainActivity activity = (MainActivity) getActivity();
                    if (getActivity() != null && getActivity() instanceof MainActivity) {

                        // An empty list gets no new adapter, so the spinner keeps its earlier
                        // state; the progress bar is still hidden below.
                        if (response.body() != null && response.body().getData().size() > 0) {

                            List<GetTimeSlotResponse.DataBean> data = response.body().getData();
                            // Only the first slot is checked for the right-away flag. Example:
                            // server slots R, A, B with only R right-away give labels placeholder,
                            // right away, A', B' and a server list of placeholder, R, A, B, so
                            // positions 2 and 3 map straight to A and B and right away maps to
                            // index 1.
                            if (data.get(0).getIsRightAwaySlot()) {
                                myTimeSlot.add("" + getActivity().getResources().getString(R.string.rightAway));
                            }
                            for (int i = 0; i < response.body().getData().size(); i++) {

                                // Right-away slots get no timed label here, but each slot goes
                                // into serverTimeSlot, which keeps the indices matched as in the
                                // example above.
                                if (!response.body().getData().get(i).getIsRightAwaySlot()) {
                                    myTimeSlot.add(Utils.convertUTCToLocalForTimeSlot(response.body().getData().get(i).getUtcTimeSlot()));
                                }
                                serverTimeSlot.add(response.body().getData().get(i).getUtcTimeSlot());

                            }

                            // An anonymous adapter is used so that drop-down rows can be coloured
                            // by the stored selection.
                            timeSlotAdapter = new ArrayAdapter(getActivity(), R.layout.spinner_layout, myTimeSlot) {
                                @Override
                                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                                    // Passing null instead of convertView inflates a fresh row
                                    // each time, so a colour set on one row is never carried to
                                    // another through reuse.
                                    View view = super.getDropDownView(position, null, parent);

                                    // Highlight the currently selected slot
                                    if (position == Utils.selectedItem_notFeelingWel) {
                                        view.setBackgroundColor(Color.LTGRAY);
                                    } else {
                                        view.setBackgroundColor(Color.WHITE);
                                    }

                                    return view;
                                }

                            };
                            timeSlotAdapter.setDropDownViewResource(R.layout.spinner_layout);
                            spinnerTimeSlot.setAdapter(timeSlotAdapter);
                        }


                        // The progress bar is hidden whether or not any slots came back.
                        activity.hideProgressBar();
                    }


                } else if (response.code() == Utils.unauthorized || response.code() == Utils.internal_server_error) {

                    // Both unauthorized and internal server error end the session: the login
                    // screen is shown and the saved preferences are cleared.
                    if (getActivity() != null && getActivity() instanceof MainActivity) {

                        MainActivity activity = (MainActivity) getActivity();
                        activity.setLoginScreen();
                        Utils.clearSharedPreference(activity);
                        activity.hideProgressBar();
                    }
                } else {

                    if (getActivity() != null && getActivity() instanceof MainActivity) {

                        try {
                            // The error body is read once and turned into a message by
                            // Utils.getError; any failure while reading or parsing it is only
                            // logged.
                            Utils.showSnackBar(llviewIAmNotFeelingWellFinal, Utils.getError(response.errorBody().string()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        ((MainActivity) getActivity()).hideProgressBar();
                    }
                }
            }

            @Override
            public void onFailure(Call<GetTimeSlotResponse> call, Throwable t) {
                // Network or conversion failures show a fixed message and hide the progress bar.
                if (getActivity() != null) {
                    Utils.showSnackBar(llviewIAmNotFeelingWellFinal, "We are unable to connect server. Please try after sometime.");
                    ((MainActivity) getActivity()).hideProgressBar();
                }

            }
        });
    }

    /**
     * Reads the phone and builds the JSON body from login data, the title, the chosen slot and the
     * case ids in Utils, then posts it. It relies on onClick having already checked that a real
     * slot is chosen and that the phone has 14 characters.
     */
    public void callScheduleCallBackAPI() {

        GetLoginResponse loginResponse = null;

        if (getActivity() != null && getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).showProgressBar();
            loginResponse = Utils.getLoginModel(getActivity());
        }
        mobileNumber = edit_masked_phone.getText().toString();

        // Strips brackets, spaces and the characters -+.^:, so (555) 123-4567 becomes 5551234567.
        mobileNumber = mobileNumber.replace("(", "");
        mobileNumber = mobileNumber.replace(")", "");
        mobileNumber = mobileNumber.replace(" ", "");
        mobileNumber = mobileNumber.replaceAll("[-+.^:,]", "").trim();

        JsonObject object = new JsonObject();
        object.addProperty("TenantID", loginResponse.getData().getTenantId());
        object.addProperty("ContactId", Utils.selectedid); // int
        // Titles of 40 or more characters are cut to their first 40 and get three dots, so a
        // 50-character title becomes 43 characters; the full title still goes into RequestReason.
        if (callBackTitle.length() >= 40) {
            object.addProperty("CallbackTitle", callBackTitle.substring(0, 40) + "...");
        } else if (!TextUtils.isEmpty(callBackTitle)) {
            object.addProperty("CallbackTitle", callBackTitle); // string
        } else {
            object.addProperty("CallbackTitle", "Not Specified"); // string
        }
        object.addProperty("requestSpecialty", "RDH: Medical Need"); // string
        object.addProperty("RequestReason", callBackTitle); // string
        // The right-away choice is matched by its label text and mapped to serverTimeSlot index 1,
        // the first server slot, with priority 1; any other choice uses its spinner position as
        // the index into serverTimeSlot, with priority 0.
        if (spinnerTimeSlot.getSelectedItem().equals("" + getActivity().getResources().getString(R.string.rightAway))) {
            object.addProperty("CallbackTime", serverTimeSlot.get(1)); // string
            object.addProperty("CallbackTimeInLocal", Utils.getDateForCallBackTimeInLocal(serverTimeSlot.get(1))); // string
            object.addProperty("Priority", 1); // int
        } else {
            object.addProperty("CallbackTime", "" + serverTimeSlot.get(spinnerTimeSlot.getSelectedItemPosition())); // string
            object.addProperty("CallbackTimeInLocal", Utils.getDateForCallBackTimeInLocal(serverTimeSlot.get(spinnerTimeSlot.getSelectedItemPosition()))); // string
            object.addProperty("Priority", 0); // int

        }
        object.addProperty("CaseTypeId", Utils.caseTypeId); // int
        object.addProperty("CaseSubTypeId", Utils.caseSubTypeID); // int
        object.addProperty("CallbackPhone", mobileNumber); // string
        object.addProperty("FirstName", loginResponse.getData().getFirstName()); // string

        Log.v("Json String", object.toString());


        // The access token is passed as its own argument beside the JSON body.
        Call<SubmitScheduleCallRequestResponse> call = ApiClient.getClient((MainActivity) getActivity()).create_callback_request(loginResponse.getData().getAccessToken(), object);
        call.enqueue(new Callback<SubmitScheduleCallRequestResponse>() {
            @Override
            public void onResponse(Call<SubmitScheduleCallRequestResponse> call, Response<SubmitScheduleCallRequestResponse> response) {
                Log.v("Response:", "--" + response.body());
                if (response.isSuccessful()) {

                    MainActivity activity = (MainActivity) getActivity();
                    if (getActivity() != null && getActivity() instanceof MainActivity) {

                        // Server slots are parsed as UTC in the yyyy-MM-ddTHH:mm:ss form and then
                        // displayed in the device's default zone.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
                        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                        SimpleDateFormat displayTimeZoneFormat = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
                        SimpleDateFormat displayTimeZoneFormat1 = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
                        SimpleDateFormat displayTimeZoneFormat2 = new SimpleDateFormat("MMMM dd, yyyy", Locale.ENGLISH);


                        displayTimeZoneFormat.setTimeZone(TimeZone.getDefault());
                        displayTimeZoneFormat1.setTimeZone(TimeZone.getDefault());
                        displayTimeZoneFormat2.setTimeZone(TimeZone.getDefault());
                        try {


                            // popupCurrentTime is the slot start in local time, such as 02:30 PM.
                            // The right-away test is repeated in each of the three blocks that
                            // follow, and each time it picks the same slot.
                            if (spinnerTimeSlot.getSelectedItem().equals("" + getActivity().getResources().getString(R.string.rightAway))) {
                                Utils.isSelectedRightAaway = true;
                                Date slotTime = sdf.parse(serverTimeSlot.get(1));
                                Utils.popupCurrentTime = displayTimeZoneFormat.format(slotTime);
                            } else {
                                Utils.isSelectedRightAaway = false;
                                Date slotTime = sdf.parse(serverTimeSlot.get(spinnerTimeSlot.getSelectedItemPosition()));
                                Utils.popupCurrentTime = displayTimeZoneFormat.format(slotTime);
                            }


                            Date slotStart;
                            if (spinnerTimeSlot.getSelectedItem().equals("" + getActivity().getResources().getString(R.string.rightAway))) {
                                Utils.isSelectedRightAaway = true;
                                slotStart = sdf.parse(serverTimeSlot.get(1));
                            } else {
                                Utils.isSelectedRightAaway = false;
                                slotStart = sdf.parse(serverTimeSlot.get(spinnerTimeSlot.getSelectedItemPosition()));
                            }
                            // popupAdditionalTime is the slot start plus 30 minutes, so a 02:30 PM
                            // slot gives 03:00 PM; the value is formatted and parsed back in the
                            // same UTC pattern before local display.
                            Calendar c1 = Calendar.getInstance();
                            c1.setTime(slotStart);
                            c1.add(Calendar.MINUTE, 30);
                            Utils.popupAdditionalTime = displayTimeZoneFormat.format(sdf.parse(sdf.format(c1.getTime())));


                            // The masked text, not the stripped number, is kept for display.
                            Utils.popupMobileNumber = edit_masked_phone.getText().toString();


                            Date slotDate;
                            if (spinnerTimeSlot.getSelectedItem().equals("" + getActivity().getResources().getString(R.string.rightAway))) {
                                Utils.isSelectedRightAaway = true;
                                slotDate = sdf.parse(serverTimeSlot.get(1));
                            } else {
                                Utils.isSelectedRightAaway = false;
                                slotDate = sdf.parse(serverTimeSlot.get(spinnerTimeSlot.getSelectedItemPosition()));
                            }
                            // popupDate is the slot's local date, written as the full month name,
                            // the day and the year.
                            Utils.popupDate = displayTimeZoneFormat2.format(slotDate);

                        } catch (ParseException e) {
                            // A parse failure is only logged, so the popup fields not yet set keep
                            // whatever values they held before.
                            e.printStackTrace();
                        }


                        // The dialog learns through its from argument that it came from the
                        // medical-need flow. It cannot be cancelled, and a 50 ms vibration marks
                        // success.
                        loadDialog = new LoadDialog();
                        if (!loadDialog.isVisible()) {
                            Bundle bundle = new Bundle();
                            bundle.putString("from", getResources().getString(R.string.i_have_medical_need));
                            fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                            loadDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.MyDialogTheme);
                            loadDialog.setCancelable(false);
                            loadDialog.setArguments(bundle);
                            loadDialog.show(fragmentTransaction, "loadDialog");
                            myVib.vibrate(50);
                        }

                        // The progress bar is hidden only after the dialog has been shown.
                        activity.hideProgressBar();
                    }


                } else if (response.code() == Utils.unauthorized || response.code() == Utils.internal_server_error) {

                    // As with the slot request, these two codes send the user to login and clear
                    // the saved preferences.
                    if (getActivity() != null && getActivity() instanceof MainActivity) {

                        MainActivity activity = (MainActivity) getActivity();
                        activity.setLoginScreen();
                        Utils.clearSharedPreference(activity);
                        activity.hideProgressBar();
                    }
                } else {

                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        try {
                            // The server's error body becomes the snackbar message; a failure
                            // while reading it is only logged.
                            Utils.showSnackBar(llviewIAmNotFeelingWellFinal, Utils.getError(response.errorBody().string()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        ((MainActivity) getActivity()).hideProgressBar();
                    }
                }

            }

            @Override
            public void onFailure(Call<SubmitScheduleCallRequestResponse> call, Throwable t) {
                if (getActivity() != null) {
                    // Network or conversion failures show the same fixed message as the slot
                    // request.
                    Utils.showSnackBar(llviewIAmNotFeelingWellFinal, "We are unable to connect server. Please try after sometime.");
                    ((MainActivity) getActivity()).hideProgressBar();
                }
            }
        });
    }

}
