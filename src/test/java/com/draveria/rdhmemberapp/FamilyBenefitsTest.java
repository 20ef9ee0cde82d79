/*
 * Drives the membership card, family list, benefit pages, question form and callback forms reached
 * from Home and from the drawer, then checks both the screens and what the test server recorded in
 * its requests and mails. requests and mails filter the recorded maps by endpoint, dialog finds a
 * resumed LoadDialog by its "from" argument, and several open helpers lead into the screens.
 * Several tests change state that is shared beyond the test, such as the server's member JSON, its
 * failing and delays maps, the default time zone and static Utils fields. They restore it in
 * finally or clear it afterwards.
 */
package com.draveria.rdhmemberapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.draveria.rdhmemberapp.Fragment.BenefitAndFAQFragment;
import com.draveria.rdhmemberapp.Fragment.ContactusFragment;
import com.draveria.rdhmemberapp.Fragment.EmailMyBenefitFragment;
import com.draveria.rdhmemberapp.Fragment.FAQsFragment;
import com.draveria.rdhmemberapp.Fragment.HomeFragment;
import com.draveria.rdhmemberapp.Fragment.IHaveAQuestionFragment;
import com.draveria.rdhmemberapp.Fragment.ImpactTogetherFragment;
import com.draveria.rdhmemberapp.Fragment.MyBenefitsFragment;
import com.draveria.rdhmemberapp.Fragment.MyFamilyFragment;
import com.draveria.rdhmemberapp.Fragment.PaymentMethodFragment;
import com.draveria.rdhmemberapp.Fragment.SendEmailFragment;
import com.draveria.rdhmemberapp.Fragment.SomethingElseFragment;
import com.draveria.rdhmemberapp.Fragment.ViewMyBenefitsFragment;
import com.draveria.rdhmemberapp.Fragment.WeAreInThisTogetherFragment;
import com.draveria.rdhmemberapp.Utils.Utils;

import java.util.ArrayList;
import org.junit.Test;

