/*
 * Splash screen that initialises Common, clears the reminded flag and starts the automatic version
 * check on creation. When the base class calls switchTohomePage, it opens the login screen and
 * closes itself.
 */
package com.cymemex.ebox;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.garrolia.xintent.XCommon;
import com.cymemex.ebox.data.SettingKey;
import com.cymemex.ebox.data.SmartData;
import com.cymemex.eboxlibrary.WelcomeBaseActivity;
import com.cymemex.eboxlibrary.util.CheckVersionUtil;

public class WelcomeActivity extends WelcomeBaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_layout);
		Common.init(getApplicationContext(),true);
		SmartData.reminded.save(this,false);
		CheckVersionUtil.autoCheckVersion(this);
	}

	@Override
	public void switchTohomePage() {
			startActivity(new Intent(context, LoginActivity.class));
		finish();
	}
	void logError(){
		String crash = XCommon.getSetting(context, SettingKey.crash);
		if(!TextUtils.isEmpty(crash)){
			// The stored crash text is cleared before it is printed, so each crash is reported
			// once.
			XCommon.updateSetting(context,SettingKey.crash,null);
			System.out.println(crash);
			Log.d("TAG", "logError: " + crash);
		}
	}
}
