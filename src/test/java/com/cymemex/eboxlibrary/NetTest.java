package com.cymemex.eboxlibrary;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.cymemex.ebox.AboutVersionActivity;
import com.cymemex.ebox.Common;
import com.cymemex.ebox.LoginActivity;
import com.cymemex.ebox.StandInServerRule;
import com.cymemex.ebox.data.AddressItemBase;
import com.cymemex.ebox.data.AddressItemUse;
import com.cymemex.ebox.data.HttpCommand;
import com.cymemex.ebox.data.LoginResponse;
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

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Requests through BaseActivity.sendRequest / NetUtil against the server stand-in: signing, and
 * the failure paths of onRequestFailed.
 */
@RunWith(RobolectricTestRunner.class)
public class NetTest {
    static final String MOBILE = "13911112222";
    @Rule
    public StandInServerRule rule = new StandInServerRule();
    Activity activity;
    ResponsePacket answer;

    @Before
    public void open() {
        activity = Robolectric.buildActivity(AboutVersionActivity.class).setup().get();
        BaseActivity.signUtil = new SignHelper(activity);
    }

    void send(HttpCommand command, Object... keyValues) throws Exception {
        answer = null;
        BaseActivity.sendRequest(activity, command, new OnResponseListener(activity) {
            @Override
            public boolean onResponse(ResponsePacket response, Dialog progressDialog) {
                answer = response;
                return false;
            }

            @Override
            public void onFailed() {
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
    public void smsCodeThenLoginGivesUuid() throws Exception {
        send(HttpCommand.loginSms, "account", MOBILE, "by_voice", 0);
        assertTrue(answer.isSuccess());
        send(HttpCommand.login, "account", MOBILE, "code", rule.smsCode(MOBILE), "apptype", 2);
        LoginResponse login = Helper.parseResponse(answer, LoginResponse.class);
        assertFalse(login.getUUID().isEmpty());
    }

    @Test
    public void wrongCodeShowsServerMessage() throws Exception {
        send(HttpCommand.loginSms, "account", MOBILE, "by_voice", 0);
        send(HttpCommand.login, "account", MOBILE, "code", "000000x", "apptype", 2);
        assertEquals("验证码错误，请重新输入", dialogText());
    }

    @Test
    public void signedRequestIsAccepted() throws Exception {
        rule.login(MOBILE);
        send(HttpCommand.addressList, "type", 1);
        assertTrue(answer.isSuccess());
    }

    @Test
    public void expiredLoginResetsUserAndOpensLogin() throws Exception {
        rule.login(MOBILE);
        // The server forgets the session: the stored uuid is no longer valid.
        rule.server.stop();
        rule.server = server.StubServer.start(0);
        HttpCommand.setHost("http://127.0.0.1:" + rule.server.port());
        send(HttpCommand.addressList, "type", 1);
        assertFalse(Common.getSettings(activity).isLogin());
        ShadowDialog.getLatestDialog().dismiss();
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void unreachableServerShowsFailureTip() throws Exception {
        rule.server.stop();
        send(HttpCommand.loginSms, "account", MOBILE, "by_voice", 0);
        assertFalse(dialogText().isEmpty());
    }

    @Test
    public void parseResponseOnGoodAndBrokenJson() {
        ResponsePacket good = Helper.parseResponse("{\"error_code\":7,\"message\":\"m\",\"data\":{\"uuid\":\"u\"}}");
        assertEquals(7, good.error_code);
        assertEquals("m", good.getMessage());
        ResponsePacket broken = Helper.parseResponse("{\"error_code\":");
        assertEquals(-1, broken.error_code);
        assertEquals("通信错误，请稍后再试", broken.getMessage());
        assertEquals(-1, Helper.parseResponse("").error_code);
    }

    @Test
    public void addressItemUseMapHasInheritedFields() {
        AddressItemBase address = new AddressItemBase();
        address.name = "张三";
        Map<String, String> map = new AddressItemUse(address, 12, true, false).toMap();
        assertEquals("张三", map.get("name"));
        assertEquals("1", map.get("type"));
        assertEquals("12", map.get("package_id"));
        assertEquals("0", map.get("savetolist"));
        assertNull(map.get("addr"));
    }
}
