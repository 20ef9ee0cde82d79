/*
 * Robolectric tests drive the app's activity through login, Home, the navigation drawer and
 * Account settings against a fake server from AppTestBase. They check the shown fragment, toasts,
 * the session data Utils stores and the requests the server recorded. Helpers open drawer entries,
 * find the resumed LoadDialog by its "from" argument, and search the request log backwards for an
 * endpoint's latest call. Some tests change the seeded member's password or the static
 * Utils.isUserDeleted flag, and the @After method writes both back. Every test starts from launch
 * or loginToHome and waits for a fragment before touching its views.
 */
package com.draveria.rdhmemberapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.draveria.rdhmemberapp.Fragment.AccountSettingsFragment;
import com.draveria.rdhmemberapp.Fragment.ChangePasswordFragment;
import com.draveria.rdhmemberapp.Fragment.ChooseAffordabilityFragment;
import com.draveria.rdhmemberapp.Fragment.ContactusFragment;
import com.draveria.rdhmemberapp.Fragment.DeleteAccountFragment;
import com.draveria.rdhmemberapp.Fragment.ExtraHelpFragment;
import com.draveria.rdhmemberapp.Fragment.FAQsFragment;
import com.draveria.rdhmemberapp.Fragment.HomeFragment;
import com.draveria.rdhmemberapp.Fragment.ImpactTogetherFragment;
import com.draveria.rdhmemberapp.Fragment.InfoDeleteAccountFragment;
import com.draveria.rdhmemberapp.Fragment.InfoSubmitBillsFragment;
import com.draveria.rdhmemberapp.Fragment.LoginFragment;
import com.draveria.rdhmemberapp.Fragment.MyBenefitsFragment;
import com.draveria.rdhmemberapp.Fragment.MyFamilyFragment;
import com.draveria.rdhmemberapp.Fragment.OutOfPocketSummaryFragment;
import com.draveria.rdhmemberapp.Fragment.PayMyDoctorInfoFragment;
import com.draveria.rdhmemberapp.Fragment.PaymentMethodFragment;
import com.draveria.rdhmemberapp.Fragment.PrivacyPolicyFragment;
import com.draveria.rdhmemberapp.Fragment.SplashFragment;
import com.draveria.rdhmemberapp.Fragment.UpdateYourRecordsFragment;
import com.draveria.rdhmemberapp.Fragment.ViewMyBenefitsFragment;
import com.draveria.rdhmemberapp.Fragment.WeAreInThisTogetherFragment;
import com.draveria.rdhmemberapp.Models.GetLoginResponse;
import com.draveria.rdhmemberapp.Models.LoadDialog;
import com.draveria.rdhmemberapp.Utils.Utils;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** Login, Home, the drawer and Account settings (jobs 1–4, 7, 18, 20 and the drawer of 19). */
public class LoginAccountTest extends AppTestBase {

    /**
     * Utils.isUserDeleted is static, so it outlives the test instance, and the member's password
     * is written back too, so a password changed by one test cannot carry into later ones.
     */
    @After
    public void restoreSeedState() {
        server.member(USERNAME).addProperty("password", PASSWORD);
        Utils.isUserDeleted = false;
    }

    /**
     * Idling the main looper after the click lets work posted to the main thread run, such as a
     * fragment transaction or a dialog, before the caller checks the screen.
     */
    private void menu(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the showing LoadDialog opened for "from" and clicks one of its buttons. */
    private void clickInDialog(String from, int id) {
        // A one-element array lets the lambda record the dialog it found, since a local captured
        // by a lambda must be effectively final.
        Fragment[] dialog = new Fragment[1];
        waitFor(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                // isResumed skips LoadDialogs that are dismissed or not yet shown, and the "from"
                // argument tells apart dialogs such as "bio-metric" and "bio-metric success". If
                // several match, the last one in the fragment list wins.
                if (f instanceof LoadDialog && f.isResumed() && from.equals(f.getArguments().getString("from"))) dialog[0] = f;
            }
            return dialog[0] != null;
        });
        // The button is looked up in the dialog's own view, not the activity, because the ids
        // belong to the dialog layout.
        dialog[0].getView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void openAccountSettings() {
        menu(R.id.txtMenuAccountSettings);
        waitForScreen(AccountSettingsFragment.class);
    }

