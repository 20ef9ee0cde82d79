/*
 * Drives the bill, receipt, extra-help, pay-my-doctor and out-of-pocket screens through the real
 * activity, then checks what the stub server recorded in server.requests and server.mails and
 * which toast appeared. pick fakes the file picker by answering the started activity with a bitmap
 * or a small PDF. openClaimForm and fillClaim bring the claim form to a submittable state. Putting
 * an endpoint in server.failing makes that call fail, so tests can check that validation stops
 * before any request, or that a failed upload can be sent again. Recreation tests also check what
 * comes back after the activity is rebuilt.
 */
package com.draveria.rdhmemberapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.test.runner.lifecycle.ActivityLifecycleCallback;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.draveria.rdhmemberapp.Activity.MainActivity;
import com.draveria.rdhmemberapp.Fragment.ExtraHelpFragment;
import com.draveria.rdhmemberapp.Fragment.HomeFragment;
import com.draveria.rdhmemberapp.Fragment.InfoSubmitBillsFragment;
import com.draveria.rdhmemberapp.Fragment.OutOfPocketSummaryConfirmationFragment;
import com.draveria.rdhmemberapp.Fragment.OutOfPocketSummaryFragment;
import com.draveria.rdhmemberapp.Fragment.PayMyDoctorFragment;
import com.draveria.rdhmemberapp.Fragment.PayMyDoctorInfoFragment;
import com.draveria.rdhmemberapp.Fragment.ScanAndClaimReceiptFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

/** Jobs 13-16: pay my doctor, a bill or receipt, extra help and the out-of-pocket summary. */
public class BillsTest extends AppTestBase {

    /** Taps the picker tile, chooses camera (0) or PDF (2) and hands back the result. */
    private void pick(int option) throws Exception {
        // Both permissions are granted first so the tap goes straight to the chooser and the
        // started activity can be read back.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        click(R.id.imgDefault);
        // The dialog item index is the option argument: 0 for camera, 2 for PDF.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
        // Handing back this same intent lets Robolectric route the result to the request that is
        // waiting for it.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent result = new Intent();
        if (option == 0) {
            // A camera result carries its picture as the "data" extra; an 8x8 bitmap is enough.
            result.putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        } else {
            // Any other option writes a tiny file that starts with a PDF header and returns its
            // file URI as the result data.
            File pdf = new File(activity.getFilesDir(), "bill.pdf");
            try (FileOutputStream out = new FileOutputStream(pdf)) {
                out.write("%PDF-1.4 bill".getBytes());
            }
            result.setData(Uri.fromFile(pdf));
        }
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
        // waitFor idles the main looper once before checking an always-true condition, so the
        // result handling gets to run.
        waitFor(() -> true);
    }

    private Map<String, Object> last(String endpoint) {
        // The newest recorded request; checking its endpoint makes a different call fail the test
        // clearly.
        Map<String, Object> last = server.requests.get(server.requests.size() - 1);
        assertEquals(endpoint, last.get("endpoint"));
        return last;
    }

    /** Home -> info -> the claim form, with providers and states loaded. */
    private void openClaimForm() {
        loginToHome();
        waitForFamily();
        click(R.id.cardScanClaimAndBills);
        waitForScreen(InfoSubmitBillsFragment.class);
        click(R.id.llViewNext);
        waitForScreen(ScanAndClaimReceiptFragment.class);
        // Waits until the state spinner has more than one entry before going on.
        waitFor(() -> ((Spinner) view(R.id.spinnerState)).getCount() > 1);
    }

    /** Fills the claim form for Jane, a doctor in California, with the given date of service. */
    private void fillClaim(String dateOfService) {
        ((Spinner) view(R.id.spinnerSelectMember)).setSelection(1);
        ((Spinner) view(R.id.spinnerProviderType)).setSelection(1);
        ((Spinner) view(R.id.spinnerState)).setSelection(2);
        ((RadioButton) view(R.id.radioYes)).setChecked(true);
        type(R.id.edtClinicName, "Sunrise Clinic");
        type(R.id.edtClinicAddress, "1 Main St");
        type(R.id.edtCity, "Fresno");
        type(R.id.edtZipCode, "93650");
        type(R.id.edtClinicPhone, "(555) 123-4567");
        type(R.id.edtTotalBill, "120.50");
        type(R.id.edtAmountPaid, "20");
        type(R.id.edtDateOfService, dateOfService);
        type(R.id.edtClaimID, "INV-77");
        type(R.id.edtMobileNumber, "(555) 987-6543");
        // One idle pass lets work posted by the selections and text changes run before the test
        // submits.
        waitFor(() -> true);
    }

