/*
 * Chains the activities through their own Intents: each screen is built from the Intent the
 * previous one started, so the run follows the path the app takes. After login it waits for
 * MainActivity's progress bar to hide, then selects each tab in turn and prints the visible text
 * of the fragment behind it. A failed login prints the latest dialog's message and stops. texts
 * walks the view tree depth first, and print puts a heading before it.
 */
package com.ixbevan.ivovi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host, Robolectric, against the server at -Divovi.api.url: launches
 * SplashScreen, logs in with -Demail and -Dpassword and prints each screen it reaches and what it
 * shows. Not one of the tests; README says how to run it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

    @Test
    public void run() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        print(splash);
        Activity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        print(login);
        ((EditText) login.findViewById(R.id.mEmail)).setText(System.getProperty("email", ""));
        ((EditText) login.findViewById(R.id.mPassword)).setText(System.getProperty("password", ""));
        login.findViewById(R.id.mLogin).performClick();
        // A started activity or a hidden overlay ends the wait, because a failed login hides the
        // overlay without starting anything.
        ServerTestCase.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null || login.findViewById(R.id.mLoadingLayout).getVisibility() != View.VISIBLE);
        Intent next = shadowOf(login).getNextStartedActivity();
        if (next == null) {
            System.out.println("Login failed: " + shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage());
            return;
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ServerTestCase.idleUntil(() -> main.findViewById(R.id.mProgressBar).getVisibility() == View.GONE);
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            tabs.getTabAt(i).select();
            ServerTestCase.idleUntil(() -> true);
            System.out.println("== MainActivity, tab " + i);
            StringBuilder out = new StringBuilder();
            // FragmentPagerAdapter tags each page fragment android:switcher:<pager id>:<position>,
            // which finds the fragment behind tab i.
            texts(main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + i).getView(), out);
            System.out.print(out);
        }
    }

    private static void print(Activity activity) {
        StringBuilder out = new StringBuilder("== " + activity.getClass().getSimpleName() + "\n");
        texts(activity.getWindow().getDecorView(), out);
        System.out.print(out);
    }

    private static void texts(View view, StringBuilder out) {
        // isShown is false for a hidden view and for every child of a hidden parent, so the whole
        // hidden subtree is skipped.
        if (!view.isShown()) return;
        // Buttons and EditTexts are TextViews as well, so their labels and contents print too;
        // empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            // Each parent is printed before its children, in child order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
