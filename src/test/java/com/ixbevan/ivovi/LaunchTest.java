/*
 * Checks the two ways out of start-up: SplashScreen forwards to LoginActivity and finishes, and
 * LoginActivity either waits for input or, after ServerTestCase.loggedIn, starts MainActivity
 * without any click.
 */
package com.ixbevan.ivovi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The launcher opens the login screen, or goes on to the main screen for a remembered login. */
public class LaunchTest extends ServerTestCase {

    @Test
    public void splashOpensLoginWithAllItsViews() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The splash finishes once it has started the login screen.
        assertTrue(splash.isFinishing());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        for (int id : new int[]{R.id.mLogin, R.id.mSignUp, R.id.mEmail, R.id.mPassword, R.id.mLoadingLayout, R.id.mForgotPassword}) {
            assertNotNull(login.findViewById(id));
        }
        // With nothing remembered, the login screen starts no activity on its own.
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void rememberedLoginGoesStraightToMain() {
        loggedIn();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The start happens during setup alone; nothing is clicked.
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