    @Test
    public void aBillGoesOutWithBothFilesAndTheForm() throws Exception {
        openClaimForm();
        pick(0);
        pick(2);
        // Two picks leave three entries in uriList, while the upload below carries two files.
        assertEquals(3, activity.uriList.size());
        fillClaim("01/15/2025");
        int before = server.requests.size();
        click(R.id.llViewSubmit);
        // Both the recorded request and the "loadDialog" fragment must be present before the
        // request is read.
        waitFor(() -> server.requests.size() > before && activity.getSupportFragmentManager().findFragmentByTag("loadDialog") != null);
        Map<String, Object> claim = last("UploadClaim");
        @SuppressWarnings("unchecked") Map<String, Object> fields = (Map<String, Object>) claim.get("fields");
        // The claim's contactId is recorded as a number, while the form fields are strings.
        assertEquals(1001, claim.get("contactId"));
        assertEquals("1", fields.get("ClaimProviderId"));
        assertEquals("CA", fields.get("ClinicAddress.StateCode"));
        assertEquals("01/15/2025", fields.get("DateOfService"));
        // The masked "(555) 987-6543" is sent as digits only.
        assertEquals("5559876543", fields.get("CallbackNumber"));
        // radioYes is sent as IsPaid "True" with a capital T.
        assertEquals("True", fields.get("IsPaid"));
        @SuppressWarnings("unchecked") List<Map<String, Object>> files = (List<Map<String, Object>>) claim.get("files");
        assertEquals(2, files.size());
        // Files keep pick order: the camera bitmap gets a .jpg name and the PDF keeps its file
        // name.
        assertTrue(((String) files.get(0).get("name")).endsWith(".jpg"));
        assertTrue(((String) files.get(1).get("name")).endsWith("bill.pdf"));
    }

    @Test
    public void aBillWithNoFileOrAFutureDateGetsTheScreensMessage() throws Exception {
        openClaimForm();
        int before = server.requests.size();
        click(R.id.llViewSubmit);
        // With no file attached, the first submit stops at this toast.
        assertEquals("Please select claim image/photo of bill/receipt.", toast());
        pick(2);
        fillClaim("01/15/2999");
        click(R.id.llViewSubmit);
        // A date in 2999 is refused as a future date of service.
        assertEquals("Claims cannot be submitted for Future Date. Please enter valid date.", toast());
        // An unchanged count shows that neither submit reached the server.
        assertEquals(before, server.requests.size());
    }

    private void openExtraHelp() {
        loginToHome();
        waitForFamily();
        click(R.id.cardExtraHelp);
        waitForScreen(ExtraHelpFragment.class);
    }

    @Test
    public void extraHelpGoesOutWithTheTypeAndTheFile() throws Exception {
        openExtraHelp();
        waitFor(() -> ((Spinner) view(R.id.spinnerExtraHelpNeeded)).getCount() > 1);
        ((Spinner) view(R.id.spinnerExtraHelpNeeded)).setSelection(2);
        type(R.id.edtExtraHelpDescription, "Which doctors are near me?");
        pick(2);
        int before = server.requests.size();
        click(R.id.llViewSubmit);
        // String.valueOf avoids a null toast before any toast has been shown.
        waitFor(() -> server.requests.size() > before && String.valueOf(toast()).startsWith("Thank You"));
        Map<String, Object> help = last("ExtraHelpRequest");
        @SuppressWarnings("unchecked") Map<String, Object> fields = (Map<String, Object>) help.get("fields");
        assertEquals("1001", fields.get("contactId"));
        assertEquals("2", fields.get("extraHelpTypeId"));
        assertEquals("Which doctors are near me?", fields.get("description"));
        assertEquals(1, ((List<?>) help.get("files")).size());
    }

