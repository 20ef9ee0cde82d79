/*
 * Drives the care-request flows that start from Home's medical-need card through the real screens,
 * then checks the fields of the callback request the test server recorded. chooseAffordability is
 * the common entry; openMedicalNeed and pickSlotAndSubmit are shared steps, and lastFields reads
 * the newest recorded request and asserts it went to CreateScheduleACallbackRequest. Many tests
 * put endpoints into server.failing to make a list load or a submit fail, then check the
 * validation toast or the fields that still go out. server.requests keeps growing during a test,
 * so counts are taken before a submit and compared after it. Two tests change the JVM-wide default
 * time zone and must restore it in their finally blocks.
 */
package com.draveria.rdhmemberapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draveria.rdhmemberapp.Fragment.AppointmentConfirmationFragment;
import com.draveria.rdhmemberapp.Fragment.ChooseAffordabilityFragment;
import com.draveria.rdhmemberapp.Fragment.IHaveAnAppointmentFragment;
import com.draveria.rdhmemberapp.Fragment.INeedAnAppointmentFragment;
import com.draveria.rdhmemberapp.Fragment.MedicalNeedFinalFragment;
import com.draveria.rdhmemberapp.Fragment.MedicalNeedFragment;
import com.draveria.rdhmemberapp.Fragment.NotFeelingWellFinalFormFragment;
import com.draveria.rdhmemberapp.Fragment.PleaseTellUsMoreFragment;
import com.draveria.rdhmemberapp.Fragment.PrescriptionRefillFragment;
import com.draveria.rdhmemberapp.Fragment.PrescriptionRefillSecondFragment;
import com.draveria.rdhmemberapp.Utils.Utils;

import org.junit.Test;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Map;
import java.util.TimeZone;

/** Jobs 10-12: medical need, appointments and prescription refill, from Home's card. */
public class CareRequestTest extends AppTestBase {

    /** Home -> the care card -> Choose affordability, where the given card is picked, then Next. */
    private void chooseAffordability(int card) {
        loginToHome();
        waitForFamily();
        click(R.id.cardMedicalNeed);
        waitForScreen(ChooseAffordabilityFragment.class);
        // The card picked here decides what Next opens: Virtual First leads to
        // MedicalNeedFragment, while the annual physical, specialist and prescription refill cards
        // lead to PleaseTellUsMoreFragment, as the callers' waits show.
        click(card);
        click(R.id.llViewNext);
    }

    /** Virtual First -> the medical-need screen with its health concerns loaded. */
    private RecyclerView openMedicalNeed() {
        chooseAffordability(R.id.cardVirtualFirst);
        waitForScreen(MedicalNeedFragment.class);
        RecyclerView grid = view(R.id.gridRecycleView);
        // The grid fills after an asynchronous load, so callers could otherwise call getChildAt on
        // a row that does not exist yet.
        waitFor(() -> grid.getChildCount() > 0);
        return grid;
    }

    /** Waits for the slots and languages, picks the second scheduled slot, types the phone, submits. */
    private String pickSlotAndSubmit() {
        Spinner slots = view(R.id.spinnerTimeSlot);
        Spinner languages = view(R.id.spinnerLanguage);
        // A count above 3 guarantees that index 3 exists for setSelection, and the adapter check
        // makes sure the language selection lands on a loaded list rather than an empty spinner.
        waitFor(() -> slots.getCount() > 3 && languages.getAdapter() != null);
        slots.setSelection(3);
        languages.setSelection(1);
        type(R.id.edit_masked_phone, "(555) 123-4567");
        // This count is taken just before the click so that the wait below reacts to this
        // submission and not to a request made earlier in the flow.
        int before = server.requests.size();
        click(R.id.llViewSubmit);
        // Waiting for the "loadDialog" fragment as well ensures the response to the submit has
        // been handled before the caller reads the fields.
        waitFor(() -> server.requests.size() > before
                && activity.getSupportFragmentManager().findFragmentByTag("loadDialog") != null);
        // The shown slot text is returned so callers can compare it with the UTC CallbackTime
        // converted back to local time, which holds in any default time zone.
        return (String) slots.getSelectedItem();
    }

