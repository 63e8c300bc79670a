package com.cymemex.ebox;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.cymemex.ebox.data.ProviderInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SendPackageActivityTest extends SendTestBase {

    /** The map screen as the home "nearby" button opens it, once its terminals and route are in. */
    SendPackageActivity open() throws Exception {
        final SendPackageActivity a = Robolectric.buildActivity(SendPackageActivity.class).setup().get();
        waitFor(new StandInServerRule.Condition() {
            @Override
            public boolean holds() {
                // Both arrive after setup from asynchronous replies; asserting earlier would find
                // them null.
                return a.list != null && a.routeOverlay != null;
            }
        });
        return a;
    }

    static String card(SendPackageActivity a, int position) {
        // The page is found by its tag, not its index; trim drops the newline that texts appends.
        return texts(a.viewPager.findViewWithTag(position).findViewById(R.id.textViewName)).trim();
    }

    @Test
    public void showsNearbyTerminalsSearchesAPlaceAndFollowsMarkers() throws Exception {
        final SendPackageActivity a = open();
        // Five terminals around the start spot, each with one marker and one pager page.
        assertEquals(5, a.markers.size());
        assertEquals(5, a.viewPager.getAdapter().getCount());
        assertEquals("天府广场智能柜", card(a, 0));
        // a walking route from here to the selected terminal
        assertEquals(a.list.get(0).getLatLng().latitude, a.route.getTerminal().getLocation().latitude, 1e-9);

        EditText input = (EditText) a.findViewById(R.id.editTextInput);
        // The input gets a down touch before its text; the test then waits for the suggestion list
        // to show.
        input.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        input.setText("春熙路");
        waitFor(new StandInServerRule.Condition() {
            @Override
            public boolean holds() {
                return a.adapter != null && a.listView.isShown();
            }
        });
        assertEquals("春熙路", a.adapter.getItem(0).key);
        // Choosing the first suggestion reloads the terminals around that place, so the first card
        // changes.
        a.listView.performItemClick(null, 0, 0);
        waitFor(new StandInServerRule.Condition() {
            @Override
            public boolean holds() {
                return a.list.get(0).terminal_name.equals("春熙路便利店");
            }
        });
        assertEquals("春熙路便利店", card(a, 0));

        // a tapped marker brings its card, also after a route was drawn
        ProviderInfo station = a.list.get(3);
        assertTrue(a.map.performMarkerClick(a.markers.get(station.getMarkerTitle())));
        assertEquals(3, a.viewPager.getCurrentItem());
        // The tapped marker is raised to z-index 10 and its card becomes current.
        assertEquals(10, a.markers.get(station.getMarkerTitle()).getZIndex());
    }

    @Test
    public void asksForAHomePickUp() throws Exception {
        SendPackageActivity a = open();
        // 天府广场智能柜 picks up for free
        a.viewPager.findViewWithTag(0).findViewById(R.id.buttonCommit).performClick();
        // The pick-up dialog is recognized by the terminal's opening hours.
        waitForDialogText("营业时间：00:00-23:59");
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("免费", texts(dialog.findViewById(R.id.textViewPrice)).trim());
        // A free pick-up shows 免费 with the unit hidden.
        assertEquals(View.GONE, dialog.findViewById(R.id.textViewUnit).getVisibility());
        dialog.findViewById(R.id.buttonCommit).performClick();
        waitForDialogText("操作成功");
    }
}
