/*
 * Launches the app as the launcher would. WelcomeActivity starts LoginActivity only after a delay.
 * With a stored login, LoginActivity starts MainActivity, where the four tabs and the two-press
 * back exit are checked. openMain, startedClass and toastText are static so that other tests, such
 * as ShareAndPhotoTest, can reuse the same way in.
 */
package com.cymemex.ebox;

import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Launch from the launcher: welcome, then the login screen, or the main tabs for a stored login.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule
    public StandInServerRule rule = new StandInServerRule();

    /**
     * This reads and removes the next started Intent, so a second call sees the one after it; it
     * returns null when nothing was started.
     */
    static String startedClass(android.app.Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** The way in for a stored login, as the program takes it: LoginActivity, then MainActivity. */
    static MainActivity openMain(StandInServerRule rule) {
        // LoginActivity starts MainActivity during setup only when a login was stored beforehand,
        // as rule.login does.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent next = shadowOf(login).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    /** The text of the app's own toast (CommonBase.toast draws it in a view of its own). */
    static String toastText() {
        // The text is looked up by android.R.id.message inside that toast's view.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void launchShowsWelcomeThenLogin() {
        Intent launch = rule.app().getPackageManager().getLaunchIntentForPackage(rule.app().getPackageName());
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        assertNull(startedClass(welcome));
        // Nothing is started at once; moving the looper two seconds forward runs the welcome
        // screen's delayed start.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(LoginActivity.class.getName(), startedClass(welcome));
        assertTrue(welcome.isFinishing());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertFalse(login.isFinishing());
        // With no stored login, the login screen stays open and starts nothing.
        assertNull(startedClass(login));
    }

    @Test
    public void storedLoginOpensTheFourTabsAndTwoBacksExit() throws Exception {
        rule.login("13812345678");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        FragmentTabHost tabs = main.tabHost;
        assertEquals(HomeFragment.class.getName(), tabs.getCurrentTabTag());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.tabcontent) instanceof HomeFragment);
        Class<?>[] fragments = {HomeFragment.class, SendPackageListFragment.class, IncomePackageListFragment.class, UserFragment.class};
        // Tab ordinals index the fragments array above; each switch is idled, so the new fragment
        // is attached before it is looked up.
        for (MainActivity.Tab tab : MainActivity.Tab.values()) {
            main.setCurrentTab(tab);
            ShadowLooper.idleMainLooper();
            assertTrue(tab.name(), fragments[tab.ordinal()].isInstance(main.getSupportFragmentManager().findFragmentById(R.id.tabcontent)));
        }

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press is consumed: it returns true and only shows the toast.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再按一次退出", toastText());
        assertFalse(main.isFinishing());
        // The second press finishes main; idling runs what it posted, after which the login screen
        // started earlier is finishing too.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        ShadowLooper.idleMainLooper();
        assertTrue(main.isFinishing());
        assertTrue(login.isFinishing());
    }
}
