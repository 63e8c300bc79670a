/*
 * Gives activities a bottom-anchored dialog with three linked wheels (province, city, district)
 * for picking an address, and writes the picked names into a chosen TextView. The address tree is
 * read once from a raw JSON resource into nested AddressItem lists. Each wheel's adapter wraps one
 * level of that tree. Scrolling a wheel rebuilds the wheels below it: province resets city and
 * district, and city resets district. The dialog and its wheels are built on the first call to
 * showSelectAddressWheel and reused on later calls.
 */
package com.cymemex.ebox.base;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cymemex.ebox.R;
import com.cymemex.ebox.util.IBaseActivity;
import com.cymemex.eboxlibrary.CommonBase;
import com.cymemex.eboxlibrary.data.KeepFiled;

import java.util.List;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class BaseAddressSelectAcivity extends IBaseActivity {
    /**
     * Adapter of the current city wheel, kept so that updateDistrict can look up the children of
     * the selected city; updateForProvince must set it before updateDistrict runs.
     */
    WheelAdapter cityAdapter;
    List<AddressItem> provinces;
    Dialog dialog;
    protected WheelView province, city, district;

    public void showSelectAddressWheel(final TextView textView) {
        // The target is remembered in a field because the commit listener is attached only once,
        // so it must read whichever TextView the latest call passed.
        current = textView;
        h.setInputMethod(BaseAddressSelectAcivity.this);
        // The first call builds the dialog: full width, pinned to the bottom, not closed by
        // outside taps, with its wheels loaded. Later calls only show the cached dialog again.
        if (dialog == null) {
            dialog = CommonBase.showDialog(context, R.layout.select_address_wheel_layout);
            dialog.setCanceledOnTouchOutside(false);
            Window dialogWindow = dialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = LayoutParams.MATCH_PARENT;
            dialogWindow.setGravity(Gravity.BOTTOM);
            dialogWindow.setAttributes(lp);
            initWheel();
            dialog.findViewById(R.id.buttonCancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing keeps the dialog and its wheel positions, so the next call
                    // reopens it at the last selection.
                    dialog.dismiss();
                }
            });
            dialog.findViewById(R.id.buttonCommit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    updateAddressButtonText(current);
                }
            });
        } else
            dialog.show();
    }

    /**
     * Joins the current item text of each wheel with no separator, e.g. wheels at "A", "B", "C"
     * give "ABC"; with no wheels the result is the empty string.
     */
    protected String getWheelSelectedText(WheelView... views) {
        String result = "";
        for (int i = 0; i < views.length; i++) {
            WheelView v = views[i];
            WheelAdapter adapter = (WheelAdapter) v.getViewAdapter();
            result += adapter.getItemText(v.getCurrentItem()).toString();
        }
        return result;
    }

    protected AddressItem getItem(WheelView v) {
        WheelAdapter adapter = (WheelAdapter) v.getViewAdapter();
        return adapter.getItem(v.getCurrentItem());
    }

    private TextView current;

    protected void updateAddressButtonText(TextView textView) {
        textView.setText(getWheelSelectedText(province, city, district));
        // A tag of Boolean true marks that a selection has been committed into this view.
        textView.setTag(true);
    }

    void initWheel() {
        province = (WheelView) dialog.findViewById(R.id.province);
        city = (WheelView) dialog.findViewById(R.id.city);
        district = (WheelView) dialog.findViewById(R.id.district);
        province.setDrawShadows(false);
        city.setDrawShadows(false);
        district.setDrawShadows(false);
        // The JSON is a list of provinces, each holding its cities in child, and each city holding
        // its districts in child.
        String addresses = h.readFile(context, R.raw.province_city_district, true);
        provinces = new Gson().fromJson(addresses, new TypeToken<List<AddressItem>>() {
        }.getType());
        province.setViewAdapter(new WheelAdapter(provinces));
        // Fills the city and district wheels for the first province so all three wheels show data
        // before any scrolling.
        updateForProvince(0);
        province.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {

            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                updateForProvince(wheel.getCurrentItem());
            }
        });
        city.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {

            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                updateDistrict(wheel.getCurrentItem());
            }
        });
    }

    /**
     * Swaps in the chosen province's cities, resets the city wheel to its first entry and then
     * refreshes the districts for that city.
     */
    void updateForProvince(int province) {
        cityAdapter = new WheelAdapter(provinces.get(province).child);
        city.setViewAdapter(cityAdapter);
        city.setCurrentItem(0);
        updateDistrict(0);
    }

    /**
     * Reads the city from cityAdapter, so it always refers to the province last passed to
     * updateForProvince.
     */
    void updateDistrict(int city) {
        district.setViewAdapter(new WheelAdapter(cityAdapter.getItem(city).child));
        district.setCurrentItem(0);
    }

    protected class WheelAdapter extends AbstractWheelTextAdapter {
        List<AddressItem> data;

        protected WheelAdapter(List<AddressItem> data) {
            super(BaseAddressSelectAcivity.this, R.layout.wheel_item_layout);
            this.data = data;
        }

        @Override
        public int getItemsCount() {
            // A level with no child list counts as zero items, so its wheel shows nothing.
            return data != null ? data.size() : 0;
        }

        @Override
        public CharSequence getItemText(int index) {
            return data.get(index).name;
        }

        public AddressItem getItem(int index) {
            return data.get(index);
        }
    }

    public class AddressItem implements KeepFiled {
        public String name;
        public int id, pid;
        public List<AddressItem> child;

        protected AddressItem() {
        }
    }
}
