/*
 * Price lookup: the user picks a source city and a destination city from a wheel, types a weight
 * and chooses a speed type. The commit button is enabled only while both addresses and the weight
 * have text; it is rechecked on weight edits, address taps and each city selection. commit() reads
 * the city ids kept in the address views' tags, parses the weight, sends checkPrice with the
 * request fields as a map and shows the returned breakdown in the result layout.
 */
package com.cymemex.ebox;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.annotations.SerializedName;
import com.cymemex.ebox.base.BaseAddressSelectAcivity;
import com.cymemex.ebox.data.HttpCommand;
import com.cymemex.eboxlibrary.BaseActivity;
import com.cymemex.eboxlibrary.data.KeepFiled;
import com.cymemex.eboxlibrary.data.OnResponseListener;
import com.cymemex.eboxlibrary.data.ResponsePacket;
import com.cymemex.eboxlibrary.util.MapHelper;
import com.cymemex.eboxlibrary.util.SimpleTextWatcher;

/**
 * 价格一览表
 */

public class PriceListActivity extends BaseAddressSelectAcivity {
    /**
     * Request body, sent as a map through toMap(); -1 cities mean none chosen yet.
     */
    class PriceRequest extends MapHelper {

        int from_city = -1;
        int des_city = -1;
        float weight;
        int speed_type;
    }

    /**
     * One instance is reused; each commit overwrites all four fields before sending.
     */
    PriceRequest request = new PriceRequest();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_price_list);
        addressFrom = (TextView) findViewById(R.id.textViewFrom);
        addressTo = (TextView) findViewById(R.id.textViewTo);
        weight = (EditText) findViewById(R.id.editTextWeight);
        weight.addTextChangedListener(new SimpleTextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // Rechecked on every edit, so clearing the weight disables commit again.
                commit.setEnabled(!BaseActivity.h.isEmpty(addressFrom, addressTo, weight));
            }
        });
        initSpeedType();

        commit = findViewById(R.id.buttonCommit);
        commit.setEnabled(false);

        // The result block is flagged here; updatePriceInfo calls h.show on it once a price
        // arrives.
        resultLayout = findViewById(R.id.resultLayout, true);
    }

    TextView addressFrom;
    TextView addressTo;
    EditText weight;
    View commit;
    View resultLayout;
    RadioGroup speedType;

    /**
     * The tapped view is a group whose second child (index 1) is the address text; this check runs
     * before a city is chosen, and updateAddressButtonText checks again afterwards.
     */
    public void selectAddress(View view) {
        ViewGroup group = (ViewGroup) view;
        TextView addressView = (TextView) group.getChildAt(1);
        showSelectAddressWheel(addressView);
        commit.setEnabled(!h.isEmpty(addressFrom, addressTo, weight));
    }

    void initSpeedType() {
        speedType = (RadioGroup) findViewById(R.id.speedType);
        speedType.clearCheck();// 默认标准速递
        // The radio at index 1 is the default choice.
        speedType.check(speedType.getChildAt(1).getId());
        ViewGroup speedTypeInfo = (ViewGroup) findViewById(R.id.speedTypeInfo);
        // Each info view is tagged with its index and forwards clicks to the radio button at that
        // same index, so both groups must list their children in the same order.
        for (int index = 0; index < speedTypeInfo.getChildCount(); index++) {
            View view = speedTypeInfo.getChildAt(index);
            view.setTag(index);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    speedType.getChildAt((Integer) view.getTag()).performClick();
                }
            });
        }
    }

    int getSpeedType() {
        // The code is 2 minus the checked button's index: with three buttons, indexes 0, 1 and 2
        // give 2, 1 and 0, so the default index 1 sends 1.
        return 2 - speedType.indexOfChild(speedType.findViewById(speedType.getCheckedRadioButtonId()));
    }

    /**
     * Parsed from the checkPrice response; the JSON fields expand_weight and expand_price fill the
     * increase_ fields.
     */
    class PriceInfo implements KeepFiled {
        public float first_weight;
        public float first_price;
        @SerializedName("expand_weight")
        public float increase_weight;
        @SerializedName("expand_price")
        public float increase_price;
        public float total;
    }

    void updatePriceInfo(PriceInfo priceInfo) {
        h.show(resultLayout);
        h.setTextWithTagFormate(this, R.id.textViewFirstWeight, priceInfo.first_weight);
        h.setTextWithTagFormate(this, R.id.textViewFirstPrice, priceInfo.first_price);
        h.setTextWithTagFormate(this, R.id.textViewIncreaseWeight, priceInfo.increase_weight);
        h.setTextWithTagFormate(this, R.id.textViewIncreasePrice, priceInfo.increase_price);
        h.setTextWithTagFormate(this, R.id.textViewMoney, priceInfo.total);
    }

    @Override
    protected void updateAddressButtonText(TextView select) {
        super.updateAddressButtonText(select);
        // The selected city's id is stored in the address view's tag, where commit reads it back.
        select.setTag(getItem(city).id);
        commit.setEnabled(!h.isEmpty(addressFrom, addressTo, weight));
    }

    public void commit(View v) {
        // Relies on the tags set by updateAddressButtonText; commit is enabled once both address
        // texts are non-empty.
        request.from_city = Integer.parseInt(addressFrom.getTag().toString());
        request.des_city = Integer.parseInt(addressTo.getTag().toString());
        // A weight text that is no number, such as ".", is marked on the field with its hint and
        // not sent.
        try {
            request.weight = Float.parseFloat(weight.getText().toString());
        } catch (NumberFormatException e) {
            weight.setError(weight.getHint());
            return;
        }
        // Read at send time, so the radio choice made last is used.
        request.speed_type = getSpeedType();
        sendRequest(HttpCommand.checkPrice, new OnResponseListener(context) {

            @Override
            public boolean onResponse(ResponsePacket packet, Dialog progressDialog) {
                // The returned breakdown fills the result rows and shows the result block.
                PriceInfo priceInfo = h.parseResponse(packet, PriceInfo.class);
                updatePriceInfo(priceInfo);
                return false;
            }
        }, request.toMap());
    }
}
