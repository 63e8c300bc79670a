/*
 * Edits an insured amount in the range 0 to 10000, validating the text on every change. On commit
 * it stores the number in the static CommitPackageInfoActivity.money and finishes with RESULT_OK.
 */
package com.cymemex.ebox;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.cymemex.ebox.util.IBaseActivity;
import com.cymemex.eboxlibrary.util.TextWatcherHelper;

public class SetInsuredMoneyActivity extends IBaseActivity {

    EditText insuredMoney;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_insured_money_layout);
        insuredMoney = (EditText) findViewById(R.id.editTextInsuredMoney);
        new TextWatcherHelper(insuredMoney) {
            @Override
            public void afterTextChanged(EditText editText) {
                // test=true only validates, so typing never closes the screen.
                commit(null, true);
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        h.setInputMethod(this, insuredMoney);
    }

    public void commit(View view) {
        commit(view, false);
    }

    public void commit(View view, boolean test) {
        boolean ok = false;
        String m = insuredMoney.getText().toString();
        // Empty text is accepted; on commit the parse below throws and money becomes 0.
        if (m.isEmpty()) {
            ok = true;
        } else {
            // Non-numeric text such as "1.2.3" throws here, leaving ok false so nothing is stored.
            try {
                float money = Float.parseFloat(m);
                if (money >= 0 && money <= 10000)
                    ok = true;
                else {
                    // Any value outside 0..10000, negative ones included, is replaced, so 25000 or
                    // -3 both become 10000 with the cursor moved to the end.
                    insuredMoney.setText("10000");
                    insuredMoney.setSelection(insuredMoney.getText().toString().length());
                }
            } catch (Exception ignored) {
            }
        }
        if (ok) {
            if (!test) {
                try {
                    CommitPackageInfoActivity.money = Float.parseFloat(m);
                } catch (Exception e) {
                    CommitPackageInfoActivity.money = 0;
                }

                setResult(RESULT_OK);
                finish();
            }

        }
    }
}
