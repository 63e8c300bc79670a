/*
 * Checks the insured-amount field: a value over 10000 is cut back to 10000, and committing a lower
 * amount stores it in CommitPackageInfoActivity's static money and finishes the screen.
 */
package com.cymemex.ebox;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SetInsuredMoneyActivityTest {

    @Test
    public void keepsTheAmountWithin10000() {
        SetInsuredMoneyActivity a = Robolectric.buildActivity(SetInsuredMoneyActivity.class).setup().get();
        EditText money = (EditText) a.findViewById(R.id.editTextInsuredMoney);
        money.setText("12000");
        assertEquals("10000", money.getText().toString());
        money.setText("350.5");
        // commit is given a null argument here, so the handler gets its amount from the field and
        // not from any view passed in.
        a.commit(null);
        assertEquals(350.5f, CommitPackageInfoActivity.money, 0);
        assertTrue(a.isFinishing());
    }
}
