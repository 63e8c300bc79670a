/*
 * Shows the packages from a scan result as a checkable list and lets the user go on to payment.
 * onCreate reads a serialized ResponseData from the launch intent, shows the terminal name and
 * package count, and binds data.list to the adapter. Tapping a row flips the checked flag on the
 * item the adapter returns, redraws the list and recomputes the commit button through
 * updatePayStatus. commit goes to the payment screen when data.getAllMoney() is positive and
 * otherwise to the terminal screen, passing the same data object either way.
 */
package com.cymemex.ebox;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import com.garrolia.xintent.XCommon;
import com.garrolia.xintent.XIntent;
import com.cymemex.ebox.data.IncomePackageByScan;
import com.cymemex.ebox.util.IBaseActivity;
import com.cymemex.eboxlibrary.util.IBaseAdapter;

import java.util.List;

public class SelectToPayPackageActivity extends IBaseActivity implements AdapterView.OnItemClickListener {
    ListView listView;
    MyAdapter adapter;
    Button commit;

    /**
     * Read once in onCreate; its list feeds the adapter and hasSelectedItem, and the whole object
     * is handed to the next screen in commit.
     */
    IncomePackageByScan.ResponseData data;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_to_pay_package_layout);
        data = XIntent.readSerializableExtra(this, IncomePackageByScan.ResponseData.class);
        XCommon.setTextWithFormat(this, R.id.textViewTitle, data.terminal_name);
        XCommon.setTextWithFormat(this, R.id.textViewCount, data.list.size());

        listView = (ListView) findViewById(R.id.listView);
        // The empty, non-selectable header and footer shift adapter positions by the header count,
        // which onItemClick subtracts back out.
        listView.addHeaderView(new View(context), null , false);
        listView.addFooterView(new View(context), null , false);
        listView.setOnItemClickListener(this);

        listView.setAdapter(adapter = new MyAdapter(context, data.list));
        commit = (Button) findViewById(R.id.buttonCommit);
        // Runs once here so the button label and enabled state match the initial checked flags
        // before any tap.
        updatePayStatus();
    }

    /**
     * The label shows getAllMoney only when it is positive, but the enabled state depends only on
     * whether any item is checked, so a selection totalling zero still enables the button with
     * empty text.
     */
    void updatePayStatus() {
        float money = data.getAllMoney();
        if (money > 0) {
            XCommon.setTextWithFormat(commit, money);
        } else {
            commit.setText("");
        }
        commit.setEnabled(hasSelectedItem());
    }

    /**
     * Stops at the first checked item; an empty list returns false and so disables the button.
     */
    boolean hasSelectedItem() {
        for (IncomePackageByScan item : data.list) {
            if (item.isChecked()) {
                return true;
            }
        }
        return false;
    }

    class MyAdapter extends IBaseAdapter<IncomePackageByScan> {

        MyAdapter(Context context, List<IncomePackageByScan> data) {
            super(context, data);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = getView(position, convertView, parent, R.layout.package_station_item_layout);
            IncomePackageByScan p = getItem(position);
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox);
            // Set on every bind because a recycled convertView would otherwise keep the previous
            // row's check state.
            checkBox.setChecked(p.isChecked());
            XCommon.setTextWithFormat(view, R.id.textViewCompany, p.mail_company, p.mobile);
            XCommon.setText(view, R.id.textViewPackageNumber, p.package_num);
            // The expired fee is shown only when expired_money > 0: fetch 2.0 with expired 1.5
            // prints both amounts to one decimal, while fetch 2.0 with expired 0 prints only the
            // fetch fee.
            XCommon.setText(view, R.id.textViewMoney,
                    p.expired_money > 0 ? String.format(FETCH_AND_TIMEOUT, p.fetch_money, p.expired_money) : String.format(FETCH, p.fetch_money));
            return view;
        }

        final String FETCH_AND_TIMEOUT = "托管费:%1$.1f元 超时费 :%2$.1f元";
        final String FETCH = "托管费:%1$.1f元";
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions include the header view, so subtracting getHeaderViewsCount (one header here)
        // maps a tap at position 1 to item 0.
        IncomePackageByScan p = adapter.getItem(position - listView.getHeaderViewsCount());
        p.setChecked(!p.isChecked());
        // Redraw first so the checkbox reflects the toggle, then recompute the button from the
        // updated flags.
        adapter.notifyDataSetChanged();
        updatePayStatus();
    }

    public void commit(View v) {
        // The amount is checked again at click time rather than read from the button label.
        if (data.getAllMoney() > 0) {
            IncomePackagePayActivity.start(context, data);
        } else {
            XIntent.startActivity(context, PackageTerminalActivity.class, data);
        }
    }
}
