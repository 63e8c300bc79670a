/*
 * Shows a form for creating or editing a sender or receiver address. It reads four intent extras
 * in the order start() passes them: sender flag, whether opened from the address manager, an
 * optional address item, and package_id. package_id doubles as the mode: MODE_MANAGE_ADDRESS,
 * MODE_PEEK_ADDRESS_ONLY, or otherwise a package the address is applied to. commit validates the
 * fields in order, copies them into addressItem and calls onAddressOk, which saves, peeks or
 * applies the address and then posts the result on the event bus under a mode-specific tag.
 * Province, city and district arrive on the event bus, so the activity registers in onCreate and
 * unregisters in onDestroy.
 */
package com.cymemex.ebox;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garrolia.xintent.XCommon;
import com.garrolia.xintent.XIntent;
import com.cymemex.ebox.data.AddressItemBase;
import com.cymemex.ebox.data.AddressItemEdit;
import com.cymemex.ebox.data.AddressItemNew;
import com.cymemex.ebox.data.AddressItemUse;
import com.cymemex.ebox.data.HttpCommand;
import com.cymemex.ebox.util.IBaseActivity;
import com.cymemex.eboxlibrary.Helper;
import com.cymemex.eboxlibrary.base.CallbackOne;
import com.cymemex.eboxlibrary.data.OnResponseListener;
import com.cymemex.eboxlibrary.data.ResponsePacket;

