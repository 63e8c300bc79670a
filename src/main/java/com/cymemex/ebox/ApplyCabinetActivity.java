/*
 * Shows the three cabinet sizes (large, medium, small) as pages of an image pager and keeps a
 * radio indicator in sync with it. It then sends an applyCabinet request for the chosen provider
 * and size. The provider comes from the launching intent in onCreate, and commit, showEboxOnMap
 * and getCabinetType all depend on it and on the pager built in initBanner. On success the parsed
 * CabinetInfo, with the provider attached, is handed to CommitPackageInfoActivity. A single
 * progress dialog is kept in a field and reused across submissions.
 */
package com.cymemex.ebox;

import android.app.Dialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cymemex.ebox.data.CabinetInfo;
import com.cymemex.ebox.data.HttpCommand;
import com.cymemex.ebox.data.ProviderInfo;
import com.cymemex.ebox.util.IBaseActivity;
import com.cymemex.eboxlibrary.BaseActivity;
import com.cymemex.eboxlibrary.CommonBase;
import com.cymemex.eboxlibrary.data.OnNewResponseListener;
import com.cymemex.eboxlibrary.data.ResponsePacket;
import com.cymemex.eboxlibrary.util.TextProgressHelper;
import com.cymemex.eboxlibrary.util.ViewPagerBannerHelper;

import java.util.ArrayList;
import java.util.List;

public class ApplyCabinetActivity extends IBaseActivity {
	ViewPager viewPager;
	public static final String KEY_CABINET_INFO = "cabinetInfo";
	ProviderInfo providerInfo;
	public static void start(Context context, ProviderInfo providerInfo) {
		CommonBase.startActivity(context, ApplyCabinetActivity.class,
				providerInfo);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apply_cabinet_layout);
		// The provider passed to start() is read once here and is later needed by commit and
		// showEboxOnMap, so the activity must be opened through start().
		providerInfo = CommonBase.readSerializableExtra(this, ProviderInfo.class);
		h.setText(this, R.id.textViewProviderAddress, providerInfo.getProviderName());
		initBanner();
	}

	void initBanner() {
		ViewPagerBannerHelper helper = new ViewPagerBannerHelper(this,
				R.id.viewPager, R.id.cabinetTypes,
				ViewGroup.LayoutParams.MATCH_PARENT) {

			@Override
			public Object onInstantiateItem(List<View> viewList,
					ViewGroup viewPager, int position) {
				// Each page is added at full size, and the view itself is returned as the page
				// key.
				viewPager.addView(viewList.get(position),
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				return viewList.get(position);
			}
		};

		// only the bounds are decoded, to size the pager to the image height
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getResources(),
				R.drawable.cabinet_type_large,
				options);
		// The large image's height is used as the pager height for all three pages, so the smaller
		// images sit centered inside that height.
		int height = options.outHeight;

		List<View> viewList = new ArrayList<View>();
		// Page order matters: index 0 is large, 1 medium and 2 small, and getCabinetType converts
		// the index with this order.
		int[] imges = new int[] { R.drawable.cabinet_type_large,
				R.drawable.cabinet_type_medium, R.drawable.cabinet_type_small };

		for (int i = 0; i < imges.length; i++) {
			ImageView img = new ImageView(context);
			img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			img.setImageResource(imges[i]);
			viewList.add(img);
		}

		viewPager = helper.getViewPager();
		helper.getRadioIndicator().setOnCheckedChangeListener(
				new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group,
							int checkedId) {
						View view = group.findViewById(checkedId);
						// clearCheck() reports -1: no button is checked then
						if (view == null)
							return;
						// The page index is the checked button's position among the group's
						// children; the pager is only moved when it is not already on that page,
						// which avoids a redundant page change.
						int index = group.indexOfChild(view);
						if (viewPager.getCurrentItem() != index) {
							viewPager.setCurrentItem(index);
						}

						// The group's tag holds the id of the button checked before, so that
						// button can be shrunk back before the new one is enlarged.
						Integer id = (Integer) group.getTag();
						if (id != null) {
							setTextSize(group, id, false);
						}
						group.setTag(checkedId);

						setTextSize(group, checkedId, true);
					}

				});

		helper.setupViews(viewList, ViewGroup.LayoutParams.WRAP_CONTENT, height);

		// After setupViews the pager's layout params are set again, to full width and the measured
		// image height.
		ViewGroup.LayoutParams params = viewPager.getLayoutParams();
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		params.height = height;
		viewPager.setLayoutParams(params);
	}
	
	Dialog dialog;
	
	void setTextSize(RadioGroup group, int id, boolean scale) {
		View view = group.findViewById(id);
		// A factor of 140/105, about 1.33, enlarges the checked button by a third; a factor of 1
		// restores normal size.
		view.setScaleX(scale ? 140f / 105f : 1f);
		view.setScaleY(scale ? 140f / 105f : 1f);
	}

	public void commit(View view) {
		sendRequest(HttpCommand.applyCabinet,
				new OnNewResponseListener(context, null) {

					@Override
					public void onSuccess(ResponsePacket packet) {
						CabinetInfo info = BaseActivity.h.parseResponse(packet,
								CabinetInfo.class);
						// The provider is attached to the parsed cabinet so the next screen gets
						// both in one object.
						info.setProvider(providerInfo);
						CommitPackageInfoActivity.start(context, getCabinetType(), info);
					}

					@Override
					public void onRequestFailed(Context context,
							ResponsePacket packet) {
						showProgress(false);
						HomeFragment.sendPackageFailed(context, packet);
					}

					@Override
					public void showProgress(boolean show) {
						// Progress is routed to this activity's own reusable dialog rather than
						// the listener's default.
						if (show) {
							showProgressDialog(context);
						} else {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
						}
					}
				}, "number", providerInfo.getProviderNumber(), "size", getCabinetType());
	}
	
	int getCabinetType() {
		// Maps the page index to the size value sent to the server: page 0 (large) gives 2, page 1
		// gives 1, page 2 (small) gives 0.
		return 2 - viewPager.getCurrentItem();
	}
	
	public Dialog showProgressDialog(final Context context) {
		// The dialog is created on first use and only re-shown on later calls; touches outside it
		// do not dismiss it.
		if (dialog == null) {
			dialog = CommonBase.showDialog(context,
					R.layout.step_progress_dialog_layout);
			dialog.setCanceledOnTouchOutside(false);
		} else {
			dialog.show();
		}

		TextView textViewProgress = (TextView) dialog
				.findViewById(R.id.textView);
		// isCanceled returns true once the dialog is missing or hidden, which ties the helper's
		// run to the dialog's visibility.
		new TextProgressHelper(textViewProgress,
				dialog.findViewById(R.id.imageView),
				"订单发送中", "正在为您分配箱子") {

			@Override
			public boolean isCanceled() {
				return dialog == null || !dialog.isShowing();
			}
		}.start();

		return dialog;
	}

	public void showEboxOnMap(View view) {
		ShowEboxOnMapActivity.show(context, providerInfo.getProviderId());
	}
}
