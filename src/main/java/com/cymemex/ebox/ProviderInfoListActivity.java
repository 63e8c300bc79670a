/*
 * Shows a list of providers passed in as a serializable extra and lets the user open one on the
 * map or start sending a package to it. The adapter tags each row's buttons with the row position,
 * and the shared onClick overloads read that tag back to pick the provider. Sending goes through
 * the static sendPackage, which other screens also call. A static lock keeps a second send from
 * starting until the first one has handed off or its progress indicator closes.
 */
package com.cymemex.ebox;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ListView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cymemex.ebox.data.CabinetInfo;
import com.cymemex.ebox.data.HttpCommand;
import com.cymemex.ebox.data.ProviderInfo;
import com.cymemex.ebox.util.IBaseActivity;
import com.cymemex.eboxlibrary.CommonBase;
import com.cymemex.eboxlibrary.FrescoConfig;
import com.cymemex.eboxlibrary.data.OnResponseListener;
import com.cymemex.eboxlibrary.data.ResponsePacket;
import com.cymemex.eboxlibrary.util.IBaseAdapter;

import java.io.Serializable;
import java.util.List;

public class ProviderInfoListActivity extends IBaseActivity implements OnClickListener {
	List<ProviderInfo> list;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_provider_info_list);

        // The list arrives through the Serializable extra written by start, so it is cast back
        // from the raw type.
        list = (List) CommonBase.readSerializableExtra(this, Serializable.class);
        ListView l = (ListView) findViewById(R.id.listView);
        CommonBase.setListviewDividerInHeader(l, R.color.light_gray, R.dimen.list_item_divider_height_large);
		l.setAdapter(new MyAdapter(context, list));
    }
    
    public static void start(Context context, List<ProviderInfo> list) {
		CommonBase.startActivity(context, ProviderInfoListActivity.class, (Serializable)list);
    }
    
    class MyAdapter extends IBaseAdapter<ProviderInfo> {
    	/**
    	 * The crop suffix depends only on the context and a dimension, so it is computed once per
    	 * adapter and reused for every row's image URL.
    	 */
    	final String tail = FrescoConfig.cropImageTail(context, R.dimen.photo_view_size);
    	public MyAdapter(Context context, List<ProviderInfo> list) {
			super(context, list);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = getView(position, convertView, parent, R.layout.ebox_info_item_layout);
			ProviderInfo info = getItem(position);
			SimpleDraweeView picView = (SimpleDraweeView)findViewById(R.id.imageView);
			FrescoConfig.setProviderPlaceHolder(context.getResources(), picView, info.isEbox());
			picView.setImageURI(Uri.parse(info.getImgUrl(tail)));
			setText(R.id.title, info.getProviderName());
			h.setText(v, R.id.textViewTime, info.getDistance() + " " + info.getOpenTime());
			setText(R.id.textViewAddress, info.getShortAddress());

			View showInfo = findViewById(R.id.showProviderInfo);
			showInfo.setOnClickListener(ProviderInfoListActivity.this);
			// The position stored as the tag is how the static onClick finds which provider in the
			// list was tapped.
			showInfo.setTag(position);

			View sendPacket = findViewById(R.id.buttonSendPackage);
			sendPacket.setOnClickListener(ProviderInfoListActivity.this);
			sendPacket.setTag(position);
			return v;
		}
    }
    @Override
    public void onClick(View v) {
    	onClick(context, list, v);
    }
    public static void onClick(Context context, List<ProviderInfo> list, View v) {
        // The tag must be the Integer set in getView; any view clicked here without that tag would
        // not yield an index.
        Integer index = (Integer) v.getTag();
		onClick(context, list, v, index);
    }
	public static void onClick(Context context, List<ProviderInfo> list, View v, int i) {
		final ProviderInfo info = list.get(i);
		switch (v.getId()) {
			case R.id.showProviderInfo:
				ShowEboxOnMapActivity.show(context, info.terminal_id);
				break;
			// buttonCommit and buttonSendPackage take the same path, so either id sends a package
			// for the provider at the given index.
			case R.id.buttonCommit:
			case R.id.buttonSendPackage:
				sendPackage(context, info);
				break;
		}
	}

	/**
	 * Static, so it is shared by every caller of sendPackage across screens; it is set on entry
	 * and cleared only by the paths below.
	 */
	static boolean lock = false;
	public static void sendPackage(final Context context, final ProviderInfo providerInfo){
		if (!lock) {
			lock = true;
		} else {
			return;
		}
		// Ebox providers go straight to the cabinet screen and release the lock at once; other
		// providers need a server request first.
		if (providerInfo.isEbox()) {
			ApplyCabinetActivity.start(context, providerInfo);
			lock = false;
		} else {
			sendRequest(context, HttpCommand.applyShopCabinet, new OnResponseListener(context){
				@Override
				public boolean onResponse(ResponsePacket responsePacket, Dialog progressDialog) {
					CabinetInfo info = h.parseResponse(responsePacket, CabinetInfo.class);
					info.setProvider(providerInfo);
					CommitPackageInfoActivity.start(context, -1, info);
					return false;
				}

				@Override
				public void onRequestFailed(Context context, ResponsePacket responsePacket) {
					showProgress(false);
					HomeFragment.sendPackageFailed(context, responsePacket);
				}

				@Override
				public void showProgress(boolean show) {
					// Releasing the lock when progress is hidden covers both the success path and
					// onRequestFailed, which hides progress before reporting the failure.
					super.showProgress(show);
					if (!show) {
						lock = false;
					}
				}
			}, "terminal_id", providerInfo.getProviderId());
		}
	}
	/**
	 * Closes this screen and posts the same provider list under the tag "tag_show_on_map" so a
	 * listener elsewhere can show it on a map.
	 */
	public void showOnMap(View v) {
		finish();
		h.eventBus.post(list, "tag_show_on_map");
	}
}
