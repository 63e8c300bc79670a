/*
 * Lists the user's coupons in one of two modes, chosen by whether a PackageDetail extra was
 * passed. With a package, the screen is a picker: tapping a coupon or the footer row sends a
 * useCoupon request, stores the returned UsingCoupon on the package, posts the package under
 * TAG_COUPON and closes. Without a package, a radio group switches between current and history
 * coupons. Every resume or tab change runs fetchData, which requests the list with flag 1 or 2,
 * shows the empty tip or the list, pre-checks the package's current coupon, and rebuilds or
 * refreshes the adapter. The shared `first` field drives both the request flag and the adapter's
 * enabled look.
 */
package com.cymemex.ebox;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garrolia.xintent.XCommon;
import com.garrolia.xintent.XIntent;
import com.google.gson.reflect.TypeToken;
import com.cymemex.ebox.data.Coupon;
import com.cymemex.ebox.data.HttpCommand;
import com.cymemex.ebox.data.PackageDetail;
import com.cymemex.ebox.data.UsingCoupon;
import com.cymemex.ebox.util.IBaseActivity;
import com.cymemex.eboxlibrary.Helper;
import com.cymemex.eboxlibrary.data.OnResponseListener;
import com.cymemex.eboxlibrary.data.ResponsePacket;
import com.cymemex.eboxlibrary.util.ISingleChoiseAdapter;

import java.util.List;

import org.simple.eventbus.EventBus;

public class CouponActivity extends IBaseActivity implements RadioGroup.OnCheckedChangeListener, AdapterView.OnItemClickListener {
    public static final String TAG_COUPON = "tag_coupon";
    /**
     * True for the first tab (current coupons) and false for history; fetchData maps it to flag 1
     * or 2, and each adapter is built with it as `enable`.
     */
    boolean first = true;

