/*
 * Covers the Splash start: with the server up it stores the base URL and shows Login; with the
 * server stopped it stays on Splash with the connection toast; and a stored login model that holds
 * no data still goes to Login.
 */
package com.draveria.rdhmemberapp;

import static org.junit.Assert.assertEquals;

import com.draveria.rdhmemberapp.Fragment.LoginFragment;
import com.draveria.rdhmemberapp.Fragment.SplashFragment;
import com.draveria.rdhmemberapp.Models.GetLoginResponse;
import com.draveria.rdhmemberapp.Utils.Utils;
import com.draveria.rdhmemberapp.stubs.ApiServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTestBase {

    @Test
    public void splashStoresTheBaseUrlAndGoesToLogin() {
        launch();
        waitForScreen(LoginFragment.class);
        // The stored URL has a trailing slash after the "/api" that `baseUrl()` returns.
        assertEquals(server.baseUrl() + "/", Utils.getBaseURL(activity));
        assertEquals(activity.getString(R.string.login), activity.txtTitle.getText().toString());
    }

    @Test
    public void splashShowsTheFailureWhenNoServerAnswers() throws Exception {
        int port = server.port();
        server.stop();
        try {
            launch();
            waitFor(() -> "We are unable to connect to the server. Please try again later.".equals(toast()));
            assertEquals(SplashFragment.class, screen().getClass());
        } finally {
            // Restarts on the same port, so URLs the app already stored still reach a server.
            server = new ApiServer(port).start();
        }
    }

    @Test
    public void aStoredLoginWithoutDataGoesToLogin() {
        Utils.setLoginModel(RuntimeEnvironment.getApplication(), new GetLoginResponse());
        launch();
        waitForScreen(LoginFragment.class);
    }
}
