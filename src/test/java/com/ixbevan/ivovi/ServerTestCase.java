/*
 * Base for tests that talk to a real local LoyaltyServer. Before each test it starts the server
 * fresh from the seed file, and after the test it stops it, so changes never carry over between
 * tests. The port is chosen on the first start and reused afterwards, and the base URL is
 * published in the ivovi.api.url system property. Helpers read preferences and strings, store a
 * remembered login, and pump the main looper while background threads reach the server.
 */
package com.ixbevan.ivovi;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.net.URI;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import loyaltyserver.LoyaltyServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the loyalty server stand-in afresh for each test, always on the port that QueryService
 * was pointed at (ivovi.api.url) by the first one.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestCase {
    /**
     * Credentials and redemption PIN of the seeded member that most tests act as.
     */
    static final String EMAIL = "member@example.com";
    static final String PASSWORD = "password123";
    static final String PIN = "123456";
    /**
     * Static, because JUnit creates a new instance for every test. It is 0 until the first start,
     * which lets the server pick a port.
     */
    private static int port;
    protected LoyaltyServer server;

    @Before
    public void startServer() throws Exception {
        server = LoyaltyServer.start(port, Paths.get("stubs/loyalty-server/seed.txt"));
        // Only the first start records the port and sets the URL. Later starts reuse that port, so
        // the URL published once stays valid.
        if (port == 0) {
            port = URI.create(server.baseUrl()).getPort();
            System.setProperty("ivovi.api.url", server.baseUrl());
        }
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Stores what a remembered login leaves behind. */
    static void loggedIn() {
        // The token is a fixed string, not one issued by the server.
        prefs().edit().putString(string(R.string.pref_email), EMAIL)
                .putString(string(R.string.pref_token), "test-token")
                .putBoolean(string(R.string.pref_remember_me), true).commit();
    }

    /** Runs the main looper until cond holds, while Volley's threads talk to the server. */
    static void idleUntil(BooleanSupplier cond) {
        // A wall-clock deadline of 10 seconds, since the waits depend on real threads.
        long end = System.currentTimeMillis() + 10000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            // idle() runs only what is queued on the main looper. The short sleep gives background
            // threads time to post their responses.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