    private Map<String, Object> lastFields() {
        // Only the newest request is read, so any other request recorded after the submit would
        // make the endpoint assertion fail.
        Map<String, Object> last = server.requests.get(server.requests.size() - 1);
        assertEquals("CreateScheduleACallbackRequest", last.get("endpoint"));
        @SuppressWarnings("unchecked") Map<String, Object> fields = (Map<String, Object>) last.get("fields");
        return fields;
    }

    @Test
    public void medicalNeedSendsTheCallbackRequest() {
        RecyclerView grid = openMedicalNeed();
        // Row 1 is the concern that the assertions below expect to be sent as "Cough", alongside
        // the "Other" text typed next.
        grid.getChildAt(1).performClick();
        type(R.id.edtOthers, "Rash");
        click(R.id.llViewNext);
        waitForScreen(MedicalNeedFinalFragment.class);
        // Asserts that the final screen was added under the tag "MedicalNeedSecondFragment", so
        // code that looks it up by that tag still finds it.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("MedicalNeedSecondFragment"));
        String slot = pickSlotAndSubmit();

        Map<String, Object> f = lastFields();
        // Reads through Number because the recorded JSON value may be an Integer, Long or Double;
        // 1001 is the logged-in member's contact.
        assertEquals(1001L, ((Number) f.get("ContactId")).longValue());
        // The reason is "Symptoms: " plus the picked concerns, then ", Other=> " plus the typed
        // text, while the title below just joins the same parts with ", ".
        assertEquals("Symptoms: Cough, Other=> Rash", f.get("RequestReason"));
        assertEquals("Cough, Rash", f.get("callBackTitle"));
        // Only the digits of the masked phone are sent: "(555) 123-4567" becomes "5551234567".
        assertEquals("5551234567", f.get("CallbackPhone"));
        assertEquals("2", f.get("PreferredLanguageByTagId"));
        assertEquals("Virtual First", f.get("Affordability"));
        // This flow sends priority 0, whereas the Contact us flow in FamilyBenefitsTest expects 1.
        assertEquals(0L, ((Number) f.get("Priority")).longValue());
        assertEquals(slot, Utils.convertUTCToLocalForTimeSlot((String) f.get("CallbackTime")));
    }

    @Test
    public void medicalNeedRefusesNoMemberAndNoHealthConcern() {
        openMedicalNeed();
        click(R.id.llViewNext);
        // The expected text starts with a space and uses a right double quote character, so it
        // must match the app's message character for character.
        assertEquals(" Please pick from health concerns or if none of these apply, specify using the \u201dOther\u201d section below.", toast());

        ((Spinner) view(R.id.spinnerSelectMember)).setSelection(0);
        type(R.id.edtOthers, "Rash");
        click(R.id.llViewNext);
        assertEquals(activity.getString(R.string.please_select_a_member), toast());
        assertTrue(screen() instanceof MedicalNeedFragment);
    }

    @Test
    public void appointmentRequestShowsTheReferralNumber() {
        chooseAffordability(R.id.cardAnnualPhysical);
        waitForScreen(PleaseTellUsMoreFragment.class);
        click(R.id.radioNeedAppointment);
        click(R.id.llViewNext);
        waitForScreen(INeedAnAppointmentFragment.class);
        click(R.id.radioNeedDoctor);
        type(R.id.edtCellPhone, "(555) 123-4567");
        click(R.id.llViewSubmit);
        waitForScreen(AppointmentConfirmationFragment.class);

        Map<String, Object> f = lastFields();
        assertEquals("Annual physical", f.get("Affordability"));
        assertEquals(1001L, ((Number) f.get("ContactId")).longValue());
        assertEquals("5551234567", f.get("CallbackPhone"));
        // AppointmentData is a JSON string, so only one key and value pair is checked, which does
        // not depend on key order or on other keys.
        assertTrue(((String) f.get("AppointmentData")).contains("\"Appointment Type\":\"I need an appointment\""));
        // The referral number is the "number" the server recorded for this request; number + ""
        // turns whatever type it has into text before it is formatted with
        // R.string.referral_number.
        Object number = server.requests.get(server.requests.size() - 1).get("number");
        assertEquals(activity.getString(R.string.referral_number, number + ""),
                ((TextView) view(R.id.txtReferralNumber)).getText().toString());
    }

