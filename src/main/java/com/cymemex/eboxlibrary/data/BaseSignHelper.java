/*
 * Adds the signing fields to each request map, putting uuid in first when the command asks for it.
 * If that uuid is empty, it calls onLoginExpired and returns, so the map gets no rand_str,
 * timestamp or sign.
 */
package com.cymemex.eboxlibrary.data;

import android.content.Context;
import android.text.TextUtils;

import com.cymemex.eboxlibrary.BaseActivity;

import java.util.Map;

public abstract class BaseSignHelper extends BasePacket implements BaseActivity.SignUtil {
	protected Context context;

	public BaseSignHelper(Context context) {
		this.context = context;
	}

	@Override
	public void setData(IHttpCommand command, Map<String, String> data) {
		if (command.autoSetUuid()) {
			if (errorUuid()) {
				onLoginExpired(context);
				return;
			}
			data.put("uuid", getUuid());
		}
		initSend();
		data.put("rand_str", rand_str);
		data.put("timestamp", String.valueOf(timestamp));
		data.put("sign", sign);
	}

	protected boolean errorUuid() {
		return TextUtils.isEmpty(getUuid());
	}
}