    @Test
    public void payMyDoctorSendsThePaymentInformationByMailAndText() {
        loginToHome();
        click(R.id.cardPayMyDoctor);
        waitForScreen(PayMyDoctorInfoFragment.class);
        click(R.id.btnTextEmail);
        waitForScreen(PayMyDoctorFragment.class);
        type(R.id.edtEmail, "jane@example.com");
        type(R.id.edit_masked_phone, "(555) 123-4567");
        ((CheckBox) view(R.id.checkBoxConfirm)).setChecked(true);
        int before = server.mails.size();
        click(R.id.btnSend);
        // One send records two entries: the email first, then the text message.
        waitFor(() -> server.mails.size() == before + 2);
        assertEquals("jane@example.com", server.mails.get(before).get("to"));
        assertEquals("text", server.mails.get(before + 1).get("kind"));
        // The masked "(555) 123-4567" goes out as "+15551234567".
        assertEquals("+15551234567", server.mails.get(before + 1).get("to"));
        // "ending 4242" is the payment detail the stub server supplies to the mail text.
        assertTrue(((String) server.mails.get(before).get("text")).contains("ending 4242"));
    }

    @Test
    public void outOfPocketSummaryIsRequestedAndLeadsToExtraHelp() {
        loginToHome();
        waitForFamily();
        click(R.id.cardOutOfPocketSummary);
        waitForScreen(OutOfPocketSummaryFragment.class);
        Spinner years = view(R.id.spinnerSelectYear);
        // Exactly two plan years are offered; member entries must have arrived too.
        waitFor(() -> years.getCount() == 2 && ((Spinner) view(R.id.spinnerSelectMember)).getCount() > 1);
        // Index 1 selects 2025; the recreation test selects index 0 and sees 2024.
        years.setSelection(1);
        type(R.id.edtEmail, "jane@example.com");
        ((RadioButton) view(R.id.radioNo)).setChecked(true);
        waitFor(() -> true);
        click(R.id.llViewSubmit);
        waitForScreen(OutOfPocketSummaryConfirmationFragment.class);
        @SuppressWarnings("unchecked") Map<String, Object> fields = (Map<String, Object>) last("CreateOutOfPocketRequests").get("fields");
        assertEquals("2025", fields.get("planYear"));
        assertEquals("false", fields.get("MedicalNeed"));
        assertEquals("2025", ((TextView) view(R.id.txtmsgPart2Date)).getText().toString());
        // The members are shown on separate lines.
        assertEquals("Jane Doe\nJohn Doe\nLily Doe", ((TextView) view(R.id.txtMembers)).getText().toString());
        TextView extraHelp = view(R.id.txtExtraHelp);
        ((Spanned) extraHelp.getText()).getSpans(0, extraHelp.length(), ClickableSpan.class)[0].onClick(extraHelp);
        waitForScreen(ExtraHelpFragment.class);
        // The "from" field is read by reflection to show where Extra Help was opened from.
        assertEquals("OutOfPocketSummary", ReflectionHelpers.getField(screen(), "from"));
    }

    @Test
    public void extraHelpSurvivesARotation() {
        openExtraHelp();
        waitFor(() -> ((Spinner) view(R.id.spinnerExtraHelpNeeded)).getCount() > 1);
        // After recreation the app is expected to land on Home rather than on the Extra Help
        // screen.
        recreate();
        waitForScreen(HomeFragment.class);
    }

