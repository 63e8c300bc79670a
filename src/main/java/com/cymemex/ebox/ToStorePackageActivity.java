/*
 * Shows a countdown for a package waiting to be stored, reusing GetPackageBackActivity but forcing
 * its own layout. A CountdownHelper ticks once per second from getRemainingTime(), writes the
 * remaining time into a tip with the time highlighted, and shows a timeout message when it ends.
 * The countdown is cancelled in onDestroy. Back is intercepted for new packages so the package
 * list is refreshed instead.
 */
package com.cymemex.ebox;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.cymemex.ebox.data.PackageStatus;
import com.cymemex.eboxlibrary.util.CountdownHelper;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class ToStorePackageActivity extends GetPackageBackActivity{
	@Override
	public void setContentView(int layoutResID) {
		// Whatever layout the superclass asks for, to_store_layout is always used.
		super.setContentView(R.layout.to_store_layout);
	}
	PackageStatus status;
	void cancelCountdownHelper(){
		if (countdownHelper != null) {
			countdownHelper.cancel();
		}
	}

	CountdownHelper countdownHelper;
	TextView tip;
	void initCountdownHelper(final String formate, String dateFormate) {
		tip = (TextView)findViewById(R.id.textViewTip);
		final SimpleDateFormat dateFormat = new SimpleDateFormat(dateFormate);
		// Formatting the millisecond count in GMT makes the pattern show elapsed time; for
		// example, 3,725,000 ms with "H:mm:ss" becomes "1:02:05".
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		final ForegroundColorSpan theme = new ForegroundColorSpan(getResources().getColor(R.color.blue));
		// The highlight starts where "%s" sits in the template, so the template is expected to
		// contain it before any other placeholder that changes the text length.
		final int start = formate.indexOf("%s");
		countdownHelper = new CountdownHelper(p.getRemainingTime(), 1000){
			@Override
			public void onTick(long millisUntilFinished) {
				String time = dateFormat.format(millisUntilFinished);
				SpannableString sp = new SpannableString(String.format(formate, time));
				sp.setSpan(theme, start, start + time.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
				tip.setText(sp);
			}

			@Override
			public void onFinish() {
				String tipStr = getString(R.string.pacakge_timeout_tip);
				SpannableString sp = new SpannableString(tipStr);
				sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.money)), 0, tipStr.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

				tip.setText(sp);
				// Passes true for the provider address view once the timer has run out.
				findViewById(R.id.textViewProviderAddress, true);
			}
		};
		countdownHelper.start();
		if(!p.isEbox()){
			h.setText(this, R.id.textViewActionTip, getString(R.string.pacakge_qr_scan_tip_shop));
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		cancelCountdownHelper();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		status = p.getPackageStatus();
		
		initCountdownHelper(getString(R.string.cabinet_countdown_tip_to_store), "H:mm:ss");
	}
	@Override
	public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
		boolean result = false;
		// For a new package, back refreshes the package list and is consumed, so the default back
		// handling does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK && p.newPackage) {
			PackageListPage.updatePackageListview(context);
			result = true;
		}else{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	public void goHome(View v){
		startActivity(new Intent(context, MainActivity.class));
	}
}
