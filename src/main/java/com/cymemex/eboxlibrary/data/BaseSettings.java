/*
 * Persisted user settings holding the login response, a cached mobile number, the server host and
 * the day of the last version check. save copies the response's mobile into the mobile field,
 * while setLoginResponse clears that field so getMobile reads from the new response. When the
 * mobile differs before and after a login change, the onUserChanged hook runs.
 */
package com.cymemex.eboxlibrary.data;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.cymemex.eboxlibrary.util.AndroidBasicSerializable;

import java.text.SimpleDateFormat;

public class BaseSettings<ILOGIN_RESPONSE extends ILoginResponse & KeepFiled> extends AndroidBasicSerializable {
	public String mobile;
	private String checkVersionDate;
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private ILOGIN_RESPONSE loginResponse;
	private String host;

	public boolean needCheckVersion() {
		// Returns true on the first call of each calendar day, storing that yyyy-MM-dd string and
		// saving; later calls that day return false.
		String date = dateFormat.format(System.currentTimeMillis());
		if (!date.equals(checkVersionDate)) {
			checkVersionDate = date;
			save();
			return true;
		}
		return false;
	}

	public String getMobile() {
		// Prefers the stored field, then the login response, then an empty string.
		return !TextUtils.isEmpty(mobile) ? mobile : loginResponse != null ? loginResponse.getMobile() : "";
	}

	@Nullable
	public ILOGIN_RESPONSE getLoginResponse() {
		return loginResponse;
	}

	@Nullable
	public String getPhoto() {
		return loginResponse != null ? loginResponse.getPhoto() : null;
	}

	public void setPhoto(String photo) {
		if (loginResponse != null) {
			loginResponse.setPhoto(photo);
		}
	}

	public void setLoginResponse(ILOGIN_RESPONSE loginResponse, boolean save) {
		String user = getMobile();
		mobile = null;
		if (loginResponse != null) {
			if (loginResponse.getUUID() == null) {
				// getUuid still reads the previous login response here, so its UUID, or null,
				// carries over to the new one.
				loginResponse.setUUID(getUuid());
			}
		}
		this.loginResponse = loginResponse;
		if (!getMobile().equals(user)) {
			onUserChanged();
		}
		if (save) {
			save();
		}
	}

	public String getUuid() {
		if (loginResponse != null && loginResponse.getUUID() != null) {
			return loginResponse.getUUID();
		}
		return null;
	}

	public BaseSettings(Context context, boolean load) {
		super(context, load);
	}

	public void save(String host) {
		setHost(host);
		save();
	}

	@Override
	public boolean save() {
		if (loginResponse != null) {
			mobile = loginResponse.getMobile();
		}
		return super.save();
	}

	public void logout() {
		loginResponse = null;
		save();
	}

	public void onUserChanged() {

	}

	public boolean isLogin() {
		return loginResponse != null;
	}

	public String getHost() {
		return host;
	}

	public BaseSettings setHost(String host) {
		this.host = host;
		return this;
	}
}
