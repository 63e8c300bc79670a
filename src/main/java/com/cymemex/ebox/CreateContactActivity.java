/*
 * Form for adding or editing a sender or recipient contact. It is launched with a sender flag, an
 * optional address to edit and a package id. A present address turns on edit mode, and a package
 * id above zero means the contact is being chosen for a package. commit validates the fields,
 * builds an AddressEditRequest and picks one of three server commands from those two flags. On
 * success it posts the resulting SimpleAddressItem on the event bus under "address_item" and
 * finishes.
 */
package com.cymemex.ebox;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.cymemex.ebox.base.BaseAddressSelectAcivity;
import com.cymemex.ebox.data.AddressEditRequest;
import com.cymemex.ebox.data.BaseAddressItem;
import com.cymemex.ebox.data.HttpCommand;
import com.cymemex.ebox.data.SimpleAddressItem;
import com.cymemex.eboxlibrary.BaseActivity;
import com.cymemex.eboxlibrary.data.OnResponseListener;
import com.cymemex.eboxlibrary.data.ResponsePacket;
import com.cymemex.eboxlibrary.util.MapHelper;

import java.util.Map;

public class CreateContactActivity extends BaseAddressSelectAcivity {

	static final String KEY_SENDER = "sender";
	static final String KEY_EDIT_ADDRESS = "KEY_EDIT_ADDRESS";

	EditText name, phone, address;

	SimpleAddressItem addressItem;
	boolean editMode;
	boolean sender;

	/**
	 * This overload passes no address, so the screen opens in create mode.
	 */
	public static void start(Context context, int package_id, boolean sender) {
		start(context, package_id, sender, null);
	}

	public static void start(Context context, int package_id, boolean sender,
			SimpleAddressItem address) {
		Intent intent = new Intent(context, CreateContactActivity.class);
		intent.putExtra(KEY_SENDER, sender);
		intent.putExtra(KEY_EDIT_ADDRESS, address);
		intent.putExtra("package_id", package_id);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_contact_layout);
		name = (EditText) findViewById(R.id.editTextName);
		phone = (EditText) findViewById(R.id.editTextPhone);
		address = (EditText) findViewById(R.id.editTextAddress);
		// A missing sender extra defaults to true, which means sender.
		sender = getIntent().getBooleanExtra(KEY_SENDER, true);
		addressItem = (SimpleAddressItem) getIntent().getSerializableExtra(
				KEY_EDIT_ADDRESS);
		editMode = addressItem != null;
		// A missing package id defaults to -1, which makes isSelectingAddress false.
		package_id = getIntent().getIntExtra("package_id", -1);
		user = sender ? "寄件人" : "收件人";
		name.setHint(user);
		phone.setHint(user + "电话");
		address.setHint(user + "地址");
		h.setText(this, R.id.textViewTitle, editMode ? "编辑" + user : "新增" + user);
		select = (Button) findViewById(R.id.buttonSelectProvince);
		if (editMode) {
			name.setText(addressItem.name);
			phone.setText(addressItem.telphone);
			select.setText(addressItem.getAddressWithoutDistrict());
			address.setText(addressItem.addr);
			findViewById(R.id.buttonAddressList, true);
		}
		saveAddress = (CheckBox) findViewById(R.id.checkBoxSaveAddress);
		// Outside package selection the save-to-list checkbox is hidden.
		if (!isSelectingAddress()) {
			h.gone(saveAddress);
			findViewById(R.id.space, false);
			findViewById(R.id.buttonAddressList, true);
		}
	}

	String user;

	public void commit(View view) {
		// Name, region and street address must all be filled before the phone format is checked;
		// the phone error message gives example mobile, landline and extension formats.
		if (h.isEmpty(name, select, address)) {
			Toast.makeText(context, "请完整输入" + user + "信息", Toast.LENGTH_LONG)
					.show();
		} else if (!h.isPhoneNumber(phone)) {
			phone.requestFocus();
			phone.setError("请检查电话号码格式\n手机：13800138000\n座机：028-87654321\n分机：028-87654321-12");
		} else {
			h.setInputMethod(this);
			AddressEditRequest request = new AddressEditRequest();
			// When the region button carries a tag, province, city and district are read from the
			// wheels; otherwise the region fields are copied from the address being edited.
			if (select.getTag() != null) {
				request.province = getWheelSelectedText(province);
				request.city = getWheelSelectedText(city);
				request.district = getWheelSelectedText(district);
			} else {
				MapHelper.loadData(addressItem, request, BaseAddressItem.class);
			}
			request.setSavetolist(saveAddress.isChecked());
			request.package_id = package_id;
			request.name = name.getText().toString();
			request.telphone = phone.getText().toString();
			request.addr = address.getText().toString();
			request.asSender(sender);
			
			final boolean isNewAddress = !editMode;
			HttpCommand command;
			// Command choice: a new contact during package selection uses useAddress with
			// package_id and savetolist; a new contact outside selection uses newAdress with those
			// two keys removed; an edit uses editAddress.
			if (isNewAddress) {
				command = HttpCommand.useAddress;
			} else {
				command = HttpCommand.editAddress;
			}

			
			Map<String, String> map;
			if (isNewAddress) {
				map = request.toMap();
				if (!isSelectingAddress()) {
					command = HttpCommand.newAdress;
					map.remove("package_id");
					map.remove("savetolist");
				}
			} else {
				// In edit mode the form values are copied into the edited item first, so its map
				// carries the changes plus its id.
				MapHelper.loadData(request, addressItem, BaseAddressItem.class);
				map = addressItem.toMap();
				map.put("id", String.valueOf(addressItem.id));
			}
			
			sendRequest(command,
					new OnResponseListener(context) {

						@Override
						public boolean onResponse(
								ResponsePacket response, Dialog progressDialog) {
							if (isNewAddress) {
								// A new contact gets a fresh item; both modes then copy the
								// request fields into it, set its role and post it to whoever
								// listens for "address_item".
								addressItem = new SimpleAddressItem();
							}
							MapHelper.loadData(request, addressItem, BaseAddressItem.class);
							addressItem.asSender(sender);
							BaseActivity.h.eventBus.post(addressItem, "address_item");
							CreateContactActivity.this.finish();
							if (!isNewAddress && isSelectingAddress()) {
								finish(CreateContactActivity.class);
								finish(AddressManager.class);
							}
							return false;
						}
					}, map);
		}
	}
	
	public boolean isSelectingAddress() {
		// Example: the default package id of -1 gives false, and any positive id gives true.
		return package_id > 0;
	}

	Button select;

	public void selectAddress(View view) {
		showSelectAddressWheel(select);
	}

	int package_id;
	CheckBox saveAddress;

	public void showAddressList(View view) {
		AddressManager.start(this, package_id, sender, null);
	}
}