import java.time.LocalDate;
import java.time.Period;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class FamilyBenefitsTest extends AppTestBase {

    /** The LoadDialog key of the callback confirmation (R.string.membership_benefits). */
    private static final String BENEFITS = "Membership benefits";

    private List<Map<String, Object>> requests(String endpoint) {
        synchronized (server.requests) {
            // The stream runs while holding the list's monitor and collects into a new list, so
            // callers get a snapshot that later additions do not change.
            return server.requests.stream().filter(r -> endpoint.equals(r.get("endpoint"))).collect(Collectors.toList());
        }
    }

    private List<Map<String, Object>> mails(String endpoint) {
        synchronized (server.mails) {
            return server.mails.stream().filter(m -> endpoint.equals(m.get("endpoint"))).collect(Collectors.toList());
        }
    }

    /** The shown LoadDialog opened with this "from" key, or null. */
    private View dialog(String from) {
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Only resumed DialogFragments are matched, so a dialog that has already been
            // dismissed but is still known to the manager is not returned; its root view is
            // returned so message texts can be read.
            if (f instanceof DialogFragment && f.isResumed() && from.equals(f.getArguments().getString("from"))) return f.getView();
        }
        return null;
    }

    private static String years(String birthDate) {
        // Period.between counts whole years up to today, and the suffix matches how the age label
        // begins, so the expected text stays right as time passes.
        return Period.between(LocalDate.parse(birthDate), LocalDate.now()).getYears() + " years, ";
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The member list's row for this name, or null. */
    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only the rows that are laid out are searched, because getChildCount counts the
            // attached views, not the adapter's items.
            if (name.equals(text(list.getChildAt(i), R.id.txtName))) return list.getChildAt(i);
        }
        return null;
    }

    private void openFamily() {
        loginToHome();
        click(R.id.cardMyMembershipCard);
        waitForScreen(MyFamilyFragment.class);
    }

    private void openDrawerEntry(int id) {
        // The entry's view is clicked directly, without the drawer being opened first.
        activity.findViewById(id).performClick();
    }

    @Test
    public void memberListShowsEachMemberWithAgeAndRelationship() {
        openFamily();
        RecyclerView list = view(R.id.my_recycler_view_family);
        // The wait lasts until a known member's row is bound, which shows the list has loaded.
        waitFor(() -> list.getAdapter() != null && row(list, "Lily Doe") != null);
        // findViewById on the fragment's root returns the first match in the view tree, which
        // these assertions expect to be the primary member's own header views.
        View top = screen().getView();
        assertEquals("Jane Doe", text(top, R.id.txtName));
        assertEquals(years("1985-04-12"), text(top, R.id.txtAge));
        assertEquals("Primary", text(top, R.id.txtType));
        assertEquals(3, list.getAdapter().getItemCount());
        for (String[] m : new String[][]{{"John Doe", "1983-09-30", "Spouse"}, {"Lily Doe", "2015-02-20", "Child"}}) {
            // Each row is found by name rather than by position, so the order of the list does not
            // matter.
            assertEquals(years(m[1]), text(row(list, m[0]), R.id.txtAge));
            assertEquals(m[2], text(row(list, m[0]), R.id.txtType));
        }
    }

    /** Waits until the card's front page shows the served front (a plain blue image). */
    private void waitForCardFront() {
        waitFor(() -> {
            List<androidx.fragment.app.Fragment> pages = screen().getChildFragmentManager().getFragments();
            // The pager's pages are child fragments that appear after the card loads, so the check
            // returns false until the first page has a view.
            if (pages.isEmpty() || pages.get(0).getView() == null) return false;
            ImageView img = pages.get(0).getView().findViewById(R.id.imgCard);
            if (!(img.getDrawable() instanceof BitmapDrawable)) return false;
            Bitmap b = ((BitmapDrawable) img.getDrawable()).getBitmap();
            // The colour of the centre pixel tells the served front image apart from any
            // placeholder bitmap.
            return b.getPixel(b.getWidth() / 2, b.getHeight() / 2) == 0xFF1E5AA8;
        });
    }

    @Test
    public void cardFlipsAndIsStoredForOffline() {
        openFamily();
        ViewPager2 pager = view(R.id.viewPager);
        // The test waits for both pages and both stored card images, because the offline part
        // below relies on what was stored.
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getItemCount() == 2
                && !Utils.getMemberShipCard(activity, "front").isEmpty() && !Utils.getMemberShipCard(activity, "back").isEmpty());
        waitForCardFront();
        // Passing false switches the page without a smooth scroll, so no animation has to finish.
        pager.setCurrentItem(1, false);
        waitFor(() -> pager.getCurrentItem() == 1);
        // The Robolectric shadow gives the resource each dot background was created from: the
        // second dot is selected and the first is not.
        assertEquals(R.drawable.selected_circle_background, shadowOf(view(R.id.dots2).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.deselected_circle_background, shadowOf(view(R.id.dots1).getBackground()).getCreatedFromResId());
        // The stored back card is Base64 of the image bytes; decoding it and checking a pixel
        // shows the served image itself was stored.
        byte[] back = Base64.decode(Utils.getMemberShipCard(activity, "back"), Base64.DEFAULT);
        assertEquals(0xFF2E8B57, BitmapFactory.decodeByteArray(back, 0, back.length).getPixel(5, 5));

        // Offline, the card comes from storage
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection, so the card shown next has to
        // come from storage.
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.onBackPressed();
        waitForScreen(com.draveria.rdhmemberapp.Fragment.HomeFragment.class);
        click(R.id.cardMyMembershipCard);
        waitForScreen(MyFamilyFragment.class);
        waitForCardFront();
    }

    @Test
    public void sendCardByEmailAndText() {
        openFamily();
        click(R.id.btnEmailCard);
        waitForScreen(SendEmailFragment.class);
        // The count is taken before sending, so subList below picks exactly the two mails this
        // send produces.
        int before = mails("SendMemberShipCard").size();
        ((CheckBox) view(R.id.checkBoxConfirm)).setChecked(true);
        type(R.id.edtEmail, "jane.other@mail.example");
        type(R.id.edit_masked_phone, "(602) 555-0109");
        click(R.id.btnSendMembershipCard);
        waitFor(() -> dialog("Send Card Success") != null);
        // The email is expected first and the text message second; the masked phone goes out as
        // "+1" followed by its ten digits.
        List<Map<String, Object>> sent = mails("SendMemberShipCard").subList(before, before + 2);
        assertEquals("jane.other@mail.example", sent.get(0).get("to"));
        assertEquals("+16025550109", sent.get(1).get("to"));
        assertTrue(sent.get(0).get("text").toString().contains("Jane Doe"));
    }

    @Test
    public void sendCardWithNoEmailOrMobileIsRefused() {
        openFamily();
        click(R.id.btnEmailCard);
        waitForScreen(SendEmailFragment.class);
        int before = mails("SendMemberShipCard").size();
        ((CheckBox) view(R.id.checkBoxConfirm)).setChecked(true);
        click(R.id.btnSendMembershipCard);
        assertEquals("Please enter Email or Mobile Number to send Membership Card", toast());
        // The waitFor condition is already true, and the count below must still be unchanged, so
        // no mail was sent.
        waitFor(() -> true);
        assertEquals(before, mails("SendMemberShipCard").size());
    }

    private void openViewMyBenefits() {
        loginToHome();
        click(R.id.cardMyBenefit);
        waitForScreen(ViewMyBenefitsFragment.class);
    }

    @Test
    public void benefitSummaryLinkLoadsInTheWebView() {
        openViewMyBenefits();
        WebView web = view(R.id.webView);
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        // The WebView must load exactly the benefitSummaryLink from the member's served data.
        assertEquals(server.member(USERNAME).get("benefitSummaryLink").getAsString(), shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void emailTheBenefitSummary() {
        openViewMyBenefits();
        click(R.id.llViewEmailMyBenefit);
        waitForScreen(EmailMyBenefitFragment.class);
        // The email field is filled in asynchronously, so the test waits for that before typing,
        // because the late fill could otherwise overwrite the typed address.
        waitFor(() -> "jane.doe@mail.example".equals(((TextView) view(R.id.edtEmail)).getText().toString()));
        type(R.id.edtEmail, "jane.work@mail.example");
        click(R.id.llViewSubmit);
        // The dialog's "from" key is the screen's own string resource.
        waitFor(() -> dialog(activity.getString(R.string.email_my_benefits)) != null);
        List<Map<String, Object>> sent = mails("SendBenefitSummaryLinkEmailText");
        assertEquals("jane.work@mail.example", sent.get(sent.size() - 1).get("to"));
    }

    @Test
    public void askAQuestion() {
        openViewMyBenefits();
        click(R.id.llViewIHaveAQuestion);
        waitForScreen(IHaveAQuestionFragment.class);
        ((RadioButton) view(R.id.radioYesEmail)).setChecked(true);
        type(R.id.edtDescription, "Is physiotherapy covered?");
        click(R.id.llViewSubmit);
        waitFor(() -> dialog(activity.getString(R.string.i_have_a_question)) != null);
        List<Map<String, Object>> asked = requests("ExtraHelpSubmissions");
        // The unchecked cast relies on the server recording "fields" as a map.
        Map<String, Object> fields = (Map<String, Object>) asked.get(asked.size() - 1).get("fields");
        assertEquals("Is physiotherapy covered?", fields.get("description"));
        assertEquals("jane.doe@mail.example", fields.get("emailAddress"));
    }

    /** Picks member, slot, phone and reason on a callback form once its lists have loaded. */
    private void fillCallback(int member, int slot) {
        Spinner slots = view(R.id.spinnerTimeSlot);
        Spinner languages = view(R.id.spinnerLanguage);
        // Contact us selects the logged-in member again once its languages load
        waitFor(() -> slots.getAdapter() != null && slots.getAdapter().getCount() > 2
                && ((Spinner) view(R.id.spinnerSelectMember)).getAdapter() != null
                && (languages == null || languages.getAdapter() != null));
        ((Spinner) view(R.id.spinnerSelectMember)).setSelection(member);
        slots.setSelection(slot);
        type(R.id.edtWhatCanWeHelpYou, "Dental coverage");
        type(R.id.edit_masked_phone, "(602) 555-0177");
        // The waitFor with an always-true condition comes after the typing and before the helper
        // returns.
        waitFor(() -> true);
    }

    @Test
    public void callbackRequestFromBenefitAndFaq() {
        loginToHome();
        openDrawerEntry(R.id.txtMenuMyBenefits);
        waitForScreen(MyBenefitsFragment.class);
        click(R.id.llViewScheduleCallBack);
        waitForScreen(BenefitAndFAQFragment.class);
        int before = requests("CreateScheduleACallbackRequest").size();
        // Member index 2 is expected to send contact 1002; index 3 in the Contact us test sends
        // 1003, and index 0 means no member.
        fillCallback(2, 2);
        // The shown slot text is read before submitting and later compared with the sent UTC time
        // converted back to local time.
        String slot = ((Spinner) view(R.id.spinnerTimeSlot)).getSelectedItem().toString();
        click(R.id.btnSubmit);
        waitFor(() -> dialog(BENEFITS) != null);
        List<Map<String, Object>> sent = requests("CreateScheduleACallbackRequest");
        assertEquals(before + 1, sent.size());
        Map<String, Object> r = sent.get(sent.size() - 1);
        // assertEquals compares objects here, so the recorded contactId must be an Integer equal
        // to 1002.
        assertEquals(1002, r.get("contactId"));
        Map<String, Object> fields = (Map<String, Object>) r.get("fields");
        assertEquals(slot, Utils.convertUTCToLocalForTimeSlot(fields.get("CallbackTime").toString()));
        assertEquals("6025550177", fields.get("CallbackPhone"));
        String text = ((TextView) dialog(BENEFITS).findViewById(R.id.txtMobileMessage)).getText().toString();
        // The confirmation dialog repeats the phone in its masked form; the dialog's text is the
        // failure message.
        assertTrue(text, text.contains("(602) 555-0177"));
    }

    @Test
    public void callbackRequestFromContactUs() {
        loginToHome();
        openDrawerEntry(R.id.txtMenuContactUs);
        waitForScreen(ContactusFragment.class);
        fillCallback(3, 1);
        click(R.id.llViewSubmit);
        waitFor(() -> dialog(BENEFITS) != null);
        List<Map<String, Object>> sent = requests("CreateScheduleACallbackRequest");
        Map<String, Object> r = sent.get(sent.size() - 1);
        assertEquals(1003, r.get("contactId"));
        Map<String, Object> fields = (Map<String, Object>) r.get("fields");
        // Contact us sends priority 1, and the zero delta makes the comparison exact.
        assertEquals(1.0, ((Number) fields.get("Priority")).doubleValue(), 0);
        assertEquals("Dental coverage", fields.get("CallbackTitle"));
        String text = ((TextView) dialog(BENEFITS).findViewById(R.id.txtTimeMessage)).getText().toString();
        // The time message for the slot picked at index 1 is expected to say "right away".
        assertTrue(text, text.contains("right away"));
    }

    @Test
    public void callbackRequestWithNoMemberIsRefused() {
        openViewMyBenefits();
        click(R.id.llViewScheduleCallBack);
        waitForScreen(BenefitAndFAQFragment.class);
        int before = requests("CreateScheduleACallbackRequest").size();
        fillCallback(0, 2);
        click(R.id.btnSubmit);
        assertEquals("Please select a member.", toast());
        waitFor(() -> true);
        assertEquals(before, requests("CreateScheduleACallbackRequest").size());
    }

    @Test
    public void faqsAndWeAreInThisTogetherLoadTheSetting() {
        loginToHome();
        // The expected URL comes from the server's base URL with "/api" replaced by the page path,
        // and both drawer entries must load this same page.
        String url = server.baseUrl().replace("/api", "/pages/we-are-in-this-together");
        // The settings from login must be stored before either screen opens, because the page URL
        // is read from them.
        waitFor(() -> Utils.getSettingResponse(activity) != null);
        openDrawerEntry(R.id.txtMenuFAQs);
        waitForScreen(FAQsFragment.class);
        assertEquals(url, shadowOf((WebView) view(R.id.webView)).getLastLoadedUrl());
        openDrawerEntry(R.id.txtMenuWeAreInThisTogether);
        waitForScreen(WeAreInThisTogetherFragment.class);
        assertEquals(url, shadowOf((WebView) view(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void impactTogetherLoadsTheWittLoginUrl() {
        // lastURLWiTT is a static field shared by all tests, so it is cleared before the screen
        // opens and again afterwards.
        Utils.lastURLWiTT = null;
        loginToHome();
        openDrawerEntry(R.id.txtMenuImpactTogether);
        waitForScreen(ImpactTogetherFragment.class);
        WebView web = view(R.id.impactTogetherWebView);
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        // The page path and member=1001 replace "/api" in the base URL, which ties the URL to the
        // logged-in member.
        assertEquals(server.baseUrl().replace("/api", "/pages/witt/https.com/login?member=1001"), shadowOf(web).getLastLoadedUrl());
        Utils.lastURLWiTT = null;
    }

    @Test
    public void paymentMethodLoadsTheEPaymentCard() {
        loginToHome();
        openDrawerEntry(R.id.txtMenuPaymentMethod);
        waitForScreen(PaymentMethodFragment.class);
        WebView web = view(R.id.webView);
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        // The payment card HTML is passed to loadDataWithBaseURL, so its data must equal the
        // member's ePaymentCard string.
        assertEquals(server.member(USERNAME).get("ePaymentCard").getAsString(), shadowOf(web).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void cardScreenHidesItsProgressAndTakesACardWithOnlyAFront() {
        openFamily();
        waitForCardFront();
        // Once the front is shown, the progress view must be gone.
        assertEquals(View.GONE, activity.findViewById(R.id.llViewProgress).getVisibility());

        // A card served with its front image only
        server.member(USERNAME).addProperty("cardFrontOnly", true);
        try {
            activity.onBackPressed();
            waitForScreen(com.draveria.rdhmemberapp.Fragment.HomeFragment.class);
            click(R.id.cardMyMembershipCard);
            waitForScreen(MyFamilyFragment.class);
            // A front without a back must be reported with this toast, and the progress view must
            // still be hidden afterwards.
            waitFor(() -> "We couldn't find your Membership Card".equals(toast()));
            assertEquals(View.GONE, activity.findViewById(R.id.llViewProgress).getVisibility());
        } finally {
            server.member(USERNAME).remove("cardFrontOnly");
        }
    }

    @Test
    public void paymentMethodWithNoCardHidesTheProgress() {
        // The original JsonElement is kept so finally can restore it with add, because addProperty
        // only takes primitives.
        com.google.gson.JsonElement card = server.member(USERNAME).get("ePaymentCard");
        server.member(USERNAME).addProperty("ePaymentCard", "");
        try {
            loginToHome();
            // The test waits for the settings and the stored back card, so the other loads started
            // at login have finished before the payment screen opens.
            waitFor(() -> Utils.getSettingResponse(activity) != null && !Utils.getMemberShipCard(activity, "back").isEmpty());
            openDrawerEntry(R.id.txtMenuPaymentMethod);
            waitForScreen(PaymentMethodFragment.class);
            // The wait is for the toast about the missing card and for Utils.shouldAllowBack
            // before the progress view is checked.
            waitFor(() -> toast() != null && Utils.shouldAllowBack);
            assertEquals(View.GONE, activity.findViewById(R.id.llViewProgress).getVisibility());
        } finally {
            server.member(USERNAME).add("ePaymentCard", card);
        }
    }

    @Test
    public void requestIdCardPhoneFieldAndCallbackTime() {
        loginToHome();
        // The static case ids and an empty submit response are set before the screen opens,
        // because the screen reads them.
        Utils.caseTypeId = 3;
        Utils.caseSubTypeID = 3;
        Utils.setScheduleCallBackSubmitData(activity, new com.draveria.rdhmemberapp.Models.SubmitScheduleCallRequestResponse());
        activity.setRequestIDCardFragment();
        waitForScreen(com.draveria.rdhmemberapp.Fragment.RequestIDCardFragment.class);
        android.widget.EditText phone = view(R.id.edtMobileNumber);
        // ten characters typed with dashes stay as typed
        phone.setText("602-555-01");
        assertEquals("602-555-01", phone.getText().toString());
        // a pasted formatted number, then backspace
        phone.setText("(602) 555-0177");
        // The cursor is placed at the end of the 14-character text, so DEL removes the last digit.
        phone.setSelection(14);
        phone.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_DEL));
        assertEquals("(602) 555-017", phone.getText().toString());

        // submitted in the afternoon: the hour is on the 12-hour clock of its PM marker
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        int offset = 15 - java.time.ZonedDateTime.now(java.time.ZoneOffset.UTC).getHour();
        // The offset is 15 minus the UTC hour, and 24 is subtracted when it would pass 14. At 00
        // UTC, 15 becomes -9; at 01 UTC it is 14; and at 20 UTC it is -5. Each case makes the
        // local hour 15, within -9 to +14.
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone(java.time.ZoneOffset.ofHours(offset > 14 ? offset - 24 : offset)));
        try {
            int before = requests("CreateScheduleACallbackRequest").size();
            phone.setText("6025550177");
            // Ten plain digits are reformatted into the masked form as they are set.
            assertEquals("(602) 555-0177", phone.getText().toString());
            click(R.id.llViewSubmit);
            waitFor(() -> requests("CreateScheduleACallbackRequest").size() > before);
        } finally {
            java.util.TimeZone.setDefault(zone);
        }
        List<Map<String, Object>> sent = requests("CreateScheduleACallbackRequest");
        Map<String, Object> fields = (Map<String, Object>) sent.get(sent.size() - 1).get("fields");
        String time = fields.get("CallbackTime").toString();
        // The hour must be from 01 to 12 and followed by " PM", so a 24-hour value such as 15
        // fails the match.
        assertTrue(time, time.matches("\\d{2}/\\d{2}/\\d{4} (0[1-9]|1[0-2]):\\d{2} PM"));
    }

    @Test
    public void aQuestionGoesToAValidReplyEmail() {
        openViewMyBenefits();
        click(R.id.llViewIHaveAQuestion);
        waitForScreen(IHaveAQuestionFragment.class);
        waitFor(() -> "jane.doe@mail.example".equals(((TextView) view(R.id.edtEmail)).getText().toString()));
        type(R.id.edtDescription, "Is physiotherapy covered?");
        int before = requests("ExtraHelpSubmissions").size();
        // "No" with no other email to reply to is refused
        ((RadioButton) view(R.id.radioNoEmail)).setChecked(true);
        click(R.id.llViewSubmit);
        // The toast is checked straight after the click, and the count below must not have grown.
        assertEquals("Please enter a valid email", toast());
        waitFor(() -> true);
        assertEquals(before, requests("ExtraHelpSubmissions").size());
        // With no answer, the email shown is the one sent
        ((RadioGroup) view(R.id.llViewRadioGroup)).clearCheck();
        click(R.id.llViewSubmit);
        waitFor(() -> dialog(activity.getString(R.string.i_have_a_question)) != null);
        List<Map<String, Object>> asked = requests("ExtraHelpSubmissions");
        assertEquals(before + 1, asked.size());
        // The index before is the first request after the baseline, and the size check above makes
        // it the only new one.
        assertEquals("jane.doe@mail.example", ((Map<String, Object>) asked.get(before).get("fields")).get("emailAddress"));
    }

    @Test
    public void benefitCallbackWithNoSlotsOrLeftBeforeTheMembersLoad() {
        loginToHome();
        waitForFamily();
        openDrawerEntry(R.id.txtMenuMyBenefits);
        waitForScreen(MyBenefitsFragment.class);
        // The slots fail to load: submit asks for a time
        server.failing.put("GetCaseScheduleTimeSlots", 400);
        click(R.id.llViewScheduleCallBack);
        waitForScreen(BenefitAndFAQFragment.class);
        // String.valueOf turns a null toast into "null", so the contains check does not throw
        // while no toast is shown yet.
        waitFor(() -> String.valueOf(toast()).contains("GetCaseScheduleTimeSlots"));
        int before = requests("CreateScheduleACallbackRequest").size();
        type(R.id.edtWhatCanWeHelpYou, "Dental coverage");
        type(R.id.edit_masked_phone, "(602) 555-0177");
        click(R.id.btnSubmit);
        assertEquals("Please select a convenient time.", toast());
        assertEquals(before, requests("CreateScheduleACallbackRequest").size());
        // The screen is left before its member list arrives
        server.failing.clear();
        // The test waits until going back is allowed before pressing back.
        waitFor(() -> Utils.shouldAllowBack);
        activity.onBackPressed();
        waitForScreen(MyBenefitsFragment.class);
        // GetRelatedContacts is answered 1000 ms late, so the screen can be left before the member
        // list arrives.
        server.delays.put("GetRelatedContacts", 1000L);
        click(R.id.llViewScheduleCallBack);
        waitForScreen(BenefitAndFAQFragment.class);
        activity.onBackPressed();
        waitForScreen(MyBenefitsFragment.class);
        // Waiting 2500 ms lasts well past the 1000 ms delay, so the late member list arrives after
        // the screen has been left, and the screen must stay MyBenefitsFragment.
        long end = System.currentTimeMillis() + 2500;
        waitFor(() -> System.currentTimeMillis() > end);
        assertTrue(screen() instanceof MyBenefitsFragment);
    }

    /**
     * Opens a call-back screen with the slots failing, where submit asks for a time, then again with
     * the languages failing; returns the request that then goes out, once the dialog is shown.
     */
    private Map<String, Object> callbackWithNoSlotsThenNoLanguages(Runnable open, Class<? extends androidx.fragment.app.Fragment> type,
                                                                  int reasonField, String reason, String dialogFrom) {
        loginToHome();
        waitForFamily();
        // The slots fail to load: submit asks for a time
        server.failing.put("GetCaseScheduleTimeSlots", 400);
        open.run();
        waitForScreen(type);
        waitFor(() -> String.valueOf(toast()).contains("GetCaseScheduleTimeSlots"));
        int before = requests("CreateScheduleACallbackRequest").size();
        type(reasonField, reason);
        type(R.id.edit_masked_phone, "(602) 555-0177");
        click(R.id.llViewSubmit);
        assertEquals("Please select a convenient time.", toast());
        // The slots load but the languages fail: the request goes without a language
        server.failing.clear();
        server.failing.put("FillLanguagePreference", 400);
        // The first fragment is kept so that the wait below can tell the reopened screen apart
        // from the old one.
        androidx.fragment.app.Fragment first = screen();
        open.run();
        // The new screen must be of the expected type and resumed before its views are read.
        waitFor(() -> screen() != first && type.isInstance(screen()) && screen().isResumed());
        Spinner slots = view(R.id.spinnerTimeSlot);
        // The test waits for both the slot adapter and the language failure toast, so the slot
        // selection is not reset by a load that is still running.
        waitFor(() -> slots.getAdapter() != null && String.valueOf(toast()).contains("FillLanguagePreference"));
        slots.setSelection(2);
        type(reasonField, reason);
        type(R.id.edit_masked_phone, "(602) 555-0177");
        waitFor(() -> true);
        click(R.id.llViewSubmit);
        waitFor(() -> dialog(dialogFrom) != null);
        List<Map<String, Object>> sent = requests("CreateScheduleACallbackRequest");
        assertEquals(before + 1, sent.size());
        // sent.get(before) is the single request made by this submit, given the size check above.
        return sent.get(before);
    }

    @Test
    public void contactUsWithNoSlotsOrNoLanguages() {
        Map<String, Object> fields = (Map<String, Object>) callbackWithNoSlotsThenNoLanguages(() -> openDrawerEntry(R.id.txtMenuContactUs),
                ContactusFragment.class, R.id.edtWhatCanWeHelpYou, "Dental coverage", BENEFITS).get("fields");
        assertEquals("6025550177", fields.get("CallbackPhone"));
        // Without languages, no PreferredLanguage key is sent.
        assertFalse(fields.containsKey("PreferredLanguage"));
    }

    @Test
    public void somethingElseWithNoSlotsOrNoLanguages() {
        Map<String, Object> request = callbackWithNoSlotsThenNoLanguages(() -> activity.setSomethingElseFragment(),
                SomethingElseFragment.class, R.id.edtHowCanWeHelp, "A ride to the clinic", "Something else");
        // Something else sends the logged-in member's contact, 1001.
        assertEquals(1001, request.get("contactId"));
        Map<String, Object> fields = (Map<String, Object>) request.get("fields");
        assertEquals("A ride to the clinic", fields.get("RequestReason"));
        assertFalse(fields.containsKey("PreferredLanguage"));
    }

    @Test
    public void weAreInThisTogetherWithNoPageSetShowsNoEndlessProgress() {
        loginToHome();
        View progress = activity.findViewById(R.id.llViewProgress);
        // Login's loading must be finished first, so the GONE check below reflects the new screen
        // and not the login progress.
        waitFor(() -> Utils.getSettingResponse(activity) != null && progress.getVisibility() == View.GONE);
        // An empty settings list means no page is configured for the screen.
        Utils.setSettingResponse(activity, new ArrayList<>());
        openDrawerEntry(R.id.txtMenuWeAreInThisTogether);
        waitForScreen(WeAreInThisTogetherFragment.class);
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void aBenefitPageErrorAfterLeavingIsIgnored() {
        openViewMyBenefits();
        WebView web = view(R.id.webView);
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null && Utils.shouldAllowBack);
        // The WebView client is captured before leaving, so the error can be delivered to the old
        // screen after it is gone.
        WebViewClient client = shadowOf(web).getWebViewClient();
        activity.onBackPressed();
        waitForScreen(HomeFragment.class);
        // A load error reported after the screen has been left must not move the app away from
        // Home.
        client.onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", shadowOf(web).getLastLoadedUrl());
        // The waitFor with an always-true condition comes between the error and the check that
        // Home is still shown.
        waitFor(() -> true);
        assertTrue(screen() instanceof HomeFragment);
    }
}
