/*
 * Runs the real-name verification screen. On start it hides the tip, the input form and the
 * button, then asks the server for the verification status and shows the matching tip or the input
 * form. The user picks an ID card front image (slot 0) and a personal photo (slot 1), and the
 * button is enabled once both exist. Submitting uploads slot 0, then slot 1, keeps the returned
 * paths in urls, and finally sends commitIdInfo with both paths joined by a comma.
 */
package com.cymemex.ebox;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.loopj.android.http.AsyncHttpClient;
import com.cymemex.ebox.data.HttpCommand;
import com.cymemex.ebox.util.IBaseActivity;
import com.cymemex.eboxlibrary.BaseActivity;
import com.cymemex.eboxlibrary.CommonBase;
import com.cymemex.eboxlibrary.ImageCaptureHelper;
import com.cymemex.eboxlibrary.data.CommonImageUploadUtil;
import com.cymemex.eboxlibrary.data.CommonUploadImageResponse;
import com.cymemex.eboxlibrary.data.OnResponseListener;
import com.cymemex.eboxlibrary.data.ResponsePacket;

import java.io.File;
import java.io.IOException;

public class CommitIdCardActivity extends IBaseActivity {
	View tipLayout, inputLayout;
	Button commit;

	void init() {
		tipLayout = findViewById(R.id.tipLayout);
		inputLayout = findViewById(R.id.inputLayout);
		commit = (Button) findViewById(R.id.buttonCommit);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commit_id_card_layout);
		init();
		h.gone(tipLayout);
		h.gone(inputLayout);
		h.gone(commit);
		checkStatus();
		// imageHelper must exist before any pick method or onActivityResult runs, since both use
		// it.
		imageHelper = new ImageCaptureHelper(this);
	}

	void showTip(int image, int resId) {
		h.show(tipLayout);
		ImageView img = (ImageView) findViewById(R.id.imageViewStatus);
		img.setImageResource(image);
		
		h.setText(this, R.id.textViewTip, getString(resId));
	}

	void checkStatus() {
		sendRequest(HttpCommand.realNameStatus, new OnResponseListener(context) {

			@Override
			public boolean onResponse(ResponsePacket response,
					Dialog progressDialog) {
				int valid = BaseActivity.h.parse2int(response, "valid");
				// The status codes are handled as follows: 0 shows the form with a disabled
				// button; 1 shows the verified tip; 2 shows the failed tip and relabels the button
				// for a retry; 3 shows the pending tip. Any other value leaves everything hidden.
				switch (valid) {
				case 0:
					BaseActivity.h.show(inputLayout, commit);
					commit.setEnabled(false);
					break;
				case 1:
					showTip(R.drawable.id_card_verified, R.string.id_card_tip_verified);
					break;
				case 2:
					showTip(R.drawable.id_card_verify_failed, R.string.id_card_tip_verify_failed);
					commit.setText("重新认证");
					BaseActivity.h.show(commit);
					break;
				case 3:
					showTip(R.drawable.id_card_verifying, R.string.id_card_tip_verifying);
					break;
				}
				return false;
			}
		});
	}

	public void commit(View view) {
		// The button has two roles. While a tip is showing, as after a failed check, it switches
		// to the input form and disables itself until both images are chosen. Otherwise it starts
		// the upload chain at slot 0.
		if (tipLayout.getVisibility() == View.VISIBLE) {
			h.gone(tipLayout);
			h.show(inputLayout);
			commit.setText("确定");
			commit.setEnabled(false);
		} else {
			commit(0);
		}
	}

	AsyncHttpClient client;
	/**
	 * images and urls are parallel arrays: index 0 is the ID card front and index 1 is the user
	 * photo, filled by the two pick methods and by the upload callbacks.
	 */
	ImageView[] images = new ImageView[2];
	String[] urls = new String[2];

	// uploads image 0, then image 1, then submits both urls
	public void commit(final int index) {
		File file;
		try {
			// A read failure cancels the whole chain.
			file = imageHelper.getImageFile(images[index], CommonBase.MAX_IMAGE_SIZE);
		} catch (IOException e) {
			h.dismissProgressDialog(context);
			h.showDialog(context, "读取图片文件失败，上传任务已取消");
			return;
		}

		CommonImageUploadUtil.upload(context, file,
				7, new CommonImageUploadUtil.OnResponseListener() {

					@Override
					public void onResopone(CommonUploadImageResponse response,
							boolean isExit) {
						// A successful upload stores its path. Slot 0 then triggers slot 1, and
						// slot 1 triggers the final submission. A failure reports an error only
						// when isExit is false.
						if (response != null && response.isSuccess()) {
							urls[index] = response.data.file_path;
							if (index != 1) {
								commit(1);
							} else {
								uploadResult();
							}
						} else if (!isExit) {
							BaseActivity.h.dismissProgressDialog(context);
							BaseActivity.h.showDialog(context, "上传图片失败");
						}
					}
				});
	}

	protected ImageCaptureHelper imageHelper;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		imageHelper.onActivityResult(requestCode, resultCode, data);
		// Every capture result re-checks whether both slots now hold an image.
		checkCommitButton();
	}

	public void pickIdCardFrontImage(View view) {
		images[0] = (ImageView) view;
		imageHelper.showDialog(view);
	}

	public void pickUserPhoto(View view) {
		images[1] = (ImageView) view;
		imageHelper.showDialog(view);
	}

	void checkCommitButton() {
		// This method only ever enables the button; once both images are present it stays enabled.
		if (imageHelper.hasImage(images[0]) && imageHelper.hasImage(images[1])) {
			commit.setEnabled(true);
		}
	}

	void uploadResult() {
		sendRequest(HttpCommand.commitIdInfo,
				new OnResponseListener(context) {

					@Override
					public boolean onResponse(ResponsePacket response,
							Dialog progressDialog) {
						// After submission the form and button are hidden and the pending tip is
						// shown, the same view as status 3.
						BaseActivity.h.gone(commit, inputLayout);
						showTip(R.drawable.id_card_verifying, R.string.id_card_tip_verifying);
						return false;
					}
				}, "images", urls[0] + ","
						+ urls[1]);
	}
}
