/*
 * Collects feedback about a parcel as one chosen option plus optional free text. start fetches the
 * option list from the server and launches the activity with it and the parcel id. onCreate turns
 * each option into a radio button separated by divider lines, and commit maps the checked button
 * back to its Item and sends the feedback.
 */
package com.cymemex.ebox.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garrolia.xintent.XIntent;
import com.google.gson.annotations.SerializedName;
import com.cymemex.ebox.R;
import com.cymemex.ebox.data.HttpCommand;
import com.cymemex.ebox.util.IBaseActivity;
import com.cymemex.eboxlibrary.Helper;
import com.cymemex.eboxlibrary.data.OnResponseListener;
import com.cymemex.eboxlibrary.data.ResponsePacket;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 快递反馈
 */
public class SendPackageFeedbackActivity extends IBaseActivity {
    List<Item> items;
    RadioGroup feedbackItemGroup;
    EditText other;
    /**
     * 快递id
     */
    int package_id;

    public static void start(final Context context, final int package_id) {
        sendRequest(context, HttpCommand.sendPackageFeedbackItems, new OnResponseListener(context) {
            @Override
            public boolean onResponse(ResponsePacket packet, Dialog dialog) {
                // Going through the MyResponsePacket subclass lets Gson build Item objects for the
                // list rather than untyped maps.
                List<Item> items = gson.fromJson(packet.rawResponse, MyResponsePacket.class).data;
                XIntent.startActivity(context, SendPackageFeedbackActivity.class, (Serializable) items, package_id);
                return false;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.send_package_feedback_layout);
        feedbackItemGroup = (RadioGroup) findViewById(R.id.radioGroup);
        other = (EditText) findViewById(R.id.editText);
        items = (List<Item>) XIntent.readSerializableExtra(this, 0);
        // Falls back to -1 when no Integer id extra is present.
        package_id = XIntent.readSerializableExtra(this, Integer.class, -1);
        initFeedbackItems(feedbackItemGroup, items);
        Helper.fixWindowTranslucentStatusScrollViewBug(this, R.id.rootLayout);
    }

    public void commit(View view) {
        Item item = getSelectedItem();
        // Sends only when an option is checked or the text box is non-empty; with neither, the tap
        // does nothing.
        if (item != null || other.length() != 0) {
            // With no option checked, fb_options is sent as an empty string so the text alone
            // forms the feedback; client_type is always 1.
            sendRequest(HttpCommand.sendPackageFeedback, new OnResponseListener(context) {
                @Override
                public boolean onResponse(ResponsePacket packet, Dialog dialog) {
                    Helper.showDialog(context, "感谢你的反馈", true);
                    return false;
                }
            }, "send_pac_id", package_id, "fb_options", item != null ? item.id : "", "user_fb_content", other.getText().toString(), "client_type", 1);
        }
    }

    /**
     * Finds the checked button by id and matches its label against each Item's content, returning
     * the first equal one. Returns null when nothing is checked or no label matches, so items with
     * the same text resolve to the first of them.
     */
    @Nullable
    Item getSelectedItem() {
        int id = feedbackItemGroup.getCheckedRadioButtonId();
        View view = feedbackItemGroup.findViewById(id);
        if (view != null) {
            String options = ((TextView) view).getText().toString();
            for (Item item : items) {
                if (item.content.equals(options)) {
                    return item;
                }
            }
        }
        return null;
    }

    List<Item> getTestItems() {
        List<Item> items = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            Item item = new Item();
            items.add(item);
        }
        return items;
    }

    void initFeedbackItems(ViewGroup group, List<Item> items) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Clearing first lets this run again without duplicating buttons or dividers.
        group.removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            RadioButton v = (RadioButton) inflater.inflate(R.layout.send_package_feedback_item, group, false);
            group.addView(v);
            v.setText(items.get(i).content);
        }
        addDividerLines(group);
    }

    /**
     * Inserts one divider between each pair of existing children, at odd indexes. With 3 buttons,
     * size is 2: i=0 inserts at 1 giving B0,L,B1,B2, then i=1 inserts at 3 giving B0,L,B1,L,B2. An
     * empty group gives size -1 and the loop does not run.
     */
    void addDividerLines(ViewGroup group) {
        int size = group.getChildCount() - 1;
        int height = getResources().getDimensionPixelSize(R.dimen.spacing_divider_line);
        for (int i = 0; i < size; i++) {
            View line = new View(context);
            line.setBackgroundResource(R.color.divider);
            group.addView(line, i * 2 + 1, new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, height));
        }
    }

    /**
     * Serializable so the list can be passed as an intent extra; the annotations bind the JSON
     * field names.
     */
    static class Item implements Serializable {
        @SerializedName("fb_option_id")
        int id;
        @SerializedName("fb_content")
        String content = "654564645";
    }

    private static class MyResponsePacket extends ResponsePacket<List<Item>> {
    }
}