import java.util.Map;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class CreateAddressActivity extends IBaseActivity {
    boolean sender;
    /**
     * Holds either a mode constant from AddressManager or a real package id; onAddressOk and
     * isSelectingAddress branch on it.
     */
    int package_id;
    boolean editMode;
    EditText name, phone, address;
    AddressItemBase addressItem;
    TextView select;
    String user;
    CheckBox saveAddress;

    public static void start(Context context, int package_id, boolean senderOrReceiver, boolean fromAddressManager, AddressItemBase addressItem) {
        context.startActivity(new XIntent(context, CreateAddressActivity.class,
                senderOrReceiver, fromAddressManager, addressItem, package_id));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_contact_layout);
        name = findViewById(R.id.editTextName);
        phone = findViewById(R.id.editTextPhone);
        address = findViewById(R.id.editTextAddress);

        sender = XIntent.readSerializableExtra(this, Boolean.class, 0, true);
        boolean fromAddressManager = XIntent.readSerializableExtra(this, Boolean.class, 1, false);
        addressItem = XIntent.readSerializableExtra(this, AddressItemBase.class, null);
        package_id = XIntent.readSerializableExtra(this, Integer.class, AddressManager.MODE_MANAGE_ADDRESS);
        // Edit mode means an existing item was passed in. Otherwise a fresh AddressItemNew, marked
        // as sender or receiver, takes its place below.
        editMode = addressItem != null;

        user = sender ? "寄件人" : "收件人";
        name.setHint(user);
        phone.setHint(user + "电话");

        XCommon.setText(this, R.id.textViewTitle, (editMode ? "编辑" : "新增") + user);
        select = findViewById(R.id.buttonSelectProvince);
        // Delete is offered only when editing in manage mode. The address-book button appears only
        // when selecting and not already opened from the address manager.
        findViewByIdThenShow(R.id.buttonDelete, editMode && !isSelectingAddress());
        findViewByIdThenShow(R.id.addressBook, !fromAddressManager && isSelectingAddress());
        if (editMode) {
            name.setText(addressItem.name);
            phone.setText(addressItem.telphone);
            select.setText(addressItem.getAddressWithoutDistrict());
            address.setText(addressItem.addr);
        } else {
            addressItem = new AddressItemNew().asSender(sender);
        }

        // This checkbox is read by onAddressOk's peek branch and by useAddressForSendPackage, both
        // of which run only when isSelectingAddress is true.
        saveAddress = (CheckBox) findViewByIdFor(R.id.checkBoxSaveAddress, isSelectingAddress());

        // Registering here lets onPcdSelected receive "tag_pcd_selected" events while the form is
        // open.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Helper.setInputMethod(this);
        EventBus.getDefault().unregister(this);
    }

    public void commit(View view) {
        // Fields are checked in screen order. Only the first empty one gets a tip, and nothing is
        // sent until all four are filled. `select` has text only after onPcdSelected or when
        // editing.
        if (Helper.isEmpty(name)) {
            showTip(name, "请填写" + user);
        } else if (Helper.isEmpty(phone)) {
            showTip(phone, "请填写" + user + "电话");
        } else if (Helper.isEmpty(select)) {
            showTip(select, "请选择省市区");
        } else if (Helper.isEmpty(address)) {
            showTip(address, "请填写详细地址");
        } else {
            Helper.setInputMethod(this);
            // Province, city and district are already on addressItem from onPcdSelected or the
            // edited item, so only the typed fields are copied here.
            addressItem.name = name.getText().toString();
            addressItem.telphone = phone.getText().toString();
            addressItem.addr = address.getText().toString();

            onAddressOk();
        }
    }

    void onAddressOk() {
        switch (package_id) {
            case AddressManager.MODE_MANAGE_ADDRESS: {
                saveAddress(new CallbackOne<Void>() {
                    @Override
                    public void onCallback(Void aVoid) {
                        EventBus.getDefault().post(addressItem, "address_item_manage");
                        finish();
                    }
                });
                break;
            }
            case AddressManager.MODE_PEEK_ADDRESS_ONLY: {
                // In peek mode, saving is optional. When the box is ticked, the item is posted
                // only after the save request responds.
                if (saveAddress.isChecked()) {
                    saveAddress(new CallbackOne<Void>() {
                        @Override
                        public void onCallback(Void aVoid) {
                            onPeekAddress();
                        }
                    });
                } else {
                    onPeekAddress();
                }
                break;
            }
            // Any other package_id is treated as a real package, and the address is applied to it.
            default: {
                useAddressForSendPackage();
            }
        }
    }

    void onPeekAddress() {
        EventBus.getDefault().post(addressItem, "address_item_peek_only");
        // Asks the base class to finish AddressManager, then closes this form.
        finish(AddressManager.class);
        finish();
    }

    void saveAddress(final CallbackOne<Void> callbackOne) {
        HttpCommand command;
        if (editMode) {
            command = HttpCommand.editAddress;
        } else {
            command = HttpCommand.newAdress;
        }
        // The command depends on edit mode. A "type" of "1" for sender or "2" for receiver is
        // added only when the item is an AddressItemEdit.
        Map<String, String> map = addressItem.toMap();
        if (addressItem instanceof AddressItemEdit)
            map.put("type", sender ? "1" : "2");
        sendRequest(command, new OnResponseListener(context) {
            @Override
            public boolean onResponse(ResponsePacket response, Dialog progressDialog) {
                // The callback runs only from the response handler, so callers post their events
                // and close only after the request has answered.
                callbackOne.onCallback(null);
                return false;
            }
        }, map);
    }

    void useAddressForSendPackage() {
        // Bundles the item with the package id, the sender flag and the save choice; the same
        // object becomes the request parameters and the posted event.
        AddressItemUse addressItemUse = new AddressItemUse(addressItem, package_id, sender, saveAddress.isChecked());
        sendRequest(HttpCommand.useAddress, new OnResponseListener(context) {
            @Override
            public boolean onResponse(ResponsePacket response, Dialog progressDialog) {
                EventBus.getDefault().post(addressItemUse, "address_item_use");
                // Closes this form and the address manager after the address is applied.
                finish(CreateAddressActivity.class);
                finish(AddressManager.class);
                return false;
            }
        }, addressItemUse.toMap());
    }

    @Subscriber(tag = "tag_pcd_selected")
    void onPcdSelected(String[] pcd) {
        addressItem.province = pcd[0];
        addressItem.city = pcd[1];
        addressItem.district = pcd[2];
        select.setText(addressItem.getAddressWithoutDistrict());
    }

    public boolean isSelectingAddress() {
        // Any value other than MODE_MANAGE_ADDRESS counts as selecting, including
        // MODE_PEEK_ADDRESS_ONLY and real package ids.
        return package_id != AddressManager.MODE_MANAGE_ADDRESS;
    }

    public void onDeleteAddress(View view) {
        // The cast requires the edited item to be an AddressItemEdit. Its id is the only parameter
        // sent.
        final AddressItemEdit item = (AddressItemEdit) addressItem;
        sendRequest(HttpCommand.deleteAddress, new OnResponseListener(context) {
            @Override
            public boolean onResponse(ResponsePacket response, Dialog progressDialog) {
                EventBus.getDefault().post(addressItem, "KEY_DELETE_ADDRESS_ITEM");
                finish();
                return false;
            }
        }, "id", item.id);
    }

    private void showTip(View view, String tip) {
        TextView contentView = (TextView) LayoutInflater.from(context).inflate(R.layout.create_contact_toast_layout, null);
        contentView.setText(tip);
        // Measuring with UNSPECIFIED specs gives the tip's natural size, which the offsets below
        // need before the popup is shown.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        contentView.measure(widthSpec, heightSpec);
        final PopupWindow popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        popupWindow.setBackgroundDrawable(new ColorDrawable());

        // xoff right-aligns the tip inside the field, minus padding: width 600, tip 200, padding
        // 20 gives 380. yoff pulls the tip up from below the field to centre it: height 100, tip
        // 40 gives -(40 + 30) = -70, so the tip spans 30 to 70.
        int xoff = view.getWidth() - contentView.getMeasuredWidth() - getResources().getDimensionPixelSize(R.dimen.title_bar_icon_padding);
        int yoff = -(contentView.getMeasuredHeight() + (view.getHeight() - contentView.getMeasuredHeight()) / 2);
        popupWindow.showAsDropDown(view, xoff, yoff);

        int showTime = 1500;
        // Because the interval equals the duration, onTick does nothing useful and onFinish
        // dismisses the tip after 1500 ms.
        new CountDownTimer(showTime, showTime) {

            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                popupWindow.dismiss();
            }
        }.start();
    }

    public void showAddressBook(View view) {
        // Passes on the current mode, the sender flag and the item being edited.
        AddressManager.start(this, package_id, sender, addressItem);
    }

    public void selectAddress(View view) {
        // A selection made there reaches this form only through onPcdSelected.
        XIntent.startActivity(context, PcdSelectActivity.class, addressItem, sender);
    }

}
