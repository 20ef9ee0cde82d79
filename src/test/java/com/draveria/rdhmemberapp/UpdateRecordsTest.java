/*
 * Tests the update-your-records screen opened from Home's card: loading, editing and saving
 * medications and appointments, the unsaved-changes prompt, the no-member message, keeping typed
 * data out of the log, and a failing specialty request. Saves change the logged-in member's
 * clinical record on the shared server. So each test snapshots that record before it runs and puts
 * it back afterward. Rows are reached through RecyclerView view holders, which exist only for rows
 * that have been laid out, so the row helpers wait for a holder first.
 */
package com.draveria.rdhmemberapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draveria.rdhmemberapp.Adapter.ConditionsListAdapter;
import com.draveria.rdhmemberapp.Fragment.HomeFragment;
import com.draveria.rdhmemberapp.Fragment.UpdateYourRecordsConfirmationFragment;
import com.draveria.rdhmemberapp.Fragment.UpdateYourRecordsFragment;
import com.draveria.rdhmemberapp.Models.LoadDialog;
import com.draveria.rdhmemberapp.Utils.Utils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

public class UpdateRecordsTest extends AppTestBase {

    private JsonObject seedClinical;

    @Before
    public void keepClinical() {
        // The server edits the stored clinical object in place when records are saved, so only a
        // deep copy stays as seeded.
        seedClinical = clinical().deepCopy();
    }

    @After
    public void restoreClinical() {
        // Replaces the whole clinical object with the snapshot, which undoes saves and added or
        // deleted entries.
        server.member(USERNAME).add("clinical", seedClinical);
    }

    @Test
    public void loadsEditsAndSavesMedicationsAndAppointments() {
        loginToHome();
        UpdateYourRecordsFragment f = openRecords();
        RecyclerView meds = f.recyclerViewMedication, appts = f.recyclerViewDoctorSpecialist;
        assertEquals("Lisinopril", text(meds, 0, R.id.edtMedication));
        assertEquals("Dr. Alan Reed", text(appts, 0, R.id.edtDoctorSpecialistName));

        click(R.id.txtAddAnotherMedication);
        edit(meds, 1, R.id.edtMedication, "Metformin");
        edit(meds, 1, R.id.edtDosage, "500 mg");
        // The month counts from 0, so 0 is January and is saved as "01" in the MM/dd/yyyy text.
        pickDate(meds, 1, 2030, 0, 7);
        click(R.id.txtAddAnotherDoctorSpecialist);
        edit(appts, 1, R.id.edtDoctorSpecialistName, "Dr. Kim Lee");
        ((Spinner) row(appts, 1).findViewById(R.id.spinnerSpeciality)).setSelection(3);
        pickDate(appts, 1, 2030, 1, 2);
        edit(appts, 0, R.id.edtDoctorSpecialistName, "Dr. Alan Reed Jr.");
        // Deleting hides the row (GONE) rather than removing it from the list. The server keeps no
        // entry sent with isDeleted true, so the saved medication list holds only the new one.
        row(meds, 0).findViewById(R.id.txtDelete).performClick();
        waitFor(() -> meds.findViewHolderForAdapterPosition(0) != null && row(meds, 0).getVisibility() == View.GONE);
        click(R.id.llViewSubmit);
        waitForScreen(UpdateYourRecordsConfirmationFragment.class);

        // The expected record keeps the appointments in list order. The first appointment keeps
        // its seeded date and specialty while only its name changes, and the health condition and
        // medical need fields pass through unchanged.
        assertEquals(JsonParser.parseString("{\"medicationList\":[{\"medicationName\":\"Metformin\",\"dose\":\"500 mg\","
                + "\"nextRefillDate\":\"01/07/2030\",\"isDeleted\":false}],\"appointmentList\":["
                + "{\"doctorName\":\"Dr. Alan Reed Jr.\",\"nextAppointmentDate\":\"08/01/2025\",\"specializationType\":\"Cardiology\",\"relationType\":0,\"isDeleted\":false},"
                + "{\"doctorName\":\"Dr. Kim Lee\",\"nextAppointmentDate\":\"02/02/2030\",\"specializationType\":\"Dermatology\",\"relationType\":0,\"isDeleted\":false}],"
                + "\"healthCondition\":{\"notes\":\"High blood pressure\"},\"medicalNeed\":{\"medicalNeed\":true}}"), clinical());
        // The confirmation text must include the member's mobile number as plain digits.
        assertTrue(((TextView) view(R.id.txtMessage)).getText().toString().contains("6025550101"));

        activity.findViewById(R.id.txtMenuHome).performClick();
        waitForScreen(HomeFragment.class);
        UpdateYourRecordsFragment again = openRecords();
        // Reopening shows the stored record: one medication, because the deleted one is no longer
        // in it.
        assertEquals(1, again.recyclerViewMedication.getAdapter().getItemCount());
        assertEquals("Metformin", text(again.recyclerViewMedication, 0, R.id.edtMedication));
        assertEquals("01/07/2030", text(again.recyclerViewMedication, 0, R.id.txtDate));
        assertEquals("Dr. Kim Lee", text(again.recyclerViewDoctorSpecialist, 1, R.id.edtDoctorSpecialistName));
    }