    @Test
    public void haveAnAppointmentIsStoredWithTheDoctor() {
        chooseAffordability(R.id.cardSpecialist);
        waitForScreen(PleaseTellUsMoreFragment.class);
        click(R.id.radioHaveAppointment);
        click(R.id.llViewNext);
        waitForScreen(IHaveAnAppointmentFragment.class);
        type(R.id.edtDoctorName, "Dr. Grey");
        type(R.id.edtCellPhone, "(555) 123-4567");
        click(R.id.llViewSubmit);
        waitForScreen(AppointmentConfirmationFragment.class);

        Map<String, Object> f = lastFields();
        assertEquals("Specialist", f.get("Affordability"));
        assertTrue(((String) f.get("AppointmentData")).contains("\"Doctor's Name\":\"Dr. Grey\""));
        // Only the trailing space and number are checked, so the label's wording can change
        // without breaking the test.
        assertTrue(((TextView) view(R.id.txtReferralNumber)).getText().toString()
                .endsWith(" " + server.requests.get(server.requests.size() - 1).get("number")));
    }

    @Test
    public void prescriptionRefillSendsTheMedication() {
        chooseAffordability(R.id.cardPrescriptionRefill);
        waitForScreen(PleaseTellUsMoreFragment.class);
        type(R.id.edtPrescriptionRefill, "Lisinopril");
        click(R.id.llViewNext);
        waitForScreen(PrescriptionRefillFragment.class);
        // The medication typed on the previous screen must arrive prefilled here.
        assertEquals("Lisinopril", ((TextView) view(R.id.edtMedicationName)).getText().toString());
        type(R.id.edtDosage, "10 mg");
        type(R.id.edit_masked_refillDate, "09/30/2026");
        type(R.id.edtWhyDoYouTakeMedication, "Blood pressure");
        click(R.id.llViewNext);
        waitForScreen(PrescriptionRefillSecondFragment.class);
        String slot = pickSlotAndSubmit();

        Map<String, Object> f = lastFields();
        // The expected JSON is compared as an exact string, so both the key order and the leaving
        // out of the typed reason are part of the contract.
        assertEquals("{\"MedicationName\":\"Lisinopril\",\"Dose\":\"10 mg\",\"NextRefillDate\":\"09/30/2026\"}",
                f.get("AdditionalDataJson"));
        // The keys are case-sensitive and this flow uses "requestSpecialty" and "CallbackTitle",
        // while the medical-need flow sends "callBackTitle".
        assertEquals("RDH: Prescription Refill", f.get("requestSpecialty"));
        assertEquals("Lisinopril; Refill Date: 09/30/2026", f.get("CallbackTitle"));
        assertEquals(1001L, ((Number) f.get("ContactId")).longValue());
        assertEquals(slot, Utils.convertUTCToLocalForTimeSlot((String) f.get("CallbackTime")));
    }

    /** A zone where it is now 14:xx, so a 12-hour clock would read 02:xx. */
    private static TimeZone afternoon() {
        int utcHour = ZonedDateTime.now(ZoneOffset.UTC).getHour();
        // The offset is 14 minus the current UTC hour, formatted with a sign and two digits: at 09
        // UTC this is "GMT+05:00", and at 22 UTC it is "GMT-08:00", and both make the local hour
        // 14.
        return TimeZone.getTimeZone(String.format("GMT%+03d:00", 14 - utcHour));
    }

    /** The hour of a sent "MM/dd/yyyy HH:mm" callback time. */
    private static int sentHour(Map<String, Object> f) {
        String time = (String) f.get("CallbackTime");
        // In "MM/dd/yyyy HH:mm" the characters at 0–9 are the date and 10 is a space, so 11–13 is
        // the hour: "MM/dd/yyyy 14:30" yields 14.
        return Integer.parseInt(time.substring(11, 13));
    }

