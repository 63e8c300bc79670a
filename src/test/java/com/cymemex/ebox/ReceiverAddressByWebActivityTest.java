/*
 * Checks the screen that lets a sender have the receiver enter the address through a web link. It
 * opens for a fresh order with no receiver and a prefilled name, previews the link page, then
 * commits and copies the link from the share dialog.
 */
package com.cymemex.ebox;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.garrolia.xintent.XIntent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReceiverAddressByWebActivityTest extends SendTestBase {

    @Test
    public void previewsThenSendsTheLink() throws Exception {
        // newOrder(false) saves the order with address type 2 and no receiver.
        int id = newOrder(false);
        // as the package info screen opens it for an order without a receiver
        ReceiverAddressByWebActivity a = Robolectric.buildActivity(ReceiverAddressByWebActivity.class,
                new XIntent(server.app(), ReceiverAddressByWebActivity.class, new String[]{"张三", null}, id)).setup().get();
        // The intent's array gives the name first, with a null after it, and the name lands in the
        // name field.
        assertEquals("张三", text(a, R.id.editTextName));

        a.preView(null);
        waitForStart();
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebPageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("我是张三，给您寄了一个快件，请点击链接填写收件地址", XIntent.readSerializableExtra(page, String.class));
        // The preview starts WebPageActivity with the invitation text as its serializable extra
        // and a link flagged preview=1.
        assertTrue(page.getExtras().toString().contains("&preview=1"));

        a.commit(null);
        waitForDialogText("复制链接");
        ShadowDialog.getLatestDialog().findViewById(R.id.textViewCopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied link names this order's address page, followed by a t parameter.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("/page/address?id=" + id + "&t="));
    }
}
