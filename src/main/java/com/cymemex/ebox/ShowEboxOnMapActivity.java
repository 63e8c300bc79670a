/*
 * Shows a single provider on a map with its photo, name, distance, opening time, address and an
 * image banner. The static show fetches the provider by terminal id first, then starts this
 * activity with the parsed provider and a flag saying whether sending is allowed. onCreate reads
 * those extras, fills the views in init, centres the map on the provider and adds a marker. Each
 * layout change then shifts the map so the provider sits in the middle of the area left above the
 * container view.
 */
package com.cymemex.ebox;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.facebook.drawee.view.SimpleDraweeView;
import com.cymemex.ebox.data.HttpCommand;
import com.cymemex.ebox.data.ProviderInfo;
import com.cymemex.eboxlibrary.CommonBase;
import com.cymemex.eboxlibrary.FrescoConfig;
import com.cymemex.eboxlibrary.data.OnResponseListener;
import com.cymemex.eboxlibrary.data.ResponsePacket;
import com.cymemex.eboxlibrary.util.ViewPagerBannerHelper;

import java.util.ArrayList;
import java.util.List;

public class ShowEboxOnMapActivity extends BaseMapActivity implements OnClickListener {

	protected ProviderInfo info;
	ViewPagerBannerHelper bannerHelper;

	public static void show(Context context, String terminal_id) {
		show(context, terminal_id, true);
	}
	public static void show(final Context context, String terminal_id, final boolean canSendPackage) {
		sendRequest(context, HttpCommand.providerInfo, new OnResponseListener(context){
			@Override
			public boolean onResponse(ResponsePacket responsePacket, Dialog progressDialog) {
				ProviderInfo info = h.parseResponse(responsePacket, ProviderInfo.class);
				Intent intent = new Intent(context, ShowEboxOnMapActivity.class);
				intent.putExtra(ShowEboxOnMapActivity.class.getName(), info);
				// Sending is offered only if the caller allows it and the server's send_flag for
				// this provider is also true.
				intent.putExtra(CAN_SEND_PACKAGE, canSendPackage && info.send_flag);
				context.startActivity(intent);
				return false;
			}
		}, "terminal_id", terminal_id);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_ebox_on_map_layout);
		// A failure while setting up the map is printed and ignored, so the rest of the screen
		// still loads.
		try {
			initMap(R.id.imageViewMapview);
		} catch (Exception e) {
			e.printStackTrace();
		}
		bannerHelper = new ViewPagerBannerHelper(this, R.id.adv_pager, R.id.radioIndicator, R.style.ad_dot);

		ProviderInfo info = CommonBase.readSerializableExtra(this, ProviderInfo.class);
		init(info);
		
		// Zoom level 16 is fixed here; the marker icon below is blue for an ebox and the shop icon
		// otherwise.
		showLocation(info.getLatLng(), 16);
		int resId = info.isEbox() ? R.drawable.map_location_blue : R.drawable.shop_location_normal;
		setMarker(info.getProviderName(), info.getLatLng(), resId);
		findViewById(R.id.mainLayout).addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				// Centre of the free space above the container: with a main layout 1000 px tall
				// and a container 400 px tall this gives (1000 - 400) / 2 = 300.
				int miniViewCenterY = (findViewById(R.id.mainLayout).getHeight() - findViewById(R.id.container).getHeight()) / 2 ;
				showInViewCenter(miniViewCenterY);

			}
		});
	}
	void init(ProviderInfo info){
		this.info = info;
		findViewById(R.id.imageViewDial).setOnClickListener(this);
		// If the extra is missing, the default of true allows sending.
		boolean canSendPackage = getIntent().getBooleanExtra(CAN_SEND_PACKAGE, true);
		findViewById(R.id.buttonCommit,!canSendPackage).setOnClickListener(this);
		// Without the send button, the content area is set to a fixed 388 dp height.
		if (!canSendPackage) {
			View v = findViewById(R.id.contentLayout);
			ViewGroup.LayoutParams p = v.getLayoutParams();
			p.height = CommonBase.dp2px(context, 388);
			v.setLayoutParams(p);
		}

		String largeImageTail = FrescoConfig.cropImageTail4providerLargeImage(this);
		String tail = FrescoConfig.cropImageTail(context, R.dimen.message_photo_size_medium);
		SimpleDraweeView picView = (SimpleDraweeView) findViewById(R.id.imageViewPhoto);
		FrescoConfig.setProviderPlaceHolder(context.getResources(), picView, info.isEbox());
		picView.setImageURI(Uri.parse(info.getImgUrl(tail)));

		h.setText(this, R.id.textViewName, info.getProviderName());
		// Distance is measured from the latitude and longitude read here, element 0 and element 1
		// of the returned array.
		Double[] latLng = h.getLatLon(this);
		h.setText(this,  R.id.textViewTime, info.getDistance(latLng[0], latLng[1]) + " " + info.getOpenTime());
		h.setText(this,  R.id.textViewAddress, info.getDetailAddress());

		bannerHelper.setupViews(getViews(largeImageTail), ViewGroup.LayoutParams.WRAP_CONTENT,
				getResources().getDimensionPixelSize(R.dimen.ad_dot_height));
		
	}

	List<View> getViews(String largeImageTail){
		List<View> views = new ArrayList<>();
		LayoutInflater inflater = LayoutInflater.from(this);
		for (String imgUrl : info.getImages()) {
			SimpleDraweeView imageView = (SimpleDraweeView) inflater.inflate(R.layout.simple_drawee_view_with_round_corner, null);
			// An empty URL is parsed as an empty string rather than having the large-image crop
			// suffix appended to nothing.
			imageView.setImageURI(Uri.parse(imgUrl.isEmpty() ? "": imgUrl + largeImageTail));
			views.add(imageView);
		}
		return views;
	}
	public void dial(View v) {
		h.startCall(this, info.getContact());
	}
	
	/**
	 * Intent key shared by show, which writes the flag, and init, which reads it.
	 */
	static final String CAN_SEND_PACKAGE = "canSendPackage";
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.buttonCommit:
				ProviderInfoListActivity.sendPackage(context, info);
				break;
			case R.id.imageViewDial:
				h.startCall(context, info.getContact());
				break;
		}
	}

	void showInViewCenter(int miniViewCenterY) {
		try {
			// The provider's position is turned into screen pixels so its current y can be
			// compared with the target centre.
			Point p = map.getProjection().toScreenLocation(info.getLatLng());

			// Scrolls by the negated gap between target and current y: with a target of 300 and
			// p.y of 500 this is scrollBy(0, 200), animated over 200 ms; any failure is silently
			// skipped.
			MapStatusUpdate u = MapStatusUpdateFactory.scrollBy(0, (miniViewCenterY - p.y) * -1);
			map.animateMapStatus(u, 200);
		} catch (Exception e) {
		}
	}
}
