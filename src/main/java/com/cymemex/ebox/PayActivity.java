/*
 * Payment screen for a package's delivery fee, showing the amount due, postage, package charge and
 * coupon discount. Tapping the coupon tip opens CouponActivity, whose choice comes back as a
 * tag_coupon event that updates packageItem and redraws the amount. EventBus registration lasts
 * from onCreate to onDestroy.
 */
package com.cymemex.ebox;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garrolia.xintent.XCommon;
import com.garrolia.xintent.XIntent;
import com.cymemex.ebox.data.PackageDetail;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class PayActivity extends BasePayActivity<PackageDetail> {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_activity_layout);
		EventBus.getDefault().register(this);
		setProductDescription("快递费");
		XCommon.setTextWithFormat(this, R.id.textViewMoney,packageItem.getToPayMoney());
		XCommon.setTextWithFormat(this, R.id.textViewPostage, packageItem.postage);
		XCommon.setTextWithFormat(this, R.id.textViewPackagePrice, packageItem.package_charges);
		couponView = (TextView) findViewById(R.id.textViewCouponTip);
		couponView.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				XIntent.startActivity(context, CouponActivity.class, packageItem);
			}
		});
		updateCoupon();
	}
	@Override
	public boolean isSendPackage() {
		return true;
	}
	@Override
	public void onResume() {
		super.onResume();
		// Returning here after a successful payment closes the screen.
		if(isPaySuccess()){
			finish();
		}
	}
	TextView couponView;

	@Subscriber(tag="tag_coupon")
	void updateCoupon(PackageDetail packageDetail){
		packageItem.setCoupon(packageDetail.getCoupon());
		updateCoupon();
	}
	void updateCoupon(){
		// A zero discount leaves the coupon tip empty.
		if(packageItem.getDiscount() != 0){
			XCommon.setTextWithFormat(couponView, packageItem.getDiscount());
		}else{
			couponView.setText("");
		}
		XCommon.setTextWithFormat(this, R.id.textViewMoney,packageItem.getToPayMoney());
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		// Posted after unregistering, so other subscribers on refresh_tag learn whether the
		// package list needs reloading.
		EventBus.getDefault().post(packageItem.needRefresh(), "refresh_tag");
	}
}
