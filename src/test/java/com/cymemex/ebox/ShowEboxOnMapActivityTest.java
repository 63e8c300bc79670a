/*
 * Opens ShowEboxOnMapActivity for one terminal id from a bare caller activity and follows its
 * commit button, using the helpers of SendTestBase. Station 103 leads straight to the package-info
 * screen. Cabinet terminal 101 leads through ApplyCabinetActivity, whose applied door is then sent
 * and read back from the server. The last test checks that ProviderInfoListActivity.sendPackage
 * shows the server's refusal for terminal 105 and leaves its static lock false.
 */
package com.cymemex.ebox;

import android.app.Activity;
import android.content.Intent;
import android.widget.RadioGroup;

import com.cymemex.ebox.data.CabinetInfo;
import com.cymemex.ebox.data.HttpCommand;
import com.cymemex.ebox.data.ProviderInfo;
import com.cymemex.eboxlibrary.Helper;
import com.garrolia.xintent.XIntent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShowEboxOnMapActivityTest extends SendTestBase {

    /** One terminal on the map, as a message or a received package shows it. */
    ShowEboxOnMapActivity show(String terminalId) throws Exception {
        // ShowEboxOnMapActivity.show needs only an activity to start from, so a plain Activity is
        // built as the caller.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ShowEboxOnMapActivity.show(caller, terminalId);
        waitForStart();
        return next(ShowEboxOnMapActivity.class);
    }

    @Test
    public void showsAStationThenSendsThere() throws Exception {
        ShowEboxOnMapActivity a = show("103");
        assertEquals("武侯祠驿站", text(a, R.id.textViewName));
        assertTrue(text(a, R.id.textViewTime).endsWith(" 09:00-21:00"));
        assertEquals("四川省武侯区武侯祠大街231号", text(a, R.id.textViewAddress));
        // markers gets one entry for the single terminal shown.
        assertEquals(1, a.markers.size());

        a.findViewById(R.id.imageViewDial).performClick();
        // The dial Intent is read from the application's shadow, where this start is recorded, not
        // from the activity's.
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("tel:028-86000103", dial.getDataString());

        // a station has no cabinet doors: its virtual door, then the package info screen
        a.findViewById(R.id.buttonCommit).performClick();
        waitForStart();
        assertEquals(CommitPackageInfoActivity.class.getName(), started());
    }

    @Test
    public void appliesForACabinetDoor() throws Exception {
        ShowEboxOnMapActivity map = show("101");
        map.findViewById(R.id.buttonCommit).performClick();
        ApplyCabinetActivity a = next(ApplyCabinetActivity.class);
        assertEquals("天府广场智能柜", text(a, R.id.textViewProviderAddress));
        RadioGroup sizes = (RadioGroup) a.findViewById(R.id.cabinetTypes);
        sizes.getChildAt(2).performClick();
        assertEquals(2, a.viewPager.getCurrentItem());
        // Clicking the third size button moves the pager to page 2, while getCabinetType gives 0,
        // so the type value is not the button's position.
        assertEquals(0, a.getCabinetType());
        a.commit(null);
        assertTrue(dialogText().contains("订单发送中"));
        waitForStart();
        // the commit screen sends the applied door's package at that terminal
        final CommitPackageInfoActivity c = next(CommitPackageInfoActivity.class);
        // The assertions wait until senderAddress is set, which happens only after the screen's
        // request has been answered.
        waitFor(new StandInServerRule.Condition() {
            @Override
            public boolean holds() {
                return c.senderAddress != null;
            }
        });
        // The applied door's package_id arrives in the starting Intent, and the screen must carry
        // the same id in cabinetInfo.
        int applied = XIntent.readSerializableExtra(c, CabinetInfo.class).package_id;
        assertEquals(applied, c.cabinetInfo.package_id);
        assertEquals("天府广场智能柜", text(c, R.id.textViewTerminal));
        c.findViewById(R.id.buttonCommit).performClick();
        waitForDialogText("操作成功");
        // After the commit, the package is read back by that id to confirm the server recorded it
        // at the applied terminal.
        Map<?, ?> detail = Helper.parse2map(call(HttpCommand.sendPackageDetail, "package_id", applied));
        assertEquals("天府广场智能柜", detail.get("terminal_name"));
        assertEquals(16.0, detail.get("status"));
    }

    @Test
    public void aFailedApplicationShowsWhyAndFreesTheNextOne() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ProviderInfo closed = new ProviderInfo();
        closed.terminal_id = "105";
        closed.terminal_type = 3;
        ProviderInfoListActivity.sendPackage(caller, closed);
        waitForDialogText("该寄件点暂不支持寄件");
        // lock is checked to be false after the failure, so a later sendPackage is not held back
        // by it.
        assertFalse(ProviderInfoListActivity.lock);
    }
}