    @Test
    public void haveAnAppointmentWithoutAModelResendsOnlyWhatIsFilledIn() {
        // The default zone is global to the JVM, so it is saved here and restored in finally to
        // keep it from leaking into later tests.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(afternoon());
        try {
            chooseAffordability(R.id.cardSpecialist);
            waitForScreen(PleaseTellUsMoreFragment.class);
            // Waits until the static Utils.shouldAllowBack flag is true before the next step
            // drives the screen.
            waitFor(() -> Utils.shouldAllowBack);
            click(R.id.radioHaveAppointment);
            // a fresh form, opened without a model
            activity.setIHaveAnAppointmentScreen(null, "");
            waitForScreen(IHaveAnAppointmentFragment.class);
            waitFor(() -> Utils.shouldAllowBack);
            type(R.id.edtDoctorName, "Dr. Grey");
            type(R.id.edtCellPhone, "(555) 123-4567");
            // The callback endpoint now answers 400, so the first submit fails and shows the toast
            // awaited below.
            server.failing.put("CreateScheduleACallbackRequest", 400);
            click(R.id.llViewSubmit);
            waitFor(() -> "The service CreateScheduleACallbackRequest failed.".equals(toast()));

            server.failing.clear();
            // Emptying the doctor name before resubmitting checks that the retry is built from the
            // current fields only, so the name from the failed attempt must not reappear.
            type(R.id.edtDoctorName, "");
            click(R.id.llViewSubmit);
            waitForScreen(AppointmentConfirmationFragment.class);
            Map<String, Object> f = lastFields();
            assertFalse((String) f.get("AppointmentData"), ((String) f.get("AppointmentData")).contains("Doctor's Name"));
            // The local hour is 14, so a 12-hour reading would send 02 and fail this check; the
            // sent time is used as the failure message.
            assertTrue((String) f.get("CallbackTime"), sentHour(f) >= 13);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void needAnAppointmentWithoutAModelSendsTheAfternoonTime() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(afternoon());
        try {
            chooseAffordability(R.id.cardAnnualPhysical);
            waitForScreen(PleaseTellUsMoreFragment.class);
            waitFor(() -> Utils.shouldAllowBack);
            click(R.id.radioNeedAppointment);
            // a fresh form, opened without a model
            activity.setINeedAnAppointmentScreen(null, "");
            waitForScreen(INeedAnAppointmentFragment.class);
            waitFor(() -> Utils.shouldAllowBack);
            click(R.id.radioNeedDoctor);
            type(R.id.edtCellPhone, "(555) 123-4567");
            click(R.id.llViewSubmit);
            waitForScreen(AppointmentConfirmationFragment.class);
            Map<String, Object> f = lastFields();
            // The same hour check as above, here for the need-an-appointment form opened without a
            // model.
            assertTrue((String) f.get("CallbackTime"), sentHour(f) >= 13);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void medicalNeedWithoutSlotsOrLanguages() {
        openMedicalNeed();
        type(R.id.edtOthers, "Rash");
        // The failure is set after the medical-need screen has loaded and before Next, so only the
        // final form's slot load fails.
        server.failing.put("GetCaseScheduleTimeSlots", 400);
        click(R.id.llViewNext);
        waitForScreen(MedicalNeedFinalFragment.class);
        waitFor(() -> "The service GetCaseScheduleTimeSlots failed.".equals(toast()));
        type(R.id.edit_masked_phone, "(555) 123-4567");
        click(R.id.llViewSubmit);
        // A phone is filled in but no slot is available, so submitting must ask for a time.
        assertEquals("Please select a convenient time.", toast());

        // Going back and pressing Next again reloads the final form, this time with slots working
        // and languages failing.
        click(R.id.llViewBack);
        waitForScreen(MedicalNeedFragment.class);
        waitFor(() -> Utils.shouldAllowBack);
        Map<String, Object> f = nextWithNoLanguages(MedicalNeedFinalFragment.class);
        // No concern was picked in this test, so the reason holds only the "Other" part.
        assertEquals("Symptoms: Other=> Rash", f.get("RequestReason"));
        // When the languages fail, the key is left out altogether rather than sent empty.
        assertFalse(f.containsKey("PreferredLanguageByTagId"));
    }

    /** With the languages failing: Next to the form, a slot, a phone, Submit; returns the fields sent. */
    private Map<String, Object> nextWithNoLanguages(Class<? extends androidx.fragment.app.Fragment> form) {
        // Earlier failures such as the slots one are cleared, so this time only the language list
        // fails.
        server.failing.clear();
        server.failing.put("FillLanguagePreference", 400);
        click(R.id.llViewNext);
        waitForScreen(form);
        Spinner slots = view(R.id.spinnerTimeSlot);
        // The test waits for both the loaded slots and the language failure toast, so the submit
        // does not overlap a load that is still running.
        waitFor(() -> slots.getCount() > 3 && "The service FillLanguagePreference failed.".equals(toast()));
        slots.setSelection(3);
        type(R.id.edit_masked_phone, "(555) 123-4567");
        int before = server.requests.size();
        click(R.id.llViewSubmit);
        waitFor(() -> server.requests.size() > before);
        return lastFields();
    }

    @Test
    public void prescriptionRefillWithoutSpecialtiesSlotsOrLanguages() {
        // The failure is set before navigating, so the specialty load fails as soon as
        // PleaseTellUsMoreFragment opens.
        server.failing.put("GetSpecialty", 400);
        chooseAffordability(R.id.cardPrescriptionRefill);
        waitForScreen(PleaseTellUsMoreFragment.class);
        waitFor(() -> "The service GetSpecialty failed.".equals(toast()));
        ((Spinner) view(R.id.spinnerSelectMember)).setSelection(1);
        type(R.id.edtPrescriptionRefill, "Lisinopril");
        click(R.id.llViewNext);
        waitForScreen(PrescriptionRefillFragment.class);
        type(R.id.edtDosage, "10 mg");
        type(R.id.edit_masked_refillDate, "09/30/2026");
        type(R.id.edtWhyDoYouTakeMedication, "Blood pressure");
        server.failing.put("GetCaseScheduleTimeSlots", 400);
        click(R.id.llViewNext);
        waitForScreen(PrescriptionRefillSecondFragment.class);
        waitFor(() -> "The service GetCaseScheduleTimeSlots failed.".equals(toast()));
        type(R.id.edit_masked_phone, "(555) 123-4567");
        click(R.id.llViewSubmit);
        assertEquals("Please select a convenient time.", toast());

        click(R.id.llViewBack);
        waitForScreen(PrescriptionRefillFragment.class);
        Map<String, Object> f = nextWithNoLanguages(PrescriptionRefillSecondFragment.class);
        assertEquals("Lisinopril; Refill Date: 09/30/2026", f.get("CallbackTitle"));
        assertFalse(f.containsKey("PreferredLanguageByTagId"));
    }

    @Test
    public void notFeelingWellFormWithoutSlotsAsksForATime() {
        loginToHome();
        server.failing.put("GetCaseScheduleTimeSlots", 400);
        // The final form is opened directly through the activity with "Cough" as the answer, and
        // the slot failure is already in place before it loads.
        activity.setNotFeelingWeelQuestionsFragment("Cough");
        waitForScreen(NotFeelingWellFinalFormFragment.class);
        waitFor(() -> "The service GetCaseScheduleTimeSlots failed.".equals(toast()));
        type(R.id.edit_masked_phone, "(555) 123-4567");
        click(R.id.btnSubmit);
        assertEquals("Please select a convenient time.", toast());
    }

    @Test
    public void aPlanTextWithNoSpaceIsShown() {
        // The member's plan text is changed on the shared server data, so finally puts back the
        // value that other tests expect.
        server.member(USERNAME).addProperty("activePlanText1", "Covered");
        try {
            loginToHome();
            waitForFamily();
            click(R.id.cardMedicalNeed);
            waitForScreen(ChooseAffordabilityFragment.class);
            waitFor(() -> "Covered".equals(((TextView) view(R.id.txtSpecialistAmount100)).getText().toString()));
        } finally {
            // Restores the default plan text even when the wait above fails.
            server.member(USERNAME).addProperty("activePlanText1", "$250 out-of-pocket maximum per visit");
        }
    }
}
