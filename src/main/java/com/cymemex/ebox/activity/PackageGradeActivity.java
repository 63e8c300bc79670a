/*
 * Lets the user rate a parcel's courier with a star bar, free text and tappable tag phrases. start
 * fetches the tag options from the server, parses them into Item objects and launches the activity
 * with the list and the PackageDetail as serializable extras. onCreate reads them back, fills the
 * company header and builds one tag view per option. Tapping a tag appends its text to the text
 * box, and commit sends the star count and text, then posts the star count on the event bus under
 * TAG_RATING.
 */
package com.cymemex.ebox.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.garrolia.xintent.XIntent;
import com.google.gson.annotations.SerializedName;
import com.cymemex.ebox.R;
import com.cymemex.ebox.base.MailCompany;
import com.cymemex.ebox.data.HttpCommand;
import com.cymemex.ebox.data.PackageDetail;
import com.cymemex.ebox.util.IBaseActivity;
import com.cymemex.ebox.view.FlowLayout;
import com.cymemex.eboxlibrary.Helper;
import com.cymemex.eboxlibrary.data.OnResponseListener;
import com.cymemex.eboxlibrary.data.ResponsePacket;

import java.io.Serializable;
import java.util.List;

import org.simple.eventbus.EventBus;

public class PackageGradeActivity extends IBaseActivity {
    List<Item> items;
    EditText editText;
    FlowLayout flowLayout;
    PackageDetail packageDetail;
    RatingBar ratingBar;
    /**
     * Event bus tag under which the submitted star count is posted; subscribers must use the same
     * tag to receive it.
     */
    public static final String TAG_RATING = "tag_rating";

    public static void start(final Context context, final PackageDetail packageDetail) {
        sendRequest(context, HttpCommand.sendPackageRatingItems, new OnResponseListener(context) {
            @Override
            public boolean onResponse(ResponsePacket packet, Dialog dialog) {
                // Parsing the raw response through the MyResponsePacket subclass keeps the
                // List<Item> element type for Gson, so data holds Item objects rather than untyped
                // maps.
                List<Item> items = gson.fromJson(packet.rawResponse, MyResponsePacket.class).data;
                XIntent.startActivity(context, PackageGradeActivity.class, (Serializable) items, packageDetail);
                return false;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.package_grade_layout);
        Helper.fixWindowTranslucentStatusScrollViewBug(this, R.id.scrollView);
        editText = (EditText) findViewById(R.id.editText);
        flowLayout = (FlowLayout) findViewById(R.id.flowLayout);
        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        // Starts from an Integer extra when one was passed, otherwise from 0 stars.
        ratingBar.setRating(XIntent.readSerializableExtra(this, Integer.class, 0));
        items = (List<Item>) XIntent.readSerializableExtra(this, 0);
        packageDetail = XIntent.readSerializableExtra(this, PackageDetail.class);
        ImageView imgLogo = (ImageView) findViewById(R.id.imageViewLogo);
        TextView textLogo = (TextView) findViewById(R.id.textViewLogo);
        TextView name = (TextView) findViewById(R.id.textViewCompany);
        MailCompany company = packageDetail.getMailCompany();
        MailCompany.setLogo(company, packageDetail.mail_company, imgLogo, textLogo);
        name.setText(packageDetail.mail_company);
        initRatingTags(flowLayout, items);
    }

    /**
     * Reuses existing children of the flow layout by index, creates styled TextViews for the extra
     * tags and removes surplus children, so the layout ends with exactly one view per tag. With 2
     * children and 4 tags, indexes 0 and 1 are relabelled and two views are added; with 5 children
     * and 3 tags, index 3 is removed twice. A null list leaves the layout as it is.
     */
    void initRatingTags(FlowLayout flowLayout, List<Item> tags) {
        if (tags != null) {
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The semicolon separates tags appended one after another; the cursor is then
                    // moved to the end so typing continues after them.
                    editText.append(((TextView) v).getText() + ";");
                    editText.setSelection(editText.length());
                }
            };
            ContextThemeWrapper style = new ContextThemeWrapper(context, R.style.courier_grade_tag);
            // New tag views copy the margins of the first child, so the layout must already hold
            // at least one child to serve as a template.
            View child = flowLayout.getChildAt(0);
            for (int i = 0; i < tags.size(); i++) {
                TextView view = (TextView) flowLayout.getChildAt(i);
                if (view == null) {
                    view = new TextView(style);
                    flowLayout.addView(view, new FlowLayout.LayoutParams((ViewGroup.MarginLayoutParams) child.getLayoutParams()));
                }
                view.setText(tags.get(i).content);
                view.setOnClickListener(onClickListener);
            }
            // Always removing at index tags.size() drops the trailing views one by one, since each
            // removal shifts the next surplus view into that slot.
            while (flowLayout.getChildCount() > tags.size()) {
                flowLayout.removeViewAt(tags.size());
            }
        }
    }

    void sendRatingResultBack(float rating) {
        EventBus.getDefault().post(rating, TAG_RATING);
    }

    public void commit(View view) {
        // Zero stars means nothing was chosen, so the tap is ignored and no request is sent.
        if (ratingBar.getRating() > 0) {
            // The cast truncates a fractional rating, so 3.5 stars is sent as 3.
            final int star = (int) ratingBar.getRating();
            String content = editText.getText().toString();
            sendRequest(HttpCommand.sendPackageRating, new OnResponseListener(context) {
                @Override
                public boolean onResponse(ResponsePacket packet, Dialog dialog) {
                    // Only after the server accepts the rating is the star count broadcast,
                    // widened back to float for sendRatingResultBack.
                    sendRatingResultBack(star);
                    Helper.showDialog(context, getString(R.string.action_success_done), true);
                    return false;
                }
            }, "send_pac_id", packageDetail.package_id, "star", star, "content", content);
        }
    }

    /**
     * Serializable so the list can travel as an intent extra; the annotations map the server's
     * JSON field names.
     */
    static class Item implements Serializable {
        @SerializedName("ap_option_id")
        int id;
        @SerializedName("ap_content")
        String content;
    }

    private static class MyResponsePacket extends ResponsePacket<List<Item>> {
    }
}
