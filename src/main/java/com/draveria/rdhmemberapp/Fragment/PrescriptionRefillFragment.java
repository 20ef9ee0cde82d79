/*
 * Collects a prescription refill request for a chosen family member: medication name, dosage,
 * refill date, the reason for taking it, and optional extra notes. The inputs are filled from a
 * PrescriptionRefillDataModel handed to newInstance, and Back and Next both copy them back into
 * that same object so the entries survive navigation. Choosing a spinner entry updates shared
 * selection state in Utils and stores the member's name in the schedule-callback submit data. Next
 * requires a member other than position 0, the four required fields and an MM/DD/YYYY date. It
 * then adds a semicolon-joined summary to the callback data, saves a refill record and asks
 * MainActivity to show the second step.
 */
package com.draveria.rdhmemberapp.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.draveria.rdhmemberapp.Activity.MainActivity;
import com.draveria.rdhmemberapp.Models.PrescriptionRefillData;
import com.draveria.rdhmemberapp.Models.PrescriptionRefillDataModel;
import com.draveria.rdhmemberapp.Models.SubmitScheduleCallRequestResponse;
import com.draveria.rdhmemberapp.R;
import com.draveria.rdhmemberapp.Utils.Utils;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PrescriptionRefillFragment extends Fragment implements View.OnClickListener {

    /**
     * Defaults to empty so the one-argument factory leaves a non-null value; only the
     * three-argument factory replaces it.
     */
    String specialty = "";
    /**
     * Set only by the three-argument factory; onClick builds its own local summary with the same
     * name and does not read this field.
     */
    String prescriptionRefill;
    Spinner familySpinner;
    TextView txtWhyDoYouTakeMedication;
    ArrayAdapter familyAdapter;
    String dateTime;
    private int mYear, mMonth, mDay;
    EditText edit_masked_refillDate, edtWhyDoYouTakeMedication, edtMedicationName, edtDosage, edtAnythingElse;
    private int selectedUserID;
    /**
     * Looked up in onActivityCreated after the views are bound, and used only for the short buzz
     * when no member is chosen.
     */
    private Vibrator myVib;
    private final String current = "";
    private final String ddmmyyyy = "mmddyyyy";
    private final Calendar cal = Calendar.getInstance();

    FrameLayout llviewMedicationRefill;
    LinearLayout llViewNext, llViewBack;
    /**
     * Kept by reference, so setRetainData writes land in the caller's instance. It must be
     * non-null before Back or Next, because setRetainData dereferences it without a check.
     */
    PrescriptionRefillDataModel prescriptionRefillDataModel;

    public PrescriptionRefillFragment() {
    }

    /**
     * Leaves prescriptionRefill null and specialty empty; only the model is attached.
     */
    public static PrescriptionRefillFragment newInstance(PrescriptionRefillDataModel prescriptionRefillDataModel) {
        PrescriptionRefillFragment fragment = new PrescriptionRefillFragment();
        fragment.prescriptionRefillDataModel = prescriptionRefillDataModel;
        return fragment;
    }

    /**
     * Same as above, and also stores the typed refill text and the specialty.
     */
    public static PrescriptionRefillFragment newInstance(PrescriptionRefillDataModel prescriptionRefillDataModel, String medicationText, String specialty) {
        PrescriptionRefillFragment fragment = new PrescriptionRefillFragment();
        fragment.prescriptionRefill = medicationText;
        fragment.prescriptionRefillDataModel = prescriptionRefillDataModel;
        fragment.specialty = specialty;
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_medication_refill, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView() only returns the inflated layout after onCreateView, so view lookups happen
        // here rather than in onCreate.
        initializeview();
        myVib = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
    }

    private void initializeview() {
        familySpinner = getView().findViewById(R.id.spinnerSelectMember);
        llViewNext = getView().findViewById(R.id.llViewNext);
        llViewBack = getView().findViewById(R.id.llViewBack);
        edit_masked_refillDate = getView().findViewById(R.id.edit_masked_refillDate);
        edtWhyDoYouTakeMedication = getView().findViewById(R.id.edtWhyDoYouTakeMedication);
        llviewMedicationRefill = getView().findViewById(R.id.llviewMedicationRefill);
        txtWhyDoYouTakeMedication = getView().findViewById(R.id.txtWhyDoYouTakeMedication);

        edtMedicationName = getView().findViewById(R.id.edtMedicationName);
        edtDosage = getView().findViewById(R.id.edtDosage);
        edtAnythingElse = getView().findViewById(R.id.edtAnythingElse);

        llViewNext.setOnClickListener(this);
        llViewBack.setOnClickListener(this);

        familySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Stored in Utils so that the dropdown highlight in setFamilyMember and later
                // visits to this screen reuse the same position.
                Utils.selected_member_please_tell_us_more = position;

                /* update memberID */
                for (int i = 0; i < Utils.myFamilyResponses.size(); i++) {
                    if (Utils.myFamilyResponses.get(i).getName().equals(parent.getSelectedItem())) {
                        Utils.selected_member_id_please_tell_us_more = Utils.myFamilyResponses.get(i).getId();
                    }
                }

                SubmitScheduleCallRequestResponse submitScheduleCallRequestResponse = new SubmitScheduleCallRequestResponse();
                // A new object carrying only the selected name is handed to Utils as the current
                // submit data.
                submitScheduleCallRequestResponse.setFirstName(familySpinner.getSelectedItem().toString());
                Utils.setScheduleCallBackSubmitData(getActivity(), submitScheduleCallRequestResponse);

                // Recorded separately from selected_member_please_tell_us_more, although both
                // receive the same position here.
                Utils.positionFamily_prescription = position;
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Runs before the adapter exists, so its spinner selection is then overridden by
        // setFamilyMember's setSelection from Utils.selected_member_please_tell_us_more.
        showRetainData();

        setFamilyMember();
    }

    private void setFamilyMember() {
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            // Built only when hosted by MainActivity; the spinner lists Utils.familyMember in
            // order, with position 0 treated elsewhere as "no member".
            familyAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_layout, Utils.familyMember) {
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    // convertView is passed as null so every dropdown row is freshly created and
                    // gets its background set from scratch.
                    View v = super.getDropDownView(position, null, parent);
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

            // Restores the shared position. This also fires onItemSelected, which refreshes the
            // member id and callback data.
            familySpinner.setSelection(Utils.selected_member_please_tell_us_more);
        }
    }

    private void showRetainData() {
        // With a null model the inputs keep their layout defaults; the medication name is only
        // overwritten when the stored value is non-empty.
        if (prescriptionRefillDataModel != null) {

            if (!TextUtils.isEmpty(prescriptionRefillDataModel.getMedicationName())) {
                edtMedicationName.setText(prescriptionRefillDataModel.getMedicationName());
            }
            familySpinner.setSelection(prescriptionRefillDataModel.getSelectedFamilyMemberPosition());
            edtDosage.setText(prescriptionRefillDataModel.getDosage());
            edit_masked_refillDate.setText(prescriptionRefillDataModel.getRefillDate());
            edtWhyDoYouTakeMedication.setText(prescriptionRefillDataModel.getReason());
            edtAnythingElse.setText(prescriptionRefillDataModel.getAnything());

        }

    }

    public void setRetainData() {
        // Position 0 is the placeholder, so the model's member is updated only for a real choice.
        // The text fields are always copied, even when empty.
        if (familySpinner.getSelectedItemPosition() > 0) {

            prescriptionRefillDataModel.setSelectedFamilyMemberPosition(familySpinner.getSelectedItemPosition());
            prescriptionRefillDataModel.setSelectedMember(familySpinner.getSelectedItem().toString());
        }

        prescriptionRefillDataModel.setMedicationName(edtMedicationName.getText().toString());
        prescriptionRefillDataModel.setDosage(edtDosage.getText().toString());
        prescriptionRefillDataModel.setRefillDate(edit_masked_refillDate.getText().toString());
        prescriptionRefillDataModel.setReason(edtWhyDoYouTakeMedication.getText().toString());
        prescriptionRefillDataModel.setAnything(edtAnythingElse.getText().toString());
    }


    @Override
    public void onClick(View v) {
        // The keyboard is hidden before either button's handling so that snackbars and the next
        // screen are not covered.
        Utils.hideKeyboardFrom(getActivity(), getView());
        switch (v.getId()) {
            case R.id.llViewBack:
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    MainActivity mAct = (MainActivity) getActivity();

                    // Entries are saved before onBackPressed so that reopening with the same model
                    // shows what was typed.
                    setRetainData();

                    mAct.amplitude.track(getString(R.string.back_button_clicked));
                    mAct.onBackPressed();
                }
                break;
            case R.id.llViewNext:
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    MainActivity mAct = (MainActivity) getActivity();
                    // Index 0 counts as no member chosen; that case vibrates and shows a snackbar
                    // instead of validating fields.
                    if (familySpinner.getSelectedItemPosition() != 0) {
                        if (!TextUtils.isEmpty(edtWhyDoYouTakeMedication.getText().toString())
                                && !TextUtils.isEmpty(edtMedicationName.getText().toString())
                                && !TextUtils.isEmpty(edtDosage.getText().toString())
                                && !TextUtils.isEmpty(edit_masked_refillDate.getText().toString())) {

                            if (getActivity() != null && getActivity() instanceof MainActivity) {
                                // Text must match isValidDate exactly; any other text only
                                // produces the snackbar and nothing is saved.
                                if (isValidDate(edit_masked_refillDate.getText().toString())) {
                                    SubmitScheduleCallRequestResponse submitScheduleCallRequestResponse = new SubmitScheduleCallRequestResponse();
                                    // Starts from the stored callback data, which includes the
                                    // member name saved on selection, and adds the reason to it.
                                    submitScheduleCallRequestResponse = Utils.getScheduleCallBackSubmitData(getActivity());
                                    // Produces "Name: N; Dosage: D; Refill Date: R; Take Reason:
                                    // T; Anything Else: A", and the last part may be empty.
                                    String prescriptionRefill = "Name: " + edtMedicationName.getText().toString();
                                    prescriptionRefill += "; Dosage: " + edtDosage.getText().toString();
                                    prescriptionRefill += "; Refill Date: " + edit_masked_refillDate.getText().toString();
                                    prescriptionRefill += "; Take Reason: " + edtWhyDoYouTakeMedication.getText().toString();
                                    prescriptionRefill += "; Anything Else: " + edtAnythingElse.getText().toString();

                                    // The shorter title holds only the medication name and refill
                                    // date.
                                    Utils.callBackTitle = edtMedicationName.getText().toString() + "; Refill Date: " + edit_masked_refillDate.getText().toString();

                                    submitScheduleCallRequestResponse.setRequestReason(prescriptionRefill);
                                    Utils.setScheduleCallBackSubmitData(getActivity(), submitScheduleCallRequestResponse);

                                    mAct.amplitude.track(getString(R.string.next_button_clicked));

                                    // The model is updated before switching fragments, so going
                                    // back from the next step restores these values.
                                    setRetainData();
                                    mAct.setPrescriptionRefillSecondFragment();

                                    /* save the entered PrescriptionRefillData */
                                    PrescriptionRefillData prescriptionRefillData = new PrescriptionRefillData();
                                    // A separate record with name, dose and refill date is stored
                                    // through Utils after navigation is requested; the reason and
                                    // notes are not included.
                                    prescriptionRefillData.setMedicationName(edtMedicationName.getText().toString());
                                    prescriptionRefillData.setDose(edtDosage.getText().toString());
                                    prescriptionRefillData.setNextRefillDate(edit_masked_refillDate.getText().toString());
                                    Utils.setPrescriptionRefillModel(getActivity(), prescriptionRefillData);


                                } else {
                                    Utils.showSnackBar(llviewMedicationRefill, "Please enter valid refill date.");
                                }
                            }
                        } else {
                            // The checks run in reverse screen order, so when several fields are
                            // empty, focus ends on the highest-priority one: medication name, then
                            // dosage, then date, then reason.
                            if (TextUtils.isEmpty(edtWhyDoYouTakeMedication.getText().toString())) {
                                edtWhyDoYouTakeMedication.requestFocus();
                                edtWhyDoYouTakeMedication.setError("Reason for taking Medication is required.");
                            }
                            if (TextUtils.isEmpty(edit_masked_refillDate.getText().toString())) {
                                edit_masked_refillDate.requestFocus();
                                edit_masked_refillDate.setError("Next Refill Date is required.");
                            }
                            if (TextUtils.isEmpty(edtDosage.getText().toString())) {
                                edtDosage.requestFocus();
                                edtDosage.setError("Dosage is required.");
                            }
                            if (TextUtils.isEmpty(edtMedicationName.getText().toString())) {
                                edtMedicationName.requestFocus();
                                edtMedicationName.setError("Medication Name is required.");
                            }
                        }
                    } else {
                        // Vibrates for 50 ms.
                        myVib.vibrate(50);
                        Utils.showSnackBar(llviewMedicationRefill, getString(R.string.please_select_a_member));
                    }
                }
                break;
        }
    }

    /**
     * Requires a two-digit month 01–12, a two-digit day 01–31 and a four-digit year, separated by
     * slashes. For example, a month of 13 or a one-digit day fails. The day is not checked against
     * the length of the month.
     */
    public boolean isValidDate(String val) {
        String regex = "^(1[0-2]|0[1-9])/(3[01]|[12][0-9]|0[1-9])/[0-9]{4}$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(val);
        return matcher.matches();
    }

    @Override
    public void onStart() {
        // Each time the fragment starts, a page-view event is tracked and the header title is set,
        // but only when hosted by MainActivity.
        super.onStart();
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity mAct = (MainActivity) getActivity();
            mAct.amplitude.track(getString(R.string.prescription_refill_page_viewed));
            mAct.setHeaderText(getResources().getString(R.string.prescription_refill));
        }
    }
}
