/*
 * Drives one callback-request screen with two flows chosen by the from argument. The
 * something-else flow shows a member picker and a help box, loads the family list and then the
 * time slots; the prescription-refill flow hides those and loads only the time slots. On submit,
 * the member, help text, slot and a 14-character phone text are checked, a JSON callback request
 * is built and posted, and on success Utils popup fields are filled and a LoadDialog is shown.
 * State is shared through static Utils fields and through schedule-callback data read and written
 * with Utils getters and setters. The two slot lists must stay index-aligned, since a spinner
 * position picks the UTC value sent to the server.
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
import com.draveria.rdhmemberapp.Models.GetMyFamilyResponse;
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
 * Acts as its own click listener for back, submit and the time text, and receives the time
 * picker's result.
 */
public class NeedSomethingElseFragment extends Fragment implements TimePickerDialog.OnTimeSetListener, View.OnClickListener {
    RadioButton radioRightAway, radioPickTime;
    Spinner familySpinner, spinnerTimeSlot;
    FrameLayout llviewNeedSomethingMore;
    Button btnSubmit, btnBack;
    /**
     * from picks the flow by case-insensitive comparison with the something_else and
     * prescription_refill strings; callBackTitle becomes the CallbackTitle sent to the server, and
     * in the something-else flow submit replaces it with the help text.
     */
    String from, callBackTitle;
    TextView txtTimer;
    ArrayAdapter familyAdapter, timeSlotAdapter;
    FragmentTransaction fragmentTransaction;
    EditText edtHowCanWeHelp, edit_masked_phone;
    LoadDialog loadDialog;
    /**
     * Schedule-callback data loaded from Utils storage; submit extends its request reason and
     * saves it back, and callScheduleCallBackAPI reloads it from storage before use.
     */
    SubmitScheduleCallRequestResponse submitScheduleCallRequestResponse;
    String needSomethingElse, mobileNumber;
    /**
     * Parallel lists filled by callGetTimeSlotAPI: myTimeSlot holds the spinner labels and
     * serverTimeSlot holds the UTC strings sent to the server. Both start with the same
     * placeholder at index 0, so a spinner position indexes serverTimeSlot directly.
     */
    private ArrayList<String> myTimeSlot, serverTimeSlot;
    private TimePickerDialog timePickerDialog;
    private Vibrator myVib;
    LinearLayout llschduleTitle, llviewWhatCanYouHelp,llpickamember;
    /**
     * Contact ID of the member matched from the family spinner; it stays 0 until a name matches,
     * and callScheduleCallBackAPI then falls back to Utils.selectedid_prescription.
     */
    private int selectedUserID;

    public NeedSomethingElseFragment() {
        // Required empty public constructor
    }

