/*
 * Fills a text view with a chosen facilitator. The list is fetched from the server into a
 * FacilitatorAdapter, its first entry is shown by default, and a full-width dialog at the bottom
 * lets the user pick another. The adapter is shared by the fetch callback, the dialog's list and
 * the click handler, so the list loaded in onResume is the one the dialog shows. Fetching is
 * skipped while the adapter holds data, so repeated onResume calls reuse it.
 */
package com.cymemex.ebox.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.garrolia.xintent.XCommon;
import com.google.gson.reflect.TypeToken;
import com.cymemex.ebox.R;
import com.cymemex.ebox.adapter.FacilitatorAdapter;
import com.cymemex.ebox.data.Facilitator;
import com.cymemex.ebox.data.HttpCommand;
import com.cymemex.eboxlibrary.BaseActivity;
import com.cymemex.eboxlibrary.CommonBase;
import com.cymemex.eboxlibrary.Helper;
import com.cymemex.eboxlibrary.data.OnNewResponseListener;
import com.cymemex.eboxlibrary.data.ResponsePacket;

import java.util.List;

public class FacilitatorUtil implements AdapterView.OnItemClickListener {
    private Context context;

    private FacilitatorAdapter adapter;
    TextView facilitator;
    private Dialog dialog;
    private View progress;

    /**
     * The facilitator view is cast to TextView, so any other view type throws ClassCastException
     * here; the adapter starts with no data.
     */
    public FacilitatorUtil(View facilitator, View progress) {
        context = facilitator.getContext();
        this.progress = progress;
        this.facilitator = (TextView) facilitator;
        adapter = new FacilitatorAdapter(context, null);
    }

    public void onResume() {
        fetchData(context, progress);
    }

    /**
     * Requests only while the adapter is empty, so a loaded list is not fetched again.
     */
    private void fetchData(Context context, View progress) {
        if (adapter.isEmpty()) {
            BaseActivity.sendRequest(context, HttpCommand.selectFacilitator, new OnNewResponseListener(context, progress) {
                @Override
                public void showProgress(boolean isShown) {
                    if (this.progress != null) {
                        super.showProgress(isShown);
                    } else {
                        Helper.showProgressDialog(this.context, isShown);
                    }
                }

                @Override
                public void onSuccess(ResponsePacket packet) {
                    // packet.data is round-tripped through JSON to read it back as a typed List of
                    // Facilitator.
                    List<Facilitator> data = gson.fromJson(gson.toJson(packet.data), new TypeToken<List<Facilitator>>() {
                    }.getType());
                    adapter.notifyDataSetChanged(data);
                    // The first entry, if any, becomes the default selection.
                    if (!data.isEmpty()) {
                        adapter.selectItem(0);
                        XCommon.setTextWithFormat(facilitator, data.get(0).name);
                    }
                }
            });
        }
    }

    /**
     * The dialog is built once, full width at the bottom, with the shared adapter and this class
     * as click listener; later calls show that same dialog again.
     */
    public void selectFacilitator(View view) {
        if (dialog == null) {
            dialog = CommonBase.showDialog(context, R.layout.select_facilitator_layout);
            Window dialogWindow = dialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            dialogWindow.setGravity(Gravity.BOTTOM);
            dialogWindow.setAttributes(lp);

            ListView listView = (ListView) dialog.findViewById(R.id.listView);
            listView.setOnItemClickListener(this);
            listView.setAdapter(adapter);
        } else {
            dialog.show();
        }
        // An empty list when the dialog opens triggers a fetch with no progress view, so a
        // progress dialog covers the wait.
        if (adapter.getCount() == 0) {
            fetchData(context, null);
        }
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Facilitator model = (Facilitator) adapter.getItem(position);

        XCommon.setTextWithFormat(facilitator, model.name);
        adapter.selectItem(position);
        dialog.dismiss();
    }
}
