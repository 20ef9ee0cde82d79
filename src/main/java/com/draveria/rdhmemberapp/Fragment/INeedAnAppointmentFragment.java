/*
 * Collects an appointment request for one family member and sends it to the server as a callback
 * request. onCreateView inflates the form once and wires the widgets in initializeView. It then
 * marks the option matching Utils.selectedAffordability, restores earlier input from an
 * AppointmentDataModel and requests the specialty list. Spinner choices are stored in static Utils
 * fields (member position and id, specialty position), which the adapters read for highlighting
 * and callScheduleCallBackAPI reads for the request. On submit the form is first copied into the
 * model and validated; appointmentJson is built next, and only then does callScheduleCallBackAPI
 * run, embedding that JSON as a string. Both network calls set Utils.shouldAllowBack to false
 * before sending and set it back to true in their response and failure handlers.
 */
package com.draveria.rdhmemberapp.Fragment;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.JsonObject;
import com.draveria.rdhmemberapp.Activity.MainActivity;
import com.draveria.rdhmemberapp.Models.AppointmentDataModel;
import com.draveria.rdhmemberapp.Models.GetLoginResponse;
import com.draveria.rdhmemberapp.Models.GetSettingResponse;
import com.draveria.rdhmemberapp.Models.GetSpecialtyResponse;
import com.draveria.rdhmemberapp.Models.LoadDialog;
import com.draveria.rdhmemberapp.Models.SubmitScheduleCallRequestResponse;
import com.draveria.rdhmemberapp.R;
import com.draveria.rdhmemberapp.Rest.ApiClient;
import com.draveria.rdhmemberapp.Utils.Utils;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the click listener for the back, submit, date and time views; onClick picks the action
 * by view id, so each registered view needs a case there.
 */
