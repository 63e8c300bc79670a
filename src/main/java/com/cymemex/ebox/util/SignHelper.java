/*
 * Adds this app's id, and the account when logged in, to every signed request, and serves user
 * identity from one static AppUser. Each constructor reloads that user from the stored settings.
 * An expired login clears both the in-memory user and the stored settings, then opens the login
 * screen.
 */
package com.cymemex.ebox.util;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.cymemex.ebox.Common;
import com.cymemex.ebox.LoginActivity;
import com.cymemex.ebox.R;
import com.cymemex.ebox.data.AppUser;
import com.cymemex.eboxlibrary.data.BaseSettings;
import com.cymemex.eboxlibrary.data.BaseSignHelper;
import com.cymemex.eboxlibrary.data.IHttpCommand;

import java.util.Map;

public class SignHelper extends BaseSignHelper {
    /**
     * Static, so every instance and static caller share one user.
     */
    private static final AppUser user = new AppUser();
    private final String appid;

    public SignHelper(Context context) {
        super(context);
        appid = context.getString(R.string.appid);
        // Refreshes the shared user each time a helper is built, keeping it in step with the
        // stored settings.
        loadAppUser(context);
    }

    public static void loadAppUser(Context context) {
        BaseSettings settings = Common.getSettings(context);
        user.setMobile(settings.getMobile());
        user.setUuid(settings.getUuid());
        user.setLogin(settings.isLogin());
    }

    @Override
    public void setData(IHttpCommand httpCommand, Map<String, String> data) {
        super.setData(httpCommand, data);
        data.put("appid", appid);
        // The account is sent only for a logged-in user.
        if (user.isLogin()) {
            data.put("account", user.getMobile());
        }
    }

    @NonNull
    @Override
    public String getUuid() {
        return user.getUuid();
    }

    @NonNull
    @Override
    public String getMobile() {
        return user.getMobile();
    }

    @Override
    public void resetUser(Context context) {
        user.reset();
        Common.getSettings(context).logout();
    }

    @Override
    public void onLoginExpired(Context context) {
        // Skipped while the login screen is showing, so it does not open itself again.
        if (!(context instanceof LoginActivity)) {
            resetUser(context);
            Intent intent = new Intent(context, LoginActivity.class);
            // Needed because the context may not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    public BaseSettings getSetting(Context context) {
        return Common.getSettings(context);
    }
}
