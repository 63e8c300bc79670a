/*
 * Shows the tracking history for a courier company type and a tracking number by fetching a mobile
 * tracking web page and reading its HTML. start puts both values in the intent. onCreate closes
 * the screen with a toast if either is empty; otherwise fetchData requests the page built by
 * getUrl. parse collects time/info rows that follow the results marker and lists them newest first
 * in MyAdapter, or reveals the tip view when there are none.
 */
package com.cymemex.ebox;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.cymemex.ebox.util.IBaseActivity;
import com.cymemex.eboxlibrary.BaseActivity;
import com.cymemex.eboxlibrary.util.IBaseAdapter;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class Kuaidi100Activity extends IBaseActivity {
    private static final String KEY_TYPE = "key_type";
    private static final String KEY_POST_ID = "key_post_id";

    /**
     * getUrl fills the two %s slots with type, then postid.
     */
    private static final String WAP_URL = "http://wap.kuaidi100.com/wap_result.jsp?rand=20120517&id=%s&fromWeb=null&&postid=%s";
    private static final String WAP_URL_TEST = "http://wap.kuaidi100.com/wap_result.jsp?rand=20120517&id=guotongkuaidi&fromWeb=null&&postid=2542410846";

    String type;
    String postid;
    ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kuaidi100_activity_layout);
        type = getIntent().getStringExtra(KEY_TYPE);
        postid = getIntent().getStringExtra(KEY_POST_ID);
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(postid)) {
            Toast.makeText(context, getString(R.string.logistics_information_input_error), Toast.LENGTH_SHORT).show();
            finish();
        } else {
            h.setTextWithTagFormate(this, R.id.textViewPackageNumber, postid);
            listView = (ListView) findViewById(R.id.listView);
            fetchData();
        }
    }

    void fetchData() {
        Common.init(context);
        getAsyncHttpClient().get(context, getUrl(), new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Any exception while parsing lands here and shows the error toast. That includes
                // a page without div.w-query, where first() returns null, and a paragraph too
                // short to cut.
                try {
                    // Decoded with the platform default charset.
                    String response = new String(responseBody);
                    parse(response);
                } catch (Exception e) {
                    Toast.makeText(context, getString(R.string.logistics_information_error), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failed request is logged and shown as the same error toast; the list stays empty.
                error.printStackTrace();
                Toast.makeText(context, getString(R.string.logistics_information_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    void parse(String html) {
        Document doc = Jsoup.parse(html);
        // Only paragraphs inside the first div.w-query are scanned.
        Elements ps = doc.select("div.w-query").first().select("p");
        boolean find = false;
        List<TimeInfo> list = new ArrayList<>();
        for (int i = 0, n = ps.size(); i < n; i++) {
            Element p = ps.get(i);
            String text = p.text();
            // Paragraphs before the results marker are skipped. If a no-information paragraph
            // appears first, the scan stops with an empty list.
            if (!find) {
                if (text.contains("结果如下")) {
                    find = true;
                } else if (text.contains("暂无物流信息")) {
                    break;
                }
            } else {
                // Drops the first character. The next 19 characters are the time, then one
                // separator, then the info. For example, "X2015-05-15 23:11:41 Arrived" gives time
                // "2015-05-15 23:11:41" and info "Arrived".
                text = text.substring(1);
                // sample timestamp, only its length is used
                String timeStr = "2015-05-15 23:11:41";
                String time = text.substring(0, timeStr.length());
                String info = text.substring(time.length() + 1);
                // Inserting at index 0 reverses the page order, so the last paragraph becomes the
                // first row. The empty case gives the same result.
                if (list.isEmpty()) {
                    list.add(new TimeInfo(time, info));
                } else {
                    list.add(0, new TimeInfo(time, info));
                }
            }
        }
        // An empty list, either from no marker or from a no-information page, reveals the tip and
        // sets no adapter.
        if (list.isEmpty()) {
            h.gone(Kuaidi100Activity.this.findViewById(R.id.textViewTip), false);
        } else {
            listView.setAdapter(new MyAdapter(context, list));
        }
    }

    String getUrl() {
        return String.format(WAP_URL, type, postid);
    }

    public static void start(Context context, String type, String postid) {
        Intent intent = new Intent(context, Kuaidi100Activity.class);
        intent.putExtra(KEY_TYPE, type);
        intent.putExtra(KEY_POST_ID, postid);
        context.startActivity(intent);
    }

    /**
     * One tracking row: the time text and its description.
     */
    class TimeInfo {
        String time;
        String info;

        public TimeInfo(String time, String info) {
            this.time = time;
            this.info = info;
        }
    }

    /**
     * Draws the tracking timeline. Only the first row is checked and padded on top, it has no line
     * above it, and the last row has no line below it.
     */
    class MyAdapter extends IBaseAdapter<TimeInfo> {
        final int padding = getResources().getDimensionPixelOffset(R.dimen.title_bar_icon_padding);

        public MyAdapter(Context context, List<TimeInfo> list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            convertView = getView(position, convertView, parent, R.layout.kuaidi_item_layout);
            TimeInfo i = getItem(position);
            BaseActivity.h.setText(convertView, R.id.textViewTime, i.time);
            BaseActivity.h.setText(convertView, R.id.textViewInfo, i.info);
            // The first row is the newest entry, so it alone is checked.
            BaseActivity.h.setCheckBox(convertView, R.id.checkBox, position == 0);
            BaseActivity.h.invisible(convertView.findViewById(R.id.imageViewLineTop), position == 0);
            BaseActivity.h.invisible(convertView.findViewById(R.id.imageViewLineBottom), getCount() - 1 == position);
            convertView.setPadding(padding, position == 0 ? padding : 0, 0, 0);
            return convertView;
        }
    }
}