    ListView listView;
    View noneCouponsTip;
    MyAdapter adapter;
    PackageDetail packageDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon);

        // A non-null package here is what isSelectMode tests, so it decides the footer, the tabs
        // and whether taps do anything.
        packageDetail = XIntent.readSerializableExtra(this, PackageDetail.class);
        listView = (ListView) findViewById(R.id.listView, true);
        noneCouponsTip = findViewById(R.id.noneCouponsLayout, true);
        View footer;
        if (isSelectMode()) footer = getLayoutInflater().inflate(R.layout.not_use_coupon_layout, listView, false);
        else footer = new View(context);
        // This blank, non-selectable header shifts every list position by one, which onItemClick
        // undoes by subtracting getHeaderViewsCount().
        listView.addHeaderView(new View(context), null, false);
        // The footer is selectable so a tap on the no-coupon row reaches onItemClick. After the
        // header shift its index equals adapter.getCount(): with 3 coupons the footer arrives as
        // position 4 and becomes 3.
        listView.addFooterView(footer, null, true);

        RadioGroup tab = (RadioGroup) findViewById(R.id.radioGroupType, isSelectMode());
        if (!isSelectMode()) {
            Helper.show(tab);
            Helper.resetRadioGroup(tab, 0, this);
        }
        // The adapter starts with no data. The list is filled by the fetchData call in onResume.
        listView.setAdapter(adapter = new MyAdapter(context, first, null));
        listView.setOnItemClickListener(this);
    }

    public boolean isSelectMode() {
        return packageDetail != null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads each time the screen comes to the front, so data changed elsewhere shows up on
        // return.
        fetchData();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Index 0 among the group's children means the current-coupons tab. Any other index means
        // history.
        first = group.indexOfChild(group.findViewById(checkedId)) == 0;

        fetchData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        position -= listView.getHeaderViewsCount();

        if (isSelectMode()) {
            // Only the footer's index equals getCount(), so this branch clears the coupon by
            // sending a null id. Outside select mode, taps are ignored.
            if (position == adapter.getCount()) {
                adapter.selectItem(position);
                useCoupon(null);
            } else {
                Coupon coupon = adapter.getItem(position);
                useCoupon(coupon.id);
            }
        }
    }

    /**
     * Must only run in select mode, because packageDetail is dereferenced both when building the
     * request and in the response. A null id is sent as an empty string.
     */
    void useCoupon(Integer couponId) {
        sendRequest(HttpCommand.useCoupon, new OnResponseListener(context) {
            @Override
            public boolean onResponse(ResponsePacket response, Dialog progressDialog) {
                UsingCoupon usingCoupon = Helper.parseResponse(response, UsingCoupon.class);
                packageDetail.setCoupon(usingCoupon);

                // Subscribers registered for TAG_COUPON receive the same PackageDetail object, now
                // carrying the coupon returned by the server.
                EventBus.getDefault().post(packageDetail, TAG_COUPON);
                finish();
                return false;
            }
        }, "mail_discount_id", couponId == null ? "" : couponId,
                "package_id", packageDetail.package_id, "postage", packageDetail.postage);
    }

    void fetchData() {
        // The history flag is the inverse of `first`.
        fetchData(!first);
    }

    void fetchData(boolean history) {
        sendRequest(context, HttpCommand.coupons, new OnResponseListener(context) {
            @Override
            public boolean onResponse(ResponsePacket response, Dialog progressDialog) {
                // Round-trips response.data through JSON so Gson can turn it into a typed
                // List<Coupon>.
                List<Coupon> coupons = gson.fromJson(gson.toJson(response.data), new TypeToken<List<Coupon>>() {
                }.getType());
                Helper.show(noneCouponsTip, coupons.isEmpty());
                Helper.show(listView, !coupons.isEmpty());

                if (coupons.isEmpty()) {
                    XCommon.setTextWithFormat(CouponActivity.this, R.id.textViewNoCoupon, first ? "可用" : "历史");
                }
                // Marks the coupon already applied to the package as checked, matched by id. The
                // loop stops at the first match.
                if (packageDetail != null && packageDetail.getCoupon() != null) {
                    int thisCouponIdChecked = packageDetail.getCoupon().id;
                    for (Coupon coupon : coupons) {
                        if (coupon.id == thisCouponIdChecked) {
                            coupon.setChecked(true);
                            break;
                        }
                    }
                }

                // An adapter's `enable` is fixed when it is built, so a tab switch needs a new
                // adapter. For example, moving from current (enable true) to history makes `first`
                // false, the values differ, and a new adapter is set. A refetch on the same tab
                // only swaps the data.
                if (adapter.enable != first) {
                    listView.setAdapter(adapter = new MyAdapter(context, first, coupons));
                } else {
                    adapter.notifyDataSetChanged(coupons);
                }

                return false;
            }
        }, "flag", history ? 2 : 1);
    }

    /**
     * Rows are enabled-looking for current coupons and dimmed with a status text for history.
     * `select` records whether the activity is in picker mode when the adapter is built.
     */
    class MyAdapter extends ISingleChoiseAdapter<Coupon> {
        final boolean select;
        final boolean enable;

        MyAdapter(Context context, boolean enable, List<Coupon> data) {
            super(context, data);
            this.enable = enable;
            select = packageDetail != null;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            convertView = super.getView(position, convertView, parent, R.layout.coupon_item_layout);
            // The Holder is cached on the row under the R.id.contentLayout key, so its lookups and
            // its flag-based setup run once per inflated row.
            Holder holder = (Holder) convertView.getTag(R.id.contentLayout);
            if (holder == null) {
                holder = new Holder();
                convertView.setTag(R.id.contentLayout, holder);
            }

            Coupon coupon = getItem(position);
            holder.updateView(coupon);
            return convertView;
        }

        /**
         * The view lookups and the constructor apply adapter-wide state once: checkbox visibility,
         * status visibility and the enabled state. updateView fills only the per-coupon content.
         */
        class Holder {
            View imageLeft = findViewById(R.id.left);
            View imageRight = findViewById(R.id.imageViewStatus);
            TextView coupon = (TextView) findViewById(R.id.textViewCoupon);
            TextView unit = (TextView) findViewById(R.id.textViewUnit);
            TextView title = (TextView) findViewById(R.id.textViewTitle);
            TextView date = (TextView) findViewById(R.id.textViewDate);
            TextView limit = (TextView) findViewById(R.id.textViewLimit);
            TextView status = (TextView) findViewById(R.id.textViewStatus);
            CheckBox checkBox = (CheckBox) findViewById(R.id.checkBox);

            Holder() {
                Helper.show(new Object[]{checkBox, select});
                Helper.show(new Object[]{!enable, status});
                // On the history tab (`enable` false) these views are disabled, while limit,
                // status and checkBox are left untouched.
                setEnabled(enable, imageLeft, imageRight, coupon, unit, title, date);
            }

            void updateView(Coupon coupon) {
                this.coupon.setText(coupon.getCouponContent());
                this.unit.setText(coupon.getUnit());
                this.title.setText(coupon.getTitle());
                this.date.setText(coupon.getDate());
                this.limit.setText(coupon.getNote());
                // The limit line is hidden when the coupon has no note.
                Helper.gone(TextUtils.isEmpty(coupon.getNote()), limit);

                checkBox.setChecked(coupon.isChecked());
                // Status text is set only on the history tab. Used takes precedence over expired
                // when both are true.
                if (!enable) {
                    if (coupon.isUsed()) {
                        status.setText("已使用");
                    } else if (coupon.isExpired()) {
                        status.setText("已过期");
                    }
                }
            }

            void setEnabled(boolean enabled, View... v) {
                for (View view : v) {
                    view.setEnabled(enabled);
                }
            }
        }
    }
}
