/*
 * Walks the international order form to its success screen. An empty commit only shows a toast
 * asking for the country. The country dialog filters by the typed key, and a pick sets the
 * destination and changes the supported companies. The sender arrives over EventBus under
 * "address_item_peek_only", and a second commit waits for the success layout.
 */
package com.cymemex.ebox;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cymemex.ebox.data.AddressItemBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.simple.eventbus.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class InternationalExpressActivityTest extends SendTestBase {

    @Test
    public void ordersAPickUpAbroad() throws Exception {
        // start needs an activity to launch from; a plain built Activity serves, and the started
        // form is then taken with next.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        InternationalExpressActivity.start(home);
        waitForStart();
        final InternationalExpressActivity a = next(InternationalExpressActivity.class);
        assertEquals("支持快递：DHL、UPS、EMS、顺丰国际", text(a, R.id.textViewSupportExpress));
        a.commit(null);
        assertEquals("请选择寄往的国家", ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getText().toString());

        a.selectCountry(null);
        Dialog countries = ShadowDialog.getLatestDialog();
        ((EditText) countries.findViewById(R.id.editTextKey)).setText("日本");
        ListView list = (ListView) countries.findViewById(R.id.listView);
        // Typing 日本 filters the dialog's list down to exactly one row.
        assertEquals(1, list.getAdapter().getCount());
        // The click passes that row's view at position 0, as a tap on the row would.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals("日本", text(a, R.id.textViewToAddress));
        assertEquals("支持快递：EMS、顺丰国际、DHL", text(a, R.id.textViewSupportExpress));

        // the sender, as the address book hands it back when only peeking
        AddressItemBase sender = new AddressItemBase();
        sender.name = "张三";
        sender.telphone = MOBILE;
        sender.province = "四川";
        sender.city = "成都";
        sender.district = "青羊区";
        sender.addr = "人民南路一段86号";
        EventBus.getDefault().post(sender, "address_item_peek_only");
        // Idling the main looper delivers the posted sender before the address text is read.
        ShadowLooper.idleMainLooper();
        assertEquals("四川成都青羊区", text(a, R.id.textViewAddress));
        a.commit(null);
        waitFor(new StandInServerRule.Condition() {
            @Override
            public boolean holds() {
                return a.findViewById(R.id.whenSuccess).isShown();
            }
        });
        // Once the order succeeds, the destination field is no longer shown.
        assertTrue(!a.findViewById(R.id.textViewToAddress).isShown());
    }
}
