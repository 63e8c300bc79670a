/*
 * Runs the app's request path under Robolectric against a local HTTP server held by the rule,
 * covering an expired session, an unreachable server, and direct parsing of reply text. Each
 * network test builds an AboutVersionActivity in open and sends through send, which waits until
 * one of the listener's two callbacks has stored answer. It then checks the settings, the latest
 * dialog or the next started activity.
 */
package com.cymemex.eboxlibrary;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.cymemex.ebox.AboutVersionActivity;
import com.cymemex.ebox.Common;
import com.cymemex.ebox.LoginActivity;
import com.cymemex.ebox.StandInServerRule;
import com.cymemex.ebox.data.HttpCommand;
import com.cymemex.ebox.util.SignHelper;
import com.cymemex.eboxlibrary.data.OnResponseListener;
import com.cymemex.eboxlibrary.data.ResponsePacket;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Requests through BaseActivity.sendRequest / NetUtil against the server stand-in: the failure
 * paths of onRequestFailed, and replies that don't parse.
 */
@RunWith(RobolectricTestRunner.class)
public class NetTest {
    /**
     * The account used both to log in and as the account of the SMS login request.
     */
    static final String MOBILE = "13911112222";
    @Rule
    public StandInServerRule rule = new StandInServerRule();
    Activity activity;
    /**
     * Written by the listener callbacks and polled by send's wait condition; null means no reply
     * yet.
     */
    ResponsePacket answer;

    @Before
    public void open() {
        // setup drives the activity through its start-up lifecycle, so it can host dialogs and
        // start activities.
        activity = Robolectric.buildActivity(AboutVersionActivity.class).setup().get();
        // signUtil is static, so each test sets it again for its own activity.
        BaseActivity.signUtil = new SignHelper(activity);
    }

    void send(HttpCommand command, Object... keyValues) throws Exception {
        // Cleared first so the wait cannot end on the previous request's result.
        answer = null;
        BaseActivity.sendRequest(activity, command, new OnResponseListener(activity) {
            @Override
            public boolean onResponse(ResponsePacket response, Dialog progressDialog) {
                answer = response;
                return false;
            }

            @Override
            public void onFailed() {
                // An empty packet marks failure so the wait also ends on that path; the tests then
                // check the dialog or the settings, not answer.
                answer = new ResponsePacket();
            }
        }, keyValues);
        rule.waitFor(new StandInServerRule.Condition() {
            @Override
            public boolean holds() {
                return answer != null;
            }
        });
    }

    String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        return ((TextView) dialog.findViewById(R.id.textViewMessage)).getText().toString();
    }

    @Test
    public void expiredLoginResetsUserAndOpensLogin() throws Exception {
        rule.login(MOBILE);
        // The server forgets the session: the stored uuid is no longer valid.
        rule.server.stop();
        // Port 0 takes any free port, so the host must be pointed at the new port before the next
        // request.
        rule.server = server.StubServer.start(0);
        HttpCommand.setHost("http://127.0.0.1:" + rule.server.port());
        send(HttpCommand.addressList, "type", 1);
        assertFalse(Common.getSettings(activity).isLogin());
        ShadowDialog.getLatestDialog().dismiss();
        // Runs what the dismissal left on the main looper before the next started activity is
        // read.
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void unreachableServerShowsFailureTip() throws Exception {
        // Stopped with no replacement, so the request cannot connect and takes the failure path.
        rule.server.stop();
        send(HttpCommand.loginSms, "account", MOBILE, "by_voice", 0);
        assertEquals(activity.getString(R.string.request_failed_tip), dialogText());
    }

    @Test
    public void parseResponseOnGoodAndBrokenJson() {
        ResponsePacket good = Helper.parseResponse("{\"error_code\":7,\"message\":\"m\",\"data\":{\"uuid\":\"u\"}}");
        assertEquals(7, good.error_code);
        assertEquals("m", good.getMessage());
        // Truncated JSON and, below, the empty string both give error_code -1; the broken one also
        // carries the fixed communication-error message.
        ResponsePacket broken = Helper.parseResponse("{\"error_code\":");
        assertEquals(-1, broken.error_code);
        assertEquals("通信错误，请稍后再试", broken.getMessage());
        assertEquals(-1, Helper.parseResponse("").error_code);
    }
}
