package org.dordevex.dark;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.android.volley.VolleyError;

import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Shared by the tests: the portal stand-in, the stored account, and waiting for network answers. */
public abstract class AppTestBase {
    public static final String USER = "demo", PASSWORD = "demo1234";

    @BeforeClass
    public static void startPortal() {
        portal.PortalServer.start();
    }

    /** Stores the data file's account as a login does. */
    protected static void loggedIn() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("username", USER).putString("password", PASSWORD).commit();
    }

    /** Stores the account and fills the DB from the stand-in as the app's sync does. */
    protected static void refreshed() {
        loggedIn();
        // An array so the anonymous listener can set the flag. The wait ends once onStart is
        // called; onError and onResponse leave the flag alone.
        final boolean[] done = {false};
        new ChannelLoader(RuntimeEnvironment.getApplication()).setListener(new ResponseCallback() {
            public void onStart() { done[0] = true; }
            public void onError(VolleyError error) { }
            public void onResponse(String response) { }
        }).refreshAll();
        waitFor(() -> done[0]);
    }

    /** Runs the main looper until the condition holds (answers from the stand-in arrive on other threads). */
    protected static void waitFor(BooleanSupplier condition) {
        // A 20-second wall-clock limit, because answers come from real threads that the paused
        // looper clock does not measure.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Idle before each check so that callbacks which background threads posted to the main
            // thread have run.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Builds the activity that an intent starts, as the system would. */
    protected static Activity launch(Intent intent) throws ClassNotFoundException {
        // getComponent() is null for an implicit intent, so only explicit intents can be launched
        // here.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
