/*
 * Debug panel that shows the app's version and the current host in an inflated stub, and lets the
 * user pick, add, edit or delete hosts through dialogs. All host storage goes through a
 * HostSetter. The panel keeps the hosts in `list` and shows them in a dialog through `adapter`.
 * After each change it calls setHost, updateHost and saveHosts, so the label, the list and the
 * stored hosts stay in step. Tapping the panel opens the list. Tapping a row selects that host, a
 * long press offers Edit or Delete, and the Add Host button opens the same edit dialog with index
 * -1.
 */
package com.cymemex.eboxlibrary.debugpanel;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.garrolia.xintent.IFindViewById;
import com.garrolia.xintent.XCommon;
import com.cymemex.eboxlibrary.R;
import com.cymemex.eboxlibrary.util.CheckVersionUtil;

import java.util.List;

public class HostPanel implements IFindViewById, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    /**
     * Factory that sets the fields before show() runs, because show() reads hostSetter and
     * findViewById needs contentView. The view passed in must be a ViewStub, or the cast throws;
     * the layout inflated from it becomes contentView.
     */
    public static HostPanel show(Context context, View viewStub, HostSetter hostSetter) {
        HostPanel s = new HostPanel();
        s.context = context;
        s.hostSetter = hostSetter;
        s.contentView = ((ViewStub) viewStub).inflate();
        s.show();
        return s;
    }

    /**
     * Root of the inflated stub. findViewById searches only inside it, so XCommon lookups made
     * through this panel resolve to its text views.
     */
    View contentView;
    Context context;

    void show() {
        // Hosts are loaded once here. Later dialogs read and change this same list until
        // updateHost refetches it because it has become empty.
        list = hostSetter.getHosts();
        updateHost();

        XCommon.setTextWithFormat(this, R.id.textViewVersion, CheckVersionUtil.getVersionName(context));
        XCommon.setTextWithFormat(this, R.id.textViewVersionCode, CheckVersionUtil.getVersionCode(context));


        // The whole panel is the tap target that opens the host list dialog.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInListview();
            }
        });
    }

    HostSetter hostSetter;

    /**
     * A fresh list dialog is built on each tap, and both it and its adapter are stored in fields.
     * onItemClick dismisses this dialog through the field, and the edit dialogs refresh this
     * adapter.
     */
    private void showInListview() {
        ListView listView = new ListView(context);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Host List");
        builder.setView(listView);
        builder.setPositiveButton("Add Host", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showEditHostDialog(-1);
            }
        });
        dialog = builder.create();
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        dialog.show();
    }


    /**
     * An index of -1 means add a new host; any other value edits list[index] in place. Either way
     * the saved text becomes the current host. In this class it is reached only from the list
     * dialog, after adapter has been set.
     */
    void showEditHostDialog(final int index) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        String host = null;
        if (index != -1) {
            host = list.get(index);
        }
        builder.setTitle(index == -1 ? "Add Host" : "Edit host");
        final EditText editText = new EditText(context);
        // With index -1, host is null and the field starts empty.
        editText.setText(host);
        builder.setView(editText);
        builder.setPositiveButton("save", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                String newHost = editText.getText().toString();
                if (index != -1) {
                    list.set(index, newHost);
                } else {
                    list.add(newHost);
                }
                // The new entry becomes the current host before updateHost runs, so updateHost
                // finds it in the list and only refreshes the label. saveHosts comes last, once
                // the list is final.
                hostSetter.setHost(newHost);
                updateHost();
                adapter.notifyDataSetChanged();
                hostSetter.saveHosts();
            }
        });
        // This local shadows the field, so `dialog` in onItemClick still refers to the host list
        // dialog.
        AlertDialog dialog = builder.create();
        dialog.show();
        // Clearing these window flags after show() lets the EditText take focus and keyboard
        // input. SOFT_INPUT_STATE_VISIBLE asks for the keyboard to open right away.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    AlertDialog dialog;
    ArrayAdapter<String> adapter;
    List<String> list;

    /**
     * Keeps the current host valid. For example, with list [a, b] and current host c, the host
     * becomes a. If the list is empty it is refetched from hostSetter, and if it is still empty
     * the current host is left as it was.
     */
    public void updateHost() {
        if (list.indexOf(hostSetter.getHost()) == -1) {
            //host not in list
            if (list.isEmpty()) {
                list = hostSetter.getHosts();
            }
            if (!list.isEmpty()) {
                hostSetter.setHost(list.get(0));
            }
        }
        XCommon.setTextWithFormat(this, R.id.textViewUrl, hostSetter.getHost());
    }

    @Override
    public View findViewById(int id) {
        return contentView.findViewById(id);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list dialog is dismissed before switching hosts. The picked host is in the list, so
        // updateHost only updates the label.
        dialog.dismiss();
        hostSetter.setHost(list.get(position));
        updateHost();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setNegativeButton("Delete", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // If the removed entry was the current host, updateHost then selects the new first
                // entry. For example, deleting b from [a, b] while b is current leaves [a] and
                // makes a current.
                list.remove(position);
                adapter.notifyDataSetChanged();
                updateHost();
                hostSetter.saveHosts();
            }
        });
        builder.setPositiveButton("Edit", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showEditHostDialog(position);
            }
        });
        builder.show();
        // Returning true consumes the long press, so onItemClick does not also fire for it.
        return true;
    }
}
