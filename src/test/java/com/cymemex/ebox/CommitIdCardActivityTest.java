package com.cymemex.ebox;

import com.cymemex.ebox.data.HttpCommand;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class CommitIdCardActivityTest extends SendTestBase {

    CommitIdCardActivity open(final int shown) throws Exception {
        final CommitIdCardActivity a = Robolectric.buildActivity(CommitIdCardActivity.class).setup().get();
        waitFor(new StandInServerRule.Condition() {
            @Override
            public boolean holds() {
                return a.findViewById(shown).isShown();
            }
        });
        return a;
    }

    @Test
    public void showsTheFormThenTheCheckUnderWay() throws Exception {
        CommitIdCardActivity a = open(R.id.inputLayout);
        assertFalse(a.findViewById(R.id.buttonCommit).isEnabled());
        call(HttpCommand.commitIdInfo, "images", server.host + "/files/a.jpg," + server.host + "/files/b.jpg");
        a = open(R.id.tipLayout);
        assertEquals("资料已提交，正在审核中", text(a, R.id.textViewTip));
    }
}
