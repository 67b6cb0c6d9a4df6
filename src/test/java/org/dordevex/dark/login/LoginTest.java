/*
 * Logs in through LoginActivity's form against the portal server. The tests check which screen the
 * app opens, which toast it shows and what it stores in the default shared preferences. Each login
 * waits for a toast, so the portal's answer arrives before the checks. Tests that stop the portal
 * start it again in finally.
 */
package org.dordevex.dark.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.dordevex.dark.AppTestBase;
import org.dordevex.dark.LoadingActivity;
import org.dordevex.dark.LoginActivity;
import org.dordevex.dark.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 1: logging in through the form, against the portal stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestBase {

    /** Types the credentials, clicks Login and waits for the answer's toast. */
    private static LoginActivity logIn(String user, String password) {
        // setup() brings the activity to the resumed state, so the form can be filled in and
        // clicked.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.username)).setText(user);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.loginbutton).performClick();
        // Returns as soon as any toast exists, so a toast left from an earlier login must be
        // cleared first.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        return activity;
    }

    private static String stored(String key) {
        // Null means the key was never stored.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString(key, null);
    }

    @Test
    public void theAccountLogsInAndOpensLoading() {
        LoginActivity activity = logIn(USER, PASSWORD);
        // A successful login starts LoadingActivity and stores both credentials.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoadingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(USER, stored("username"));
        assertEquals(PASSWORD, stored("password"));
    }

    @Test
    public void refusedLoginsSayWhyAndStoreNothing() {
        LoginActivity activity = logIn(USER, "wrong");
        assertEquals("Invalid username or password!", ShadowToast.getTextOfLatestToast());
        // Without this reset, the next logIn would return at once on the earlier toast.
        ShadowToast.reset();
        logIn("guest", "guest5678");
        assertEquals("Please active your account.", ShadowToast.getTextOfLatestToast());
        // Checked on the first activity: the refused login started nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(stored("username"));
    }

    @Test
    public void anUnreachablePortalShowsTheConnectionMessage() {
        // With the portal down the request fails, the connection message appears and nothing is
        // stored.
        portal.PortalServer.stop();
        try {
            logIn(USER, PASSWORD);
            assertEquals("Login Failed! Please check your connection.", ShadowToast.getTextOfLatestToast());
        } finally {
            portal.PortalServer.start();
        }
        assertNull(stored("username"));
    }

    @Test
    public void emptyCredentialsAnsweredInPlainAreRefused() throws Exception {
        portal.PortalServer.stop();
        // Listens on local port 80 and answers every path with the same unencrypted body.
        HttpServer plain = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        plain.createContext("/", ex -> {
            // 24 is the byte length of the body below and must match what is written.
            ex.sendResponseHeaders(200, 24);
            ex.getResponseBody().write("{\"user_info\":{\"auth\":0}}".getBytes());
            ex.close();
        });
        plain.start();
        try {
            // Empty credentials with this plain answer get the invalid-credentials message.
            logIn("", "");
            assertEquals("Invalid username or password!", ShadowToast.getTextOfLatestToast());
        } finally {
            plain.stop(0);
            portal.PortalServer.start();
        }
    }
}
