/*
 * Final confirmation step of a medical-need callback request. It shows the answers that earlier
 * screens stored in static `Utils` fields. It loads callback time slots and then preferred
 * languages from the server, checks the phone number and chosen slot, and posts the callback
 * request. On success it fills the `Utils` popup fields, shows a confirmation dialog and clears
 * the stored answers. The display list `myTimeSlot` and the raw list `serverTimeSlot` share
 * positions, so the spinner position picks the UTC slot that is sent. `Utils.shouldAllowBack` is
 * false while a request is pending and goes back to true as each outcome is handled.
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

public class MedicalNeedFinalFragment extends Fragment implements
        TimePickerDialog.OnTimeSetListener, View.OnClickListener {

    /**
     * Root layout that every snackbar message on this screen is anchored to.
     */
    FrameLayout llviewIAmNotFeelingWellFinal;
    TextView txtSelectedSymptoms;
    TextView txtSymptomsOther;
    TextView txtWhenDidThisStart;
    TextView txtSeverity;
    TextView txtProblemBefore;
    TextView txtProblemBeforeText;
    TextView txtWhatCausedThis;
    TextView txtFeelBetter;
    TextView txtFeelBetterText;
    TextView txtFeelWorst;
    TextView txtFeelWorstText;
    TextView txtAnythingElse;

    /**
     * Masked callback phone field; submit accepts it only when its text is exactly 14 characters
     * long.
     */
    private EditText edit_masked_phone;
    /**
     * Digits-only form of the phone field, built in callScheduleCallBackAPI and sent as
     * CallbackPhone.
     */
    String mobileNumber;

    /**
     * Whole language response, kept so that submit can send both the key and the value of the
     * chosen language by spinner position.
     */
    GetPreferLanguageResponse getPreferLanguageResponse;
    /**
     * Read from `Utils` in initializeview; its request reason is copied into the RequestReason
     * field of the submitted JSON.
     */
    SubmitScheduleCallRequestResponse submitScheduleCallRequestResponse;

    LinearLayout llViewBack;
    LinearLayout llViewSubmit;

    /**
     * Spinner labels: index 0 is the "Select Convenient Time" placeholder, then an optional
     * right-away label, then slots converted to local time.
     */
    private ArrayList<String> myTimeSlot;
    /**
     * Raw UTC slot strings from the server, with the same placeholder at index 0 so that positions
     * line up with `myTimeSlot`.
     */
    private ArrayList<String> serverTimeSlot;
    /**
     * Language names shown in the spinner; filled in the same loop as `preferLanguageCode`, so the
     * two lists share indexes.
     */
    private ArrayList<String> preferLanguage;
    private ArrayList<String> preferLanguageCode;

    int utcTimePosition;
    /**
     * Position chosen in the language spinner; it starts at 0 so the first language is sent if the
     * user never touches the spinner.
     */
    private int selectedPreferLanguagePosition = 0;

    Spinner spinnerTimeSlot;
    ArrayAdapter timeSlotAdapter;

    Spinner spinnerLanguage;
    ArrayAdapter languagePreferenceAdapter;

    RadioButton radioPickTime;
    RadioButton radioRightAway;

    /**
     * Used only for a 50 ms buzz when the confirmation dialog opens.
     */
    private Vibrator myVib;
    LoadDialog loadDialog;
    FragmentTransaction fragmentTransaction;

    /**
     * Inflated view cached across onCreateView calls, so the layout is inflated only once per
     * fragment instance.
     */
    View rootview;
    /**
     * Shows today's date, or today's date plus a picked time; tapping it opens the time picker,
     * and it is visible only while the pick-time radio is checked.
     */
    TextView txtTimer;
    private TimePickerDialog timePickerDialog;

    public MedicalNeedFinalFragment() {
        // Required empty public constructor
    }

    /**
     * Takes no arguments; everything the screen shows comes from static `Utils` fields.
     */
    public static MedicalNeedFinalFragment newInstance() {
        return new MedicalNeedFinalFragment();
    }

    /**
     * Zero-pads a number to two digits for the time text, so pad(7) gives "07" and pad(30) gives
     * "30".
     */
    private static String pad(int c) {
        if (c >= 10)
            return String.valueOf(c);
        else
            return "0" + String.valueOf(c);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (rootview == null) {
            // Inflated without attaching to the container; later calls skip this and return the
            // cached view.
            rootview = inflater.inflate(R.layout.fragment_not_feeling_well_final_form, container, false);
        }
        return rootview;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs once the view exists, because initializeview looks every widget up through
        // getView().
        super.onActivityCreated(savedInstanceState);
        // Must come before the radio listener below, since radioPickTime is only assigned inside
        // initializeview.
        initializeview();
        myVib = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);

        // Toggles the timer text with the pick-time radio: checked shows it, unchecked removes it
        // from the layout.
        radioPickTime.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton check, boolean isChecked) {
                if (isChecked) {
                    txtTimer.setVisibility(View.VISIBLE);
                } else {
                    txtTimer.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * Binds every widget, wires the click handlers, sets today's date on the timer and starts the
     * slot request. It then copies the stored answers into the summary views and attaches the
     * spinner listeners. The slot response can only arrive after this method returns, so the
     * spinner listener is in place before the adapter is set.
     */
    private void initializeview() {

        txtTimer = getView().findViewById(R.id.txtTimer);
        radioPickTime = getView().findViewById(R.id.radioPickTime);
        radioRightAway = getView().findViewById(R.id.radioRightAway);

        llViewSubmit = getView().findViewById(R.id.llViewSubmit);
        spinnerLanguage = getView().findViewById(R.id.spinnerLanguage);
        edit_masked_phone = getView().findViewById(R.id.edit_masked_phone);
        spinnerTimeSlot = getView().findViewById(R.id.spinnerTimeSlot);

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

        llViewBack = getView().findViewById(R.id.llViewBack);

        llViewSubmit.setOnClickListener(this);
        llViewBack.setOnClickListener(this);
        txtTimer.setOnClickListener(this);

        // Formats the current time as two-digit day and month with a four-digit year, separated by
        // slashes.
        CharSequence s = DateFormat.format("dd/MM/yyyy", new Date(new Date().getTime()));
        txtTimer.setText(s.toString());

        //check network availability before call getTimeSlotAPI
        if (Utils.isNetworkConnected(getActivity())) {
            // On success this request goes on to fetch the languages, so the whole load chain
            // starts only when a network connection is present.
            callGetTimeSlotAPI();
        } else
            Utils.showNetworkDialog(getActivity());

        // request response from callScheduleCallBackRequest api
        submitScheduleCallRequestResponse = Utils.getScheduleCallBackSubmitData(getActivity());


        txtSelectedSymptoms.setText(Utils.SelectedSymptoms);
        // The prefix is added even when no other symptom was entered, leaving just "Others :- ".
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
        // Restores a phone number typed earlier; the back handler saves it into this same field
        // before leaving.
        edit_masked_phone.setText(Utils.medicalNeedMobile);

        // Stores the chosen slot position in a static field that the adapter's getDropDownView
        // reads to highlight that row.
        spinnerTimeSlot.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Utils.selectedItem_notFeelingWel = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        spinnerLanguage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Index into `preferLanguage`, `preferLanguageCode` and the saved response alike,
                // since all three are built in one loop.
                selectedPreferLanguagePosition = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    public void onStart() {
        // Runs each time the fragment starts, so the page-view event is tracked and the header
        // reset on every return to this screen.
        super.onStart();
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            final MainActivity mAct = (MainActivity) getActivity();
            mAct.amplitude.track(getString(R.string.confirmation_form_page_viewed));
            mAct.setHeaderText(getResources().getString(R.string.i_have_medical_need_final_form));
        }
    }

    /**
     * Opens a 12-hour picker (the false argument) that starts at the current hour and minute. The
     * interval call sets steps of 1 hour, 30 minutes and 60 seconds, so only :00 and :30 can be
     * chosen. Cancelling only logs; the timer text keeps its old value.
     */
    public void showTimePicker() {
        Calendar now = Calendar.getInstance();
        timePickerDialog = TimePickerDialog.newInstance(this, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), false);
        timePickerDialog.setThemeDark(false);
        timePickerDialog.setTitle("Pick a convenient time");
        timePickerDialog.setTimeInterval(1, 30, 60);
        timePickerDialog.setAccentColor(Color.parseColor("#1875bb"));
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
        // Seconds are ignored; only hour and minute reach the display.
        updateEndTime(hourOfDay, minute);
    }

    /**
     * Turns a 24-hour time into 12-hour text with AM/PM and puts today's date in front of it. For
     * example, 0:00 gives "12:00 AM", 12:30 gives "12:30 PM", 13:30 gives "01:30 PM" and 9:00
     * gives "09:00 AM". The date part is always today, whatever time is picked.
     */
    private void updateEndTime(int hours, int mins) {
        String timeSet = "";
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

        String aTime = new StringBuilder().append(pad(hours)).append(':').append(pad(mins)).append(" ").append(timeSet).toString();
        CharSequence s = DateFormat.format("dd/MM/yyyy", new Date(new Date().getTime()));
        String finalDate =s+" " + aTime;
        txtTimer.setText(finalDate);
    }

    /**
     * Handles clicks on the back, submit and timer views.
     */
    @Override
    public void onClick(View v) {
        // Hides the keyboard first so that a snackbar or the next screen is not covered by it.
        Utils.hideKeyboardFrom(getActivity(), getView());
        switch (v.getId()) {

            case R.id.txtTimer:
                showTimePicker();
                break;

            case R.id.llViewBack: {
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    // Saves the typed phone in `Utils` so initializeview can restore it when this
                    // screen is shown again.
                    Utils.medicalNeedMobile = edit_masked_phone.getText().toString();
                    final MainActivity mAct = (MainActivity) getActivity();
                    mAct.amplitude.track(getString(R.string.back_button_clicked));
                    mAct.onBackPressed();
                }
                break;
            }
            case R.id.llViewSubmit: {
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    final MainActivity mAct = (MainActivity) getActivity();

                    // The slot check wins over the phone check. With no real slot chosen, every
                    // path ends at "select a convenient time", whatever the phone holds. With a
                    // slot chosen, an empty phone is "required" and any length other than 14 is
                    // "not valid". Only a 14-character phone submits, and only if a network is
                    // present. Fourteen characters fits a mask such as "(555) 123-4567".
                    if (TextUtils.isEmpty(edit_masked_phone.getText().toString())
                            && edit_masked_phone.getText().toString().length() != 14
                            && (spinnerTimeSlot.getSelectedItem() == null || spinnerTimeSlot.getSelectedItem().equals("Select Convenient Time"))) {
                        Utils.showSnackBar(llviewIAmNotFeelingWellFinal, "Please select a convenient time.");
                    } else if (spinnerTimeSlot.getSelectedItem() != null && !spinnerTimeSlot.getSelectedItem().equals("Select Convenient Time")) {
                        if (TextUtils.isEmpty(edit_masked_phone.getText().toString())) {
                            Utils.showSnackBar(llviewIAmNotFeelingWellFinal, "Callback Phone is required.");
                        } else if (edit_masked_phone.getText().toString().length() == 14) {
                            if (Utils.isNetworkConnected(getActivity())) {
                                mAct.amplitude.track(getString(R.string.submit_button_clicked));
                                callScheduleCallBackAPI();
                            } else
                                Utils.showNetworkDialog(getActivity());
                        } else
                            Utils.showSnackBar(llviewIAmNotFeelingWellFinal, "Please enter valid mobile number.");
                    } else
                        Utils.showSnackBar(llviewIAmNotFeelingWellFinal, "Please select a convenient time.");
                }
                break;
            }
        }
    }

    public void callGetTimeSlotAPI() {
        // Blocks back navigation until this request and the language request that follows it have
        // finished.
        Utils.shouldAllowBack = false;

        myTimeSlot = new ArrayList<>();
        // Both lists start with the same placeholder, so spinner position 0 means "nothing chosen"
        // and every later position indexes both lists alike.
        myTimeSlot.add("Select Convenient Time");

        serverTimeSlot = new ArrayList<>();
        serverTimeSlot.add("Select Convenient Time");

        Call<GetTimeSlotResponse> call = null;

        if (getActivity() != null && getActivity() instanceof MainActivity) {
            final MainActivity mAct = (MainActivity) getActivity();
            // The progress bar stays up until one of the handlers below, or the language request,
            // hides it.
            mAct.showProgressBar();

            GetLoginResponse loginResponse = Utils.getLoginModel(getActivity());
            // Slots are requested for the case type and subtype held in `Utils`, using the
            // logged-in user's access token.
            call = ApiClient.getClient(mAct).get_time_slot(Utils.caseTypeId, Utils.caseSubTypeID, loginResponse.getData().getAccessToken());
        }

        if (call == null) {
            // Without a `MainActivity` host no call is built, and the method stops here instead of
            // enqueueing nothing.
            throw new AssertionError();
        }
        call.enqueue(new Callback<GetTimeSlotResponse>() {
            @Override
            public void onResponse(Call<GetTimeSlotResponse> call, Response<GetTimeSlotResponse> response) {
                Log.v("Response:", "--" + response.body());

                if (response.isSuccessful()) {
                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        if (response.body() != null) {
                            // With an empty slot list no adapter is set, so the spinner offers
                            // nothing to pick and submit asks for a time; the language request
                            // still runs.
                            if (response.body().getData().size() > 0) {
                                // the server lists the "right away" slot first when it is available
                                if (response.body().getData().get(0).getIsRightAwaySlot())
                                    myTimeSlot.add("" + getActivity().getResources().getString(R.string.rightAway));

                                // Right-away entries get no local-time label, since the single
                                // right-away label above stands for them, but every entry's UTC
                                // string goes into `serverTimeSlot`. For example, data [right-away
                                // u0, u1, u2] gives labels [placeholder, Right Away, local u1,
                                // local u2] and raw [placeholder, u0, u1, u2], so position 2 maps
                                // to u1 on both sides.
                                for (int i = 0; i < response.body().getData().size(); i++) {
                                    if (response.body().getData().get(i).getIsRightAwaySlot()) {

                                    } else {
                                        myTimeSlot.add(Utils.convertUTCToLocalForTimeSlot(response.body().getData().get(i).getUtcTimeSlot()));
                                    }

                                    serverTimeSlot.add(response.body().getData().get(i).getUtcTimeSlot());
                                }

                                // Each drop-down row is built fresh (a null convertView), and only
                                // the row at the stored selected position gets the selection
                                // colour; all others are white.
                                timeSlotAdapter = new ArrayAdapter(getActivity(), R.layout.spinner_layout, myTimeSlot) {
                                    @Override
                                    public View getDropDownView(int position, View convertView, ViewGroup parent) {
                                        View v = super.getDropDownView(position, null, parent);
                                        if (position == Utils.selectedItem_notFeelingWel) {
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
                        }

                        // The language list is fetched only after a successful slot response. That
                        // call hides the progress bar shown above, so the bar stays up across both
                        // requests, and back stays blocked until it answers.
                        Utils.shouldAllowBack = true;
                        callGetLanguagePreferenceAPI();
                    }
                } else if (response.code() == Utils.unauthorized || response.code() == Utils.internal_server_error) {
                    if (getActivity() != null && (getActivity() instanceof MainActivity)) {
                        final MainActivity mAct = (MainActivity) getActivity();
                        mAct.setLoginScreen();
                        Utils.clearSharedPreference(mAct);
                        mAct.hideProgressBar();
                        Utils.shouldAllowBack = true;
                    }
                } else if (response.code() == Utils.internal_server_under_maintenance) {
                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        Utils.isUnderMaintenance = true;
                        try {
                            // Reading the error body can throw IOException; it is only printed,
                            // and the logout below still runs.
                            Utils.showSnackBar(llviewIAmNotFeelingWellFinal, Utils.getError(response.errorBody().string()));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        final MainActivity mAct = (MainActivity) getActivity();
                        mAct.setLoginScreen();
                        Utils.clearSharedPreference(mAct);
                        mAct.hideProgressBar();
                        Utils.shouldAllowBack = true;
                    }
                } else {
                    // Any other error code shows the server's message and leaves the user on this
                    // screen with back allowed again.
                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        try {
                            Utils.showSnackBar(llviewIAmNotFeelingWellFinal, Utils.getError(response.errorBody().string()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        final MainActivity mAct = (MainActivity) getActivity();
                        mAct.hideProgressBar();
                        Utils.shouldAllowBack = true;
                    }
                }
            }

            @Override
            public void onFailure(Call<GetTimeSlotResponse> call, Throwable t) {
                if (getActivity() != null) {
                    Utils.showSnackBar(llviewIAmNotFeelingWellFinal, "We are unable to connect to the server. Please try again later.");
                    final MainActivity mAct = (MainActivity) getActivity();
                    mAct.hideProgressBar();
                    Utils.shouldAllowBack = true;

                }
            }
        });
    }

    /**
     * Builds the JSON body for the callback request from the form, the stored answers and the
     * chosen slot and language, then posts it. It must run after a real slot is chosen (checked in
     * onClick), because it calls equals on the spinner's selected item.
     */
    public void callScheduleCallBackAPI() {
        Utils.shouldAllowBack = false;

        Call<SubmitScheduleCallRequestResponse> call = null;

        if (getActivity() != null && getActivity() instanceof MainActivity) {
            final MainActivity mAct = (MainActivity) getActivity();
            mAct.showProgressBar();

            GetLoginResponse loginResponse = Utils.getLoginModel(getActivity());
            // get mobile number
            mobileNumber = edit_masked_phone.getText().toString();
            // Strips the mask down to digits, so "(555) 123-4567" becomes "5551234567". The
            // pattern also removes any -, +, ., ^, : and , characters.
            mobileNumber = mobileNumber.replace("(", "").
                    replace(")", "").
                    replace(" ", "").
                    replaceAll("[-+.^:,]", "").trim();
            JsonObject post_dict = new JsonObject();
            post_dict.addProperty("TenantID", loginResponse.getData().getTenantId());
            post_dict.addProperty("ContactId", Utils.selected_member_id_medical_need);

            // Titles of 40 or more characters are cut to their first 40 characters plus "...", so
            // a 45-character title is sent as 43 characters. An exactly 40-character title also
            // gets the "...". An empty title is sent as "Not Specified".
            if (Utils.callBackTitle.length() >= 40) {
                post_dict.addProperty("callBackTitle", Utils.callBackTitle.substring(0, 40) + "...");
            } else if (!TextUtils.isEmpty(Utils.callBackTitle)) {
                post_dict.addProperty("callBackTitle", Utils.callBackTitle);
            } else {
                post_dict.addProperty("callBackTitle", "Not Specified");
            }

            post_dict.addProperty("requestSpecialty", "RDH: Medical Need");
            post_dict.addProperty("RequestReason", "" + submitScheduleCallRequestResponse.getRequestReason());

            // Right away always sends the first server slot, at index 1, with priority 1. Any
            // other choice sends the UTC slot at the spinner's position with priority 0.
            if (spinnerTimeSlot.getSelectedItem().equals("" + getActivity().getResources().getString(R.string.rightAway))) {
                post_dict.addProperty("CallbackTime", serverTimeSlot.get(1));
                post_dict.addProperty("CallbackTimeInLocal", Utils.getDateForCallBackTimeInLocal(serverTimeSlot.get(1)));
                post_dict.addProperty("Priority", 1);
            } else {
                post_dict.addProperty("CallbackTime", "" + serverTimeSlot.get(spinnerTimeSlot.getSelectedItemPosition()));
                post_dict.addProperty("CallbackTimeInLocal", Utils.getDateForCallBackTimeInLocal(serverTimeSlot.get(spinnerTimeSlot.getSelectedItemPosition())));
                post_dict.addProperty("Priority", 0);
            }
            post_dict.addProperty("CaseTypeId", Utils.caseTypeId);
            post_dict.addProperty("CaseSubTypeId", Utils.caseSubTypeID);
            post_dict.addProperty("CallbackPhone", mobileNumber);

            // preferLanguage, preferLanguageCode and the response data were built in one loop, so
            // the same position selects the same language in all three. Without a loaded list the
            // request goes without a language.
            if (preferLanguageCode != null && preferLanguageCode.size() > selectedPreferLanguagePosition
                    && getPreferLanguageResponse != null) {
                post_dict.addProperty("PreferredLanguageByTagId", preferLanguageCode.get(selectedPreferLanguagePosition));
                JsonObject jobj = new JsonObject();
                jobj.addProperty("key", getPreferLanguageResponse.getData().get(selectedPreferLanguagePosition).getValue());
                jobj.addProperty("value", getPreferLanguageResponse.getData().get(selectedPreferLanguagePosition).getText());
                post_dict.add("PreferredLanguage", jobj);
            }

            // Taken from `Utils` as stored by an earlier screen.
            post_dict.addProperty("Affordability", Utils.selectedAffordability);

            Log.v("Json String", post_dict.toString());
            // The access token and the JSON body are the two arguments; the call is only built
            // when a `MainActivity` is present.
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
                        final MainActivity mAct = (MainActivity) getActivity();

                        // Server slots are parsed as UTC, while the display formats below use the
                        // device's default time zone. For example, a slot at 14:00 UTC, seen from
                        // a zone five hours behind UTC, shows as "09:00 AM".
                        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
                        df.setTimeZone(TimeZone.getTimeZone("UTC"));
                        SimpleDateFormat df1 = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
                        SimpleDateFormat df2 = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
                        // Long date form for the popup, giving the full month name, a two-digit
                        // day and the year.
                        SimpleDateFormat df3 = new SimpleDateFormat("MMMM dd, yyyy", Locale.ENGLISH);

                        df1.setTimeZone(TimeZone.getDefault());
                        df2.setTimeZone(TimeZone.getDefault());
                        df3.setTimeZone(TimeZone.getDefault());

                        try {
                            Date date;

                            // Right away again means index 1 of `serverTimeSlot`, matching what
                            // was sent in the request.
                            if (spinnerTimeSlot.getSelectedItem().equals("" + getActivity().getResources().getString(R.string.rightAway))) {
                                Utils.isSelectedRightAaway = true;
                                date = df.parse(serverTimeSlot.get(1));
                            } else {
                                Utils.isSelectedRightAaway = false;
                                date = df.parse(serverTimeSlot.get(spinnerTimeSlot.getSelectedItemPosition()));
                            }

                            // Start time of the slot for the confirmation popup, in local 12-hour
                            // form.
                            Utils.popupCurrentTime = df1.format(date);

                            // Additional 30 mins time Store into popupAdditionalTime
                            Date slotStart;

                            if (spinnerTimeSlot.getSelectedItem().equals("" + getActivity().getResources().getString(R.string.rightAway))) {
                                Utils.isSelectedRightAaway = true;
                                slotStart = df.parse(serverTimeSlot.get(1));
                            } else {
                                Utils.isSelectedRightAaway = false;
                                slotStart = df.parse(serverTimeSlot.get(spinnerTimeSlot.getSelectedItemPosition()));
                            }

                            // The popup's end time is the slot start plus 30 minutes; 14:00 UTC
                            // gives 14:30 UTC, shown as "09:30 AM" in the zone above.
                            Calendar cal = Calendar.getInstance();
                            cal.setTime(slotStart);
                            cal.add(Calendar.MINUTE, 30);
                            String newTime = df.format(cal.getTime());

                            // Formatting and re-parsing with the same UTC pattern gives back the
                            // same instant, because the slot times carry no fractions of a second.
                            date = df.parse(newTime);
                            Utils.popupAdditionalTime = df1.format(date);

                            // The popup shows the phone as typed, mask included, not the stripped
                            // digits that were sent.
                            Utils.popupMobileNumber = edit_masked_phone.getText().toString();

                            if (spinnerTimeSlot.getSelectedItem().equals("" + getActivity().getResources().getString(R.string.rightAway))) {
                                Utils.isSelectedRightAaway = true;
                                date = df.parse(serverTimeSlot.get(1));
                            } else {
                                Utils.isSelectedRightAaway = false;
                                date = df.parse(serverTimeSlot.get(spinnerTimeSlot.getSelectedItemPosition()));
                            }

                            // If any parse above throws, the catch below only prints it, and the
                            // popup fields not yet set keep their earlier values.
                            Utils.popupDate = df3.format(date);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        // The dialog is only shown while the app is in the foreground, so a reply
                        // that arrives in the background does not open it.
                        if (Utils.isAppOnForeground(getActivity())) {
                            loadDialog = new LoadDialog();
                            if (!loadDialog.isVisible()) {
                                Bundle bundle = new Bundle();
                                // The "from" argument tells the dialog which flow opened it.
                                bundle.putString("from", getResources().getString(R.string.i_have_medical_need));
                                fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                                loadDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.MyDialogTheme);
                                // Not cancelable, so it can't be dismissed by back or by an
                                // outside tap.
                                loadDialog.setCancelable(false);
                                loadDialog.setArguments(bundle);
                                loadDialog.show(fragmentTransaction, "loadDialog");
                                myVib.vibrate(50);
                            }
                        }

                        // Clears the stored answers after a successful submit, so that the next
                        // request starts empty.
                        Utils.SelectedSymptoms = "";
                        Utils.SelectedSymptomsOthers = "";
                        Utils.WhenDidThisStart = "";
                        Utils.Severity = "";
                        Utils.WhatCausedThis = "";
                        Utils.HaveYouHadThisProblem = "";
                        Utils.HaveYouHadThisProblemText = "";
                        Utils.WhatMakesFeelBetter = "";
                        Utils.WhatMakesFeelBetterText = "";
                        Utils.WhatMakesFeelWorst = "";
                        Utils.WhatMakesFeelWorstText = "";
                        Utils.AnythingElse = "";

                        mAct.hideProgressBar();
                        // This success event and the progress-bar hide run whether or not the
                        // dialog was shown.
                        mAct.amplitude.track(getString(R.string.virtual_first_appointment_successfully_submitted));
                        Utils.shouldAllowBack = true;
                    }
                } else if (response.code() == Utils.unauthorized || response.code() == Utils.internal_server_error) {
                    if (getActivity() != null && (getActivity() instanceof MainActivity)) {
                        final MainActivity mAct = (MainActivity) getActivity();
                        mAct.setLoginScreen();
                        Utils.clearSharedPreference(mAct);
                        mAct.hideProgressBar();
                        Utils.shouldAllowBack = true;
                    }
                } else if (response.code() == Utils.internal_server_under_maintenance) {
                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        Utils.isUnderMaintenance = true;
                        try {
                            Utils.showSnackBar(llviewIAmNotFeelingWellFinal, Utils.getError(response.errorBody().string()));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        final MainActivity mAct = (MainActivity) getActivity();
                        mAct.setLoginScreen();
                        Utils.clearSharedPreference(mAct);
                        mAct.hideProgressBar();
                        Utils.shouldAllowBack = true;
                    }
                } else {
                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        try {
                            Utils.showSnackBar(llviewIAmNotFeelingWellFinal, Utils.getError(response.errorBody().string()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        final MainActivity mAct = (MainActivity) getActivity();
                        mAct.hideProgressBar();
                        Utils.shouldAllowBack = true;
                    }
                }
            }

            @Override
            public void onFailure(Call<SubmitScheduleCallRequestResponse> call, Throwable t) {
                if (getActivity() != null) {
                    Utils.showSnackBar(llviewIAmNotFeelingWellFinal, "We are unable to connect to the server. Please try again later.");
                    final MainActivity mAct = (MainActivity) getActivity();
                    mAct.hideProgressBar();

                    Utils.shouldAllowBack = true;
                }
            }
        });
    }

    /**
     * Fetches the language list that fills the language spinner. It shows no progress bar of its
     * own and hides the one left up by the slot request. The lists are recreated on each call, so
     * a repeated call does not duplicate entries.
     */
    public void callGetLanguagePreferenceAPI() {
        Utils.shouldAllowBack = false;
        preferLanguage = new ArrayList<>();
        preferLanguageCode = new ArrayList<>();
        Call<GetPreferLanguageResponse> call = null;

        if (getActivity() != null && getActivity() instanceof MainActivity) {
            final MainActivity mAct = (MainActivity) getActivity();

            GetLoginResponse loginResponse = Utils.getLoginModel(getActivity());
            // Uses only the access token; unlike the slot request, no case type is passed.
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
                    // Stored before the host check, so the response is kept even if the adapter
                    // can't be built.
                    getPreferLanguageResponse = response.body();

                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        final MainActivity mAct = (MainActivity) getActivity();

                        for (int i = 0; i < response.body().getData().size(); i++) {
                            preferLanguage.add(response.body().getData().get(i).getText());
                            // The value is turned into a string code; the same position gives the
                            // name shown in the spinner.
                            preferLanguageCode.add(response.body().getData().get(i).getValue() + "");
                        }

                        languagePreferenceAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_layout, preferLanguage);
                        languagePreferenceAdapter.setDropDownViewResource(R.layout.spinner_layout);
                        // Setting a new adapter makes the spinner select position 0, which matches
                        // the default `selectedPreferLanguagePosition`.
                        spinnerLanguage.setAdapter(languagePreferenceAdapter);

                        // On success, this is where the progress bar from the slot request is
                        // finally hidden and back is allowed again.
                        mAct.hideProgressBar();
                        Utils.shouldAllowBack = true;
                    }
                } else if (response.code() == Utils.unauthorized || response.code() == Utils.internal_server_error) {
                    if (getActivity() != null && (getActivity() instanceof MainActivity)) {
                        final MainActivity mAct = (MainActivity) getActivity();
                        mAct.setLoginScreen();
                        Utils.clearSharedPreference(mAct);
                        mAct.hideProgressBar();
                        Utils.shouldAllowBack = true;
                    }
                } else if (response.code() == Utils.internal_server_under_maintenance) {
                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        Utils.isUnderMaintenance = true;
                        try {
                            Utils.showSnackBar(llviewIAmNotFeelingWellFinal, Utils.getError(response.errorBody().string()));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        final MainActivity mAct = (MainActivity) getActivity();
                        mAct.setLoginScreen();
                        Utils.clearSharedPreference(mAct);
                        mAct.hideProgressBar();
                        Utils.shouldAllowBack = true;
                    }
                } else {
                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        try {
                            Utils.showSnackBar(llviewIAmNotFeelingWellFinal, Utils.getError(response.errorBody().string()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        final MainActivity mAct = (MainActivity) getActivity();
                        mAct.hideProgressBar();
                        Utils.shouldAllowBack = true;
                    }
                }
            }

            @Override
            public void onFailure(Call<GetPreferLanguageResponse> call, Throwable t) {
                if (getActivity() != null) {
                    Utils.showSnackBar(llviewIAmNotFeelingWellFinal, "We are unable to connect to the server. Please try again later.");
                    final MainActivity mAct = (MainActivity) getActivity();
                    mAct.hideProgressBar();

                    Utils.shouldAllowBack = true;

                }
            }
        });
    }

}