    @Test
    public void leavingWithUnsavedChangesAsksToSave() {
        loginToHome();
        UpdateYourRecordsFragment f = openRecords();
        edit(f.recyclerViewMedication, 0, R.id.edtDosage, "20 mg");
        click(R.id.llViewBack);
        // With unsaved changes, Back shows the shared dialog tagged "loadDialog", whose "from"
        // argument names this prompt. The screen stays until the dialog is answered.
        LoadDialog prompt = (LoadDialog) activity.getSupportFragmentManager().findFragmentByTag("loadDialog");
        assertEquals("UpdateYourRecordBackPressed", prompt.getArguments().getString("from"));
        assertTrue(screen() instanceof UpdateYourRecordsFragment);

        prompt.getView().findViewById(R.id.btnNo).performClick();
        waitForScreen(HomeFragment.class);
        // Answering No leaves without saving, so the record still equals the snapshot.
        assertEquals(seedClinical, clinical());
    }

    @Test
    public void savingWithNoMemberSelectedShowsTheMessage() {
        loginToHome();
        openRecords();
        ((Spinner) view(R.id.spinnerSelectMember)).setSelection(0);
        waitFor(() -> Utils.selected_member_update_your_records == 0);
        click(R.id.llViewSubmit);
        assertEquals(activity.getString(R.string.please_select_a_member), toast());
        assertTrue(screen() instanceof UpdateYourRecordsFragment);
    }

    private JsonObject clinical() {
        return server.member(USERNAME).getAsJsonObject("clinical");
    }

    /** Home's card; waits until the records, the specialties and the member list are in place. */
    private UpdateYourRecordsFragment openRecords() {
        screen().getView().findViewById(R.id.cardAboutYou).performClick();
        waitForScreen(UpdateYourRecordsFragment.class);
        // Waits for the member spinner's adapter, more than one specialty, and the back-block flag
        // to clear, so that all loading requests have finished before a test touches the lists.
        waitFor(() -> ((Spinner) view(R.id.spinnerSelectMember)).getAdapter() != null
                && Utils.doctorSpeciality.size() > 1 && Utils.shouldAllowBack);
        return (UpdateYourRecordsFragment) screen();
    }

    private static View row(RecyclerView list, int position) {
        // `findViewHolderForAdapterPosition` gives null for a row that is not laid out, and this
        // line then throws NullPointerException, so callers wait for the holder first.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    /** Touches the field, as the user does before typing, then types. */
    private static void edit(RecyclerView list, int position, int id, String text) {
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        EditText field = row(list, position).findViewById(id);
        long now = SystemClock.uptimeMillis();
        // Only a down event at (1,1) is sent, with no up, so the field is touched but no click
        // fires.
        field.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        field.setText(text);
    }

    /** Taps the row's date and sets it in the picker (month from 0). */
    private static void pickDate(RecyclerView list, int position, int year, int month, int day) {
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        row(list, position).findViewById(R.id.txtDate).performClick();
        // The tap must have opened a date picker as the latest alert dialog, or the cast fails.
        DatePickerDialog picker = (DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After OK the row may be rebound, so the wait is for a holder at the position whose date
        // text is no longer empty.
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null && !text(list, position, R.id.txtDate).isEmpty());
    }

    @Test
    public void typedRecordsStayOutOfTheLog() {
        loginToHome();
        UpdateYourRecordsFragment f = openRecords();
        ((TextView) row(f.recyclerViewConditions, 0).findViewById(R.id.edtConditions)).setText("Migraine since May");
        edit(f.recyclerViewMedication, 0, R.id.edtMedication, "Sumatriptan");
        edit(f.recyclerViewDoctorSpecialist, 0, R.id.edtDoctorSpecialistName, "Dr. Ada Wong");
        assertEquals("Migraine since May", ((ConditionsListAdapter) f.recyclerViewConditions.getAdapter()).updateYourRecordsDataModel.getData().getHealthCondition().getNotes());
        // ShadowLog holds every android.util.Log call made during the test. No message may contain
        // any of the three typed values.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            String msg = String.valueOf(item.msg);
            assertFalse(msg, msg.contains("Migraine") || msg.contains("Sumatriptan") || msg.contains("Ada Wong"));
        }
    }

    @Test
    public void aSpecialtyErrorShowsTheServersMessage() {
        // Set before login and before opening, so GetSpecialty answers 400 and the app shows the
        // server's message from the error body.
        server.failing.put("GetSpecialty", 400);
        loginToHome();
        screen().getView().findViewById(R.id.cardAboutYou).performClick();
        waitForScreen(UpdateYourRecordsFragment.class);
        waitFor(() -> "The service GetSpecialty failed.".equals(toast()));
    }
}
