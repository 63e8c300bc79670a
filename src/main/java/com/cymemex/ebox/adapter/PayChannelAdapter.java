/*
 * Supplies a single-choice list of two payment channels, each shown as a row with a checkbox, a
 * name and an icon.
 */
package com.cymemex.ebox.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cymemex.ebox.R;
import com.cymemex.ebox.data.PayChannel;
import com.cymemex.eboxlibrary.util.ISingleChoiseAdapter;

public class PayChannelAdapter extends ISingleChoiseAdapter<PayChannel> {
    public PayChannelAdapter(Context context) {
        super(context);
        // The list is filled in the constructor, so every instance always offers the same two
        // channels, in this order.
        list.add(new PayChannel(R.drawable.alipay,"支付宝"));
        list.add(new PayChannel(R.drawable.wechat,"微信支付"));
        selectOne();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row comes from the base helper with this layout, and is then filled from the item's
        // checked flag, name and icon resource.
        View v = getView(position, convertView, parent, R.layout.money_from_item_layout);
        setCheckBox(R.id.checkBox, getItem(position).isChecked());
        setText(R.id.textView, getItem(position).name);
        ImageView imageView = (ImageView) findViewById(R.id.imageView);
        imageView.setImageResource(getItem(position).icon);
        return v;
    }
}
