/*
 * Shows the packages waiting at one terminal, opens a door for the package the user picks, and
 * then either records it as taken or shows how to contact someone about it. onCreate reads the
 * terminal from the launching intent and fetchData loads the list. A row's action button sends an
 * open-door request, onDoorOpen shows a choice dialog, and its buttons lead either to
 * onGetOnePackageFinish or through fetchPrecontactData to showContactDialog. The fields dialog and
 * selectedPackage carry the open dialog and the package in hand between these steps.
 */
package com.cymemex.ebox;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.garrolia.xintent.XCommon;
import com.garrolia.xintent.XIntent;
import com.cymemex.ebox.data.HttpCommand;
import com.cymemex.ebox.data.IncomePackageByScan;
import com.cymemex.ebox.data.Precontact;
import com.cymemex.ebox.data.SimplePackageByScan;
import com.cymemex.ebox.util.IBaseActivity;
import com.cymemex.eboxlibrary.CommonBase;
import com.cymemex.eboxlibrary.Helper;
import com.cymemex.eboxlibrary.data.OnFailedHandler;
import com.cymemex.eboxlibrary.data.OnResponseListener;
import com.cymemex.eboxlibrary.data.ResponsePacket;
import com.cymemex.eboxlibrary.data.SimpleFailedHandler;
import com.cymemex.eboxlibrary.util.IBaseAdapter;

import java.util.List;

public class PackageTerminalActivity extends IBaseActivity implements View.OnClickListener{

