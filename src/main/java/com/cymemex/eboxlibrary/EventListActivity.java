/*
 * Lists EboxEvents, each row showing a thumbnail and a summary. A date header appears only on rows
 * whose day differs from the row above, and tapping a thumbnail opens EventDetailActivity. The
 * list travels over EventBus under the EVENT_LIST tag rather than in the intent. start posts it
 * sticky and launches the given subclass, whose onCreate registers sticky and so receives the list
 * in init. When start is called from an EventListActivity, it posts without sticky and starts
 * nothing, so registered list screens rebuild their adapter in place.
 */
package com.cymemex.eboxlibrary;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cymemex.eboxlibrary.data.EboxEvent;
import com.cymemex.eboxlibrary.util.IBaseAdapter;

import java.text.SimpleDateFormat;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class EventListActivity extends BaseActivity {
    ListView listView;
    private static final String EVENT_LIST = "event_list";
    List<EboxEvent> list;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_acitivity_layout);
        listView = (ListView) findViewById(R.id.listView);
        // Sticky registration delivers a list posted before this activity existed; onDestroy
        // unregisters it again.
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscriber(tag = EVENT_LIST)
    void init(List<EboxEvent> list) {
        this.list = list;
        listView.setAdapter(new MyAdapter(context, list));
    }

    /**
     * clazz picks which EventListActivity subclass to launch, and T lets callers pass lists of
     * EboxEvent subtypes.
     */
    public static <T extends EboxEvent, EventActivity extends EventListActivity> void start(Context context, List<T> list, Class<EventActivity> clazz) {
        if (context instanceof EventListActivity) {
            EventBus.getDefault().post(list, EVENT_LIST);
        } else {
            EventBus.getDefault().postSticky(list, EVENT_LIST);
            context.startActivity(new Intent(context, clazz));
        }
    }

    class MyAdapter extends IBaseAdapter<EboxEvent> implements View.OnClickListener {
        /**
         * Month and day only, so events on the same date in different years share one header.
         */
        final SimpleDateFormat f = new SimpleDateFormat("M月d日");
        /**
         * URL suffix requesting an image as wide as the screen and 137dp tall, appended to each
         * thumbnail URL.
         */
        String tail = FrescoConfig.cropImageTailMatchWidth(EventListActivity.this, 137);

        public MyAdapter(Context context, List<EboxEvent> list) {
            super(context, list);
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            EboxEvent event = getItem(position);
            View itemView = getView(position, convertView, parent, R.layout.event_item_layout);
            SimpleDraweeView iv = (SimpleDraweeView) findViewById(R.id.imageView);
            iv.setOnClickListener(this);
            iv.setImageURI(Uri.parse(event.getThumbUrl() + tail));
            // The position stored here lets onClick find which event was tapped.
            iv.setTag(position);
            setText(R.id.textViewTitle, event.getSummary());

            View lineLayout = findViewById(R.id.dividerLayout);
            String date = getDateString(event, position);
            if (date != null) {
                setDivider(lineLayout, true);
                setText(R.id.textViewDate, date);
            } else {
                setDivider(lineLayout, false);
            }

            return itemView;
        }

        void setDivider(View lineLayout, boolean haveDate) {

            Helper.show(lineLayout.findViewById(R.id.line), haveDate);
            Helper.show(lineLayout.findViewById(R.id.textViewDate), haveDate);
            // Rows that start a new day get the taller minimum height to make room for the date.
            lineLayout.setMinimumHeight(haveDate ? maxHeight : minHeight);
        }

        final int maxHeight = getResources().getDimensionPixelOffset(R.dimen.button_edit_height);
        final int minHeight = getResources().getDimensionPixelOffset(R.dimen.spacing_large);

        /**
         * Returns the formatted day, or null when the previous item formats to the same day. For
         * example, with items 0 and 1 both on 3月5日, item 0 gets 3月5日 and item 1 gets null.
         * Position 0 always gets a date.
         */
        String getDateString(EboxEvent event, int position) {
            String result = f.format(event.getTime());
            if (position != 0) {
                String pre = f.format(getItem(position - 1).getTime());
                if (result.equals(pre)) {
                    result = null;
                }
            }
            return result;
        }

        @Override
        public void onClick(View v) {
            int i = (int) v.getTag();
            // Reads the activity's list, which init set to the same list the adapter shows.
            EventDetailActivity.start(context, list.get(i));
        }
    }
}
