package com.cymemex.ebox;

import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PriceListActivityTest extends SendTestBase {

    /**
     * Opens the address dialog of the row holding the given text view and confirms it untouched,
     * so both picks give the same district and the lookup is priced within a city.
     */
    void pick(PriceListActivity a, int textViewId) {
        a.selectAddress((ViewGroup) a.findViewById(textViewId).getParent());
        // the wheels stand on their first place: 四川省 成都市 锦江区
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonCommit).performClick();
    }

    @Test
    public void looksUpThePriceOfASpeed() throws Exception {
        final PriceListActivity a = Robolectric.buildActivity(PriceListActivity.class).setup().get();
        pick(a, R.id.textViewFrom);
        pick(a, R.id.textViewTo);
        assertFalse(a.findViewById(R.id.buttonCommit).isEnabled());
        ((EditText) a.findViewById(R.id.editTextWeight)).setText("2.5");
        assertTrue(a.findViewById(R.id.buttonCommit).isEnabled());

        // the first speed (特快) through its info row; 18 within a city, 5 for each further kg started
        ((ViewGroup) a.findViewById(R.id.speedTypeInfo)).getChildAt(0).performClick();
        // The reply comes asynchronously, so the asserts wait until the result layout shows.
        a.commit(null);
        waitFor(new StandInServerRule.Condition() {
            @Override
            public boolean holds() {
                return a.findViewById(R.id.resultLayout).isShown();
            }
        });
        assertEquals("首重1.0kg", text(a, R.id.textViewFirstWeight));
        assertEquals("首重价格18.00元", text(a, R.id.textViewFirstPrice));
        // 2.5 kg starts two kg beyond the first: 18 + 2 × 5 = 28.
        assertEquals("合计28.00元", text(a, R.id.textViewMoney));
    }

    @Test
    public void commitOpensWhenTheAddressesFollowTheWeight() throws Exception {
        PriceListActivity a = Robolectric.buildActivity(PriceListActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.editTextWeight)).setText("2");
        pick(a, R.id.textViewFrom);
        pick(a, R.id.textViewTo);
        assertTrue(a.findViewById(R.id.buttonCommit).isEnabled());
    }

    @Test
    public void aWeightThatIsNoNumberIsMarked() throws Exception {
        PriceListActivity a = Robolectric.buildActivity(PriceListActivity.class).setup().get();
        pick(a, R.id.textViewFrom);
        pick(a, R.id.textViewTo);
        EditText weight = (EditText) a.findViewById(R.id.editTextWeight);
        // A lone dot is text but no number; clicking commit puts the field's label on it as the
        // error.
        weight.setText(".");
        a.findViewById(R.id.buttonCommit).performClick();
        assertEquals("重量(kg)", String.valueOf(weight.getError()));
    }
}