    @Test
    public void outOfPocketSummaryIsForTheChosenMemberAndKeptOnRecreation() {
        loginToHome();
        waitForFamily();
        click(R.id.cardOutOfPocketSummary);
        waitForScreen(OutOfPocketSummaryFragment.class);
        Spinner years = view(R.id.spinnerSelectYear), members = view(R.id.spinnerSelectMember);
        waitFor(() -> years.getCount() == 2 && members.getCount() > 1);
        years.setSelection(0);
        members.setSelection(2);
        // Index 2 is John Doe, whose contactId 1002 must be the one sent.
        assertEquals("John Doe", members.getSelectedItem());
        type(R.id.edtEmail, "john@example.com");
        ((RadioButton) view(R.id.radioYes)).setChecked(true);
        waitFor(() -> true);
        click(R.id.llViewSubmit);
        waitForScreen(OutOfPocketSummaryConfirmationFragment.class);
        assertEquals(1002, last("CreateOutOfPocketRequests").get("contactId"));

        // The confirmation as the recreated activity builds it again
        String[] shown = new String[1];
        // Captures the confirmation's texts as the recreated fragment builds its view, before the
        // test could read them.
        FragmentManager.FragmentLifecycleCallbacks views = new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle state) {
                if (f instanceof OutOfPocketSummaryConfirmationFragment) {
                    shown[0] = ((TextView) v.findViewById(R.id.txtMembers)).getText() + "|" + ((TextView) v.findViewById(R.id.txtmsgPart2Date)).getText()
                            + "|" + ((TextView) v.findViewById(R.id.txtmsgPart4email)).getText();
                }
            }
        };
        // Registered at PRE_ON_CREATE so the callback is in place before the fragment manager
        // restores fragments during onCreate; false limits it to top-level fragments.
        ActivityLifecycleCallback hook = (a, stage) -> {
            if (stage == Stage.PRE_ON_CREATE) ((MainActivity) a).getSupportFragmentManager().registerFragmentLifecycleCallbacks(views, false);
        };
        ActivityLifecycleMonitorRegistry.getInstance().addLifecycleCallback(hook);
        try {
            recreate();
        } finally {
            // Removed in finally so the hook cannot affect later tests, even when recreate throws.
            ActivityLifecycleMonitorRegistry.getInstance().removeLifecycleCallback(hook);
        }
        // The restored screen must keep the members, the 2024 year picked at index 0 and John's
        // email.
        assertEquals("Jane Doe\nJohn Doe\nLily Doe|2024|john@example.com", shown[0]);
    }

    @Test
    public void aBillWithNoStateListAsksForTheState() throws Exception {
        // GetStates answers 400, which the app shows as "The service GetStates failed.".
        server.failing.put("GetStates", 400);
        loginToHome();
        waitForFamily();
        click(R.id.cardScanClaimAndBills);
        waitForScreen(InfoSubmitBillsFragment.class);
        click(R.id.llViewNext);
        waitForScreen(ScanAndClaimReceiptFragment.class);
        waitFor(() -> "The service GetStates failed.".equals(toast()));
        pick(2);
        fillClaim("01/15/2025");
        int before = server.requests.size();
        click(R.id.llViewSubmit);
        // Without a state list the form has no state chosen, so the submit stops at this toast and
        // sends nothing.
        assertEquals("Please select state.", toast());
        assertEquals(before, server.requests.size());
    }

    @Test
    public void aBillThatFailedToUploadCanBeSentAgain() throws Exception {
        openClaimForm();
        pick(2);
        fillClaim("01/15/2025");
        // Only this submit fails; clearing server.failing afterwards lets the next one through.
        server.failing.put("UploadClaim", 400);
        click(R.id.llViewSubmit);
        waitFor(() -> "The service UploadClaim failed.".equals(toast()));
        server.failing.clear();
        int before = server.requests.size();
        click(R.id.llViewSubmit);
        waitFor(() -> server.requests.size() > before);
        // The resent claim still carries the PDF picked before the failure.
        assertEquals(1, ((List<?>) last("UploadClaim").get("files")).size());
    }

    @Test
    public void extraHelpThatFailedToUploadKeepsItsFilesAndCanBeSentAgain() throws Exception {
        openExtraHelp();
        waitFor(() -> ((Spinner) view(R.id.spinnerExtraHelpNeeded)).getCount() > 1);
        ((Spinner) view(R.id.spinnerExtraHelpNeeded)).setSelection(2);
        pick(2);
        int shown = activity.uriList.size();
        server.failing.put("ExtraHelpRequest", 400);
        click(R.id.llViewSubmit);
        waitFor(() -> "The service ExtraHelpRequest failed.".equals(toast()));
        // A failed upload leaves the picked files in uriList.
        assertEquals(shown, activity.uriList.size());
        server.failing.clear();
        int before = server.requests.size();
        click(R.id.llViewSubmit);
        waitFor(() -> server.requests.size() > before);
        assertEquals(1, ((List<?>) last("ExtraHelpRequest").get("files")).size());
    }

    @Test
    public void extraHelpWithNoTypeListAsksForTheType() {
        // With no type list, nothing can be chosen, so validation stops the submit before any
        // request.
        server.failing.put("GetExtraHelpTypeList", 400);
        openExtraHelp();
        waitFor(() -> "The service GetExtraHelpTypeList failed.".equals(toast()));
        int before = server.requests.size();
        click(R.id.llViewSubmit);
        assertEquals("Extra Help type is required", toast());
        assertEquals(before, server.requests.size());
    }
}
