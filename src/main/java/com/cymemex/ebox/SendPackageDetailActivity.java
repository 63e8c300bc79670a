/*
 * Shows one sent package's details and lets the user edit the sender and receiver addresses or
 * delete the order. initView reads a PackageDetail from the launch intent and fills the views,
 * showing the courier, terminal and price sections only when their fields are set. The activity
 * stays registered with EventBus from onCreate to onDestroy. An address_item_use event re-fetches
 * the detail, writes it back into the intent and calls initView again, so the screen rebuilds from
 * the fresh copy. callCourier and deleteOrder act on whichever package detail currently holds.
 */
package com.cymemex.ebox;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrolia.xintent.XCommon;
import com.garrolia.xintent.XIntent;
import com.cymemex.ebox.base.MailCompany;
import com.cymemex.ebox.data.AddressItemUse;
import com.cymemex.ebox.data.HttpCommand;
import com.cymemex.ebox.data.PackageDetail;
import com.cymemex.ebox.util.IBaseActivity;
import com.cymemex.eboxlibrary.CommonBase;
import com.cymemex.eboxlibrary.Helper;
import com.cymemex.eboxlibrary.data.OnResponseListener;
import com.cymemex.eboxlibrary.data.ResponsePacket;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class SendPackageDetailActivity extends IBaseActivity {

    /**
     * Both handles are reassigned on every initView run through initEditAddress.
     */
    View senderEdit;
    View geterEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.send_package_detail_layout);
        initView();
        // Registration comes after initView, so detail is already set when an address event
        // reaches onEditAddress.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate so the bus drops this activity once it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Replaced on each initView run; the click listeners and request parameters read this field
     * when they fire, so they always use the latest copy.
     */
    PackageDetail detail;
    void initView() {
        // Reading from the intent instead of a cached object is what lets onEditAddress refresh
        // the screen by rewriting the extra.
        detail = XIntent.readSerializableExtra(this, PackageDetail.class);
        ImageView img = (ImageView) findViewById(R.id.imageViewCompany);
        MailCompany.setLogo(detail.getMailCompany(), detail.mail_company, img,
                (TextView) findViewById(R.id.textViewLogo));
        XCommon.setText(this, R.id.textViewCompany, detail.mail_company);

        XCommon.setTextWithFormat(this, R.id.textViewPackageNumber, detail.getShowPackageNumber(), detail.isVisiblePackageNumber());

        View courierLayout = findViewById(R.id.courierLayout, true);
        // The courier section and its phone number appear only when store_mobile is non-empty.
        if (!TextUtils.isEmpty(detail.store_mobile)) {
            Helper.show(courierLayout);
            XCommon.setText(this, R.id.textViewCourierPhone, detail.store_mobile);
        }
        View terminalLayout = findViewById(R.id.terminalLayout, true);
        // The terminal address is shown only for a positive terminal_id.
        if (detail.terminal_id > 0) {
            Helper.show(terminalLayout);
            XCommon.setText(this, R.id.textViewAddress, detail.terminal_addr);
        }

        XCommon.setTextWithFormat(this, R.id.textViewNameSend, detail.send_name, detail.send_mobile);
        XCommon.setText(this, R.id.textViewAddressSend, detail.getFullSendAddress());

        // Without receiver data, placeholder texts ask the other party to fill in the receiving
        // details.
        if (detail.hasNoReceiver()) {
            XCommon.setText(this, R.id.textViewNameGet, "由收件人填写");
            XCommon.setText(this, R.id.textViewAddressGet, "对方还没有填写收件信息");
        } else {
            XCommon.setTextWithFormat(this, R.id.textViewNameGet, detail.receiver_name, detail.receiver_mobile);
            XCommon.setText(this, R.id.textViewAddressGet, detail.getFullReceiverAddress());
        }

        View priceLayout = findViewById(R.id.priceLayout, true);
        // A zero or negative weight leaves out the whole price block, so no money or date is
        // shown.
        if (detail.weight > 0) {
            Helper.show(priceLayout);
            XCommon.setTextWithFormat(this, R.id.textViewWeight, detail.weight);
            XCommon.setTextWithFormat(this, R.id.textViewMoney, detail.getToPayMoney());
            XCommon.setTextWithFormat(this, R.id.textViewDate, detail.getCreateTime());
        }

        findViewByIdThenShow(R.id.buttonDelete, detail.isFinished());

        initEditAddress();
    }

    void initEditAddress() {
        // Both edit icons and the click handlers depend on isAddressEditable; listeners are
        // attached only when editing is allowed.
        boolean edit = detail.isAddressEditable();
        senderEdit = findViewByIdThenShow(R.id.imageViewSendEdit, edit);
        geterEdit = findViewByIdThenShow(R.id.imageViewGetEdit, edit);
        if (edit) {
            final View sender = findViewById(R.id.senderLayout);
            final View receiver = findViewById(R.id.receiverLayout);
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // One listener serves both layouts: tapping the sender layout passes true and
                    // the receiver layout passes false, together with the package id.
                    XIntent.startActivity(context, AddressManager.class,
                            v.equals(sender), detail.package_id);
                }
            };
            sender.setOnClickListener(listener);
            receiver.setOnClickListener(listener);
        }
    }

    /**
     * The event's item is not read; the event only triggers a fresh sendPackageDetail request for
     * the current package_id.
     */
    @Subscriber(tag = "address_item_use")
    void onEditAddress(AddressItemUse item) {
        sendRequest(HttpCommand.sendPackageDetail, new OnResponseListener(context) {
            @Override
            public boolean onResponse(ResponsePacket packet, Dialog progressDialog) {
                PackageDetail detail = Helper.parseResponse(packet, PackageDetail.class);
                // Has to come before initView, because initView reads the detail back out of the
                // intent.
                XIntent.putSerializableExtra((Activity)context, detail);
                initView();
                return false;
            }
        }, "package_id", detail.package_id);
    }

    public void callCourier(View v) {
        Helper.startCall(context, detail.store_mobile);
    }

    /**
     * Asks for confirmation first; only the positive button sends spHide, and any button dismisses
     * the prompt.
     */
    public void deleteOrder(View v) {
        CommonBase.showDecisionDialog(context, "确定删除订单吗？", "取消", "删除", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (which == DialogInterface.BUTTON_POSITIVE) {//delete
                    sendRequest(HttpCommand.spHide, new OnResponseListener(context) {
                        @Override
                        public boolean onResponse(ResponsePacket packet, Dialog progressDialog) {
                            Dialog dialog = Helper.showDialog(context, getString(R.string.action_success_done));
                            // Back and outside taps cannot close the success dialog, and
                            // dismissing it opens MainActivity.
                            dialog.setCancelable(false);
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    context.startActivity(new Intent(context, MainActivity.class));
                                }
                            });
                            return false;
                        }
                    }, "package_id", detail.package_id);
                }
            }
        });
    }
}
