/*
 * Drives the SMS-code login screen under Robolectric, against the server that StandInServerRule
 * runs. Before each test, open builds LoginActivity and keeps its phone field, code field, SMS
 * button and commit button. Each test types into the fields and clicks, then polls with
 * rule.waitFor until the server's answer has reached the screen. The tests cover a full login that
 * opens MainActivity, a rejected code, the input checks that enable the buttons, and the end of
 * the resend countdown followed by a voice-code request.
 */
package com.cymemex.ebox;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Login by SMS code on login_layout, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * The number passes the screen's phone check, and rule.smsCode looks up the issued code under
     * it.
     */
    static final String MOBILE = "13812345678";
    @Rule
    public StandInServerRule rule = new StandInServerRule();
    LoginActivity login;
    EditText phone, code;
    TextView sms;
    View commit;

    @Before
    public void open() {
        // setup() runs create, start and resume, so the layout is inflated before the views below
        // are looked up.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        phone = (EditText) login.findViewById(R.id.editTextPhone);
        code = (EditText) login.findViewById(R.id.editTextCode);
        sms = (TextView) login.findViewById(R.id.buttonSms);
        commit = login.findViewById(R.id.buttonCommit);
    }

    @Test
    public void codeAskedThenLoginOpensMain() throws Exception {
        phone.setText(MOBILE);
        sms.performClick();
        // The SMS request is answered asynchronously, so this waits until the server holds a code
        // for the number; otherwise smsCode would still return null when it is read again below.
        rule.waitFor(new StandInServerRule.Condition() {
            @Override
            public boolean holds() {
                return rule.smsCode(MOBILE) != null;
            }
        });
        // One second of main-looper time runs one tick of the countdown, so the button shows 59
        // and stays disabled until the countdown ends.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("59", sms.getText().toString());
        assertFalse(sms.isEnabled());

        // The issued code has six digits, so setting it enables commit before any click.
        code.setText(rule.smsCode(MOBILE));
        assertTrue(commit.isEnabled());
        commit.performClick();
        // The login reply arrives asynchronously, and the started activity is the sign that it has
        // been handled.
        rule.waitFor(new StandInServerRule.Condition() {
            @Override
            public boolean holds() {
                return shadowOf(login).peekNextStartedActivity() != null;
            }
        });
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Login must have stored both the login flag and the number before MainActivity is
        // started.
        assertTrue(Common.getSettings(login).isLogin());
        assertEquals(MOBILE, Common.getMobile(login));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals(HomeFragment.class.getName(), main.tabHost.getCurrentTabTag());
    }

    @Test
    public void wrongCodeShowsTheServersMessage() throws Exception {
        phone.setText(MOBILE);
        // No code was asked for, so the server rejects this one and its error message reaches the
        // screen as a toast.
        code.setText("000000");
        commit.performClick();
        rule.waitFor(new StandInServerRule.Condition() {
            @Override
            public boolean holds() {
                return org.robolectric.shadows.ShadowToast.getLatestToast() != null;
            }
        });
        assertEquals("验证码错误，请重新输入", StartTest.toastText());
        assertFalse(Common.getSettings(login).isLogin());
    }

    @Test
    public void loginNeedsAValidNumberAndASixDigitCode() {
        View invalid = login.findViewById(R.id.buttonInvalidPhone);
        // Before a number is entered, the SMS button is hidden and the invalid-number button takes
        // its place.
        assertEquals(View.GONE, sms.getVisibility());
        assertEquals(View.VISIBLE, invalid.getVisibility());
        // A number starting with 2 fails the phone check, so a six-digit code alone cannot enable
        // commit.
        phone.setText("23812345678");
        code.setText("123456");
        assertFalse(commit.isEnabled());
        phone.setText(MOBILE);
        assertTrue(commit.isEnabled());
        assertEquals(View.VISIBLE, sms.getVisibility());
        assertEquals(View.GONE, invalid.getVisibility());
        // With five digits commit turns off again, so both checks run again on every text change,
        // not just once.
        code.setText("12345");
        assertFalse(commit.isEnabled());
    }

    @Test
    public void countdownEndsAndVoiceCodeShowsTheCallTip() throws Exception {
        phone.setText(MOBILE);
        sms.performClick();
        // 61 seconds of looper time run the countdown past its end with no server reply awaited,
        // which restores the button's first text and enabled state.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertEquals("获取验证码", sms.getText().toString());
        assertTrue(sms.isEnabled());

        final View tip = login.findViewById(R.id.incomeCallTipLayout);
        assertNotEquals(View.VISIBLE, tip.getVisibility());
        login.findViewById(R.id.textViewVoiceVerifyCode).performClick();
        // The voice request goes through the server; the call tip becoming visible shows the reply
        // was handled, and the SMS button is then disabled again.
        rule.waitFor(new StandInServerRule.Condition() {
            @Override
            public boolean holds() {
                return tip.getVisibility() == View.VISIBLE;
            }
        });
        assertFalse(sms.isEnabled());
    }
}