    /**
     * Walking from the newest entry backwards returns the most recent call to the endpoint. It
     * returns null when that endpoint was never called, which is the condition callers poll with
     * waitFor.
     */
    private Map<String, Object> lastRequest(String endpoint) {
        for (int i = server.requests.size() - 1; i >= 0; i--) {
            if (endpoint.equals(server.requests.get(i).get("endpoint"))) return server.requests.get(i);
        }
        return null;
    }

    /**
     * The BiometricManager shadow is set to report strong biometrics as available. The fingerprint
     * test calls this after launch and before waiting for the login screen.
     */
    private void enableFingerprint() {
        ShadowBiometricManager manager = Shadow.extract(activity.getSystemService(BiometricManager.class));
        manager.setCanAuthenticate(true);
        manager.setAuthenticatorType(BiometricManager.Authenticators.BIOMETRIC_STRONG);
    }

    @Test
    public void loginReachesHomeAndFillsTheDrawerHeader() {
        loginToHome();
        assertEquals("Jane Doe", activity.txtUserName.getText().toString());
        assertEquals("+1 (602) 555-0101", activity.txtMobileNumber.getText().toString());
        assertTrue(activity.txtVersion.getText().toString().startsWith("Version "));
        // Home loads the profile, settings, everyday plan and card from the server
        waitFor(() -> Utils.getUserProfileData(activity) != null && Utils.getSettingResponse(activity) != null
                && Utils.getMyEveryday1to1PlanResponse(activity) != null && !Utils.getMemberShipCard(activity, "back").isEmpty());
        // The Home greeting is checked only after the waitFor above, because it is read from the
        // loaded profile.
        assertEquals("Welcome Jane Doe!", ((TextView) view(R.id.txtUserNameHome)).getText().toString());
        // Index 1 of the settings list is expected to carry the "WeAreInTogetherURL" code, so the
        // order the server sends matters here.
        assertEquals("WeAreInTogetherURL", Utils.getSettingResponse(activity).get(1).getCode());
        assertTrue(Utils.Everyday1to1PlanUser);
        // The family list begins with the "Select Member" placeholder and then the members in
        // server order.
        assertEquals("[Select Member, Jane Doe, John Doe, Lily Doe]", Utils.familyMember.toString());
    }

    @Test
    public void loginErrorsShowTheScreensAndTheServersMessages() {
        launch();
        waitForScreen(LoginFragment.class);
        // Only the password is typed, so the empty username produces the screen's own message. It
        // is asserted at once, with no waitFor.
        type(R.id.edtPassword, PASSWORD);
        click(R.id.btnLogin);
        assertEquals("Please enter valid username and password!", toast());

        type(R.id.edtUsername, USERNAME);
        type(R.id.edtPassword, "Wrong1!");
        click(R.id.btnLogin);
        // The server's wrong-password message arrives asynchronously, hence waitFor. Afterwards
        // the app must still be on Login with no login model stored.
        waitFor(() -> "The username or password is incorrect.".equals(toast()));
        assertTrue(screen() instanceof LoginFragment);
        assertNull(Utils.getLoginModel(activity));
    }

