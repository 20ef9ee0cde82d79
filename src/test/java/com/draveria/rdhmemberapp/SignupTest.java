/*
 * Drives the sign-up and forgot-password flows that start from the Login screen, then checks the
 * toasts, the screen left showing and the member records that `server` holds. The private helpers
 * build on each other: `startSignup` and `startForgotPassword` launch the app and reach the first
 * screen of each flow. `signUpUpToRegister` carries a name and birth-date lookup through the
 * mobile number and code screens, and it types the code that the server recorded in
 * `server.codes`. `register` and `logIn` fill their fields and submit through `send`. Tests that
 * change a shared member record, by giving it a username or changing its password, put it back in
 * a finally block so the record is as seeded for other tests.
 */
package com.draveria.rdhmemberapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.draveria.rdhmemberapp.Fragment.ForgotPasswordFragment;
import com.draveria.rdhmemberapp.Fragment.HomeFragment;
import com.draveria.rdhmemberapp.Fragment.LoginFragment;
import com.draveria.rdhmemberapp.Fragment.MobileNumberFragment;
import com.draveria.rdhmemberapp.Fragment.OTPFragment;
import com.draveria.rdhmemberapp.Fragment.RegisterFirstNameLastNameDOBFragment;
import com.draveria.rdhmemberapp.Fragment.RegisterFirstNameLastNameDOBMnFragment;
import com.draveria.rdhmemberapp.Fragment.RegisterFragment;
import com.draveria.rdhmemberapp.Fragment.RegisterMemberIdFragment;
import com.draveria.rdhmemberapp.Fragment.RegisterSSNDOBFragment;
import com.draveria.rdhmemberapp.Utils.Utils;

import org.junit.Test;

import java.util.Map;

/** Jobs 5 (sign up) and 6 (forgot password), from Login's own links. */
public class SignupTest extends AppTestBase {

    /**
     * The toast that the name and birth-date screen shows when no member matches. The
     * contact-not-found test compares it exactly, including the line breaks and quotes, so any
     * change to the app's wording breaks that test.
     */
    private static final String NOT_LOCATED = "We could not locate your information. Please click on \n \"Try another way\"\n for alternate way to Register.";

    /** Clicks, then waits for the screen's request to finish (the screens block back meanwhile). */
    private void send(int id) {
        click(id);
        waitFor(() -> Utils.shouldAllowBack);
    }

