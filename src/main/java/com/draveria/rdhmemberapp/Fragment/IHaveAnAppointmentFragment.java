/*
 * Shows a form where a member records an appointment they already have, then sends it to the
 * server as a callback request. onCreateView inflates and binds the views and highlights the radio
 * button that matches Utils.selectedAffordability. It then adds spinner listeners that write into
 * static Utils fields, restores earlier input from an AppointmentDataModel, fills the member
 * spinner and loads the specialty list over Retrofit. Back and Submit both first copy the form
 * into that model. Submit then validates, builds a JSON object of the filled-in entries and posts
 * it inside the callback request; success opens a confirmation screen, and some error codes log
 * the user out. Utils.shouldAllowBack is set false before each request and set true again when a
 * response or failure is handled while the fragment is still attached.
 */
package com.draveria.rdhmemberapp.Fragment;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.graphics.Typeface;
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
import android.widget.TimePicker;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.draveria.rdhmemberapp.Activity.MainActivity;
import com.draveria.rdhmemberapp.Models.AppointmentDataModel;
import com.draveria.rdhmemberapp.Models.GetLoginResponse;
import com.draveria.rdhmemberapp.Models.GetSettingResponse;
import com.draveria.rdhmemberapp.Models.GetSpecialtyResponse;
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
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class IHaveAnAppointmentFragment extends Fragment implements View.OnClickListener {

    /**
     * Root of the inflated layout; initializeView finds every view through it, so it must be
     * assigned before initializeView runs.
     */
    View rootView;
    /**
     * Container used as the anchor for every snackbar this fragment shows, including the ones
     * shown from network callbacks.
     */
    FrameLayout llViewHaveAnAppointment;
    /**
     * One radio button per appointment kind. Only the one whose text matches
     * Utils.selectedAffordability is restyled, made visible and checked in onCreateView; none of
     * them gets a listener here.
     */
    RadioButton radioPrescriptionRefill, radioAnnualPhysical, radioPrimaryCareVisit, radioChiropracticVisit,
            radioLabs, radioXray, radioSpecialist, radioOther;
    /**
     * The member spinner is filled from Utils.familyMember and the specialty spinner from the
     * server; in both, index 0 counts as "nothing chosen" in setRetainData and on submit.
     */
    Spinner familySpinner, spinnerSpecialty;
    public LinearLayout llViewBack;
    /**
     * Form inputs. The two phone fields must hold exactly 14 characters when filled, and the
     * doctor email must match the platform email pattern when filled.
     */
    EditText edtPrescriptionRefill, edtOther, edtIfKnow, edtDoctorPhoneNumber, edtDoctorEmail, edtDoctorAddress,
            edtCellPhone, edtYourName, edtDoctorName, edtNotes;
    /**
     * Not typed into directly: clicks open a picker and the picker writes the text. The date text
     * is in MM/dd/yyyy and is parsed back with the same pattern when the date picker is opened
     * again.
     */
    TextView txtTime, txtDate;
    public LinearLayout llViewSubmit;
    ArrayAdapter familyAdapter, specialtyAdapter;
    /**
     * Built anew on each valid submit, so a field cleared after a failed submit is not sent again.
     */
    JsonObject appointmentJson = new JsonObject();
    /**
     * Shared by the date listener, setDate and the max-date calculation in onClick. The click
     * handler leaves it holding the max date, so the listener only overwrites year, month and day,
     * and setDate formats only the date part.
     */
    final Calendar myCalendar = Calendar.getInstance();
    /**
     * Backing list of the specialty spinner, rebuilt on each callGetSpecialtyAPI with the
     * "Specialty" placeholder at index 0 ahead of the server names.
     */
    private ArrayList<String> specialty;
    /**
     * Stays 0 until callScheduleCallBackAPI copies Utils.selected_member_id_please_tell_us_more
     * into it.
     */
    private int selectedUserID;
    /**
     * Months added to today to get the last selectable appointment day. It is read from the
     * "AppointmentMonthLimit" setting in initializeView and stays 0 if that setting is absent,
     * which limits picks to the current month.
     */
    public int monthLimitFromServer;
    /**
     * Month names with a placeholder at index 0, so index n holds month n counted from 1.
     */
    static final String[] Months = {"Month", "January", "February", "March", "April", "May",
            "June", "July", "August", "September", "October",
            "November", "December"};
    /**
     * Saved form input. It comes in through newInstance, is read by showRetainData and is written
     * by setRetainData, which creates it when absent.
     */
    AppointmentDataModel appointmentDataModel;
    String otherDetails;

    /**
     * Public no-argument constructor needed for fragment re-creation. newInstance sets plain
     * fields rather than arguments, so an instance built this way starts with a null model and
     * showRetainData restores nothing.
     */
    public IHaveAnAppointmentFragment() {

    }

    /**
     * Creates the fragment and hands it the earlier input and the extra details string directly,
     * before it is attached.
     */
    public static IHaveAnAppointmentFragment newInstance(AppointmentDataModel appointmentDataModel, String otherDetails) {
        IHaveAnAppointmentFragment fragment = new IHaveAnAppointmentFragment();
        fragment.appointmentDataModel = appointmentDataModel;
        fragment.otherDetails = otherDetails;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_i_have_an_appointment, container, false);

        // All setup below runs only when the host is MainActivity; otherwise the bare layout is
        // returned with no views bound and no listeners set.
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity mAct = (MainActivity) getActivity();
            // ..Initialize the view
            initializeView();

            // Bold font used to mark the preselected appointment kind; it may be null if the font
            // resource cannot be loaded.
            Typeface font = ResourcesCompat.getFont(mAct, R.font.muli_bold);

            // Each block compares the shared selection with one string resource, ignoring case. A
            // match checks and styles that radio button, and for some kinds it also shows the
            // input tied to that kind: the refill text box here, the specialty spinner and the
            // "other" text box below.
            if (Utils.selectedAffordability.equalsIgnoreCase(getResources().getString(R.string.prescription_refill_))) {
                radioPrescriptionRefill.setButtonDrawable(R.drawable.radio_button_select);
                radioPrescriptionRefill.setChecked(true);
                edtPrescriptionRefill.setVisibility(View.VISIBLE);
                radioPrescriptionRefill.setVisibility(View.VISIBLE);
                radioPrescriptionRefill.setTypeface(font);
                radioPrescriptionRefill.setTextColor(mAct.getResources().getColor(R.color.black));
            }
            if (Utils.selectedAffordability.equalsIgnoreCase(getResources().getString(R.string.annual_physical))) {
                radioAnnualPhysical.setButtonDrawable(R.drawable.radio_button_select);
                radioAnnualPhysical.setVisibility(View.VISIBLE);
                radioAnnualPhysical.setChecked(true);
                radioAnnualPhysical.setTypeface(font);
                radioAnnualPhysical.setTextColor(mAct.getResources().getColor(R.color.black));
            }
            if (Utils.selectedAffordability.equalsIgnoreCase(getResources().getString(R.string.primary_care_visit))) {
                radioPrimaryCareVisit.setButtonDrawable(R.drawable.radio_button_select);
                radioPrimaryCareVisit.setVisibility(View.VISIBLE);
                radioPrimaryCareVisit.setChecked(true);
                radioPrimaryCareVisit.setTypeface(font);
                radioPrimaryCareVisit.setTextColor(mAct.getResources().getColor(R.color.black));
            }
            if (Utils.selectedAffordability.equalsIgnoreCase(getResources().getString(R.string.chiropractic_visit))) {
                radioChiropracticVisit.setButtonDrawable(R.drawable.radio_button_select);
                radioChiropracticVisit.setVisibility(View.VISIBLE);
                radioChiropracticVisit.setChecked(true);
                radioChiropracticVisit.setTypeface(font);
                radioChiropracticVisit.setTextColor(mAct.getResources().getColor(R.color.black));
            }
            if (Utils.selectedAffordability.equalsIgnoreCase(getResources().getString(R.string.labs))) {
                radioLabs.setButtonDrawable(R.drawable.radio_button_select);
                radioLabs.setVisibility(View.VISIBLE);
                radioLabs.setChecked(true);
                radioLabs.setTypeface(font);
                radioLabs.setTextColor(mAct.getResources().getColor(R.color.black));
            }
            if (Utils.selectedAffordability.equalsIgnoreCase(getResources().getString(R.string.x_ray))) {
                radioXray.setButtonDrawable(R.drawable.radio_button_select);
                radioXray.setVisibility(View.VISIBLE);
                radioXray.setChecked(true);
                radioXray.setTypeface(font);
                radioXray.setTextColor(mAct.getResources().getColor(R.color.black));
            }
            if (Utils.selectedAffordability.equalsIgnoreCase(getResources().getString(R.string.specialist))) {
                radioSpecialist.setButtonDrawable(R.drawable.radio_button_select);
                radioSpecialist.setVisibility(View.VISIBLE);
                radioSpecialist.setChecked(true);
                radioSpecialist.setTypeface(font);
                radioSpecialist.setTextColor(mAct.getResources().getColor(R.color.black));

                // Shown only for Specialist, but callGetSpecialtyAPI fills this spinner in every
                // case, and a chosen specialty is sent whenever its index is above 0.
                spinnerSpecialty.setVisibility(View.VISIBLE);
            }
            if (Utils.selectedAffordability.equalsIgnoreCase(getResources().getString(R.string.other_appointment))) {
                radioOther.setButtonDrawable(R.drawable.radio_button_select);
                radioOther.setVisibility(View.VISIBLE);
                radioOther.setChecked(true);
                radioOther.setTypeface(font);
                radioOther.setTextColor(mAct.getResources().getColor(R.color.black));

                // Shown only for Other, yet its text is always sent as AffordabilityDescription,
                // even when empty.
                edtOther.setVisibility(View.VISIBLE);
            }

            // Stores the chosen position in Utils and looks up the member id by matching the shown
            // name against Utils.myFamilyResponses. With duplicate names the last match wins, and
            // with no match the id keeps its previous value.
            familySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    Utils.selected_member_please_tell_us_more = position;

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

            // The stored position is used both to highlight the row in the specialty dropdown and
            // to reselect it when the adapter is rebuilt after a reload.
            spinnerSpecialty.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    Utils.selected_specialty = position;
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            // ..Create an OnDateSetListener
            showDialog = (view, year, month, day) -> {
                // The picker's month is zero-based, the same as Calendar.MONTH, so it is set
                // without conversion; the time-of-day already in myCalendar is left as it is.
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, month);
                myCalendar.set(Calendar.DAY_OF_MONTH, day);
                setDate();
            };

            // Runs before either spinner has an adapter. The positions that end up shown are set
            // later by setFamilyMember and by the specialty response, which select the indices
            // held in Utils.
            showRetainData();

            // ..Set member
            setFamilyMember();

            // ..API calling
            if (Utils.isNetworkConnected(getActivity())) {
                // ..call get speciality API
                callGetSpecialtyAPI();
            } else {
                // When offline, the specialty list is never requested, so the specialty spinner
                // keeps no adapter and shouldAllowBack is not changed.
                Utils.showNetworkDialog(getActivity());
            }
        }

        return rootView;
    }

    /**
     * Binds every view from rootView and reads the month limit. It must run before anything else
     * in onCreateView touches a view field.
     */
    private void initializeView() {
        llViewHaveAnAppointment = rootView.findViewById(R.id.llViewHaveAnAppointment);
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
        edtIfKnow = rootView.findViewById(R.id.edtIfKnow);
        edtDoctorPhoneNumber = rootView.findViewById(R.id.edtDoctorPhoneNumber);
        edtDoctorEmail = rootView.findViewById(R.id.edtDoctorEmail);
        edtDoctorAddress = rootView.findViewById(R.id.edtDoctorAddress);
        txtTime = rootView.findViewById(R.id.txtTime);
        txtDate = rootView.findViewById(R.id.txtDate);
        edtCellPhone = rootView.findViewById(R.id.edtCellPhone);
        edtYourName = rootView.findViewById(R.id.edtYourName);
        edtDoctorName = rootView.findViewById(R.id.edtDoctorName);
        edtNotes = rootView.findViewById(R.id.edtNotes);

        familySpinner = rootView.findViewById(R.id.spinnerSelectMember);
        spinnerSpecialty = rootView.findViewById(R.id.spinnerSpecialty);

        llViewSubmit = rootView.findViewById(R.id.llViewSubmit);
        llViewBack = rootView.findViewById(R.id.llViewBack);

        // One listener serves all four clickable views; onClick tells them apart by view id.
        llViewBack.setOnClickListener(this);
        llViewSubmit.setOnClickListener(this);
        txtTime.setOnClickListener(this);
        txtDate.setOnClickListener(this);

        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity mAct = (MainActivity) getActivity();
            // The last setting whose code equals "AppointmentMonthLimit", ignoring case, wins.
            // Integer.parseInt throws NumberFormatException if its value is not a whole number,
            // which would end onCreateView.
            List<GetSettingResponse> getSettingResponse = Utils.getSettingResponse(mAct);
            if (getSettingResponse != null) {
                for (int i = 0; i < getSettingResponse.size(); i++) {
                    if (getSettingResponse.get(i).getCode().equalsIgnoreCase("AppointmentMonthLimit"))
                        monthLimitFromServer = Integer.parseInt(getSettingResponse.get(i).getValue());
                }
            }
        }
    }

    // ..OnDateSet Listener
    DatePickerDialog.OnDateSetListener showDialog;

    /**
     * Writes myCalendar's date as MM/dd/yyyy; for example, day 7 of month 3 shows as 03/07
     * followed by the four-digit year. The txtDate click handler parses with the same pattern, so
     * the two patterns must stay identical.
     */
    private void setDate() {
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
            txtDate.setText(dateFormat.format(myCalendar.getTime()));
        }
    }

    /**
     * Builds a fresh adapter over Utils.familyMember and reselects the stored index; it is called
     * from onCreateView and again after the specialty response. With a null or empty list the
     * spinner is left as it was.
     */
    public void setFamilyMember() {
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity mAct = (MainActivity) getActivity();

            if (Utils.familyMember != null && Utils.familyMember.size() > 0) {
                familyAdapter = new ArrayAdapter(mAct, R.layout.spinner_layout,
                        Utils.familyMember) {
                    @Override
                    public View getDropDownView(int position, View convertView,
                                                ViewGroup parent) {

                        // Passing null instead of convertView makes a new row view every time, so
                        // the highlight background set on one row is never carried over to another
                        // recycled row.
                        View v = super.getDropDownView(position, null, parent);
                        // Only the row at the stored selection gets the highlight color; every
                        // other row is painted white explicitly because rows are rebuilt each
                        // time.
                        if (position == Utils.selected_member_please_tell_us_more) {
                            v.setBackgroundColor(getResources().getColor(R.color.member_selection_color));
                        } else {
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
    }

    /**
     * Copies the saved model back into the widgets. It does nothing when no model was passed in,
     * and the date and time strings return exactly as they were displayed.
     */
    public void showRetainData() {
        if (appointmentDataModel != null) {
            Handler handler = new Handler();
            familySpinner.setSelection(appointmentDataModel.getFamilyMemberPosition());
            spinnerSpecialty.setSelection(appointmentDataModel.getSpecialtyPosition());
            edtOther.setText(appointmentDataModel.getOtherText());
            edtDoctorName.setText(appointmentDataModel.getDoctorName());
            txtDate.setText(appointmentDataModel.getiHaveAppointmentDate());
            txtTime.setText(appointmentDataModel.getTime());
            edtCellPhone.setText(appointmentDataModel.getCellPhoneNumber());
            edtYourName.setText(appointmentDataModel.getYourName());
            edtDoctorAddress.setText(appointmentDataModel.getDoctorAddress());
            edtDoctorEmail.setText(appointmentDataModel.getDoctorEmail());
            edtDoctorPhoneNumber.setText(appointmentDataModel.getDoctorPhoneNumber());
            edtNotes.setText(appointmentDataModel.getAnythingElseYouWouldLikeUsToKnowIHave());
        }
    }

    /**
     * Captures the current form into the model so it can be restored later. It runs before leaving
     * with Back and before validation on Submit.
     */
    public void setRetainData() {
        // a fresh form may come without a model
        if (appointmentDataModel == null) {
            appointmentDataModel = new AppointmentDataModel();
        }
        // Spinner values are stored only for a real choice above index 0, so a placeholder
        // selection leaves the model's earlier member and specialty values in place.
        if (familySpinner.getSelectedItemPosition() > 0) {
            appointmentDataModel.setFamilyMemberName(familySpinner.getSelectedItem().toString());
            appointmentDataModel.setFamilyMemberPosition(familySpinner.getSelectedItemPosition());
        }
        if (spinnerSpecialty.getSelectedItemPosition() > 0) {
            appointmentDataModel.setSpeciality(spinnerSpecialty.getSelectedItem().toString());
            appointmentDataModel.setSpecialtyPosition(spinnerSpecialty.getSelectedItemPosition());
        }
        // Text fields are always overwritten, so clearing a field clears the saved value too.
        appointmentDataModel.setOtherText(edtOther.getText().toString());
        appointmentDataModel.setDoctorName(edtDoctorName.getText().toString());
        appointmentDataModel.setDoctorAddress(edtDoctorAddress.getText().toString());
        appointmentDataModel.setDoctorEmail(edtDoctorEmail.getText().toString());
        appointmentDataModel.setDoctorPhoneNumber(edtDoctorPhoneNumber.getText().toString());
        appointmentDataModel.setiHaveAppointmentDate(txtDate.getText().toString());
        appointmentDataModel.setTime(txtTime.getText().toString());
        appointmentDataModel.setCellPhoneNumber(edtCellPhone.getText().toString());
        appointmentDataModel.setYourName(edtYourName.getText().toString());
        appointmentDataModel.setAnythingElseYouWouldLikeUsToKnowIHave(edtNotes.getText().toString());
    }

    /**
     * Sends the page-view event and sets the header title each time the fragment starts, including
     * when it comes back from the back stack.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity mAct = (MainActivity) getActivity();
            mAct.amplitude.track(getString(R.string.i_have_an_appointment_page_viewed));
            mAct.setHeaderText(getResources().getString(R.string.i_have_an_appointment));

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llViewBack:
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    MainActivity mAct = (MainActivity) getActivity();
                    mAct.amplitude.track(getString(R.string.back_button_clicked));
                    // Saved before onBackPressed so the typed input survives leaving the screen.
                    setRetainData();
                    mAct.onBackPressed();
                }
                break;
            case R.id.llViewSubmit:
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    MainActivity mAct = (MainActivity) getActivity();

                    // Saved before validation, so input is kept even when the submit is rejected
                    // below.
                    setRetainData();

                    // Checks run in order and only the first failure is shown. Doctor email and
                    // doctor phone are optional and checked only when non-empty; the member and
                    // cell phone are required.
                    if (!TextUtils.isEmpty(edtDoctorEmail.getText().toString()) && !isValidEmail(edtDoctorEmail.getText().toString())) {
                        Utils.showSnackBar(llViewHaveAnAppointment, "Please enter a valid doctor's email");
                    } else if (!TextUtils.isEmpty(edtDoctorPhoneNumber.getText().toString()) &&
                            edtDoctorPhoneNumber.getText().toString().length() != 14) {
                        Utils.showSnackBar(llViewHaveAnAppointment, "Please enter valid doctor's phone number");
                    } else if (familySpinner.getSelectedItemPosition() <= 0) {
                        Utils.showSnackBar(llViewHaveAnAppointment, getString(R.string.please_select_a_member));
                    } else if (TextUtils.isEmpty(edtCellPhone.getText().toString())) {
                        Utils.showSnackBar(llViewHaveAnAppointment, "Please enter cell phone number");
                    } else if (edtCellPhone.getText().toString().length() != 14) {
                        Utils.showSnackBar(llViewHaveAnAppointment, "Please enter valid cell phone number");
                    } else {
                        // valid data

                        appointmentJson = new JsonObject();
                        // The appointment type and the contact cell phone are always present;
                        // every other key is added only when its field is non-empty, so the server
                        // sees only what the user filled in.
                        appointmentJson.addProperty("Appointment Type", Utils.selectedAppointmentType);

                        if (!TextUtils.isEmpty(edtDoctorName.getText().toString()))
                            appointmentJson.addProperty("Doctor's Name", edtDoctorName.getText().toString());
                        if (!TextUtils.isEmpty(edtDoctorAddress.getText().toString()))
                            appointmentJson.addProperty("Doctor's Address", edtDoctorAddress.getText().toString());
                        if (!TextUtils.isEmpty(edtDoctorEmail.getText().toString()))
                            appointmentJson.addProperty("Doctor's Email", edtDoctorEmail.getText().toString());
                        if (!TextUtils.isEmpty(edtDoctorPhoneNumber.getText().toString()))
                            appointmentJson.addProperty("Doctor's Phone Number", edtDoctorPhoneNumber.getText().toString());
                        if (!TextUtils.isEmpty(txtDate.getText().toString()))
                            appointmentJson.addProperty("Appointment Date", txtDate.getText().toString());
                        if (!TextUtils.isEmpty(txtTime.getText().toString()))
                            appointmentJson.addProperty("Appointment Time", txtTime.getText().toString());
                        appointmentJson.addProperty("Contact Cell Phone", edtCellPhone.getText().toString());
                        if (!TextUtils.isEmpty(edtYourName.getText().toString()))
                            appointmentJson.addProperty("Contact Name", edtYourName.getText().toString());
                        if (!TextUtils.isEmpty(edtNotes.getText().toString()))
                            appointmentJson.addProperty("Anything else you would like us to know", edtNotes.getText().toString());

                        // The analytics event is tracked before the request is sent, so it records
                        // the attempt and not its result.
                        mAct.amplitude.track(getString(R.string.submit_button_clicked));

                        // ..Submit data
                        callScheduleCallBackAPI();

                        // Logs the JSON after the request has been queued; this line does not
                        // change what was sent.
                        Log.v("Json String", appointmentJson.toString());
                    }
                }
                break;
            case R.id.txtDate:
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    MainActivity mAct = (MainActivity) getActivity();
                    // With an empty field, the dialog opens on today. Otherwise the text is parsed
                    // first so the dialog opens on the chosen date.
                    if (TextUtils.isEmpty(txtDate.getText().toString())) {
                        // Empty field: the dialog opens on today. The minimum is one second before
                        // now, so today is still selectable while earlier days are disabled.
                        myCalendar.setTime(new Date());
                        // The dialog takes its starting year, month and day from myCalendar here,
                        // before myCalendar is reused below for the maximum.
                        DatePickerDialog datePickerDialog = new DatePickerDialog(mAct, showDialog,
                                myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                                myCalendar.get(Calendar.DAY_OF_MONTH));

                        datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);

                        // ..Latest selectable day is the end of the month reached after the configured limit
                        myCalendar.setTime(new Date());
                        // Example: with a limit of 2, opened on any day of month 5, the maximum
                        // becomes the last day of month 7. Adding months clamps the day first, so
                        // starting on the 31st still works before the day is set to the month's
                        // real maximum of 28 to 31.
                        myCalendar.add(Calendar.MONTH, monthLimitFromServer);
                        myCalendar.add(Calendar.YEAR, 0);
                        myCalendar.set(Calendar.DATE, myCalendar.getActualMaximum(Calendar.DATE));
                        Date newDate = myCalendar.getTime();

                        datePickerDialog.getDatePicker().setMaxDate(newDate.getTime());
                        datePickerDialog.show();
                    } else {
                        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
                        try {
                            // The dialog opens on the parsed date. If the text does not parse, the
                            // exception is only logged and no dialog appears; requireNonNull turns
                            // a null parse result into a NullPointerException.
                            myCalendar.setTime(Objects.requireNonNull(dateFormat.parse(txtDate.getText().toString())));
                            DatePickerDialog datePickerDialog = new DatePickerDialog(mAct, showDialog,
                                    myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                                    myCalendar.get(Calendar.DAY_OF_MONTH));

                            datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);

                            myCalendar.setTime(new Date());
                            myCalendar.add(Calendar.MONTH, monthLimitFromServer);
                            myCalendar.add(Calendar.YEAR, 0);
                            myCalendar.set(Calendar.DATE, myCalendar.getActualMaximum(Calendar.DATE));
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
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    MainActivity mAct = (MainActivity) getActivity();
                    // The picker always starts at the current time, whatever txtTime already
                    // shows; false in the constructor selects the 12-hour clock.
                    Calendar mcurrentTime = Calendar.getInstance();
                    int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                    int minute = mcurrentTime.get(Calendar.MINUTE);
                    TimePickerDialog mTimePicker = new TimePickerDialog(mAct, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                            // The 24-hour value is converted to 12-hour text: hourOfDay 0 shows
                            // "12:mm AM", 12 shows "12:mm PM", and 13 with minute 5 shows "01:05
                            // PM".
                            boolean isPM = (hourOfDay >= 12);
                            txtTime.setText(String.format("%02d:%02d %s", (hourOfDay == 12 ||
                                    hourOfDay == 0) ? 12 : hourOfDay % 12, minute, isPM
                                    ? "PM" : "AM"));
                        }
                    }, hour, minute, false);// 12 hour time
                    mTimePicker.setTitle("Select Time");
                    mTimePicker.show();
                }
                break;
        }
    }

    /**
     * Returns false for null or empty input; otherwise the whole text must match the platform
     * email pattern.
     */
    public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    // ..Call get specialty API
    public void callGetSpecialtyAPI() {
        // Back navigation is disabled while the request runs; each handled response or failure
        // below sets it back to true.
        Utils.shouldAllowBack = false;

        // Rebuilt on every call, so a reload does not add the server names a second time after the
        // placeholder.
        specialty = new ArrayList<>();
        specialty.add("Specialty");

        Call<GetSpecialtyResponse> call = null;
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity mAct = (MainActivity) getActivity();

            GetLoginResponse loginResponse = Utils.getLoginModel(getActivity());

            // The progress bar is shown before the request is queued and hidden in every branch
            // that finds the activity still attached.
            mAct.showProgressBar();
            call = ApiClient.getClient(mAct).get_specialty(loginResponse.getData().getAccessToken());
        }

        assert call != null;

        // enqueue runs the request in the background, and the callbacks arrive later on the main
        // thread. Each callback checks getActivity again because the fragment may have been
        // detached in the meantime.
        call.enqueue(new Callback<GetSpecialtyResponse>() {
            @Override
            public void onResponse(Call<GetSpecialtyResponse> call, Response<GetSpecialtyResponse> response) {
                Log.v("Response:", "--" + response.body());

                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    MainActivity mAct = (MainActivity) getActivity();

                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            // If the list is empty, no adapter is set, but the member spinner is
                            // still refreshed and the progress bar is still hidden.
                            if (response.body().getData().size() > 0) {
                                for (int i = 0; i < response.body().getData().size(); i++) {
                                    specialty.add(response.body().getData().get(i).getName());
                                }

                                // Creating adapter for spinner
                                specialtyAdapter =
                                        new ArrayAdapter(getActivity(), R.layout.spinner_layout, specialty) {
                                            @Override
                                            public View getDropDownView(int position, View convertView,
                                                                        ViewGroup parent) {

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

                                // Reselects the index kept in Utils by the spinner listener, so a
                                // specialty chosen before a reload is shown again.
                                spinnerSpecialty.setSelection(Utils.selected_specialty);
                            }
                        }

                        // ..Set family members
                        setFamilyMember();

                        // Progress is hidden and back is allowed again only after both adapters
                        // are in place.
                        mAct.hideProgressBar();
                        Utils.shouldAllowBack = true;
                    } else {
                        // Codes matching Utils.unauthorized or Utils.internal_server_error end the
                        // session: the app goes to the login screen and the stored preferences are
                        // cleared.
                        if (response.code() == Utils.unauthorized ||
                                response.code() == Utils.internal_server_error) {
                            if (getActivity() != null && getActivity() instanceof MainActivity) {
                                MainActivity mAct1 = (MainActivity) getActivity();
                                mAct1.setLoginScreen();
                                Utils.clearSharedPreference(mAct1);

                                mAct1.hideProgressBar();
                                Utils.shouldAllowBack = true;
                            }
                        } else if (response.code() == Utils.internal_server_under_maintenance) {
                            if (getActivity() != null && getActivity() instanceof MainActivity) {
                                Utils.isUnderMaintenance = true;
                                try {
                                    // errorBody().string() reads the response stream and can throw
                                    // IOException; that is only logged, and the logout still
                                    // proceeds.
                                    Utils.showSnackBar(llViewHaveAnAppointment, Utils.getError(response.errorBody().string()));
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                                MainActivity mAct1 = (MainActivity) getActivity();
                                mAct1.setLoginScreen();
                                Utils.clearSharedPreference(mAct1);

                                mAct1.hideProgressBar();
                                Utils.shouldAllowBack = true;
                            }
                        } else {
                            if (getActivity() != null && getActivity() instanceof MainActivity) {
                                try {
                                    Utils.showSnackBar(llViewHaveAnAppointment, Utils.getError(response.errorBody().string()));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                MainActivity mAct1 = (MainActivity) getActivity();
                                mAct1.hideProgressBar();
                                Utils.shouldAllowBack = true;
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<GetSpecialtyResponse> call, Throwable t) {
                // On a transport failure, such as no connection or a timeout, a fixed message is
                // shown and the same cleanup runs as for a response.
                if (getActivity() != null) {
                    Utils.showSnackBar(llViewHaveAnAppointment, "We are unable to connect to the server. Please try again later.");

                    MainActivity mAct1 = (MainActivity) getActivity();
                    mAct1.hideProgressBar();
                    Utils.shouldAllowBack = true;
                }
            }
        });
    }

    // ..Submit Schedule Call Back API
    public void callScheduleCallBackAPI() {
        // ..Disable back navigation while the progress bar is visible
        Utils.shouldAllowBack = false;

        // Builds the request body from the form, appointmentJson and shared Utils state, then
        // posts it with the user's access token.
        Call<SubmitScheduleCallRequestResponse> call = null;
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity mAct = (MainActivity) getActivity();

            mAct.showProgressBar();

            GetLoginResponse loginResponse = Utils.getLoginModel(getActivity());

            // Removes parentheses, spaces and the characters - + . ^ : , so "(ddd) ddd-dddd"
            // becomes ten digits.
            String cellPhone = edtCellPhone.getText().toString();
            cellPhone = cellPhone.replace("(", "");
            cellPhone = cellPhone.replace(")", "");
            cellPhone = cellPhone.replace(" ", "");
            cellPhone = cellPhone.replaceAll("[-+.^:,]", "");
            cellPhone = cellPhone.trim();

            JsonObject post_dict = new JsonObject();

            // Takes the member id chosen through the spinner listener only when no id has been set
            // yet.
            if (selectedUserID == 0) {
                selectedUserID = Utils.selected_member_id_please_tell_us_more;
            }

            Calendar calendar = Calendar.getInstance();
            // HH is the 24-hour hour, as the other screens send it, so 13:05 gives "13:05".
            SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm");
            // This is the moment of submission, not the appointment time; the appointment's date
            // and time travel inside AppointmentData. The same string is sent as both CallbackTime
            // and CallbackTimeInLocal.
            String requestedCallBackTime = dateFormat.format(calendar.getTime());

            assert loginResponse != null;
            post_dict.addProperty("TenantID", loginResponse.getData().getTenantId());
            // The contact is the member id the spinner listener stored in Utils.
            post_dict.addProperty("ContactId", Utils.selected_member_id_please_tell_us_more);
            post_dict.addProperty("CallbackTitle", "ACME: Medical Need");
            post_dict.addProperty("requestSpecialty", "ACME: Medical Need");
            post_dict.addProperty("RequestReason", "Test -01");
            post_dict.addProperty("CallbackTime", requestedCallBackTime);
            post_dict.addProperty("CallbackTimeInLocal", requestedCallBackTime);
            post_dict.addProperty("Priority", 1);
            post_dict.addProperty("CaseTypeId", Utils.caseTypeId);
            post_dict.addProperty("CaseSubTypeId", Utils.caseSubTypeID);
            post_dict.addProperty("CallbackPhone", cellPhone);
            post_dict.addProperty("PreferredLanguageByTagId", "");
            // The appointment kind chosen on the earlier screen, the same value used to preselect
            // the radio button.
            post_dict.addProperty("Affordability", Utils.selectedAffordability);
            // Specialty is sent only for a real choice above index 0; it is omitted entirely, not
            // sent empty.
            if (spinnerSpecialty.getSelectedItemPosition() > 0) {
                post_dict.addProperty("Specialty", spinnerSpecialty.getSelectedItem().toString());
            }
            post_dict.addProperty("AffordabilityDescription", edtOther.getText().toString());
            // The appointment details go in as a JSON string value, so the server receives the
            // nested object as text and not as a JSON object.
            post_dict.addProperty("AppointmentData", appointmentJson.toString());
            post_dict.addProperty("IsNonVirtual", true);
            // Gson's add stores a null value as a JSON null, so the key is present in the body
            // with the value null.
            post_dict.add("PreferredLanguage", null);
            Log.v("Json String", post_dict.toString());

            call = ApiClient.getClient(mAct).create_callback_request(loginResponse.getData().getAccessToken(), post_dict);
        }

        assert call != null;
        call.enqueue(new Callback<SubmitScheduleCallRequestResponse>() {
            @Override
            public void onResponse(Call<SubmitScheduleCallRequestResponse> call, Response<SubmitScheduleCallRequestResponse> response) {
                Log.v("Response:", "--" + response.body());

                // The success path runs only while the fragment is still attached to MainActivity;
                // if it is not, the progress bar and shouldAllowBack are not changed here.
                if (response.isSuccessful()) {
                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        MainActivity mAct = (MainActivity) getActivity();

                        // A success event is tracked only for the kinds listed here; if the
                        // selection matches none of them, no event is sent.
                        if (Utils.selectedAffordability.equalsIgnoreCase(getString(R.string.urgent_care_visit))) {
                            mAct.amplitude.track(getString(R.string.urgent_care_visit_appointment_successfully_submitted));
                        } else if (Utils.selectedAffordability.equalsIgnoreCase(getString(R.string.primary_care_visit))) {
                            mAct.amplitude.track(getString(R.string.primary_care_visit_appointment_successfully_submitted));
                        } else if (Utils.selectedAffordability.equalsIgnoreCase(getString(R.string.chiropractic_visit))) {
                            mAct.amplitude.track(getString(R.string.chiropractic_visit_appointment_successfully_submitted));
                        } else if (Utils.selectedAffordability.equalsIgnoreCase(getString(R.string.annual_physical))) {
                            mAct.amplitude.track(getString(R.string.annual_physical_appointment_successfully_submitted));
                        } else if (Utils.selectedAffordability.equalsIgnoreCase(getString(R.string.lab_or_xray))) {
                            mAct.amplitude.track(getString(R.string.lab_or_xray_appointment_successfully_submitted));
                        } else if (Utils.selectedAffordability.equalsIgnoreCase(getString(R.string.specialist))) {
                            mAct.amplitude.track(getString(R.string.specialist_appointment_successfully_submitted));
                        } else if (Utils.selectedAffordability.equalsIgnoreCase(getString(R.string.other_appointment))) {
                            mAct.amplitude.track(getString(R.string.other_appointment_successfully_submitted));
                        }

                        mAct.hideProgressBar();
                        Utils.shouldAllowBack = true;

                        assert response.body() != null;
                        // The confirmation screen gets the cell phone as typed, with its
                        // formatting, and the server's referral number turned into a string.
                        mAct.setAppointmentConfirmationScreen(edtCellPhone.getText().toString(), "" + response.body().getData().getReferralAuthNumber(), "HaveAppointment");
                    }
                } else {
                    // Same session handling as in the specialty request: these codes send the user
                    // to login and clear stored data.
                    if (response.code() == Utils.unauthorized ||
                            response.code() == Utils.internal_server_error) {
                        if (getActivity() != null && getActivity() instanceof MainActivity) {
                            MainActivity mAct = (MainActivity) getActivity();
                            mAct.setLoginScreen();
                            Utils.clearSharedPreference(mAct);

                            mAct.hideProgressBar();
                            Utils.shouldAllowBack = true;
                        }
                    } else if (response.code() == Utils.internal_server_under_maintenance) {
                        // Maintenance: flag set, error text shown, then logout.
                        if (getActivity() != null && getActivity() instanceof MainActivity) {
                            Utils.isUnderMaintenance = true;
                            try {
                                Utils.showSnackBar(llViewHaveAnAppointment, Utils.getError(response.errorBody().string()));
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
                        // Other errors show the server message and leave the form filled so the
                        // user can try again.
                        if (getActivity() != null && getActivity() instanceof MainActivity) {
                            try {
                                Utils.showSnackBar(llViewHaveAnAppointment, Utils.getError(response.errorBody().string()));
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
            public void onFailure(Call<SubmitScheduleCallRequestResponse> call, Throwable t) {
                // The failure path checks only that an activity exists before casting it to
                // MainActivity, then shows a fixed message and re-enables back navigation.
                if (getActivity() != null) {
                    Utils.showSnackBar(llViewHaveAnAppointment, "We are unable to connect to the server. Please try again later.");

                    MainActivity mAct = (MainActivity) getActivity();
                    mAct.hideProgressBar();
                    Utils.shouldAllowBack = true;
                }
            }
        });
    }
}
