/*
 * Runs the step of the member app where the user adds details to a service picked earlier, held in
 * Utils.selectedAffordability. The view is built once in onCreateView: it reveals and checks the
 * radio option that matches that choice, wires the member, specialty and appointment-type
 * listeners, fills the member spinner and requests the specialty list from the server. State is
 * shared with other screens through static Utils fields (selected positions, member id,
 * appointment type, back-navigation flag) and through the two data models given to newInstance.
 * onResume copies the models back into the views. Next copies the views into the models, checks
 * them and hands control to a MainActivity screen method.
 */
package com.draveria.rdhmemberapp.Fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.draveria.rdhmemberapp.Activity.MainActivity;
import com.draveria.rdhmemberapp.Models.AppointmentDataModel;
import com.draveria.rdhmemberapp.Models.GetLoginResponse;
import com.draveria.rdhmemberapp.Models.GetSpecialtyResponse;
import com.draveria.rdhmemberapp.Models.PrescriptionRefillDataModel;
import com.draveria.rdhmemberapp.R;
import com.draveria.rdhmemberapp.Rest.ApiClient;
import com.draveria.rdhmemberapp.Utils.Utils;

import java.io.IOException;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PleaseTellUsMoreFragment extends Fragment implements View.OnClickListener {

    /**
     * Cached inflated layout; onCreateView builds and wires it only while this is null, so a later
     * view re-creation returns the same, already configured tree.
     */
    View rootView;
    /**
     * Appointment model given by the caller; setRetainData writes into this same object and
     * showRetainData reads from it.
     */
    AppointmentDataModel appointmentDataModel;
    /**
     * Refill model given by the caller, used in place of appointmentDataModel whenever the
     * prescription refill service is selected.
     */
    PrescriptionRefillDataModel prescriptionRefillDataModel;
    RadioButton radioPrescriptionRefill, radioAnnualPhysical, radioPrimaryCareVisit,
            radioChiropracticVisit,radioLabXray,radioXray,radioSpecialist,radioOther;
    FrameLayout llViewPleaseTellUsMore;
    LinearLayout llViewAppointment;
    RadioGroup radioGroupService, radioGroupAppointment;

    Spinner familySpinner, spinnerSpecialty;

    public LinearLayout llViewNext;
    public LinearLayout llViewBack;
    EditText edtPrescriptionRefill, edtOther;
    /**
     * Id of the chosen family member, set by the member spinner listener or by the primary-patient
     * default in setFamilyMember.
     */
    private int selectedUserID;

    ArrayAdapter familyAdapter;
    ArrayAdapter specialtyAdapter;
    /**
     * Specialty names for the spinner; index 0 is a fixed label, so server names start at index 1.
     */
    private ArrayList<String> specialty;
    RadioButton radioUrgentCareVisit;
    RadioButton radioNeedAppointment, radioHaveAppointment;

    public PleaseTellUsMoreFragment() {
        // Required empty public constructor
    }

    /**
     * Builds the fragment and stores both models by reference in fields, so edits made here are
     * seen by whoever holds the same objects.
     */
    public static PleaseTellUsMoreFragment newInstance(PrescriptionRefillDataModel prescriptionRefillDataModel,
                                                       AppointmentDataModel appointmentDataModel) {
        PleaseTellUsMoreFragment fragment = new PleaseTellUsMoreFragment();
        fragment.prescriptionRefillDataModel = prescriptionRefillDataModel;
        fragment.appointmentDataModel = appointmentDataModel;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (rootView == null) {
            // Inflates without attaching; the fragment framework adds the returned view to the
            // container itself.
            rootView = inflater.inflate(R.layout.fragment_please_tellus_more, container, false);
            // The whole setup depends on the host being MainActivity, which supplies the analytics
            // tracker, header, progress bar and navigation methods.
            if (getActivity() != null && getActivity() instanceof MainActivity) {
                MainActivity mAct = (MainActivity) getActivity();
                // Must run before any code below, since it assigns every view field the listeners
                // and branches use.
                initializeView();
                Typeface font = ResourcesCompat.getFont(mAct, R.font.muli_bold);
                // Each service branch compares the shared choice case-insensitively with a string
                // resource; a match makes that radio visible, checked, bold and black. The refill
                // branch also shows the medication field and logs the member page event, while the
                // appointment branches log the appointment page event and show the need/have
                // appointment block.
                if (Utils.selectedAffordability.equalsIgnoreCase(getResources().getString(R.string.prescription_refill_))) {
                    mAct.amplitude.track(getString(R.string.member_selection_page_viewed));
                    radioPrescriptionRefill.setVisibility(View.VISIBLE);
                    edtPrescriptionRefill.setVisibility(View.VISIBLE);
                    radioPrescriptionRefill.setButtonDrawable(R.drawable.radio_button_select);
                    radioPrescriptionRefill.setChecked(true);
                    radioPrescriptionRefill.setTypeface(font);
                    radioPrescriptionRefill.setTextColor(mAct.getResources().getColor(R.color.black));
                }
                if (Utils.selectedAffordability.equalsIgnoreCase(getResources().getString(R.string.urgent_care_visit))) {
                    mAct.amplitude.track(getString(R.string.appointment_selection_page_viewed));
                    radioUrgentCareVisit.setButtonDrawable(R.drawable.radio_button_select);
                    radioUrgentCareVisit.setVisibility(View.VISIBLE);
                    radioUrgentCareVisit.setChecked(true);
                    radioUrgentCareVisit.setTypeface(font);
                    radioUrgentCareVisit.setTextColor(mAct.getResources().getColor(R.color.black));
                    llViewAppointment.setVisibility(View.VISIBLE);

                }
                if (Utils.selectedAffordability.equalsIgnoreCase(getResources().getString(R.string.annual_physical))) {
                    mAct.amplitude.track(getString(R.string.appointment_selection_page_viewed));
                    radioAnnualPhysical.setButtonDrawable(R.drawable.radio_button_select);
                    radioAnnualPhysical.setVisibility(View.VISIBLE);
                    radioAnnualPhysical.setChecked(true);
                    radioAnnualPhysical.setTypeface(font);
                    radioAnnualPhysical.setTextColor(mAct.getResources().getColor(R.color.black));
                    llViewAppointment.setVisibility(View.VISIBLE);
                }
                if (Utils.selectedAffordability.equalsIgnoreCase(getResources().getString(R.string.primary_care_visit))) {
                    mAct.amplitude.track(getString(R.string.appointment_selection_page_viewed));
                    radioPrimaryCareVisit.setButtonDrawable(R.drawable.radio_button_select);
                    radioPrimaryCareVisit.setVisibility(View.VISIBLE);
                    radioPrimaryCareVisit.setChecked(true);
                    radioPrimaryCareVisit.setTypeface(font);
                    radioPrimaryCareVisit.setTextColor(mAct.getResources().getColor(R.color.black));
                    llViewAppointment.setVisibility(View.VISIBLE);
                }
                if (Utils.selectedAffordability.equalsIgnoreCase(getResources().getString(R.string.chiropractic_visit))) {
                    mAct.amplitude.track(getString(R.string.appointment_selection_page_viewed));
                    radioChiropracticVisit.setButtonDrawable(R.drawable.radio_button_select);
                    radioChiropracticVisit.setVisibility(View.VISIBLE);
                    radioChiropracticVisit.setChecked(true);
                    radioChiropracticVisit.setTypeface(font);
                    radioChiropracticVisit.setTextColor(mAct.getResources().getColor(R.color.black));
                    llViewAppointment.setVisibility(View.VISIBLE);
                }
                if (Utils.selectedAffordability.equalsIgnoreCase(getResources().getString(R.string.lab_or_xray))) {
                    mAct.amplitude.track(getString(R.string.appointment_selection_page_viewed));
                    radioLabXray.setButtonDrawable(R.drawable.radio_button_select);
                    radioLabXray.setVisibility(View.VISIBLE);
                    radioLabXray.setChecked(true);
                    radioLabXray.setTypeface(font);
                    radioLabXray.setTextColor(mAct.getResources().getColor(R.color.black));
                    llViewAppointment.setVisibility(View.VISIBLE);
                }
                // The specialist branch alone also reveals the specialty spinner, whose items come
                // from callGetSpecialtyAPI.
                if (Utils.selectedAffordability.equalsIgnoreCase(getResources().getString(R.string.specialist))) {
                    mAct.amplitude.track(getString(R.string.appointment_selection_page_viewed));
                    radioSpecialist.setButtonDrawable(R.drawable.radio_button_select);
                    radioSpecialist.setVisibility(View.VISIBLE);
                    spinnerSpecialty.setVisibility(View.VISIBLE);
                    radioSpecialist.setChecked(true);
                    radioSpecialist.setTypeface(font);
                    radioSpecialist.setTextColor(mAct.getResources().getColor(R.color.black));
                    llViewAppointment.setVisibility(View.VISIBLE);
                }
                // The other branch alone also reveals the free-text field whose content is passed
                // on when Next is pressed.
                if (Utils.selectedAffordability.equalsIgnoreCase(getResources().getString(R.string.other_appointment))) {
                    mAct.amplitude.track(getString(R.string.appointment_selection_page_viewed));
                    radioOther.setButtonDrawable(R.drawable.radio_button_select);
                    radioOther.setVisibility(View.VISIBLE);
                    edtOther.setVisibility(View.VISIBLE);
                    radioOther.setChecked(true);
                    radioOther.setTypeface(font);
                    radioOther.setTextColor(mAct.getResources().getColor(R.color.black));
                    llViewAppointment.setVisibility(View.VISIBLE);
                }
                // Stores the label text of the checked appointment radio in the shared Utils
                // field, so other screens see the same text that setRetainData saves.
                radioGroupAppointment.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                        if (checkedId == R.id.radioNeedAppointment) {
                            Utils.selectedAppointmentType = radioNeedAppointment.getText().toString();
                        } else if (checkedId == R.id.radioHaveAppointment) {
                            Utils.selectedAppointmentType = radioHaveAppointment.getText().toString();
                        }
                    }
                });

                familySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int i, long l) {
                        // Saves the raw spinner position; setFamilyMember reuses it when non-zero,
                        // and the member drop-down highlight compares each row against it.
                        Utils.selected_member_please_tell_us_more = i;
                        if (Utils.myFamilyResponses != null && Utils.myFamilyResponses.size() > 0) {
                            // Finds the family entry whose name equals the selected spinner text.
                            // After the loop the shared id holds the id of the last matching
                            // entry; if no name matches, it keeps the previous selectedUserID.
                            for (int j = 0; j < Utils.myFamilyResponses.size(); j++) {
                                if (Utils.myFamilyResponses.get(j).getName().equals(parent.getSelectedItem())) {
                                    selectedUserID = Utils.myFamilyResponses.get(j).getId();
                                }
                                Utils.selected_member_id_please_tell_us_more = selectedUserID;
                            }
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });

                spinnerSpecialty.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        // Shared specialty position, read by the specialty drop-down highlight and
                        // restored with setSelection after the list reloads.
                        Utils.selected_specialty = i;
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
                // Fills the member spinner before the network call; the call's success path runs
                // it again.
                setFamilyMember();
                // When offline, a dialog is shown and no specialty adapter is set, so the
                // specialty spinner has no items.
                if (Utils.isNetworkConnected(getActivity())) {
                    callGetSpecialtyAPI();
                } else {
                    Utils.showNetworkDialog(getActivity());
                }

            }
        }
        return rootView;
    }

    /**
     * Sets the member spinner's adapter and chooses its starting position: a saved non-zero
     * position wins, otherwise the entry for the logged-in contact is picked.
     */
    private void setFamilyMember() {
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity mAct = (MainActivity) getActivity();
            if (Utils.familyMember != null && Utils.familyMember.size() > 0) {
                // Builds a fresh adapter over the shared family name list each time it is called.
                familyAdapter = new ArrayAdapter(mAct, R.layout.spinner_layout, Utils.familyMember) {
                    @Override
                    public View getDropDownView(int position, @Nullable View convertView,
                                                @NonNull ViewGroup parent) {
                        // Passing null instead of convertView makes every drop-down row newly
                        // inflated, so a background set on an earlier row never carries over to
                        // another position.
                        View v = super.getDropDownView(position, null, parent);
                        // Highlights the row at the saved member position and paints every other
                        // row white.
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
            }
            // Zero counts as no saved choice, because position 0 is treated as no member
            // (setRetainData and Next both need a position above 0).
            if (Utils.selected_member_please_tell_us_more != 0) {
                familySpinner.setSelection(Utils.selected_member_please_tell_us_more);
            } else {
                // The stored login supplies the contact id used to find the primary patient.
                GetLoginResponse loginResponse = Utils.getLoginModel(mAct);

                if (Utils.myFamilyResponses != null && Utils.myFamilyResponses.size() > 0) {
                    for (int i = 0; i < Utils.myFamilyResponses.size(); i++) {
                        //default member--Primary Patient
                        if ((loginResponse != null && loginResponse.getData().getContactID()
                                .toString().equals("" + Utils.myFamilyResponses.get(i)
                                        .getId()))) {
                            selectedUserID = Utils.myFamilyResponses.get(i).getId();
                            // Spinner positions sit one above list indexes, so a primary patient
                            // at index 2 of myFamilyResponses is selected at spinner position 3.
                            familySpinner.setSelection(i + 1);
                            // Stops at the first match so later entries cannot change the default.
                            return;
                        }
                    }
                }

            }
        }
    }

    /**
     * Looks up every view this fragment uses; it does nothing if rootView is not yet inflated.
     */
    private void initializeView() {
        if (rootView != null) {
            llViewAppointment = rootView.findViewById(R.id.llViewAppointment);
            radioGroupService = rootView.findViewById(R.id.radioGroupService);
            radioPrescriptionRefill = rootView.findViewById(R.id.radioPrescriptionRefill);
            radioAnnualPhysical = rootView.findViewById(R.id.radioAnnualPhysical);
            radioPrimaryCareVisit = rootView.findViewById(R.id.radioPrimaryCareVisit);
            radioChiropracticVisit = rootView.findViewById(R.id.radioChiropracticVisit);
            radioLabXray = rootView.findViewById(R.id.radioLabXray);
            radioXray = rootView.findViewById(R.id.radioXray);
            radioSpecialist = rootView.findViewById(R.id.radioSpecialist);
            radioOther = rootView.findViewById(R.id.radioOther);
            familySpinner = rootView.findViewById(R.id.spinnerSelectMember);
            spinnerSpecialty = rootView.findViewById(R.id.spinnerSpecialty);
            llViewNext = rootView.findViewById(R.id.llViewNext);
            llViewBack = rootView.findViewById(R.id.llViewBack);
            edtPrescriptionRefill = rootView.findViewById(R.id.edtPrescriptionRefill);
            edtOther = rootView.findViewById(R.id.edtOther);
            radioNeedAppointment = rootView.findViewById(R.id.radioNeedAppointment);
            radioHaveAppointment = rootView.findViewById(R.id.radioHaveAppointment);
            llViewPleaseTellUsMore = rootView.findViewById(R.id.llViewPleaseTellUsMore);
            radioGroupAppointment = rootView.findViewById(R.id.radioGroupAppointment);
            radioUrgentCareVisit = rootView.findViewById(R.id.radioUrgentCareVisit);

            // Both buttons route to onClick, which tells them apart by view id.
            llViewBack.setOnClickListener(this);
            llViewNext.setOnClickListener(this);
        }
    }

    /**
     * Copies saved model values into the views; onResume calls it, so it runs each time the
     * fragment returns to the foreground, for example after going back from the next screen.
     */
    public void showRetainData() {
        if (Utils.selectedAffordability.equalsIgnoreCase(getResources().getString(R.string.prescription_refill_))) {
            if (prescriptionRefillDataModel != null) {
                // Leaves the medication field as it is when no name was saved.
                if (!TextUtils.isEmpty(prescriptionRefillDataModel.getMedicationName())) {
                    edtPrescriptionRefill.setText(prescriptionRefillDataModel.getMedicationName());
                }
                familySpinner.setSelection(prescriptionRefillDataModel.getSelectedFamilyMemberPosition());
            }
        } else {
            if (appointmentDataModel != null) {
                // Restores saved positions; these are the values setRetainData stored, such as 3
                // for the fourth spinner entry.
                familySpinner.setSelection(appointmentDataModel.getFamilyMemberPosition());
                spinnerSpecialty.setSelection(appointmentDataModel.getSpecialtyPosition());
                edtOther.setText(appointmentDataModel.getOtherText());
                // The saved type is matched case-insensitively against the radio labels, so only
                // label text saved by setRetainData (or the same text from elsewhere) checks a
                // radio; any other value checks neither.
                if (appointmentDataModel.getAppointmentType() != null) {
                    if (appointmentDataModel.getAppointmentType().equalsIgnoreCase(radioHaveAppointment.getText().toString())) {
                        radioHaveAppointment.setChecked(true);
                    } else if (appointmentDataModel.getAppointmentType().equalsIgnoreCase(radioNeedAppointment.getText().toString())) {
                        radioNeedAppointment.setChecked(true);
                    }
                }
            }
        }

    }

    /**
     * Writes current inputs into the model matching the selected service; that model is
     * dereferenced without a check, so it must have been passed to newInstance.
     */
    public void setRetainData() {
        if (Utils.selectedAffordability.equalsIgnoreCase(getResources().getString(R.string.prescription_refill_))) {
            prescriptionRefillDataModel.setMedicationName(edtPrescriptionRefill.getText().toString());

            // Member name and position are saved only for a real member (position above 0), so the
            // placeholder never overwrites an earlier choice.
            if (familySpinner.getSelectedItemPosition() > 0) {
                prescriptionRefillDataModel.setSelectedMember(familySpinner.getSelectedItem().toString());
                prescriptionRefillDataModel.setSelectedFamilyMemberPosition(familySpinner.getSelectedItemPosition());
            }
        } else {
            if (familySpinner.getSelectedItemPosition() > 0) {
                appointmentDataModel.setFamilyMemberName(familySpinner.getSelectedItem().toString());
                appointmentDataModel.setFamilyMemberPosition(familySpinner.getSelectedItemPosition());
            }
            // Likewise the specialty is saved only above the fixed label at index 0; with three
            // server names, positions 1 to 3 are saved and 0 is skipped.
            if (spinnerSpecialty.getSelectedItemPosition() > 0) {
                appointmentDataModel.setSpeciality(spinnerSpecialty.getSelectedItem().toString());
                appointmentDataModel.setSpecialtyPosition(spinnerSpecialty.getSelectedItemPosition());
            }
            // The other-text is saved every time, even as an empty string.
            appointmentDataModel.setOtherText(edtOther.getText().toString());
            // When neither appointment radio is checked, the saved appointment type keeps its
            // earlier value.
            if (radioHaveAppointment.isChecked()) {
                appointmentDataModel.setAppointmentType(radioHaveAppointment.getText().toString());
            } else if (radioNeedAppointment.isChecked()) {
                appointmentDataModel.setAppointmentType(radioNeedAppointment.getText().toString());
            }

        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity mAct = (MainActivity) getActivity();
            // Sets the shared activity header each time the fragment becomes visible.
            mAct.setHeaderText(getResources().getString(R.string.please_tell_us_more));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            // Restores saved inputs after onCreateView has wired the views, so the spinner
            // listeners also see the restored positions.
            showRetainData();
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the id of the clicked view: back or next.
        switch (v.getId()) {
            case R.id.llViewBack:
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    MainActivity mAct = (MainActivity) getActivity();
                    mAct.amplitude.track(getString(R.string.back_button_clicked));
                    // Back logs the event and then uses the activity's normal back handling.
                    mAct.onBackPressed();
                }
                break;
            case R.id.llViewNext:
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    MainActivity mAct = (MainActivity) getActivity();
                    // Saves inputs before any check, so the models keep what was typed even when
                    // validation stops the move below.
                    setRetainData();
                    // Position 0 (or -1 with no adapter) means no member, so the user is told to
                    // pick one and stays here.
                    if (familySpinner.getSelectedItemPosition() <= 0) {
                        Utils.showSnackBar(llViewPleaseTellUsMore, getString(R.string.please_select_a_member));
                        return;
                    }
                    // Routing order matters: a checked refill radio wins, then need-appointment,
                    // then have-appointment; with none of these checked a message asks the user to
                    // choose an appointment option.
                    if (radioPrescriptionRefill.isChecked()) {
                        mAct.amplitude.track(getString(R.string.next_button_clicked));
                        // the specialty list may have failed to load; the refill needs none
                        mAct.setPrescriptionRefillFragment(prescriptionRefillDataModel,
                                edtPrescriptionRefill.getText().toString(),
                                spinnerSpecialty.getSelectedItem() == null ? "" : spinnerSpecialty.getSelectedItem().toString());
                    } else if (radioNeedAppointment.isChecked()) {
                        mAct.amplitude.track(getString(R.string.i_need_an_appointment_selected));
                        // Both appointment screens get the shared appointment model and the
                        // current other-text.
                        mAct.setINeedAnAppointmentScreen(appointmentDataModel,
                                edtOther.getText().toString());
                    } else if (radioHaveAppointment.isChecked()) {
                        mAct.amplitude.track(getString(R.string.i_have_an_appointment_selected));
                        mAct.setIHaveAnAppointmentScreen(appointmentDataModel,
                                edtOther.getText().toString());
                    } else {
                        Utils.showSnackBar(llViewPleaseTellUsMore,
                                "Please indicate if you have" +
                                        " or need an appointment");
                    }
                }
                break;
        }
    }

    /**
     * Requests the specialty list with the stored access token and rebuilds the specialty spinner
     * from the reply; every handled reply and failure hides the progress bar and re-enables back
     * navigation.
     */
    public void callGetSpecialtyAPI() {
        // Back navigation stays off until a response or failure handler sets the flag true again.
        Utils.shouldAllowBack = false;
        // A new list is made on each call so names from an earlier request are not duplicated.
        specialty = new ArrayList<>();
        // Fixed label at index 0, which setRetainData treats as no specialty chosen.
        specialty.add("Specialty");
        Call<GetSpecialtyResponse> call = null;
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity mAct = (MainActivity) getActivity();
            // The progress bar is shown before the request and hidden in each completion branch
            // below.
            mAct.showProgressBar();
            GetLoginResponse loginResponse = Utils.getLoginModel(getActivity());
            // A missing login model ends the call with an AssertionError before any request is
            // made.
            if (loginResponse == null) {
                throw new AssertionError();
            }
            // Sends the access token from the stored login with the request.
            call = ApiClient.getClient(mAct).get_specialty(loginResponse.getData().getAccessToken());
        }

        // The request exists only when the host is MainActivity; otherwise an AssertionError is
        // thrown here.
        if (call == null) {
            throw new AssertionError();
        }
        // Runs asynchronously; the callbacks check getActivity() because the fragment may be
        // detached before the reply arrives.
        call.enqueue(new Callback<GetSpecialtyResponse>() {
            @Override
            public void onResponse(Call<GetSpecialtyResponse> call, Response<GetSpecialtyResponse> response) {
                Log.v("Response:", "--" + response.body());

                if (response.isSuccessful()) {
                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        MainActivity mAct = (MainActivity) getActivity();
                        // The spinner adapter is replaced only when the body has at least one
                        // specialty; an empty list leaves the current adapter as it is.
                        if (response.body() != null && response.body().getData().size() > 0) {
                            for (int i = 0; i < response.body().getData().size(); i++) {
                                // Appends server names after the label, so server item i lands at
                                // spinner position i + 1.
                                specialty.add(response.body().getData().get(i).getName());

                            }

                            specialtyAdapter = new ArrayAdapter(getActivity(), R.layout.spinner_layout, specialty) {
                                @Override
                                public View getDropDownView(int position, @Nullable View convertView,
                                                            @NonNull ViewGroup parent) {
                                    // As with the member adapter, a fresh row for each position
                                    // keeps the highlight on the saved specialty position only.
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
                            // Restores the shared specialty position into the new list.
                            spinnerSpecialty.setSelection(Utils.selected_specialty);
                        }
                        // Re-applies the member spinner's adapter and selection now that the
                        // request has finished.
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
                            // The error body is read as a string and passed to Utils.getError for
                            // the message; a read failure is only logged and the sign-out still
                            // runs.
                            Utils.showSnackBar(llViewPleaseTellUsMore, Utils.getError(response.errorBody().string()));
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
                            // Any exception while reading or parsing the error body is caught
                            // here, so the progress bar is still hidden.
                            Utils.showSnackBar(llViewPleaseTellUsMore, Utils.getError(response.errorBody().string()));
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
                // Network or conversion failures show a fixed connection message and release the
                // progress bar and back flag.
                if (getActivity() != null) {
                    Utils.showSnackBar(llViewPleaseTellUsMore,
                            "We are unable to connect to the server. Please try again later.");
                    MainActivity mAct = (MainActivity) getActivity();
                    mAct.hideProgressBar();
                    Utils.shouldAllowBack = true;
                }
            }
        });
    }
}
