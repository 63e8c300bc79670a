/*
 * Places an international express order. The static start fetches the country list and supported
 * couriers, then opens this screen with that data. The user picks a destination from a searchable
 * country dialog and a sender through the address picker, whose choice comes back on the event bus
 * under the "address_item_peek_only" tag. commit checks that both are set, sends the country and
 * sender fields, and on success hides the form. Registration on the bus in onCreate is paired with
 * unregistration in onDestroy.
 */
package com.cymemex.ebox;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garrolia.xintent.XCommon;
import com.garrolia.xintent.XIntent;
import com.cymemex.ebox.data.AddressItemBase;
import com.cymemex.ebox.data.HttpCommand;
import com.cymemex.ebox.data.InternationalExpress;
import com.cymemex.ebox.util.IBaseActivity;
import com.cymemex.eboxlibrary.CommonBase;
import com.cymemex.eboxlibrary.Helper;
import com.cymemex.eboxlibrary.data.OnResponseListener;
import com.cymemex.eboxlibrary.data.ResponsePacket;
import com.cymemex.eboxlibrary.util.IBaseAdapterNew;
import com.cymemex.eboxlibrary.util.SimpleTextWatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class InternationalExpressActivity extends IBaseActivity implements View.OnClickListener {
    /**
     * A layout resource ID used as the view-tag key: each list row stores its Country under it,
     * and the click handler reads the Country back from there.
     */
    private static final int ITEM_TAG = R.layout.simple_list_item_gravity_center;
    TextView selectCountry, editSender;
    View senderLayout;
    InternationalExpress data;
    /**
     * Null until a country is picked from the dialog; commit sends nothing while it is null.
     */
    InternationalExpress.Country country;
    /**
     * Set by updateAddress from the event bus.
     */
    AddressItemBase address;

    public static void start(Context context) {
        sendRequest(context, HttpCommand.internationalExpress, new OnResponseListener(context) {
            @Override
            public boolean onResponse(ResponsePacket packet, Dialog dialog) {
                InternationalExpress express = Helper.parseResponse(packet, InternationalExpress.class);
                XIntent.startActivity(this.context, InternationalExpressActivity.class, express);
                return false;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(R.layout.international_express_activity_layout);
        selectCountry = (TextView) findViewById(R.id.textViewToAddress);
        editSender = (TextView) findViewById(R.id.textViewEditSender);
        // The sender card starts hidden; updateAddress shows it and hides the edit prompt once an
        // address arrives.
        senderLayout = findViewByIdThenShow(R.id.senderLayout, false);
        editSender.setOnClickListener(this);
        senderLayout.setOnClickListener(this);

        data = XIntent.readSerializableExtra(this, InternationalExpress.class);
        // Until a country is chosen, the label lists every supported courier from all_mces.
        XCommon.setTextWithFormat(this, R.id.textViewSupportExpress, formatSupportExpress(data.all_mces));
    }

    @Subscriber(tag = "address_item_peek_only")
    void updateAddress(AddressItemBase addressItem) {
        // Stored before the null check, so a null event clears the chosen address and commit
        // prompts for it again, while the card still shows the old values.
        this.address = addressItem;
        if (null != addressItem) {
            TextView name = (TextView) senderLayout.findViewById(R.id.textViewName);
            TextView phone = (TextView) senderLayout.findViewById(R.id.textViewPhone);
            TextView addr = (TextView) senderLayout.findViewById(R.id.textViewAddress);
            TextView detail = (TextView) senderLayout.findViewById(R.id.textViewInfo);
            // Falls back to the phone number when the name is empty.
            name.setText(TextUtils.isEmpty(address.name) ? address.telphone : address.name);
            phone.setText(address.telphone);
            XCommon.setTextWithFormat(addr, address.province, address.city, address.district);
            detail.setText(address.addr);
            Helper.show(senderLayout);
            Helper.gone(editSender);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.textViewEditSender:
            case R.id.senderLayout:
                // Passes the current address so the picker can start from it; the choice comes
                // back through updateAddress.
                AddressManager.peekOneAddress(this, true, this.address);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void commit(View view) {
        if (country == null) {
            // Each field's hint doubles as its error prompt, so the toast shows the hint of
            // whichever field is missing.
            CommonBase.toast(context, selectCountry.getHint().toString(), Toast.LENGTH_SHORT).show();
            return;
        }
        if (address == null) {
            CommonBase.toast(context, editSender.getHint().toString(), Toast.LENGTH_SHORT).show();
            return;
        }

        Map<String, String> map = new HashMap<>();
        map.put("country", country.abbr);
        // Couriers are sent as one string, joined the same way as on screen.
        map.put("mces", formatSupportExpress(country.mces));

        map.put("send_name", address.name);
        map.put("send_mobile", address.telphone);
        map.put("send_province", address.province);
        map.put("send_city", address.city);
        map.put("send_district", address.district);
        map.put("send_addr", address.addr);

        sendRequest(context, HttpCommand.orderInternationalExpress, new OnResponseListener(context) {
            @Override
            public boolean onResponse(ResponsePacket packet, Dialog dialog) {
                InternationalExpressActivity.this.onSuccess();
                return false;
            }
        }, map);
    }

    void onSuccess() {
        ViewGroup root = (ViewGroup) findViewById(R.id.rootLayout);
        View titleBar = findViewById(R.id.titleBar);
        View success = findViewByIdThenShow(R.id.whenSuccess, true);

        // Hides every direct child of the root except the title bar and the success view, so only
        // the confirmation remains.
        for (int i = 0; i < root.getChildCount(); i++) {
            View v = root.getChildAt(i);
            if (!(v.equals(titleBar) || v.equals(success)))
                v.setVisibility(View.GONE);
        }
    }

    /**
     * Prefixes each name with "、" and then drops the first character: ["A","B"] builds "、A、B" and
     * returns "A、B", while an empty list returns "".
     */
    String formatSupportExpress(List<String> mces) {
        StringBuilder sb = new StringBuilder();
        for (String mce : mces) sb.append("、").append(mce);
        if (sb.length() > 0) sb.deleteCharAt(0);
        return sb.toString();
    }


    public void selectCountry(View view) {
        final Dialog dialog = CommonBase.showDialog(context, R.layout.international_express_select_country_layout);
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
            DisplayMetrics pixels = Helper.getWindowPixels(this);
            // The dialog takes 75% of the screen width and 60% of its height; a 1080x1920 screen
            // gives 810x1152.
            lp.width = (int) (pixels.widthPixels * 0.75); // 宽度
            lp.height = (int) (Helper.getWindowPixels(this).heightPixels * 0.6); // 高度
            dialogWindow.setAttributes(lp);
        }

        final EditText key = (EditText) dialog.findViewById(R.id.editTextKey);
        final ListView listView = (ListView) dialog.findViewById(R.id.listView);
        Helper.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String keyWord = key.getText().toString().toLowerCase();
                // Filtering is a case-insensitive substring match on the country name and starts
                // at two characters. With one character the list keeps whatever it last showed,
                // and clearing the field restores the full list.
                if (keyWord.length() >= 2) {
                    List<InternationalExpress.Country> search = new ArrayList<InternationalExpress.Country>();
                    for (InternationalExpress.Country country : data.countries) {
                        if (country.country.toLowerCase().contains(keyWord)) {
                            search.add(country);
                        }
                    }
                    listView.setAdapter(new MyAdapter(context, search));
                } else if (key.length() == 0) {
                    listView.setAdapter(new MyAdapter(context, data.countries));
                }
            }
        }, key);
        // The dialog opens with the full, unfiltered list.
        listView.setAdapter(new MyAdapter(context, data.countries));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                // The Country is read from the tapped row's tag rather than by position, so it is
                // correct even when the list is filtered.
                country = (InternationalExpress.Country) view.getTag(ITEM_TAG);
                selectCountry.setText(country.country);
                // Once a country is chosen, the label shows only that country's couriers.
                XCommon.setTextWithFormat(context, R.id.textViewSupportExpress, formatSupportExpress(country.mces));
            }
        });
        Helper.setInputMethodEnable(dialog);
    }

    class MyAdapter extends IBaseAdapterNew<InternationalExpress.Country> {

        MyAdapter(Context context, List<InternationalExpress.Country> data) {
            super(context, ITEM_TAG, data);
        }

        @Override
        public void updateItemView(@NonNull View view, @NonNull InternationalExpress.Country data, int position) {
            // The whole row view is cast, so the row layout's root must be a TextView.
            TextView tv = (TextView) view;
            tv.setText(data.country);
            tv.setTag(ITEM_TAG, data);
        }
    }

    @Override
    public void backKey(View view) {
        super.backKey(view);
    }
}
