package com.cymemex.ebox;

import android.app.Application;

import com.cymemex.ebox.data.HttpCommand;
import com.cymemex.ebox.data.LoginResponse;
import com.cymemex.ebox.data.Setting;
import com.cymemex.ebox.util.SignHelper;
import com.cymemex.eboxlibrary.BaseActivity;
import com.cymemex.eboxlibrary.BaseApplication;
import com.cymemex.eboxlibrary.Helper;
import com.cymemex.eboxlibrary.data.ResponsePacket;
import com.cymemex.eboxlibrary.util.LocationHelper;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Scanner;

import server.StubServer;

/**
 * Starts the server stand-in on a free port and points the app at it through its own host
 * setting (what the debug host panel stores). Static state that outlives a Robolectric test
 * (settings, the location client, the signed-in user, the event bus) is cleared first, so each test starts afresh.
 */
public class StandInServerRule extends ExternalResource {
    public StubServer server;
    public String host;

    @Override
    protected void before() throws Throwable {
        server = StubServer.start(0);
        // the hosts the app names in full (build/hosts), over HTTPS
        server.listenHttps(443);
        host = "http://127.0.0.1:" + server.port();
        reset(Setting.class, "settings", null);
        reset(LocationHelper.class, "instance", null);
        reset(org.simple.eventbus.EventBus.getDefault(), "subscribers", null);
        reset(org.simple.eventbus.EventBus.getDefault(), "stickyEvents", null);
        BaseActivity.signUtil = null;
        BaseApplication.setExit(false);
        Setting.getInstance(app(), true).getHosts().add(0, host);
        Setting.getInstance(app(), true).save(host);
        HttpCommand.setHost(host);
    }

    @Override
    protected void after() {
        server.stop();
    }

    public Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public String smsCode(String mobile) {
        return server.smsCode(mobile);
    }

    /** Signs the user in with the code the server sent, and stores the reply as LoginActivity does. */
    public LoginResponse login(String mobile) throws Exception {
        post(HttpCommand.loginSms, "account", mobile, "by_voice", "0");
        ResponsePacket packet = post(HttpCommand.login, "account", mobile, "code", smsCode(mobile), "apptype", "2");
        LoginResponse response = Helper.parseResponse(packet, LoginResponse.class);
        Common.getSettings(app()).setLoginResponse(response, true);
        SignHelper.loadAppUser(app());
        return response;
    }

    /** A plain form POST to the stand-in, for setting up state a test starts from. */
    public ResponsePacket post(HttpCommand command, String... keyValues) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(keyValues[i]).append('=')
                    .append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(command.getUrl()).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes("UTF-8"));
        }
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            return Helper.parseResponse(scanner.useDelimiter("\\A").next());
        }
    }

    /** Idles the main looper until the condition holds (HTTP replies arrive on other threads). */
    public static void waitFor(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    private static void reset(Object owner, String name, Object value) throws Exception {
        Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        Object target = owner instanceof Class ? null : owner;
        if (Map.class.isAssignableFrom(field.getType())) {
            ((Map<?, ?>) field.get(target)).clear();
        } else {
            field.set(target, value);
        }
    }
}