	MyAdapter adapter;
	ListView listView;
	class MyAdapter extends IBaseAdapter<SimplePackageByScan>{
		/**
		 * Header count is read once at construction; onCreate adds its one header before building
		 * the adapter, so this is 1.
		 */
		final int heads;
		public MyAdapter(Context context,ListView listView, List<SimplePackageByScan> list) {
			super(context, list);
			heads = listView.getHeaderViewsCount();
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = getView(position, convertView, parent, R.layout.package_terminal_item_layout);
			View action = findViewById(R.id.buttonAction);
			// The tag keeps the row position so onClick can look the package up again with
			// adapter.getItem.
			action.setTag(position);
			action.setOnClickListener(PackageTerminalActivity.this);
			SimplePackageByScan i = getItem(position);
			XCommon.setText(view, R.id.textViewCompany,i.mail_company);
			XCommon.setText(view, R.id.textViewPackageNumber, i.package_num);
			return view;
		}
		// list positions are shifted by the header views
		@Override
		public long getItemId(int i) {
			return super.getItemId(i - heads);
		}
	}
	IncomePackageByScan.ResponseData data;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.package_terminal_layout);
		listView = (ListView) findViewById(R.id.listView);
		// The empty header and footer cannot be selected; the header shifts list positions by one,
		// which getItemId undoes.
		listView.addHeaderView(new View(context), null, false);
		listView.addFooterView(new View(context), null, false);
		// The adapter starts with no list; rows arrive through notifyDataSetChanged(list) once
		// fetchData gets a response.
		listView.setAdapter(adapter = new MyAdapter(context, listView, null));
		// Must be read before fetchData, which sends its terminal_id; terminal_name is also used
		// in the no-package tip.
		data = XIntent.readSerializableExtra(this, IncomePackageByScan.ResponseData.class);
		fetchData();
	}
	void fetchData(){
		OnFailedHandler failedHandler = new SimpleFailedHandler(){
			@Override
			public void onClick(DialogInterface dialog, boolean success) {
				// From the failure dialog, success retries the whole request, and anything else is
				// handled as if one package were done.
				if(success){
					fetchData();
				}else{
					onGetOnePackageFinish();
				}
			}	
		};
		sendRequest(context, HttpCommand.packageListByScan, new OnResponseListener(context,failedHandler) {
			@Override
			public boolean onResponse(ResponsePacket packet, Dialog dialog) {
				SimplePackageByScan.Data data = Helper.parseResponse(packet, SimplePackageByScan.Data.class);
				// With no packages the tip dialog is shown and the activity then finishes.
				if(data.list.isEmpty()) showNoPackageTip();
				else adapter.notifyDataSetChanged(data.list);
				return false;
			}}, "terminal_id", this.data.terminal_id);
	}
	void showNoPackageTip(){
		Helper.showDialogThenFinish(context, String.format("%s，暂无待取快件", data.terminal_name));
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Close on the contact dialog and Got on the door dialog both end the current package the
		// same way.
		case R.id.buttonClose:
			dialog.dismiss();
			onGetOnePackageFinish();
			break;
		case R.id.buttonGot:
			dialog.dismiss();
			onGetOnePackageFinish();
			break;
		case R.id.buttonFailed:		
			// The door dialog stays open until the precontact response arrives, which dismisses it
			// before the contact dialog is shown.
			fetchPrecontactData(selectedPackage.package_id);			
			break;
		case R.id.buttonAction:
			final int index = (Integer) v.getTag();
			sendRequest(context, HttpCommand.openThenDoor, new OnResponseListener(context){
				// This listener's own progress dialog, separate from the activity's dialog field.
				Dialog dialog;
				@Override
				public boolean onResponse(ResponsePacket packet, Dialog progressDialog) {
					// The progress dialog is closed before onDoorOpen replaces it with the choice
					// dialog.
					dialog.dismiss();
					onDoorOpen(Helper.parse2int(packet, "door_id"));
					return false;
				}
				@Override
				public void showProgress(boolean show) {
					if(show){
						dialog = CommonBase.showDialog(context, R.layout.package_terminal_progress_layout);
						dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {							
							@Override
							public void onCancel(DialogInterface dialog) {
								// Cancelling the progress dialog also cancels the request and then
								// hides the dialog.
								cancel();
								showProgress(false);
							}
						});
						dialog.setCanceledOnTouchOutside(false);
					}else{
						if(dialog.isShowing()) dialog.dismiss();
					}
				}}, "package_id", (selectedPackage = adapter.getItem(index)).package_id);
			break;
		default:
			break;
		}
	}
	/**
	 * Holds whichever dialog was shown last, the door choice or the contact dialog; each show
	 * replaces it.
	 */
	Dialog dialog;
	void onDoorOpen(int doorId){
		dialog = CommonBase.showDialog(context, R.layout.package_terminal_choise_layout);
		dialog.setCanceledOnTouchOutside(false);		
		XCommon.setTextWithFormat(dialog, R.id.textViewDoor, doorId);		
		dialog.findViewById(R.id.buttonGot).setOnClickListener(this);
		dialog.findViewById(R.id.buttonFailed).setOnClickListener(this);
	}
	SimplePackageByScan selectedPackage;
	/**
	 * Example: with two packages listed and one selected, the selected one is removed and the
	 * single remaining row is redrawn; removing the last one finishes the activity.
	 */
	void onGetOnePackageFinish(){
		List<SimplePackageByScan> list = adapter.getList();
		if(selectedPackage != null){
			list.remove(selectedPackage);
			selectedPackage = null;
		}
		if(list.isEmpty()) {
			// There is no return here, so the adapter is still notified after finish is called.
			finish();
		} 
		adapter.notifyDataSetChanged();
	}
	void fetchPrecontactData(int package_id){
		sendRequest(context, HttpCommand.precontact, new OnResponseListener(context) {
			@Override
			public boolean onResponse(ResponsePacket packet, Dialog dialog) {
				Precontact precontact = Helper.parseResponse(packet, Precontact.class);
				PackageTerminalActivity.this.dialog.dismiss();
				showContactDialog(precontact);
				return false;
			}}, "terminal_id", data.terminal_id, "package_id", package_id);
	}
	void showContactDialog(final Precontact contact){
		dialog = CommonBase.showDialog(context, R.layout.package_terminal_contact_layout);
		dialog.setCanceledOnTouchOutside(false);
		dialog.findViewById(R.id.buttonClose).setOnClickListener(this);
		// These four values fill the format of textViewInfo, whose text is also what the copy
		// button puts on the clipboard.
		Object[] items = {contact.terminal_num,contact.terminal_name,contact.package_num,contact.mobile};
		final TextView info = XCommon.setTextWithFormat(dialog, R.id.textViewInfo, items);
		XCommon.setTextWithFormat(dialog, R.id.textViewWxTime,contact.wx_time);
		dialog.findViewById(R.id.buttonCopy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String msg = info.getText().toString();
				ClipData clipData = ClipData.newPlainText("text", msg);
				ClipboardManager clipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
				clipboard.setPrimaryClip(clipData);
				CommonBase.toast(context, "信息已复制到剪贴板", Toast.LENGTH_SHORT).show();
			}});
		XCommon.setText(dialog, R.id.textViewPhone, contact.phone);
		XCommon.setText(dialog, R.id.textViewPhoneTime, contact.p_time);
		dialog.findViewById(R.id.buttonContact).setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				Helper.startCall(context, contact.phone);
			}});
		final View wechat = dialog.findViewById(R.id.wechatLayout);
		final View phone = dialog.findViewById(R.id.phoneLayout);
		final RadioGroup type = (RadioGroup) dialog.findViewById(R.id.radioGroupType);
		// Index 0 shows the WeChat layout and hides the phone layout; index 1 makes the WeChat
		// layout INVISIBLE, keeping its space, and shows the phone layout.
		Helper.resetRadioGroup(type, 0, new RadioGroup.OnCheckedChangeListener() {	
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int i = group.indexOfChild(group.findViewById(checkedId));
				if(i == 0){
					wechat.setVisibility(View.VISIBLE);
					phone.setVisibility(View.GONE);
				}else if(i == 1){
					wechat.setVisibility(View.INVISIBLE);
					phone.setVisibility(View.VISIBLE);
				}
			}});
	}
}
