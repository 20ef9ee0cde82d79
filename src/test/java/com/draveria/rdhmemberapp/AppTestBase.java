package com.draveria.rdhmemberapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.draveria.rdhmemberapp.Activity.MainActivity;
import com.draveria.rdhmemberapp.Fragment.HomeFragment;
import com.draveria.rdhmemberapp.Fragment.LoginFragment;
import com.draveria.rdhmemberapp.Utils.Utils;
import com.draveria.rdhmemberapp.stubs.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/**
 * Runs the app through MainActivity against the API replacement (stubs/), started once per JVM on
 * a free loopback port, with the app's settings pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static final String USERNAME = "jane.doe", PASSWORD = "Welcome1!";
    protected static ApiServer server;
    protected MainActivity activity;
    protected ActivityController<MainActivity> controller;

    static ApiServer startServer() throws java.io.IOException {
        if (server == null) {
            server = new ApiServer(0).start();
            System.setProperty("rdh.appinfo.url", server.appInfoUrl());
            System.setProperty("rdh.analytics.url", "http://127.0.0.1:" + server.port() + "/analytics");
        }
        return server;
    }

    @Before
    public void resetState() throws Exception {
        startServer();
        server.maintenance = false;
        server.failing.clear();
        server.delays.clear();
        Utils.shouldAllowBack = true;
        Utils.isUnderMaintenance = false;
        Utils.base_url = "";
        // a call that an earlier test left in flight never ends in this one
        Utils.isMembershipCardCallOngoing = false;
    }

    /**
     * Ends a test only once no API call is in flight. A response that lands while the next test
     * sets up runs its callback before Robolectric has an application, and fails that test. OkHttp
     * names a thread after the URL while it runs a call, and a pool thread that is taking one up
     * is runnable.
     */
    @After
    public void finishCalls() {
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("OkHttp http")
                || t.getName().equals("OkHttp Dispatcher") && t.getState() == Thread.State.RUNNABLE));
    }

    /** Idles the main looper, moving its clock on, until the condition holds (15 s at most). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("timed out waiting", condition.getAsBoolean());
    }

    protected Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frameContainer);
    }

    protected void waitForScreen(Class<? extends Fragment> type) {
        waitFor(() -> type.isInstance(screen()) && screen().isResumed());
    }

    /** Starts the app and waits for Login. */
    protected MainActivity launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        return activity;
    }

    /** Recreates the activity, as a rotation does: the fragments come back through their empty constructors. */
    protected void recreate() {
        activity = controller.recreate().get();
    }

    protected <T extends View> T view(int id) {
        return screen().getView().findViewById(id);
    }

    protected void type(int id, String text) {
        ((TextView) view(id)).setText(text);
    }

    protected void click(int id) {
        view(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Waits for Home's family list. Home's card call empties Utils.myFamilyResponses as Home
     * starts and its family call fills it; Utils.familyMember may still hold an earlier test's.
     */
    protected static void waitForFamily() {
        waitFor(() -> !Utils.myFamilyResponses.isEmpty());
    }

    /** From a fresh start, logs the seeded member in and waits for Home. */
    protected MainActivity loginToHome() {
        launch();
        waitForScreen(LoginFragment.class);
        type(R.id.edtUsername, USERNAME);
        type(R.id.edtPassword, PASSWORD);
        click(R.id.btnLogin);
        waitForScreen(HomeFragment.class);
        return activity;
    }
}
