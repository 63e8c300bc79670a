/*
 * Shows the user's account screen with the phone number from Common.getMobile, a version panel and
 * a stored user photo handled by UserPhotoCaptureUtil. Clicks on the layout's TextView children
 * all reach onClick, which opens other screens, sharing, app rating or a logout confirmation. The
 * photo helper is built in onActivityCreated and, from then on, receives the fragment's activity
 * results and saved state.
 */
package com.cymemex.ebox;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrolia.xintent.XCommon;
import com.cymemex.ebox.data.HttpCommand;
import com.cymemex.ebox.util.IBaseFragment;
import com.cymemex.ebox.util.image.UserPhotoCaptureUtil;
import com.cymemex.eboxlibrary.BaseActivity;
import com.cymemex.eboxlibrary.CommonBase;
import com.cymemex.eboxlibrary.Helper;
import com.cymemex.eboxlibrary.util.Share;

/**
 * 用户信息。
 */
public class UserFragment extends IBaseFragment implements View.OnClickListener {
	UserPhotoCaptureUtil captureUtil;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.user_layout,container,false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		XCommon.setTextWithFormat(contentView, R.id.textViewPhone, Common.getMobile(context));
		// Every TextView child gets this fragment as its click listener, and buttons count because
		// Button extends TextView; IDs not handled in onClick do nothing.
		Helper.setOnClickListenerForChild((ViewGroup) contentView, TextView.class, this);
		Common.setVersionPanel(context, findViewById(R.id.viewStubVersion));

		captureUtil = new UserPhotoCaptureUtil(this, R.id.imageViewUserPhoto);
		// Configures photo uploads with HttpCommand.userPhoto and the key face_path before the
		// stored photo is shown.
		captureUtil.initUploadPhotoSetting(HttpCommand.userPhoto, "face_path");
		captureUtil.showStoredPhoto();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.textViewAddress:
				startActivity(new Intent(context, AddressManager.class));
				break;
			case R.id.textViewCoupon:
				startActivity(new Intent(context, CouponActivity.class));
				break;
			case R.id.buttonShare:
				Share.show(getActivity(), getString(R.string.app_name), "轻松寄快递，下载“易泊”APP吧！指尖的快递收寄，让生活更轻盈", R.drawable.ic_launcher, "http://app.example");
				break;
			case R.id.buttonEvaluate:
				CommonBase.evaluateFroApp(getActivity(),getString(R.string.app_name));
				break;
			case R.id.buttonAboutVersion:
				context.startActivity(new Intent(context, AboutVersionActivity.class));
				break;
			case R.id.buttonServiceAgreement:
				WebPageActivity.start(context, getString(R.string.agreement_title), getString(R.string.agreement));
				break;
			case R.id.logoOut:
				CommonBase.showDecisionDialog(context, "退出当前账号？", "取消", "确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Both buttons close the dialog, but only the positive one signs the user
						// out through onLoginExpired.
						dialog.dismiss();
						if (which == DialogInterface.BUTTON_POSITIVE) {
							BaseActivity.signUtil.onLoginExpired(context);
						}
					}
				}).setCanceledOnTouchOutside(true);
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// captureUtil is created in onActivityCreated, so this forwarding and the state calls
		// below assume that method has already run.
		captureUtil.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		captureUtil.onSaveInstanceState(outState);
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		// savedInstanceState is null on a first start and is passed on unchanged.
		captureUtil.onRestoreInstanceState(savedInstanceState);
	}

}