    @Test
    public void eyeIconShowsAndHidesThePassword() {
        launch();
        waitForScreen(LoginFragment.class);
        EditText password = view(R.id.edtPassword);
        // The touch is placed at right - 1, the last pixel inside the field's right edge where the
        // eye icon sits, with y = 10.
        int right = password.getRight();
        assertTrue(right > 0);
        // Two taps in a row: the first must reveal the text (NORMAL variation), and the second
        // must hide it again (PASSWORD variation).
        for (int variation : new int[]{InputType.TYPE_TEXT_VARIATION_NORMAL, InputType.TYPE_TEXT_VARIATION_PASSWORD}) {
            long now = SystemClock.uptimeMillis();
            // Only ACTION_DOWN is dispatched, so the toggle has to react to the down event alone.
            MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, right - 1, 10, 0);
            password.dispatchTouchEvent(down);
            // Masking with TYPE_MASK_VARIATION drops the class bits such as TYPE_CLASS_TEXT, so
            // only the variation is compared.
            assertEquals(variation, password.getInputType() & InputType.TYPE_MASK_VARIATION);
        }
    }

    @Test
    public void restartWithAStoredLoginGoesFromSplashToHome() {
        loginToHome();
        // The second launch reuses the login stored by loginToHome. It starts on Splash and
        // reaches Home without typing credentials.
        launch();
        assertTrue(screen() instanceof SplashFragment);
        waitForScreen(HomeFragment.class);
        assertEquals("Jane Doe", activity.txtUserName.getText().toString());
    }

    @Test
    public void logoutFromAccountSettingsReturnsToLoginAndClearsTheSession() {
        loginToHome();
        openAccountSettings();
        click(R.id.llViewLogout);
        clickInDialog("logout", R.id.btnLogout);
        waitForScreen(LoginFragment.class);
        assertNull(Utils.getLoginModel(activity));
        // An empty back stack means Back from Login cannot return to screens of the old session.
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        // the username is remembered
        assertEquals(USERNAME, ((EditText) view(R.id.edtUsername)).getText().toString());
    }

    /** From a fresh start: Home, Account settings, Change password, filled with "Changed2!". */
    private void fillChangePassword() {
        // The form is filled but not submitted, so each caller picks its own submit path.
        loginToHome();
        openAccountSettings();
        click(R.id.llViewResetPassword);
        waitForScreen(ChangePasswordFragment.class);
        type(R.id.edtCurrentPassword, PASSWORD);
        type(R.id.edtNewPassword, "Changed2!");
        type(R.id.edtConfirmPassword, "Changed2!");
    }

    @Test
    public void changedPasswordLogsIn() {
        fillChangePassword();
        click(R.id.llViewSubmit);
        // The confirmation dialog is tagged "Change Password", and its OK leads back to Home.
        clickInDialog("Change Password", R.id.btnOk);
        waitForScreen(HomeFragment.class);
        assertEquals("Changed2!", server.member(USERNAME).get("password").getAsString());

        // Clearing shared preferences drops the stored login, so the relaunch lands on the login
        // screen instead of going from Splash to Home.
        Utils.clearSharedPreference(activity);
        launch();
        waitForScreen(LoginFragment.class);
        type(R.id.edtUsername, USERNAME);
        type(R.id.edtPassword, "Changed2!");
        click(R.id.btnLogin);
        waitForScreen(HomeFragment.class);
    }

    /** Home, Account settings, the delete-account info, then the form once the email has loaded. */
    private void openDeleteAccountForm() {
        loginToHome();
        openAccountSettings();
        click(R.id.llViewDeleteAccount);
        waitForScreen(InfoDeleteAccountFragment.class);
        click(R.id.llViewAccept);
        waitForScreen(DeleteAccountFragment.class);
        // The email field is filled from loaded member data. Waiting for it means the submit below
        // sends the email the test asserts.
        waitFor(() -> "jane.doe@mail.example".equals(((EditText) view(R.id.edtEmail)).getText().toString()));
    }

    @Test
    public void deleteAccountRequestIsRecorded() {
        openDeleteAccountForm();
        type(R.id.edtReasonForChange, "I moved away");
        // Counting requests before the click makes the wait require a request recorded after the
        // submit.
        int before = server.requests.size();
        click(R.id.llViewSubmit);
        waitFor(() -> lastRequest("ExtraHelpDeleteAccountRequest") != null && server.requests.size() > before);
        Map<String, Object> request = lastRequest("ExtraHelpDeleteAccountRequest");
        // 1001 is the signed-in member's contact id, the same value the fingerprint test reads
        // from the login model.
        assertEquals(1001, request.get("contactId"));
        Map<?, ?> fields = (Map<?, ?>) request.get("fields");
        assertEquals("I moved away", fields.get("ReasonForDeleteAccount"));
        assertEquals("jane.doe@mail.example", fields.get("Email"));
        assertEquals("(602) 555-0101", fields.get("Phone"));
        waitFor(() -> toast() != null && toast().startsWith("Your account deletion request has been sent"));
        // The flag set here is reset by restoreSeedState.
        assertTrue(Utils.isUserDeleted);
    }

    @Test
    public void privacyPolicyHtmlIsLoaded() {
        loginToHome();
        openAccountSettings();
        click(R.id.llViewPrivacyPolicy);
        waitForScreen(PrivacyPolicyFragment.class);
        WebView webView = view(R.id.webView);
        // The WebView shadow records the last loadDataWithBaseURL call, and the HTML is compared
        // exactly.
        waitFor(() -> shadowOf(webView).getLastLoadDataWithBaseURL() != null);
        assertEquals("<html><body><h1>Privacy policy</h1><p>We keep your health and plan information private and use it only to serve you.</p></body></html>",
                shadowOf(webView).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void fingerprintEnrolsFromHomeThenLogsInFromLogin() {
        launch();
        enableFingerprint();
        waitForScreen(LoginFragment.class);
        type(R.id.edtUsername, USERNAME);
        type(R.id.edtPassword, PASSWORD);
        click(R.id.btnLogin);
        waitForScreen(HomeFragment.class);
        // Home offers the enrolment after a password login
        clickInDialog("bio-metric", R.id.btnYes);
        assertNotNull(ShadowBiometricPrompt.getCurrentPrompt());
        // This simulates a successful fingerprint, after which a second dialog tagged "bio-metric
        // success" appears.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        clickInDialog("bio-metric success", R.id.btnOk);
        assertNotNull(Utils.getBiometricModelData(activity));
        // The stored biometric record carries user id 501, separate from the contact id 1001 in
        // the login model.
        assertEquals(501, Utils.getBiometricModelData(activity).getUserID());
        assertEquals(View.GONE, view(R.id.llviewBioMetrics).getVisibility());

        openAccountSettings();
        click(R.id.llViewLogout);
        clickInDialog("logout", R.id.btnLogout);
        waitForScreen(LoginFragment.class);
        assertNull(Utils.getLoginModel(activity));
        assertEquals(View.VISIBLE, view(R.id.llviewBioMetrics).getVisibility());
        // Tapping the biometric row with a successful prompt logs in without a password and
        // rebuilds the login model, which the next lines check.
        click(R.id.llviewBioMetrics);
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        waitForScreen(HomeFragment.class);
        assertEquals(1001, (int) Utils.getLoginModel(activity).getData().getContactID());
        assertEquals("Jane Doe", activity.txtUserName.getText().toString());
    }

    @Test
    public void unauthorizedAnswerSendsTheAppToLogin() {
        loginToHome();
        String token = Utils.getLoginModel(activity).getData().getAccessToken();
        Gson gson = new Gson();
        // The model is turned into JSON, every occurrence of the token text is replaced with
        // "expired", and the result is parsed back. The next server call, made by the privacy
        // policy screen, must then bounce the app to Login and clear the session.
        Utils.setLoginModel(activity, gson.fromJson(gson.toJson(Utils.getLoginModel(activity)).replace(token, "expired"), GetLoginResponse.class));
        openAccountSettings();
        click(R.id.llViewPrivacyPolicy);
        waitForScreen(LoginFragment.class);
        assertNull(Utils.getLoginModel(activity));
    }

    @Test
    public void maintenanceShowsTheServersMessage() {
        fillChangePassword();
        // The maintenance switch is set after the form is filled, so only the submit gets the
        // maintenance answer. The password on the server must stay unchanged.
        server.maintenance = true;
        click(R.id.llViewSubmit);
        waitFor(() -> "We are doing some maintenance. Please try again later.".equals(toast()));
        waitForScreen(LoginFragment.class);
        assertTrue(Utils.isUnderMaintenance);
        assertEquals(PASSWORD, server.member(USERNAME).get("password").getAsString());
    }

    @Test
    public void homeCardsOpenTheirScreensAndStartTheDiallerAndSms() {
        loginToHome();
        // The two arrays are parallel: cards[i] must open screens[i]. After each card, the
        // drawer's Home entry restores Home for the next one.
        int[] cards = {R.id.cardMyMembershipCard, R.id.cardMedicalNeed, R.id.cardMyBenefit, R.id.cardPayMyDoctor,
                R.id.cardScanClaimAndBills, R.id.cardExtraHelp, R.id.cardOutOfPocketSummary, R.id.cardAboutYou};
        Class<?>[] screens = {MyFamilyFragment.class, ChooseAffordabilityFragment.class, ViewMyBenefitsFragment.class,
                PayMyDoctorInfoFragment.class, InfoSubmitBillsFragment.class, ExtraHelpFragment.class,
                OutOfPocketSummaryFragment.class, UpdateYourRecordsFragment.class};
        for (int i = 0; i < cards.length; i++) {
            click(cards[i]);
            assertEquals(screens[i], screen().getClass());
            menu(R.id.txtMenuHome);
            waitForScreen(HomeFragment.class);
        }

        click(R.id.cardCallUs);
        // Call us first shows a SweetAlert confirmation, and only its confirm button starts the
        // dial intent.
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:800-555-0199", dial.getDataString());

        click(R.id.cardTextUs);
        // Text us starts its intent at once, with no confirmation dialog.
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("sms:800-555-0199", sms.getDataString());
    }

    @Test
    public void drawerOpensItsScreensAndRemovesTheProfilePhoto() {
        loginToHome();
        // Home is last, so the loop ends on Home before the profile photo is tapped.
        int[] entries = {R.id.txtMenuMyBenefits, R.id.txtMenuContactUs, R.id.txtMenuFAQs, R.id.txtMenuWeAreInThisTogether,
                R.id.txtMenuImpactTogether, R.id.txtMenuPaymentMethod, R.id.txtMenuAccountSettings, R.id.txtMenuHome};
        Class<?>[] screens = {MyBenefitsFragment.class, ContactusFragment.class, FAQsFragment.class, WeAreInThisTogetherFragment.class,
                ImpactTogetherFragment.class, PaymentMethodFragment.class, AccountSettingsFragment.class, HomeFragment.class};
        for (int i = 0; i < entries.length; i++) {
            menu(entries[i]);
            assertEquals(screens[i], screen().getClass());
        }

        menu(R.id.imgUserProfile);
        clickInDialog("delete user profile", R.id.btnYes);
        waitFor(() -> lastRequest("UpdateProfileImage") != null);
        Map<String, Object> request = lastRequest("UpdateProfileImage");
        assertEquals(1001, request.get("contactId"));
        // An UpdateProfileImage request with an empty files list is how the photo removal reaches
        // the server.
        assertTrue(((java.util.List<?>) request.get("files")).isEmpty());
    }

    @Test
    public void failedDeleteAccountRequestDoesNotMarkTheAccountDeleted() {
        openDeleteAccountForm();
        // server.failing maps an endpoint to the HTTP status it answers with. With 400, the
        // deletion fails, and the flag must stay false.
        server.failing.put("ExtraHelpDeleteAccountRequest", 400);
        click(R.id.llViewSubmit);
        waitFor(() -> "The service ExtraHelpDeleteAccountRequest failed.".equals(toast()));
        org.junit.Assert.assertFalse(Utils.isUserDeleted);
    }

    @Test
    public void maintenanceAnswerToAHomeStartRequestShowsTheMessageAndLogin() {
        launch();
        waitForScreen(LoginFragment.class);
        type(R.id.edtUsername, USERNAME);
        type(R.id.edtPassword, PASSWORD);
        // Only getappinfo fails, with 503, so login itself succeeds and the failure comes from
        // Home's start requests. The app treats this as maintenance.
        server.failing.put("getappinfo", 503);
        click(R.id.btnLogin);
        waitFor(() -> "The service getappinfo failed.".equals(toast()));
        waitForScreen(LoginFragment.class);
        assertTrue(Utils.isUnderMaintenance);
        assertTrue(Utils.shouldAllowBack);
        // The progress overlay must be hidden again, so the login screen is usable after the
        // failure.
        assertEquals(View.GONE, activity.findViewById(R.id.llViewProgress).getVisibility());
    }

    @Test
    public void textUsAndCallUsWithNoAppToHandleThemShowAMessage() {
        loginToHome();
        // With checkActivities on, Robolectric throws ActivityNotFoundException for intents no
        // registered activity handles. The app must catch this and show its own message.
        shadowOf(activity.getApplication()).checkActivities(true);
        click(R.id.cardTextUs);
        assertEquals("No messaging app was found to send a text.", toast());

        click(R.id.cardCallUs);
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        // The confirm click's work is idled through before the toast is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("No phone app was found to place a call.", toast());
        // The failed dial leaves the user on Home.
        assertTrue(screen() instanceof HomeFragment);
    }
}