    /**
     * from and callBackTitle are set as fields and kept in the arguments too, for a recreated
     * fragment. Both must be non-null, because initializeview and callScheduleCallBackAPI call
     * methods on them.
     */
    public static NeedSomethingElseFragment newInstance(String from, String callBackTitle) {
        NeedSomethingElseFragment fragment = new NeedSomethingElseFragment();
        fragment.from = from;
        fragment.callBackTitle = callBackTitle;
        Bundle args = new Bundle();
        args.putString("from", from);
        args.putString("callBackTitle", callBackTitle);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated through the empty constructor: the fields come back from the arguments.
        if (from == null && getArguments() != null) {
            from = getArguments().getString("from");
            callBackTitle = getArguments().getString("callBackTitle");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_extra_help, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must run before the listener below is set, because it binds radioPickTime and txtTimer;
        // it also starts the network loads for the chosen flow.
        initializeview();
        submitScheduleCallRequestResponse = Utils.getScheduleCallBackSubmitData(getActivity());
        myVib = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);

        // The time text is visible only while the pick-a-time radio is checked.
        radioPickTime.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    txtTimer.setVisibility(View.VISIBLE);
                else
                    txtTimer.setVisibility(View.GONE);
            }
        });


    }

    private void initializeview() {
        // Every lookup goes through getView(), which is non-null only after onCreateView has
        // returned the inflated layout, so this is called from onActivityCreated.
        familySpinner = getView().findViewById(R.id.spinnerSelectMember);
        txtTimer = getView().findViewById(R.id.txtTimer);
        radioPickTime = getView().findViewById(R.id.radioPickTime);
        radioRightAway = getView().findViewById(R.id.radioRightAway);
        btnSubmit = getView().findViewById(R.id.btnSubmit);
        edit_masked_phone = getView().findViewById(R.id.edit_masked_phone);
        edtHowCanWeHelp = getView().findViewById(R.id.edtHowCanWeHelp);
        llviewNeedSomethingMore = getView().findViewById(R.id.llviewNeedSomethingMore);
        spinnerTimeSlot = getView().findViewById(R.id.spinnerTimeSlot);
        spinnerTimeSlot.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                // Stores the spinner position in shared static state; the time-slot adapter reads
                // it to shade the matching row in the drop-down.
                Utils.selectedItem_needSomethingelse = position;

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        llviewWhatCanYouHelp = getView().findViewById(R.id.llviewWhatCanYouHelp);
        llpickamember = getView().findViewById(R.id.llpickamember);
        llschduleTitle = getView().findViewById(R.id.llschduleTitle);
        btnBack = getView().findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        txtTimer.setOnClickListener(this);
        // Starts the time text with today's date in day/month/year form; updateEndTime later
        // rewrites it with the picked time appended.
        CharSequence charSequence = DateFormat.format("dd/MM/yyyy", new Date().getTime());
        txtTimer.setText(charSequence.toString());

        familySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Matches the selected label against member names from the last family response;
                // with two members of the same name, the later one's ID wins. The placeholder at
                // position 0 matches no member unless one carries that exact name, so the previous
                // ID is kept.
                for (int i = 0; Utils.myFamilyResponses != null && i < Utils.myFamilyResponses.size(); i++) {
                    if (Utils.myFamilyResponses.get(i).getName().equals(parent.getSelectedItem())) {
                        selectedUserID = Utils.myFamilyResponses.get(i).getId();
                    }
                }
                // Saves a new object holding only the picked name as the stored schedule-callback
                // data; the field loaded in onActivityCreated is not changed by this.
                SubmitScheduleCallRequestResponse submitScheduleCallRequestResponse = new SubmitScheduleCallRequestResponse();
                submitScheduleCallRequestResponse.setFirstName(familySpinner.getSelectedItem().toString());
                Utils.setScheduleCallBackSubmitData(getActivity(), submitScheduleCallRequestResponse);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }


        });

        // Only from equal to something_else takes the first branch; any other value, including
        // prescription_refill, takes the else branch. Both branches need MainActivity for its
        // title view.
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity activity = (MainActivity) getActivity();
            if (from.equalsIgnoreCase(getResources().getString(R.string.something_else))) {

                activity.txtTitle.setText(getResources().getString(R.string.something_else));
                llviewWhatCanYouHelp.setVisibility(View.VISIBLE);
                llpickamember.setVisibility(View.VISIBLE);
                llschduleTitle.setVisibility(View.GONE);
                // In this flow the slots load only after the family list arrives, because
                // callGetFamilyMemberAPI calls callGetTimeSlotAPI from its success path.
                if (Utils.isNetworkConnected(getActivity())) {
                    callGetFamilyMemberAPI();
                } else {
                    Utils.showNetworkDialog(getActivity());
                }


            } else {
                activity.txtTitle.setText(getResources().getString(R.string.prescription_refill));
                llschduleTitle.setVisibility(View.VISIBLE);
                llpickamember.setVisibility(View.GONE);
                llviewWhatCanYouHelp.setVisibility(View.GONE);
                // With the member picker hidden, selectedUserID stays 0 here, so the submitted
                // contact comes from Utils.selectedid_prescription.
                familySpinner.setVisibility(View.GONE);


                if (Utils.isNetworkConnected(getActivity())) {
                    callGetTimeSlotAPI();
                } else {
                    Utils.showNetworkDialog(getActivity());
                }
            }
        }


    }


    @Override
    public void onStart() {
        super.onStart();

        // Runs on each start, after onActivityCreated the first time, and sets the header to the
        // something-else string in either flow.
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setHeaderText(getResources().getString(R.string.something_else));
        }

    }

    public void showTimePicker() {
        Calendar now = Calendar.getInstance();
        // Opens at the current hour and minute in 12-hour mode (the last argument is false), with
        // this fragment receiving onTimeSet.
        timePickerDialog = TimePickerDialog.newInstance(this, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), false);
        timePickerDialog.setThemeDark(false);
        timePickerDialog.setTitle("Pick a convenient time");
        // Steps of 1 hour, 30 minutes and 60 seconds, so only whole and half hours with zero
        // seconds can be picked.
        timePickerDialog.setTimeInterval(1, 30, 60);
        timePickerDialog.setAccentColor(Color.parseColor("#1875bb"));
        timePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                Log.d("TimePicker", "Dialog was cancelled");
            }
        });
        // Shown through the activity's fragment manager under a fixed tag.
        timePickerDialog.show(getActivity().getSupportFragmentManager(), "Timepickerdialog");

    }

    @Override
    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
        // The seconds value is dropped; only hour and minute reach the text.
        updateEndTime(hourOfDay, minute);
    }

    private void updateEndTime(int hours, int mins) {

        // Converts 24-hour values to 12-hour form: 0 becomes 12 AM, 1 to 11 stay AM, 12 stays 12
        // PM, and 13 to 23 lose 12 and become PM. For example, hour 14 and minute 30 give 02:30
        // PM.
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


        String aTime = (pad(hours) + ":" + pad(mins) + " " + timeSet);

        // The text is always today's date followed by the picked time, for example dd/MM/yyyy
        // 02:30 PM.
        String currentDate = DateFormat.format("dd/MM/yyyy", new Date().getTime()) + " " + aTime;
        txtTimer.setText(currentDate);
    }

    /**
     * Left-pads single digits to two characters, so 5 gives 05 and 30 stays 30; it is used for
     * both the 1 to 12 hour and the minute.
     */
    private static String pad(int c) {
        if (c >= 10)
            return String.valueOf(c);
        else
            return "0" + String.valueOf(c);
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden before any of the three clicks is handled.
        Utils.hideKeyboardFrom(getActivity(), getView());
        switch (v.getId()) {
            case R.id.txtTimer:
                showTimePicker();
                break;
            case R.id.btnBack:
                if (getActivity() != null && getActivity() instanceof MainActivity)
                    ((MainActivity) getActivity()).onBackPressed();
                break;

            case R.id.btnSubmit:
                // Read before the reason is rebuilt, so the new help text is appended to the
                // reason already held, joined by a semicolon.
                String oldReason = submitScheduleCallRequestResponse.getRequestReason();
                // Position 0 is the Select a Member placeholder that callGetFamilyMemberAPI puts
                // first; choosing it gives a 50 ms vibration and a snack bar instead of a submit.
                if (familySpinner.getSelectedItemPosition() == 0){
                    myVib.vibrate(50);
                    Utils.showSnackBar(llviewNeedSomethingMore, "Please select a member");
                }
                else {
                    // The help box is visible only in the something-else flow, so this branch also
                    // requires help text; the else-if below handles the prescription flow.
                    if (llviewWhatCanYouHelp.getVisibility() == View.VISIBLE) {
                        // With help text present, the combined message appears only when the phone
                        // text is empty and no real slot is selected; every other case goes to the
                        // separate checks below, which report the slot, the empty phone or a wrong
                        // length.
                        if (!TextUtils.isEmpty(edtHowCanWeHelp.getText().toString()))
                            if (TextUtils.isEmpty(edit_masked_phone.getText().toString())
                                    && (edit_masked_phone.getText().toString().length() != 14) && (spinnerTimeSlot.getSelectedItem() == null || spinnerTimeSlot.getSelectedItem().equals("Select Convenient Time")))
                                Utils.showSnackBar(llviewNeedSomethingMore, "Please select a convenient time and enter valid mobile number.");
                            else {
                                // The help text also replaces callBackTitle, which
                                // callScheduleCallBackAPI shortens to 40 characters for the title.
                                needSomethingElse = edtHowCanWeHelp.getText().toString();
                                callBackTitle = edtHowCanWeHelp.getText().toString();
                                // Example: a stored reason A and help text B give A;What can we
                                // help you with:B; with no stored reason the result is What can we
                                // help you with:B.
                                String newReason = oldReason == null ? "What can we help you with:" + edtHowCanWeHelp.getText().toString() :
                                        oldReason + ";What can we help you with:" + edtHowCanWeHelp.getText().toString();
                                submitScheduleCallRequestResponse.setRequestReason(newReason);
                                // Saved before the API call because callScheduleCallBackAPI
                                // reloads the data from storage and sends its request reason.
                                Utils.setScheduleCallBackSubmitData(getActivity(), submitScheduleCallRequestResponse);

                                if (spinnerTimeSlot.getSelectedItem() != null && !spinnerTimeSlot.getSelectedItem().equals("Select Convenient Time")) {
                                    if (TextUtils.isEmpty(edit_masked_phone.getText().toString())) {
                                        Utils.showSnackBar(llviewNeedSomethingMore, "Callback Phone is required.");
                                    } else if (edit_masked_phone.getText().toString().length() == 14) {
                                        callScheduleCallBackAPI();
                                    } else
                                        Utils.showSnackBar(llviewNeedSomethingMore, "Please enter valid mobile number.");
                                } else
                                    Utils.showSnackBar(llviewNeedSomethingMore, "Please select a convenient time.");
                            }
                        else {
                            // Reached when the help text is empty: focus moves to the box and an
                            // inline error is set on it.
                            if (TextUtils.isEmpty(edtHowCanWeHelp.getText().toString())) {
                                edtHowCanWeHelp.requestFocus();
                                edtHowCanWeHelp.setError("Please specify how can we help.");
                            }

                        }


                    } else if (spinnerTimeSlot.getSelectedItem() != null && !spinnerTimeSlot.getSelectedItem().equals("Select Convenient Time")) {

                        // Prescription flow: a real slot is selected here, meaning neither null
                        // nor the placeholder, so only the phone text is left to check.
                        if (TextUtils.isEmpty(edit_masked_phone.getText().toString())) {
                            Utils.showSnackBar(llviewNeedSomethingMore, "Callback Phone is required.");
                        } else if (TextUtils.isEmpty(edit_masked_phone.getText().toString())
                                && (edit_masked_phone.getText().toString().length() != 14)
                                || edit_masked_phone.getText().toString().length() == 14){
                            // With the empty case taken by the branch above, this point is reached
                            // only when the phone text has exactly 14 characters; other lengths
                            // get the invalid-number message.
                            if (Utils.isNetworkConnected(getActivity())) {
                                callScheduleCallBackAPI();
                            } else
                                Utils.showNetworkDialog(getActivity());
                        }
                        else
                            Utils.showSnackBar(llviewNeedSomethingMore, "Please enter valid mobile number.");
                    } else
                        Utils.showSnackBar(llviewNeedSomethingMore, "Please select a convenient time.");

                }

                break;
        }
    }

    public void callGetTimeSlotAPI() {
        // Both lists are rebuilt on each call and start with the same placeholder, which keeps
        // index 0 aligned between labels and UTC values.
        myTimeSlot = new ArrayList<>();
        myTimeSlot.add("Select Convenient Time");
        serverTimeSlot = new ArrayList<>();
        serverTimeSlot.add("Select Convenient Time");

        MainActivity activity = null;
        GetLoginResponse getLoginResponse = null;
        // The progress bar shown here is hidden in each response branch that finds MainActivity
        // still attached.
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            activity = (MainActivity) getActivity();
            activity.showProgressBar();
            getLoginResponse = Utils.getLoginModel(getActivity());
        }
        // Slots are requested for the case type and subtype held in static Utils fields, with the
        // access token from the stored login model.
        Call<GetTimeSlotResponse> call = ApiClient.getClient((MainActivity) getActivity()).get_time_slot(Utils.caseTypeId, Utils.caseSubTypeID, getLoginResponse.getData().getAccessToken());
        call.enqueue(new Callback<GetTimeSlotResponse>() {
            @Override
            public void onResponse(Call<GetTimeSlotResponse> call, final Response<GetTimeSlotResponse> response) {
                Log.v("Response:", "--" + response.body());
                if (response.isSuccessful()) {
                    final MainActivity activity = (MainActivity) getActivity();
                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        if (response.body() != null) {
                            // An empty slot list sets no new adapter on the spinner; only the
                            // progress bar is hidden.
                            if (response.body().getData().size() > 0) {
                                List<GetTimeSlotResponse.DataBean> dataBeanList = response.body().getData();
                                // Only the first slot is checked for the right-away flag; when it
                                // is set, the rightAway label takes spinner index 1, lining up
                                // with that slot's UTC value at serverTimeSlot index 1.
                                if (dataBeanList.get(0).getIsRightAwaySlot())
                                    myTimeSlot.add(getActivity().getResources().getString(R.string.rightAway));

                                // Each slot's UTC value goes into serverTimeSlot, but right-away
                                // slots get no local label. Example: slots R (right away), 10:30
                                // and 11:00 UTC give labels [placeholder, rightAway, local 10:30,
                                // local 11:00] and values [placeholder, R, 10:30, 11:00], so
                                // position 2 sends 10:30.
                                for (int i = 0; i < response.body().getData().size(); i++) {
                                    if (!response.body().getData().get(i).getIsRightAwaySlot()) {
                                        String utcTime = response.body().getData().get(i).getUtcTimeSlot();
                                        String localTime = Utils.convertUTCToLocalForTimeSlot(utcTime);
                                        myTimeSlot.add(localTime);
                                    }
                                    serverTimeSlot.add(response.body().getData().get(i).getUtcTimeSlot());


                                }
                                // Drop-down rows are shaded light gray at
                                // Utils.selectedItem_needSomethingelse and white elsewhere;
                                // passing null as convertView makes the adapter build a fresh row
                                // each time.
                                timeSlotAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_layout, myTimeSlot) {
                                    @Override
                                    public View getDropDownView(int position, View convertView, ViewGroup parent) {
                                        View view = super.getDropDownView(position, null, parent);
                                        if (position == Utils.selectedItem_needSomethingelse)
                                            view.setBackgroundColor(Color.LTGRAY);
                                        else
                                            view.setBackgroundColor(Color.WHITE);
                                        return view;
                                    }
                                };
                                timeSlotAdapter.setDropDownViewResource(R.layout.spinner_layout);
                                spinnerTimeSlot.setAdapter(timeSlotAdapter);
                            }
                        }
                        activity.hideProgressBar();
                    }
                } else if (response.code() == Utils.unauthorized || response.code() == Utils.internal_server_error) {
                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        MainActivity activity = (MainActivity) getActivity();
                        activity.setLoginScreen();
                        Utils.clearSharedPreference(activity);
                        activity.hideProgressBar();
                    }
                } else {
                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        try {
                            // Utils.getError turns the error body into the snack bar text; any
                            // failure while reading it is printed, and the progress bar is hidden
                            // either way.
                            Utils.showSnackBar(llviewNeedSomethingMore, Utils.getError(response.errorBody().string()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        ((MainActivity) getActivity()).hideProgressBar();
                    }
                }
            }

            @Override
            public void onFailure(Call<GetTimeSlotResponse> call, Throwable t) {
                // Transport failure: a fixed message is shown while the fragment is still attached
                // to an activity.
                if (getActivity() != null) {
                    Utils.showSnackBar(llviewNeedSomethingMore, "We are unable to connect server. Please try after sometime.");
                    ((MainActivity) getActivity()).hideProgressBar();
                }

            }
        });
    }

    public void callScheduleCallBackAPI() {
        // Reloads the stored data so the request reason saved by onClick is the one sent.
        submitScheduleCallRequestResponse = Utils.getScheduleCallBackSubmitData(getActivity());
        MainActivity activity = null;
        GetLoginResponse getLoginResponse = null;
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            activity = (MainActivity) getActivity();
            activity.showProgressBar();
            getLoginResponse = Utils.getLoginModel(getActivity());
        }
        mobileNumber = edit_masked_phone.getText().toString();
        // Strips parentheses, spaces and the characters - + . ^ : , so (123) 456-7890 becomes
        // 1234567890.
        mobileNumber = mobileNumber.replace("(", "").replace(")", "").replace(" ", "");
        mobileNumber = mobileNumber.replaceAll("[-+.^:,]", "").trim();
        final JsonObject createCallback = new JsonObject();
        createCallback.addProperty("TenantID", getLoginResponse.getData().getTenantId());
        // A zero ID means no family member was matched, as in the prescription flow where the
        // member picker is hidden; the contact then comes from Utils.selectedid_prescription.
        if(selectedUserID==0){
            selectedUserID=Utils.selectedid_prescription;
        }
        createCallback.addProperty("ContactId", selectedUserID);


        // Titles of 40 characters or more keep their first 40 and get ... appended, so a
        // 50-character title is sent as 43 characters and one of exactly 40 also gains the dots;
        // shorter non-empty titles go as they are, and an empty one becomes Not Specified.
        if (callBackTitle.length() >= 40) {
            String callBackTitleNeedSomthingelse = (callBackTitle.substring(0, 40) + "...");
            createCallback.addProperty("CallbackTitle", callBackTitleNeedSomthingelse);
        } else {
            if (!TextUtils.isEmpty(callBackTitle))
                createCallback.addProperty("CallbackTitle", callBackTitle);
            else
                createCallback.addProperty("CallbackTitle", "Not Specified");
        }
        // The prescription flow also sends the stored prescription refill model, serialized by
        // Gson into a JSON string held in a single string property.
        if (from.equalsIgnoreCase(getResources().getString(R.string.prescription_refill))) {
            createCallback.addProperty("requestSpecialty", "RDH: Prescription Refill");
            createCallback.addProperty("AdditionalDataJson", new Gson().toJson(Utils.getPrescriptionRefillModel(getActivity())));
        } else
            createCallback.addProperty("requestSpecialty", "RDH: Something Else");

        createCallback.addProperty("RequestReason", submitScheduleCallRequestResponse.getRequestReason());

        // The right-away label always sends serverTimeSlot index 1 with priority 1; any other pick
        // sends the UTC value at the spinner position with priority 0, which relies on the two
        // slot lists staying aligned.
        if (spinnerTimeSlot.getSelectedItem().equals("" + getActivity().getResources().getString(R.string.rightAway))) {
            createCallback.addProperty("CallbackTime", serverTimeSlot.get(1));
            createCallback.addProperty("CallbackTimeInLocal", Utils.getDateForCallBackTimeInLocal(serverTimeSlot.get(1)));
            createCallback.addProperty("Priority", 1);
        } else {
            createCallback.addProperty("CallbackTime", "" + serverTimeSlot.get(spinnerTimeSlot.getSelectedItemPosition()));
            createCallback.addProperty("CallbackTimeInLocal", Utils.getDateForCallBackTimeInLocal(serverTimeSlot.get(spinnerTimeSlot.getSelectedItemPosition())));
            createCallback.addProperty("Priority", 0);
        }

        createCallback.addProperty("CaseTypeId", Utils.caseTypeId);
        createCallback.addProperty("CaseSubTypeId", Utils.caseSubTypeID);
        createCallback.addProperty("CallbackPhone", mobileNumber);
        // FirstName comes from the login model, not from the member picked in the spinner.
        createCallback.addProperty("FirstName", getLoginResponse.getData().getFirstName());

        Log.v("Json String", createCallback.toString());
        // The JSON body and the access token go to create_callback_request; on success the handler
        // below fills the confirmation popup fields in Utils.
        Call<SubmitScheduleCallRequestResponse> call = ApiClient.getClient((MainActivity) getActivity()).create_callback_request(getLoginResponse.getData().getAccessToken(), createCallback);
        call.enqueue(new Callback<SubmitScheduleCallRequestResponse>() {
            @Override
            public void onResponse(Call<SubmitScheduleCallRequestResponse> call, final Response<SubmitScheduleCallRequestResponse> response) {
                Log.v("Response:", "--" + response.body());
                if (response.isSuccessful()) {
                    final MainActivity activity = (MainActivity) getActivity();
                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        // sdf reads the server's UTC slot strings; the other three formats print
                        // in the device time zone, as hh:mm a for the start and end times and MMMM
                        // dd, yyyy for the date.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
                        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
                        SimpleDateFormat simpleDateFormatADD = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
                        SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM dd, yyyy", Locale.ENGLISH);
                        simpleDateFormat.setTimeZone(TimeZone.getDefault());
                        simpleDateFormatADD.setTimeZone(TimeZone.getDefault());
                        dateFormat.setTimeZone(TimeZone.getDefault());
                        try {
                            Date date;
                            if (spinnerTimeSlot.getSelectedItem().equals("" + getActivity().getResources().getString(R.string.rightAway))) {
                                Utils.isSelectedRightAaway = true;
                                date = sdf.parse(serverTimeSlot.get(1));
                            } else {
                                Utils.isSelectedRightAaway = false;
                                date = sdf. parse(serverTimeSlot.get(spinnerTimeSlot.getSelectedItemPosition()));
                            }

                            // Example: a slot of 14:00:00 UTC on a device at UTC-5 gives
                            // popupCurrentTime 09:00 AM.
                            Utils.popupCurrentTime = simpleDateFormat.format(date);

                            if (spinnerTimeSlot.getSelectedItem().equals("" + getActivity().getResources().getString(R.string.rightAway))) {
                                Utils.isSelectedRightAaway = true;
                                date = sdf.parse(serverTimeSlot.get(1));
                            } else {
                                Utils.isSelectedRightAaway = false;
                                date = sdf.parse(serverTimeSlot.get(spinnerTimeSlot.getSelectedItemPosition()));
                            }

                            // Adds 30 minutes to the parsed slot for the end of the window, so the
                            // example above gives popupAdditionalTime 09:30 AM.
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(date);
                            calendar.add(Calendar.MINUTE, 30);
                            Utils.popupAdditionalTime = (simpleDateFormatADD.format(sdf.parse(sdf.format(calendar.getTime()))));
                            Utils.popupMobileNumber = edit_masked_phone.getText().toString();


                            // The date shown is the slot's day in the device zone, so a slot early
                            // in the UTC day can fall on the previous local day.
                            if (spinnerTimeSlot.getSelectedItem().equals("" + getActivity().getResources().getString(R.string.rightAway)))
                                Utils.popupDate = dateFormat.format(sdf.parse(serverTimeSlot.get(1)));
                            else
                                Utils.popupDate = dateFormat.format(sdf.parse(serverTimeSlot.get(spinnerTimeSlot.getSelectedItemPosition())));


                        } catch (ParseException e) {
                            // A slot string that does not match the UTC pattern stops the popup
                            // fields from being filled at that point; fields set before the
                            // failure keep their new values, and the dialog below still opens.
                            e.printStackTrace();
                        }


                        loadDialog = new LoadDialog();
                        if (!loadDialog.isVisible()) {
                            Bundle bundle = new Bundle();

                            // Any from value other than prescription_refill is passed on to the
                            // dialog as something_else.
                            if (from.equalsIgnoreCase(getResources().getString(R.string.prescription_refill)))
                                bundle.putString("from", getResources().getString(R.string.prescription_refill));
                            else
                                bundle.putString("from", getResources().getString(R.string.something_else));

                            fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                            // The dialog uses a custom theme and cannot be cancelled; a 50 ms
                            // vibration follows showing it.
                            loadDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.MyDialogTheme);
                            loadDialog.setCancelable(false);
                            loadDialog.setArguments(bundle);
                            loadDialog.show(fragmentTransaction, "loadDialog");
                            myVib.vibrate(50);
                        }
                        activity.hideProgressBar();
                    }
                } else if (response.code() == Utils.unauthorized || response.code() == Utils.internal_server_error) {
                    // Same session handling as in the time-slot call: login screen, cleared
                    // preferences, hidden progress bar.
                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        MainActivity activity = (MainActivity) getActivity();
                        activity.setLoginScreen();
                        Utils.clearSharedPreference(activity);
                        activity.hideProgressBar();
                    }
                } else {
                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        try {
                            Utils.showSnackBar(llviewNeedSomethingMore, Utils.getError(response.errorBody().string()));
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
                    Utils.showSnackBar(llviewNeedSomethingMore, "We are unable to connect server. Please try after sometime.");
                    ((MainActivity) getActivity()).hideProgressBar();
                }
            }
        });
    }
    /**
     * Loads the logged-in contact's family using the contact ID and access token from the stored
     * login model.
     */
    public void callGetFamilyMemberAPI() {
        MainActivity activity = null;
        GetLoginResponse getLoginResponse = null;
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            activity = (MainActivity) getActivity();
            getLoginResponse = Utils.getLoginModel(getActivity());

            ((MainActivity) getActivity()).showProgressBar();
        }

        Call<GetMyFamilyResponse> call = ApiClient.getClient((MainActivity) getActivity()).get_family_members(getLoginResponse.getData().getContactID().toString(), getLoginResponse.getData().getAccessToken());
        call.enqueue(new Callback<GetMyFamilyResponse>() {
            @Override
            public void onResponse(Call<GetMyFamilyResponse> call, Response<GetMyFamilyResponse> response) {
                Log.v("Response:", "--" + response.body());
                if (response.isSuccessful()) {
                    final MainActivity activity = (MainActivity) getActivity();
                    // The member list and names are kept in static Utils fields, so the family
                    // spinner listener can map a picked name back to an ID.
                    Utils.myFamilyResponses = new ArrayList<>();
                    Utils.myFamilyResponses = response.body().getData();
                    Utils.familyMember = new ArrayList<>();
                    // The placeholder goes first, which is why the default member is selected at i
                    // + 1 below and why position 0 blocks submit.
                    Utils.familyMember.add("Select a Member");
                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        if (Utils.myFamilyResponses != null && Utils.myFamilyResponses.size() > 0) {
                            for (int i = 0; i < Utils.myFamilyResponses.size(); i++) {
                                Utils.familyMember.add(Utils.myFamilyResponses.get(i).getName());


                            }
                        }
                    }


                    // The screen was left before the list arrived: nothing to fill.
                    if (!(getActivity() instanceof MainActivity)) {
                        return;
                    }
                    familyAdapter = new ArrayAdapter(getActivity(), R.layout.spinner_layout, Utils.familyMember);
                    familyAdapter.setDropDownViewResource(R.layout.spinner_layout);
                    familySpinner.setAdapter(familyAdapter);

                    if (getActivity() != null && getActivity() instanceof MainActivity && Utils.myFamilyResponses != null) {
                        GetLoginResponse getLoginResponse = Utils.getLoginModel(getActivity());
                        for (int i = 0; i < Utils.myFamilyResponses.size(); i++) {
                            // The logged-in contact is preselected when it appears in the family
                            // list, matched by comparing IDs as strings; selectedUserID is set
                            // directly here as well.
                            if(getLoginResponse.getData().getContactID().toString().equals(""+Utils.myFamilyResponses.get(i).getId())){
                                selectedUserID = Utils.myFamilyResponses.get(i).getId();
                                familySpinner.setSelection(i + 1);
                                break;
                            }
                        }

                    }
                    // The slot load runs only after the family list succeeds, chaining the two
                    // calls in the something-else flow; the progress bar shown earlier stays up
                    // until the slot response hides it.
                    if(Utils.isNetworkConnected(getActivity())){
                        callGetTimeSlotAPI();
                    }else{
                        Utils.showNetworkDialog(getActivity());
                    }
                } else if (response.code() == Utils.unauthorized || response.code() == Utils.internal_server_error) {
                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        MainActivity activity = (MainActivity) getActivity();
                        activity.setLoginScreen();
                        Utils.clearSharedPreference(activity);
                        activity.hideProgressBar();
                    }
                } else {
                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        try {
                            Utils.showSnackBar(llviewNeedSomethingMore, Utils.getError(response.errorBody().string()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        ((MainActivity) getActivity()).hideProgressBar();
                    }
                }
            }

            @Override
            public void onFailure(Call<GetMyFamilyResponse> call, Throwable t) {
                if (getActivity() != null) {
                    Utils.showSnackBar(llviewNeedSomethingMore, "We are unable to connect server. Please try after sometime.");
                    ((MainActivity) getActivity()).hideProgressBar();
                }
            }
        });
    }

}