    private String text(int id) {
        // The cast also accepts EditText and other TextView subclasses; an id for any other kind
        // of view throws ClassCastException.
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * Only fills the fields and submits; the caller then waits for Home or reads the refusal
     * toast.
     */
    private void logIn(String username, String password) {
        type(R.id.edtUsername, username);
        type(R.id.edtPassword, password);
        send(R.id.btnLogin);
    }

    private void startSignup() {
        launch();
        waitForScreen(LoginFragment.class);
        click(R.id.btnSignup);
        // The Sign-up link leads first to the name and birth-date lookup, which every sign-up path
        // starts from.
        waitForScreen(RegisterFirstNameLastNameDOBFragment.class);
    }

    /** Forgot password for jane.doe up to the code screen, once the code has come back. */
    private void startForgotPassword() {
        launch();
        waitForScreen(LoginFragment.class);
        click(R.id.txtForgotPassword);
        waitForScreen(ForgotPasswordFragment.class);
        // The server files the code under "user:" plus the username as stored on the record, not
        // as typed. USERNAME must therefore match the stored case, or `codes.get` in the callers
        // returns null.
        type(R.id.edtUserName, USERNAME);
        send(R.id.btnNext);
        waitForScreen(OTPFragment.class);
    }

    /** Sign-up by name and date of birth, mobile number and code, up to the Register screen. */
    private void signUpUpToRegister(String first, String last, String dob, String phone, int contactId) {
        startSignup();
        type(R.id.edtFirstName, first);
        type(R.id.edtLastName, last);
        type(R.id.edit_masked_dob, dob);
        send(R.id.btnNext);
        waitForScreen(MobileNumberFragment.class);
        type(R.id.edit_masked_phone, phone);
        ((CheckBox) view(R.id.checkBoxPrimary)).setChecked(true);
        click(R.id.btnSendOTP);
        waitForScreen(OTPFragment.class);
        // The code exists in `server.codes` only after the send-code request has been handled, so
        // reading it before this wait could give null or an older code.
        waitFor(() -> Utils.shouldAllowBack);
        type(R.id.edtFirst, server.codes.get("contact:" + contactId));
        // The server's codes are five digits, and typing a full one must enable Verify.
        assertTrue(view(R.id.btnVerify).isEnabled());
        click(R.id.btnVerify);
        waitForScreen(RegisterFragment.class);
    }

    private void register(String username, String password) {
        // On the Register screen the username field has the id edtFirstName; the forgot-password
        // test reads the prefilled username from the same id.
        type(R.id.edtFirstName, username);
        type(R.id.edtPassword, password);
        type(R.id.edtConfirmPassword, password);
        send(R.id.btnRegister);
    }

    @Test
    public void signUpFindsTheMemberByNameAndTheNewAccountLogsIn() {
        // 2001 is the contact id the lookup returns for this name and birth date, so the code is
        // read from "contact:2001".
        signUpUpToRegister("Sam", "Rivera", "06/15/1990", "(480) 555-0199", 2001);
        register("sam.rivera", "Sunrise7!");
        waitForScreen(LoginFragment.class);
        assertEquals("You have been successfully registered.", toast());
        assertEquals("sam.rivera", text(R.id.edtUsername));
        // The phone was typed as "(480) 555-0199" but is stored as 4805550199, because the server
        // saves mobileNo exactly as sent. The app therefore strips the mask before sending.
        assertEquals("4805550199", server.member("sam.rivera").get("mobile").getAsString());

        logIn("sam.rivera", "Sunrise7!");
        waitForScreen(HomeFragment.class);
    }

    @Test
    public void aTakenUsernameIsRefusedOnTheRegisterScreenWithTheServersMessage() {
        signUpUpToRegister("John", "Doe", "09/30/1983", "(602) 555-0177", 1002);
        // USERNAME already belongs to another member. The server checks for a taken username
        // before it checks whether this member already has an account, so the taken-username
        // message is the one shown.
        register(USERNAME, "Sunrise7!");
        assertEquals("The username " + USERNAME + " is already taken.", toast());
        assertTrue(screen() instanceof RegisterFragment);
        // The existing account still points at contact 1001, so the refused attempt changed
        // nothing.
        assertEquals(1001, server.member(USERNAME).get("id").getAsInt());
        try {
            // no account was made for John: a free username still registers him
            register("john.doe", "Sunrise7!");
            waitForScreen(LoginFragment.class);
            assertEquals("You have been successfully registered.", toast());
        } finally {
            // The null check covers a run where registration failed before the record got a
            // username. Removing the username makes the member unfindable by username again and
            // lets the test run again, because the server refuses to register a member that
            // already has one.
            if (server.member("john.doe") != null) {
                server.member("john.doe").remove("username");
            }
        }
    }

    @Test
    public void aContactNotFoundMovesToTheNextWayDownToTheRegistrationHelpMail() {
        startSignup();
        type(R.id.edtFirstName, "Mia");
        type(R.id.edtLastName, "Chen");
        type(R.id.edit_masked_dob, "11/03/1979");
        send(R.id.btnNext);
        assertEquals(NOT_LOCATED, toast());
        click(R.id.txtTryAnotherWay);
        waitForScreen(RegisterSSNDOBFragment.class);
        // A last-four and birth date that match no member. The server also requires at least four
        // digits, so the lookup fails and the screen stays put.
        type(R.id.edtSSN, "0000");
        type(R.id.edit_masked_dob, "11/03/1978");
        send(R.id.btnNext);
        assertTrue(screen() instanceof RegisterSSNDOBFragment);
        click(R.id.txtTryAnotherWay);
        waitForScreen(RegisterMemberIdFragment.class);
        type(R.id.edtMemberID, "RDH9999");
        send(R.id.btnMNext);
        // The member-id screen has its own wording for a failed lookup, which differs from
        // NOT_LOCATED.
        assertEquals("We are having trouble locating your information.", toast());
        click(R.id.txtMStillFacingIssues);
        waitForScreen(RegisterFirstNameLastNameDOBMnFragment.class);
        type(R.id.edtFirstName, "Mia");
        type(R.id.edtLastName, "Chen");
        type(R.id.edit_masked_dob, "11/03/1978");
        type(R.id.edit_masked_phone, "(520) 555-0122");
        send(R.id.btnSubmit);
        waitForScreen(LoginFragment.class);

        // The server appends to `requests` in the order it handles calls, so the help mail is the
        // last entry.
        Map<String, Object> request = server.requests.get(server.requests.size() - 1);
        assertEquals("SendMailForRegistrationHelp", request.get("endpoint"));
        assertEquals("Chen", ((Map<?, ?>) request.get("fields")).get("LastName"));
        // Unlike the primary phone in sign-up, this form sends the number with its mask.
        assertEquals("(520) 555-0122", ((Map<?, ?>) request.get("fields")).get("mobileNo"));
    }

    @Test
    public void anInvalidDateOfBirthGetsTheScreensMessage() {
        startSignup();
        type(R.id.edtFirstName, "Sam");
        type(R.id.edtLastName, "Rivera");
        // The 30th of February is not a real date. The plain click and the immediate toast read
        // assume the screen refuses it without a request.
        type(R.id.edit_masked_dob, "02/30/1990");
        click(R.id.btnNext);
        assertEquals("Please enter valid Date of Birth in \nmm/dd/yyyy format.", toast());
        assertTrue(screen() instanceof RegisterFirstNameLastNameDOBFragment);
    }

    @Test
    public void forgotPasswordSetsANewPasswordThatLogsIn() {
        try {
            startForgotPassword();
            type(R.id.edtFirst, server.codes.get("user:" + USERNAME));
            click(R.id.btnVerify);
            waitForScreen(RegisterFragment.class);
            assertEquals(USERNAME, text(R.id.edtFirstName));
            type(R.id.edtPassword, "Renewed8!");
            type(R.id.edtConfirmPassword, "Renewed8!");
            send(R.id.btnResetPassword);
            // The reset confirmation is a dialog fragment tagged "loadDialog"; its OK button is
            // what returns the app to Login.
            Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("loadDialog");
            dialog.getView().findViewById(R.id.btnOk).performClick();
            waitForScreen(LoginFragment.class);

            logIn(USERNAME, PASSWORD);
            // The old password being refused shows the server really replaced it.
            assertEquals("The username or password is incorrect.", toast());
            logIn(USERNAME, "Renewed8!");
            waitForScreen(HomeFragment.class);
        } finally {
            // The server keeps the new password in memory, so the seeded password is written back
            // for the tests that log in with PASSWORD.
            server.member(USERNAME).addProperty("password", PASSWORD);
        }
    }

    @Test
    public void aWrongVerificationCodeIsRefused() {
        startForgotPassword();
        String code = server.codes.get("user:" + USERNAME);
        // Types a code that surely differs from the real one: 11111, or 22222 when the real code
        // happens to be 11111.
        type(R.id.edtFirst, code.equals("11111") ? "22222" : "11111");
        click(R.id.btnVerify);
        assertEquals("Please enter valid verification code.", toast());
        assertTrue(screen() instanceof OTPFragment);
    }

    @Test
    public void signupAndForgotScreensRecreatedByARotationDoNotCrash() {
        startSignup();
        type(R.id.edtFirstName, "Sam");
        type(R.id.edtLastName, "Rivera");
        type(R.id.edit_masked_dob, "06/15/1990");
        send(R.id.btnNext);
        waitForScreen(MobileNumberFragment.class);
        // Recreating from a sign-up screen is expected to bring the app back to Login, not to
        // restore the screen. The same holds for the code screen and the Register screen below.
        recreate();
        waitForScreen(LoginFragment.class);

        startForgotPassword();
        recreate();
        waitForScreen(LoginFragment.class);

        startForgotPassword();
        type(R.id.edtFirst, server.codes.get("user:" + USERNAME));
        click(R.id.btnVerify);
        waitForScreen(RegisterFragment.class);
        recreate();
        waitForScreen(LoginFragment.class);
    }

    @Test
    public void backIsAllowedAgainWhenALookupAnswersAfterAnOfflineRecreation() {
        startSignup();
        ConnectivityManager network = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so the second half can restore it after going offline.
        NetworkInfo online = network.getActiveNetworkInfo();
        type(R.id.edtFirstName, "Sam");
        type(R.id.edtLastName, "Rivera");
        type(R.id.edit_masked_dob, "06/15/1990");
        // Makes this lookup sleep 1000 ms on the server, so the recreation happens while the
        // request is outstanding.
        server.delays.put("GetContactDetailByFirstNameLastNameBirthDate", 1000L);
        click(R.id.btnNext);
        // A null active network makes the device look offline to anything that checks the
        // ConnectivityManager.
        shadowOf(network).setActiveNetworkInfo(null);
        recreate();
        waitForScreen(LoginFragment.class);
        waitFor(() -> Utils.shouldAllowBack);

        // Back online so the forgot-password request can be sent at all.
        shadowOf(network).setActiveNetworkInfo(online);
        click(R.id.txtForgotPassword);
        waitForScreen(ForgotPasswordFragment.class);
        type(R.id.edtUserName, USERNAME);
        server.delays.put("ValidateUserNameAndSendVerificationCode", 1000L);
        click(R.id.btnNext);
        shadowOf(network).setActiveNetworkInfo(null);
        recreate();
        waitForScreen(LoginFragment.class);
        waitFor(() -> Utils.shouldAllowBack);
    }
}