public class INeedAnAppointmentFragment extends Fragment implements View.OnClickListener {
    /**
     * Form state carried across visits. newInstance stores the caller's reference as given,
     * showRetainData reads it into the widgets, and setRetainData writes the widgets back into it,
     * creating a model only when none was passed.
     */
    AppointmentDataModel appointmentDataModel;
    RadioButton radioPrescriptionRefill,radioAnnualPhysical,radioPrimaryCareVisit,radioSpecialist,radioChiropracticVisit,radioXray,radioLabs,radioOther,radioNeedDoctor,radioHaveDoctor;
    public LinearLayout llViewBack,llViewSubmit;
    EditText edtPrescriptionRefill,edtOther,edtIfKnow,edtNotes,edtCellPhone,edtYourName;
    Spinner spinnerSpecialty,spinnerTime,familySpinner;
    RadioGroup radioGroupDoctor;
    View rootView;
    ArrayAdapter familyAdapter,specialtyAdapter,timeAdapter;
    /**
     * Index 0 holds a label, so month n sits at index n; for example, index 3 is March.
     */
    static final String[] Months = new String[] {"Month","January","February","March","April",
            "May","June","July","August","September","October","November","December"} ;
    TextView txtTime,txtDate;
    /**
     * Choices for spinnerTime; the chosen text is sent as the Appointment Time entry of
     * appointmentJson.
     */
    String[] timeSpinner = new String[]{"Morning","Afternoon","Evening"};
    String otherDetails;
    /**
     * Rebuilt on each valid submit and read by callScheduleCallBackAPI, which serialises it into
     * the AppointmentData field of the request.
     */
    JsonObject appointmentJson = new JsonObject();
    /**
     * Shared by the date picker. Opening it loads the shown or current date, then reuses this
     * calendar to compute the latest allowed day, and the date listener overwrites year, month and
     * day with the picked values.
     */
    final Calendar myCalendar = Calendar.getInstance();
    FragmentTransaction fragmentTransaction;
    FrameLayout llViewNeedAppointment;
    LoadDialog loadDialog;
    String currentDate,currentMSTDate,selectedMSTDate,hours24Time;
    /**
     * Stores both arguments directly on the new instance rather than in a Bundle, so they exist
     * only on the instance built here.
     */
    public static INeedAnAppointmentFragment newInstance(AppointmentDataModel appointmentDataModel,String otherDetails) {
        INeedAnAppointmentFragment fragment = new INeedAnAppointmentFragment();
        fragment.appointmentDataModel = appointmentDataModel;
        fragment.otherDetails = otherDetails;
        return fragment;
    }
    /**
     * Specialty names with the placeholder Specialty at index 0, so list positions line up with
     * the spinner positions used by Utils.selected_specialty and by the submit check.
     */
    private ArrayList<String> specialty;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * First-time setup runs only when the host is MainActivity; otherwise the inflated view is
     * returned without wiring.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in rootView. A later onCreateView on the same instance
        // therefore returns it with its current input and skips setup and the specialty request.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_i_need_an_appointment, container, false);
            // The vibrator service is kept for the 50 ms pulse in showDisclaimerDialog.
            myVib = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
            if(getActivity() != null && getActivity() instanceof MainActivity){
            MainActivity mAct = (MainActivity) getActivity();
            initializeView();
                Typeface font = ResourcesCompat.getFont(mAct, R.font.muli_bold);

                // Each block below compares Utils.selectedAffordability, ignoring case, with one
                // option label. A match makes that option visible, checked, bold and black, and
                // some options also reveal their extra input field.
                if(Utils.selectedAffordability.equalsIgnoreCase(getResources().getString(R.string.prescription_refill_))){
                    radioPrescriptionRefill.setButtonDrawable(R.drawable.radio_button_select);
                    radioPrescriptionRefill.setVisibility(View.VISIBLE);
                    edtPrescriptionRefill.setVisibility(View.VISIBLE);
                    radioPrescriptionRefill.setChecked(true);
                    radioPrescriptionRefill.setTypeface(font);
                    radioPrescriptionRefill.setTextColor(mAct.getResources().getColor(R.color.black));

                }
                if(Utils.selectedAffordability.equalsIgnoreCase(getResources().getString(R.string.annual_physical))){
                    radioAnnualPhysical.setButtonDrawable(R.drawable.radio_button_select);
                    radioAnnualPhysical.setVisibility(View.VISIBLE);
                    radioAnnualPhysical.setChecked(true);
                    radioAnnualPhysical.setTypeface(font);
                    radioAnnualPhysical.setTextColor(mAct.getResources().getColor(R.color.black));

                }
                if(Utils.selectedAffordability.equalsIgnoreCase(getResources().getString(R.string.primary_care_visit))){
                    radioPrimaryCareVisit.setButtonDrawable(R.drawable.radio_button_select);
                    radioPrimaryCareVisit.setVisibility(View.VISIBLE);
                    radioPrimaryCareVisit.setChecked(true);
                    radioPrimaryCareVisit.setTypeface(font);
                    radioPrimaryCareVisit.setTextColor(mAct.getResources().getColor(R.color.black));

                }
                if(Utils.selectedAffordability.equalsIgnoreCase(getResources().getString(R.string.chiropractic_visit))){
                    radioChiropracticVisit.setButtonDrawable(R.drawable.radio_button_select);
                    radioChiropracticVisit.setVisibility(View.VISIBLE);
                    radioChiropracticVisit.setChecked(true);
                    radioChiropracticVisit.setTypeface(font);
                    radioChiropracticVisit.setTextColor(mAct.getResources().getColor(R.color.black));

                }
                if(Utils.selectedAffordability.equalsIgnoreCase(getResources().getString(R.string.labs))){
                    radioLabs.setButtonDrawable(R.drawable.radio_button_select);
                    radioLabs.setVisibility(View.VISIBLE);
                    radioLabs.setChecked(true);
                    radioLabs.setTypeface(font);
                    radioLabs.setTextColor(mAct.getResources().getColor(R.color.black));

                }
                if(Utils.selectedAffordability.equalsIgnoreCase(getResources().getString(R.string.x_ray))){
                    radioXray.setButtonDrawable(R.drawable.radio_button_select);
                    radioXray.setVisibility(View.VISIBLE);
                    radioXray.setChecked(true);
                    radioXray.setTypeface(font);
                    radioXray.setTextColor(mAct.getResources().getColor(R.color.black));

                }
                // A specialist choice also shows the specialty spinner, whose list arrives later
                // from callGetSpecialtyAPI.
                if(Utils.selectedAffordability.equalsIgnoreCase(getResources().getString(R.string.specialist))){
                    radioSpecialist.setButtonDrawable(R.drawable.radio_button_select);
                    radioSpecialist.setVisibility(View.VISIBLE);
                    radioSpecialist.setChecked(true);
                    radioSpecialist.setTypeface(font);
                    radioSpecialist.setTextColor(mAct.getResources().getColor(R.color.black));
                    spinnerSpecialty.setVisibility(View.VISIBLE);

                }
                // The other choice reveals edtOther, whose text is sent as
                // AffordabilityDescription.
                if(Utils.selectedAffordability.equalsIgnoreCase(getResources().getString(R.string.other_appointment))){
                    radioOther.setButtonDrawable(R.drawable.radio_button_select);
                    radioOther.setChecked(true);
                    radioOther.setTypeface(font);
                    radioOther.setTextColor(mAct.getResources().getColor(R.color.black));
                    edtOther.setVisibility(View.VISIBLE);
                    radioOther.setVisibility(View.VISIBLE);


                }
                // Keeps the chosen member in static Utils fields: the position is used for
                // highlighting and restoring, and the id is sent as ContactId.
                familySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        Utils.selected_member_please_tell_us_more = position;

                        // Finds the id by matching the shown name against Utils.myFamilyResponses.
                        // With duplicate names the last match wins, and with no match the previous
                        // id stays.
                        for (int i = 0; i < Utils.myFamilyResponses.size(); i++) {
                            if (Utils.myFamilyResponses.get(i).getName().equals(parent.getSelectedItem())) {
                                Utils.selected_member_id_please_tell_us_more = Utils.myFamilyResponses.get(i).getId();
                            }
                        }
                        Utils.selected_member_please_tell_us_more = position;

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                // Stores the specialty position, which the specialty adapter highlights and
                // reselects after each reload.
                spinnerSpecialty.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                        Utils.selected_specialty = position;
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });

                // The known doctor name field is editable only while the have-a-doctor option is
                // checked.
                radioGroupDoctor.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup radioGroup, int i) {
                        if(i == R.id.radioNeedDoctor){
                            edtIfKnow.setEnabled(false);
                        }else if(i == R.id.radioHaveDoctor){
                            edtIfKnow.setEnabled(true);
                        }
                    }
                });

                // Assigned before any click can open the date picker. It sets the picked day on
                // myCalendar and shows it through setDate.
                showDialog = (view, year, month, dayOfMonth) -> {
                    myCalendar.set(Calendar.YEAR, year);
                    myCalendar.set(Calendar.MONTH, month);
                    myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    setDate();
                };

            // Saved input is restored first, then setFamilyMember re-selects
            // Utils.selected_member_please_tell_us_more, so that static position decides the
            // member shown. Without a network only the dialog is shown, and the specialty spinner
            // gets no list.
            showRetainData();
            setFamilyMember();
            if (Utils.isNetworkConnected(getActivity()))
                callGetSpecialtyAPI();
            else
                Utils.showNetworkDialog(getActivity());

        }


        }
        return rootView;
    }
    /**
     * Number of months ahead the date picker may reach. It stays 0 unless the settings hold
     * AppointmentMonthLimit, and with 0 the limit is the last day of the current month.
     */
    public int monthLimitFromServer;
    /**
     * Builds the member adapter from Utils.familyMember and selects the stored position. It runs
     * in onCreateView and again after the specialty list arrives.
     */
    public void setFamilyMember() {
        if(getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity mAct = (MainActivity) getActivity();
            familyAdapter = new ArrayAdapter(mAct, R.layout.spinner_layout, Utils.familyMember){
                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    // Passing null instead of convertView makes each row a fresh view, so a tint
                    // set on one row cannot carry over to another. The stored member position is
                    // tinted and all other rows are white.
                    View v = super.getDropDownView(position, null, parent);
                    if(position == Utils.selected_member_please_tell_us_more){
                        v.setBackgroundColor(getResources().getColor(R.color.member_selection_color));
                    }else{
                        v.setBackgroundColor(getResources().getColor(R.color.white));
                    }
                    return v;
                }
            };
            familyAdapter.setDropDownViewResource(R.layout.spinner_layout);
            familySpinner.setAdapter(familyAdapter);
            familySpinner.setSelection(Utils.selected_member_please_tell_us_more);
        }
    }
    /**
     * Does nothing without a model. The doctor option is restored by comparing the stored type
     * with the radio labels, which is the same text setRetainData stores.
     */
    public void showRetainData() {
        if (appointmentDataModel != null) {
            final Handler h = new Handler();
            familySpinner.setSelection(appointmentDataModel.getFamilyMemberPosition());
            spinnerSpecialty.setSelection(appointmentDataModel.getSpecialtyPosition());
            edtOther.setText(appointmentDataModel.getOtherText());
            if (appointmentDataModel.getDoctorType() != null) {
                if (appointmentDataModel.getDoctorType().equalsIgnoreCase(radioHaveDoctor.getText().toString())) {
                    radioHaveDoctor.setChecked(true);
                } else if (appointmentDataModel.getDoctorType().equalsIgnoreCase(radioNeedDoctor.getText().toString())) {
                    radioNeedDoctor.setChecked(true);
                }
            }
            edtIfKnow.setText(appointmentDataModel.getKnownDoctorName());
            txtTime.setText(appointmentDataModel.getTime());
            edtCellPhone.setText(appointmentDataModel.getCellPhoneNumber());
            edtYourName.setText(appointmentDataModel.getYourName());
            txtDate.setText(appointmentDataModel.getiNeedAppointmentDate());
            edtNotes.setText(appointmentDataModel.getAnythingElseYouWouldLikeUsToKnowINeed());
        }
    }
    /**
     * A fresh form without a model gets a new one. Position 0 of each spinner is a placeholder,
     * so only real choices are stored, and an earlier choice is kept when the placeholder is
     * showing.
     */
    public void setRetainData() {
        if (appointmentDataModel == null) {
            appointmentDataModel = new AppointmentDataModel();
        }
        if (familySpinner.getSelectedItemPosition() > 0) {
            appointmentDataModel.setFamilyMemberName(familySpinner.getSelectedItem().toString());
            appointmentDataModel.setFamilyMemberPosition(familySpinner.getSelectedItemPosition());
        }
        if (spinnerSpecialty.getSelectedItemPosition() > 0) {
            appointmentDataModel.setSpeciality(spinnerSpecialty.getSelectedItem().toString());
            appointmentDataModel.setSpecialtyPosition(spinnerSpecialty.getSelectedItemPosition());
        }
        // Text fields are copied even when empty, so clearing a field also clears its saved value.
        appointmentDataModel.setOtherText(edtOther.getText().toString());
        // If neither doctor option is checked, the earlier doctor type in the model is kept.
        if (radioHaveDoctor.isChecked()) {
            appointmentDataModel.setDoctorType(radioHaveDoctor.getText().toString());
        } else if (radioNeedDoctor.isChecked()) {
            appointmentDataModel.setDoctorType(radioNeedDoctor.getText().toString());
        }
        appointmentDataModel.setKnownDoctorName(edtIfKnow.getText().toString());
        // Date and time are stored as the shown text; the date click later parses this text back
        // with MM/dd/yyyy.
        appointmentDataModel.setiNeedAppointmentDate(txtDate.getText().toString());
        appointmentDataModel.setTime(txtTime.getText().toString());
        appointmentDataModel.setCellPhoneNumber(edtCellPhone.getText().toString());
        appointmentDataModel.setYourName(edtYourName.getText().toString());
        appointmentDataModel.setAnythingElseYouWouldLikeUsToKnowINeed(edtNotes.getText().toString());
    }
    /**
     * Looks up every widget in rootView, so it must run after inflation. It also registers the
     * click targets that onClick handles.
     */
    private void initializeView() {
        llViewNeedAppointment = rootView.findViewById(R.id.llViewNeedAppointment);
        radioPrescriptionRefill = rootView.findViewById(R.id.radioPrescriptionRefill);
        radioAnnualPhysical = rootView.findViewById(R.id.radioAnnualPhysical);
        radioPrimaryCareVisit = rootView.findViewById(R.id.radioPrimaryCareVisit);
        radioChiropracticVisit = rootView.findViewById(R.id.radioChiropracticVisit);
        radioLabs = rootView.findViewById(R.id.radioLabs);
        radioXray = rootView.findViewById(R.id.radioXray);
        radioSpecialist = rootView.findViewById(R.id.radioSpecialist);
        radioOther = rootView.findViewById(R.id.radioOther);
        familySpinner = rootView.findViewById(R.id.spinnerSelectMember);
        spinnerSpecialty = rootView.findViewById(R.id.spinnerSpecialty);
        llViewBack = rootView.findViewById(R.id.llViewBack);
        edtPrescriptionRefill = rootView.findViewById(R.id.edtPrescriptionRefill);
        edtOther = rootView.findViewById(R.id.edtOther);
        radioHaveDoctor = rootView.findViewById(R.id.radioHaveDoctor);
        radioNeedDoctor = rootView.findViewById(R.id.radioNeedDoctor);
        edtIfKnow = rootView.findViewById(R.id.edtIfKnow);
        radioGroupDoctor = rootView.findViewById(R.id.radioGroupDoctor);
        spinnerTime = rootView.findViewById(R.id.spinnerTime);
        txtTime = rootView.findViewById(R.id.txtTime);
        txtDate = rootView.findViewById(R.id.txtDate);
        edtCellPhone = rootView.findViewById(R.id.edtCellPhone);
        edtYourName = rootView.findViewById(R.id.edtYourName);
        familySpinner = rootView.findViewById(R.id.spinnerSelectMember);
        spinnerSpecialty = rootView.findViewById(R.id.spinnerSpecialty);
        llViewSubmit = rootView.findViewById(R.id.llViewSubmit);
        llViewBack = rootView.findViewById(R.id.llViewBack);
        edtNotes = rootView.findViewById(R.id.edtNotes);
        llViewBack.setOnClickListener(this);
        llViewSubmit.setOnClickListener(this);
        txtTime.setOnClickListener(this);
        txtDate.setOnClickListener(this);
        if(getActivity()!=null && getActivity() instanceof MainActivity){
            MainActivity mAct = (MainActivity) getActivity();
            // Scans the saved settings for AppointmentMonthLimit. Its value must be an integer
            // string for parseInt, and if several entries match, the last one wins.
            List<GetSettingResponse> getSettingResponse = Utils.getSettingResponse(mAct);
            if(getSettingResponse != null){
                for(int i=0;i<getSettingResponse.size();i++){
                    if(getSettingResponse.get(i).getCode().equalsIgnoreCase("AppointmentMonthLimit")){
                        monthLimitFromServer = Integer.parseInt(getSettingResponse.get(i).getValue());
                    }
                }
            }
        }

        // The time spinner is filled from the fixed timeSpinner array, not from the server.
        timeAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_layout, timeSpinner);
        timeAdapter.setDropDownViewResource(R.layout.spinner_layout);
        spinnerTime.setAdapter(timeAdapter);

    }

    /**
     * Runs each time the fragment starts, so the analytics event and the header text repeat on
     * every start.
     */
    @Override
    public void onStart() {
        super.onStart();
        if(getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity mAct = (MainActivity) getActivity();
            mAct.amplitude.track(getString(R.string.i_need_an_appointment_form));
            mAct.setHeaderText(getResources().getString(R.string.i_need_an_appointment));
        }
    }
    /**
     * Formats myCalendar as MM/dd/yyyy, the same pattern the date click parses back, so the two
     * patterns must stay alike.
     */
    private void setDate() {
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            String myFormat = "MM/dd/yyyy";
            SimpleDateFormat dateFormat = new SimpleDateFormat(myFormat, Locale.getDefault());
            txtDate.setText(dateFormat.format(myCalendar.getTime()));
        }
    }
    DatePickerDialog.OnDateSetListener showDialog;
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // Back saves the form into the model before leaving, so a later visit can restore it.
            case R.id.llViewBack:
                if(getActivity()!=null && getActivity() instanceof MainActivity){
                    MainActivity mAct = (MainActivity) getActivity();
                    mAct.amplitude.track(getString(R.string.back_button_clicked));
                    setRetainData();
                    mAct.onBackPressed();
                }
                break;
            case R.id.llViewSubmit:
                // Submit saves the form first, then checks in order for a member past the
                // placeholder, a doctor option, a non-empty phone and a phone of exactly 14
                // characters. The first failed check shows a message and nothing is sent.
                if(getActivity()!=null && getActivity() instanceof MainActivity) {
                    MainActivity mAct = (MainActivity) getActivity();
                    setRetainData();
                    // Position 0 is the placeholder and -1 means nothing is selected; both fail
                    // this check.
                    if (familySpinner.getSelectedItemPosition() <= 0) {
                        Utils.showSnackBar(llViewNeedAppointment, getString(R.string.please_select_a_member));
                    } else if(radioGroupDoctor.getCheckedRadioButtonId()==-1){
                        Utils.showSnackBar(llViewNeedAppointment,"Please indicate if you have or need a Doctor");
                    } else if (TextUtils.isEmpty(edtCellPhone.getText().toString())) {
                        Utils.showSnackBar(llViewNeedAppointment, "Please enter cell phone number");
                    } else if (edtCellPhone.getText().toString().length() != 14) {
                        Utils.showSnackBar(llViewNeedAppointment, "Please enter valid cell phone number");
                    } else {
                        // appointmentJson is built anew, so no key of an earlier submit remains.
                        appointmentJson = new JsonObject();
                        // Keys are readable labels. Appointment Type comes from
                        // Utils.selectedAppointmentType, not from the option radios on this form.
                        appointmentJson.addProperty("Appointment Type", Utils.selectedAppointmentType);
                        appointmentJson.addProperty("Appointment Time", spinnerTime.getSelectedItem().toString());
                        if (radioHaveDoctor.isChecked()) {
                            // With a doctor, the name is sent even when empty; validation above
                            // already requires one of the two options to be checked.
                            appointmentJson.addProperty("I have a Doctor", edtIfKnow.getText().toString());
                        } else if (radioNeedDoctor.isChecked()) {
                            appointmentJson.addProperty("I need a Doctor", "Yes");
                        }
                        // Date, contact name and notes are optional and are added only when
                        // non-empty.
                        if(!TextUtils.isEmpty(txtDate.getText().toString())){
                            appointmentJson.addProperty("Appointment Date", txtDate.getText().toString());
                        }
                        appointmentJson.addProperty("Contact Cell Phone", edtCellPhone.getText().toString());
                        if(!TextUtils.isEmpty(edtYourName.getText().toString())) {
                            appointmentJson.addProperty("Contact Name", edtYourName.getText().toString());
                        }
                        if(!TextUtils.isEmpty(edtNotes.getText().toString())) {
                            appointmentJson.addProperty("Anything else you would like us to know", edtNotes.getText().toString());
                        }
                        mAct.amplitude.track(getString(R.string.submit_button_clicked));
                        // appointmentJson must be complete before this call, because the request
                        // embeds it as soon as it is built.
                        callScheduleCallBackAPI();
                        Log.v("Json String", appointmentJson.toString());
                    }
                }
                break;
            case R.id.txtDate:
                if(getActivity()!=null && getActivity() instanceof MainActivity) {
                    MainActivity mAct = (MainActivity) getActivity();
                    // With no date chosen yet, the picker opens at today.
                    if (TextUtils.isEmpty(txtDate.getText().toString())) {
                        myCalendar.setTime(new Date());
                        // The picker takes its start values here, before myCalendar is reused
                        // below for the maximum.
                        DatePickerDialog datePickerDialog = new DatePickerDialog(mAct, showDialog,
                                myCalendar.get(Calendar.YEAR),
                                myCalendar.get(Calendar.MONTH),
                                myCalendar.get(Calendar.DAY_OF_MONTH));
                        // The minimum is one second before now, so today stays the earliest
                        // selectable day.
                        datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);

                        myCalendar.setTime(new Date());
                        // The maximum is today plus monthLimitFromServer months, moved to the last
                        // day of that month. With a limit of 2, any day in month m allows dates up
                        // to the last day of month m+2.
                        myCalendar.add(Calendar.MONTH, monthLimitFromServer );
                        myCalendar.add(Calendar.YEAR, 0);
                        myCalendar.set(Calendar.DAY_OF_MONTH, myCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));

                        Date newDate = myCalendar.getTime();
                        datePickerDialog.getDatePicker().setMaxDate(newDate.getTime());
                        datePickerDialog.show();
                    } else {
                        String myFormat = "MM/dd/yyyy";
                        SimpleDateFormat dateFormat = new SimpleDateFormat(myFormat, Locale.getDefault());
                            try {
                                // A shown date is parsed back so the picker opens on it. Text that
                                // does not parse is only logged, and no picker opens.
                                myCalendar.setTime(Objects.requireNonNull(dateFormat.parse(txtDate.getText().toString())));
                                DatePickerDialog datePickerDialog = new DatePickerDialog(mAct, showDialog,
                                    myCalendar.get(Calendar.YEAR),
                                    myCalendar.get(Calendar.MONTH),
                                    myCalendar.get(Calendar.DAY_OF_MONTH));
                            datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);

                            myCalendar.setTime(new Date());
                            myCalendar.add(Calendar.MONTH, monthLimitFromServer );
                            myCalendar.add(Calendar.YEAR, 0);
                            myCalendar.set(Calendar.DAY_OF_MONTH, myCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));

                                Date newDate = myCalendar.getTime();
                                datePickerDialog.getDatePicker().setMaxDate(newDate.getTime());
                                datePickerDialog.show();

                            } catch (ParseException e1) {
                                e1.printStackTrace();
                            }
                    }

                }
                break;

            case R.id.txtTime:
                if(getActivity() != null && getActivity() instanceof MainActivity) {
                    MainActivity mAct = (MainActivity) getActivity();
                    // The time picker always opens at the current time, in 12-hour mode, whatever
                    // time is already shown.
                    Calendar mcurrentTime = Calendar.getInstance();
                    int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                    final int minute = mcurrentTime.get(Calendar.MINUTE);
                    final TimePickerDialog mTimePicker = new TimePickerDialog(mAct, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                            boolean isPM = (hourOfDay >= 12);
                            if (isPM) {
                                hours24Time = hour + ":" + minute + " PM";
                            } else {
                                hours24Time = hour + ":" + minute + " AM";
                            }
                            // Shows hourOfDay in 12-hour form with zero padding, where 0 and 12
                            // both show as 12. For example, 13:05 becomes 01:05 PM and 0:07
                            // becomes 12:07 AM.
                            txtTime.setText(String.format("%02d:%02d %s", (hourOfDay == 12 || hourOfDay == 0) ? 12 : hourOfDay % 12, minute, isPM ? "PM" : "AM"));
                        }
                    }, hour, minute, false);
                    mTimePicker.setTitle("Select Time");
                    mTimePicker.show();
                }

                break;

        }

    }
    private Vibrator myVib;
    /**
     * Shows a LoadDialog that cannot be cancelled, tagged loadDialog, with the argument from set
     * to Need Appointment, and vibrates for 50 ms. It needs myVib, which is set in onCreateView.
     */
    public void showDisclaimerDialog() {

        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity mAct = (MainActivity) getActivity();
            loadDialog = new LoadDialog();
            if(!loadDialog.isVisible()) {
                Bundle bundle = new Bundle();
                bundle.putString("from", "Need Appointment");
                fragmentTransaction = mAct.getSupportFragmentManager().beginTransaction();
                loadDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.MyDialogTheme);
                loadDialog.setCancelable(false);
                loadDialog.setArguments(bundle);
                loadDialog.show(fragmentTransaction, "loadDialog");
                myVib.vibrate(50);
            }
        }
    }

    /**
     * Stores today's date in the device time zone, as MM/dd/yyyy, in currentDate.
     */
    public void getCurrentDate() {
        try {
            Date c = Calendar.getInstance().getTime();
            SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
            currentDate = df.format(c);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores today's date as seen in the MST zone in currentMSTDate. Near midnight this can differ
     * from currentDate.
     */
    public void getCurrentMSTDate() {
        try {

            Date localTime = new Date();
            DateFormat s = new SimpleDateFormat("MM/dd/yyyy");
            s.setTimeZone(TimeZone.getTimeZone("MST"));
            System.out.println("local Time:" + localTime);
            currentMSTDate = s.format(localTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * TimeZone.getTimeZone falls back to GMT for an unknown zone ID, so a misspelled zone formats
     * the date in GMT.
     */
    public String formatDateToString(Date date, String format, String timeZone) {
        // null check
        if (date == null) return null;
        // create SimpleDateFormat object with input format
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        // default system timezone if passed null or empty
        if (timeZone == null || "".equalsIgnoreCase(timeZone.trim())) {
            timeZone = Calendar.getInstance().getTimeZone().getID();
        }
        // set timezone to SimpleDateFormat
        sdf.setTimeZone(TimeZone.getTimeZone(timeZone));
        // return Date in required format with timezone as String
        return sdf.format(date);
    }

    public long days, hours;
    /**
     * Puts the gap from start_date to end_date into the days and hours fields; years, minutes and
     * seconds are only printed. A parse failure is logged and leaves both fields unchanged.
     */
    public void findDifference(String start_date,
                               String end_date) {
        Log.i("Current MST Date", start_date);
        Log.i("Selected Date", end_date);
        SimpleDateFormat sdf
                = new SimpleDateFormat("MM/dd/yyyy");
        SimpleDateFormat sdf1
                = new SimpleDateFormat("MM/dd/yyyy");

        try {
            // parse method is used to parse
            // the text from a string to
            // produce the date
            Date d1 = sdf.parse(start_date);
            Date d2 = sdf1.parse(end_date);

            // Calculate time difference
            // in milliseconds
            long difference_In_Time
                    = d2.getTime() - d1.getTime();

            // Calculate time difference in seconds,
            // minutes, hours, years, and days
            long difference_In_Seconds
                    = (difference_In_Time
                    / 1000)
                    % 60;

            long difference_In_Minutes
                    = (difference_In_Time
                    / (1000 * 60))
                    % 60;

            // Hours left over after whole days. For dates without a time part this is 0 unless a
            // daylight saving change falls between them.
            hours
                    = (difference_In_Time
                    / (1000 * 60 * 60))
                    % 24;

            long difference_In_Years
                    = (difference_In_Time
                    / (1000l * 60 * 60 * 24 * 365));

            // Whole days modulo 365. Dates 10 days apart give 10, and dates 400 days apart give
            // 35, with 1 printed as years. A later start date gives negative values.
            days
                    = (difference_In_Time
                    / (1000 * 60 * 60 * 24))
                    % 365;

            // Print the date difference in
            // years, in days, in hours, in
            // minutes, and in seconds

            System.out.print(
                    "Difference "
                            + "between two dates is: ");

            System.out.println(
                    difference_In_Years
                            + " years, "
                            + days
                            + " days, "
                            + hours
                            + " hours, "
                            + difference_In_Minutes
                            + " minutes, "
                            + difference_In_Seconds
                            + " seconds");
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a part-of-day label for the current hour read from an MST calendar, or an empty
     * string if formatting or parsing throws.
     */
    public String getTodayDayTypeInMST() {
        try {
            Date localTime = new Date();
            DateFormat df = new SimpleDateFormat("MM/dd/yyyy HH:mm a");
            df.setTimeZone(TimeZone.getTimeZone("MST"));
            String todayDate = df.format(localTime);
            SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm a");
            format.setTimeZone(TimeZone.getTimeZone("MST"));
            Date yourDate = format.parse(todayDate);

            // Create TimeZone object specify MST

            TimeZone timeZone = TimeZone.getTimeZone("MST");
            Calendar cal = Calendar.getInstance(timeZone);
            // Set  the date and time
            cal.setTime(yourDate);
            int timeOfDay = cal.get(Calendar.HOUR_OF_DAY);
            // Hours 0 to 11 give Morning, 12 to 16 give Afternoon and 17 onward give Evening; for
            // example, hour 14 gives Afternoon.
            if (timeOfDay >= 0 && timeOfDay < 12) {
                return "Morning";
            } else if (timeOfDay >= 12 && timeOfDay < 17) {
                return "Afternoon";
            } else if (timeOfDay >= 17 && timeOfDay < 20) {
                return "Evening";
            } else if (timeOfDay >= 20 && timeOfDay <= 24) {
                return "Evening";
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Loads specialty names into spinnerSpecialty and blocks back navigation until a handler runs.
     * The list is rebuilt on each call and starts with the placeholder at index 0.
     */
    public void callGetSpecialtyAPI() {
        Utils.shouldAllowBack = false;
        specialty = new ArrayList<>();
        specialty.add("Specialty");
        Call<GetSpecialtyResponse> call = null;
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity mAct = (MainActivity) getActivity();
            GetLoginResponse loginResponse = Utils.getLoginModel(getActivity());
            mAct.showProgressBar();
            // The request uses the access token of the stored login model and is built only when
            // the host is MainActivity.
            call = ApiClient.getClient(mAct).get_specialty(loginResponse.getData().getAccessToken());
        }
        assert call != null;
        call.enqueue(new Callback<GetSpecialtyResponse>() {
            @Override
            public void onResponse(Call<GetSpecialtyResponse> call, Response<GetSpecialtyResponse> response) {
                Log.v("Response:", "--" + response.body());
                if (response.isSuccessful()) {
                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        MainActivity mAct = (MainActivity) getActivity();
                        // With an empty or missing list, the spinner keeps its previous adapter
                        // and specialty holds only the placeholder.
                        if (response.body() != null && response.body().getData().size() > 0) {
                            for (int i = 0; i < response.body().getData().size(); i++) {
                                specialty.add(response.body().getData().get(i).getName());
                            }
                            specialtyAdapter = new ArrayAdapter(getActivity(), R.layout.spinner_layout, specialty) {
                                @Override
                                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                                    View v = super.getDropDownView(position, null, parent);
                                    if (position == Utils.selected_specialty) {
                                        v.setBackgroundColor(getResources().getColor(R.color.member_selection_color));
                                    } else {
                                        v.setBackgroundColor(getResources().getColor(R.color.white));
                                    }
                                    return v;
                                }
                            };
                            specialtyAdapter.setDropDownViewResource(R.layout.spinner_layout);
                            spinnerSpecialty.setAdapter(specialtyAdapter);
                            spinnerSpecialty.setSelection(Utils.selected_specialty);
                        }
                        // The member spinner is rebuilt after the specialty list arrives and
                        // re-selects the stored member position.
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
                }  else if(response.code()== Utils.internal_server_under_maintenance){

                    // The maintenance code sets Utils.isUnderMaintenance and shows the server's
                    // error text, then also calls setLoginScreen and clears the preferences.
                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        Utils.isUnderMaintenance = true;
                        try {
                            Utils.showSnackBar(llViewNeedAppointment,Utils.getError(response.errorBody().string()));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        MainActivity mAct = (MainActivity) getActivity();
                        mAct.setLoginScreen();
                        Utils.clearSharedPreference(mAct);
                        mAct.hideProgressBar();
                        Utils.shouldAllowBack = true;
                    }
                }else {
                    // Any other error code shows the server's error text; a failure to read the
                    // error body is only logged.
                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        try {
                            Utils.showSnackBar(llViewNeedAppointment,Utils.getError(response.errorBody().string()));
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
            public void onFailure(Call<GetSpecialtyResponse> call, Throwable t) {
                // A transport failure shows a fixed message. Each handled outcome of this call
                // re-enables back navigation.
                if (getActivity() != null) {
                    Utils.showSnackBar(llViewNeedAppointment,"We are unable to connect to the server. Please try again later.");
                    MainActivity mAct = (MainActivity) getActivity();
                    mAct.hideProgressBar();
                    Utils.shouldAllowBack = true;
                }
            }
        });

    }

    /**
     * Sends a request built from the form, from appointmentJson and from static Utils selections,
     * then shows the confirmation on success. Call it only after onClick has rebuilt
     * appointmentJson.
     */
    public void callScheduleCallBackAPI() {
        Utils.shouldAllowBack = false;
        Call<SubmitScheduleCallRequestResponse> call = null;
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity mAct = (MainActivity) getActivity();
            mAct.showProgressBar();
            GetLoginResponse loginResponse = Utils.getLoginModel(getActivity());
            // Removes brackets, spaces and the characters - + . ^ : , so (123) 456-7890 becomes
            // 1234567890.
            String cellPhone = edtCellPhone.getText().toString().replace("(", "").replace(")", "").replace(" ", "").replaceAll("[-+.^:,]", "").trim();
            JsonObject post_dict = new JsonObject();
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm");
            // Both callback times hold the submit moment in the device time zone as MM/dd/yyyy
            // HH:mm, not the appointment date picked on the form.
            String date = simpleDateFormat.format(calendar.getTime());

            assert loginResponse != null;
            post_dict.addProperty("TenantID", loginResponse.getData().getTenantId());
            // ContactId is the member id stored by the member spinner listener.
            post_dict.addProperty("ContactId", Utils.selected_member_id_please_tell_us_more);
            post_dict.addProperty("CallbackTitle", "RDH: Medical Need");
            post_dict.addProperty("requestSpecialty", "RDH: Medical Need");
            post_dict.addProperty("RequestReason", "Test -01");
            post_dict.addProperty("CallbackTime", date);
            post_dict.addProperty("CallbackTimeInLocal", date);
            post_dict.addProperty("Priority", 1);
            post_dict.addProperty("CaseTypeId", Utils.caseTypeId);
            post_dict.addProperty("CaseSubTypeId", Utils.caseSubTypeID);
            post_dict.addProperty("CallbackPhone", cellPhone);
            post_dict.addProperty("PreferredLanguageByTagId", "");
            post_dict.addProperty("Affordability", Utils.selectedAffordability);
            // Specialty is sent only for a real choice past the placeholder.
            if (spinnerSpecialty.getSelectedItemPosition() > 0) {
                post_dict.addProperty("Specialty", spinnerSpecialty.getSelectedItem().toString());
            }
            post_dict.addProperty("AffordabilityDescription",edtOther.getText().toString());
            // The appointment details go as one JSON string inside this field, not as a nested
            // object.
            post_dict.addProperty("AppointmentData", appointmentJson.toString());
            post_dict.addProperty("IsNonVirtual", true);
            // Gson's JsonObject.add stores a null value as JsonNull.
            post_dict.add("PreferredLanguage", null);
            Log.v("Json String", post_dict.toString());
            call = ApiClient.getClient(mAct).create_callback_request(loginResponse.getData().getAccessToken(), post_dict);
        }
        assert call != null;
        call.enqueue(new Callback<SubmitScheduleCallRequestResponse>() {
            @Override
            public void onResponse(Call<SubmitScheduleCallRequestResponse> call, Response<SubmitScheduleCallRequestResponse> response) {
                Log.v("Response:", "--" + response.body());
                if (response.isSuccessful()) {
                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        MainActivity mAct = (MainActivity) getActivity();
                        // Tracks the one success event whose label matches
                        // Utils.selectedAffordability; a value matching none of these labels
                        // tracks nothing.
                        if(Utils.selectedAffordability.equalsIgnoreCase(getString(R.string.urgent_care_visit))){
                            mAct.amplitude.track(getString(R.string.urgent_care_visit_appointment_successfully_submitted));
                        } else if(Utils.selectedAffordability.equalsIgnoreCase(getString(R.string.primary_care_visit))){
                            mAct.amplitude.track(getString(R.string.primary_care_visit_appointment_successfully_submitted));
                        } else if(Utils.selectedAffordability.equalsIgnoreCase(getString(R.string.chiropractic_visit))){
                            mAct.amplitude.track(getString(R.string.chiropractic_visit_appointment_successfully_submitted));
                        } else if(Utils.selectedAffordability.equalsIgnoreCase(getString(R.string.annual_physical))){
                            mAct.amplitude.track(getString(R.string.annual_physical_appointment_successfully_submitted));
                        } else if(Utils.selectedAffordability.equalsIgnoreCase(getString(R.string.lab_or_xray))){
                            mAct.amplitude.track(getString(R.string.lab_or_xray_appointment_successfully_submitted));
                        } else if(Utils.selectedAffordability.equalsIgnoreCase(getString(R.string.specialist))){
                            mAct.amplitude.track(getString(R.string.specialist_appointment_successfully_submitted));
                        } else if(Utils.selectedAffordability.equalsIgnoreCase(getString(R.string.other_appointment))){
                            mAct.amplitude.track(getString(R.string.other_appointment_successfully_submitted));
                        }
                        mAct.hideProgressBar();
                        Utils.shouldAllowBack = true;
                        assert response.body() != null;
                        // Shows the confirmation with the phone as typed, formatting included, and
                        // the referral number turned into text by concatenation.
                        mAct.setAppointmentConfirmationScreen(edtCellPhone.getText().toString(),response.body().getData().getReferralAuthNumber()+"","NeedAppointment");
                    }
                } else if (response.code() == Utils.unauthorized || response.code() == Utils.internal_server_error) {
                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        MainActivity mAct = (MainActivity) getActivity();
                        mAct.setLoginScreen();
                        Utils.clearSharedPreference(mAct);
                        mAct.hideProgressBar();
                        Utils.shouldAllowBack = true;
                    }
                } else if(response.code() == Utils.internal_server_under_maintenance){
                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        Utils.isUnderMaintenance = true;
                        try {
                            Utils.showSnackBar(llViewNeedAppointment,Utils.getError(response.errorBody().string()));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        MainActivity mAct = (MainActivity) getActivity();
                        mAct.setLoginScreen();
                        Utils.clearSharedPreference(mAct);
                        mAct.hideProgressBar();
                        Utils.shouldAllowBack = true;
                    }
                }else {
                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        try {
                            Utils.showSnackBar(llViewNeedAppointment,Utils.getError(response.errorBody().string()));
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
                    Utils.showSnackBar(llViewNeedAppointment,"We are unable to connect to the server. Please try again later.");
                    MainActivity mAct = (MainActivity) getActivity();
                    mAct.hideProgressBar();
                    Utils.shouldAllowBack = true;
                }
            }
        });
    }
}
