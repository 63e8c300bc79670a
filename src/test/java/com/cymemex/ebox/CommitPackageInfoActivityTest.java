/*
 * Tests the send form, starting from open(), which waits for the sender address to load. One flow
 * sets a receiver, checks the quote, changes the weight and commits to reach the steps screen. The
 * other opens the terminal chooser, searches a place and picks another terminal. The receiver is
 * set in two steps that must agree: useAddress stores it on the server for the form's package,
 * then an EventBus post under "address_item_use" hands the same item to the form.
 */
package com.cymemex.ebox;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.cymemex.ebox.data.AddressItemUse;
import com.cymemex.ebox.data.HttpCommand;
import com.cymemex.ebox.data.ProviderInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.simple.eventbus.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CommitPackageInfoActivityTest extends SendTestBase {

    CommitPackageInfoActivity open() throws Exception {
        final CommitPackageInfoActivity a = Robolectric.buildActivity(CommitPackageInfoActivity.class).setup().get();
        waitFor(new StandInServerRule.Condition() {
            @Override
            public boolean holds() {
                // A non-null senderAddress marks the end of the form's startup load; tests read
                // cabinetInfo and the terminal only after it.
                return a.senderAddress != null;
            }
        });
        return a;
    }

    /** The receiver, as the address book hands it on after useAddress. */
    void pickReceiver(CommitPackageInfoActivity a) throws Exception {
        AddressItemUse receiver = new AddressItemUse();
        receiver.name = "李四";
        receiver.telphone = "13700000000";
        receiver.province = "北京";
        receiver.city = "北京";
        receiver.district = "朝阳区";
        receiver.addr = "建国路88号";
        receiver.asSender(false);
        // The package id comes from the form's cabinetInfo, so the server call and the posted item
        // name the same package.
        receiver.package_id = a.cabinetInfo.package_id;
        // The server call runs before the post, so the receiver is already stored for the package
        // when the form reacts to the event.
        call(HttpCommand.useAddress, "package_id", receiver.package_id, "type", 2, "savetolist", 0, "name", receiver.name,
                "telphone", receiver.telphone, "province", "北京", "city", "北京", "district", "朝阳区", "addr", receiver.addr);
        EventBus.getDefault().post(receiver, "address_item_use");
    }

    @Test
    public void pricesThePackageThenOrdersIt() throws Exception {
        final CommitPackageInfoActivity a = open();
        assertEquals("[推荐]天府广场智能柜", text(a, R.id.textViewTerminal));
        assertEquals("[推荐]顺丰快递", text(a, R.id.textViewCompany));
        View sender = a.findViewById(R.id.sendPackageUserInfo), receiver = a.findViewById(R.id.getPackageUserInfo);
        assertEquals("张三", texts(sender.findViewById(R.id.textViewName)).trim());

        // Clicking the receiver block starts CreateAddressActivity; the test then supplies the
        // receiver itself instead of driving that screen.
        receiver.performClick();
        assertEquals(CreateAddressActivity.class.getName(), started());
        pickReceiver(a);
        // The price layout shows only after the receiver has been applied and the quote has
        // loaded.
        waitFor(new StandInServerRule.Condition() {
            @Override
            public boolean holds() {
                return a.findViewById(R.id.priceLayout).isShown();
            }
        });
        assertEquals("寄", texts(sender.findViewById(R.id.textViewUserType)).trim());
        assertEquals("收", texts(receiver.findViewById(R.id.textViewUserType)).trim());
        assertEquals("北京北京朝阳区", texts(receiver.findViewById(R.id.textViewAddress)).trim());
        // 顺丰 from 成都 to 北京: 18 + 2 (another city) first kg, 5 each further kg; the 5 yuan coupon is taken off
        assertEquals("首重20.00元，续重5.00元/kg", text(a, R.id.textViewPrice));
        assertEquals("15.00", text(a, R.id.textViewMoney));
        assertEquals("已优惠5.00元", text(a, R.id.textViewCouponTip));
        // Weight starts at 1 and weightMinus leaves it there, so 1 is the floor; weightPlus gives
        // 2, costing 20 + 5 = 25 less the 5 coupon, which is 20.00.
        a.weightMinus(null);
        assertEquals("1", text(a, R.id.textViewWeight));
        a.weightPlus(null);
        assertEquals("2", text(a, R.id.textViewWeight));
        assertEquals("20.00", text(a, R.id.textViewMoney));

        a.findViewById(R.id.buttonCommit).performClick();
        waitForDialogText("操作成功");
        // Time is advanced 1600 ms past the success dialog before waiting for the steps screen to
        // be started.
        idleFor(1600);
        waitForStart();
        SendPackageStepsActivity steps = next(SendPackageStepsActivity.class);
        // The steps screen must carry the package the form just ordered.
        assertEquals(a.cabinetInfo.package_id, steps.p.package_id);
        // stored in the locker is the next step; its actions show
        assertTrue(steps.findViewById(R.id.step2).isShown());
        assertTrue(texts(steps.findViewById(R.id.step2)).contains("存件码"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void choosesAnotherTerminalNearAPlace() throws Exception {
        final CommitPackageInfoActivity a = open();
        a.findViewById(R.id.textViewTerminal).performClick();
        final TerminalChooseActivity choose = next(TerminalChooseActivity.class);
        final ListView list = (ListView) choose.findViewById(R.id.listView);
        // The chooser lists one more entry than the 5 terminals near the default place.
        assertEquals(5, list.getAdapter().getCount() - 1);
        ((EditText) choose.findViewById(R.id.editTextInput)).setText("春熙路");
        waitFor(new StandInServerRule.Condition() {
            @Override
            public boolean holds() {
                // Typing a place fills the list with map suggestions; row 1 turns into the
                // suggestion whose key is 春熙路.
                return "春熙路".equals(String.valueOf(itemText(list, 1)));
            }
        });
        // Clicking that suggestion replaces the rows with terminals near it, so row 1 becomes the
        // ProviderInfo for 春熙路便利店.
        list.performItemClick(null, 1, 0);
        waitFor(new StandInServerRule.Condition() {
            @Override
            public boolean holds() {
                return list.getAdapter().getItem(1) instanceof ProviderInfo
                        && ((ProviderInfo) list.getAdapter().getItem(1)).terminal_name.equals("春熙路便利店");
            }
        });
        // Picking the terminal finishes the chooser; the form updates afterwards, hence the wait
        // on its terminal text.
        list.performItemClick(null, 1, 0);
        assertTrue(choose.isFinishing());
        waitFor(new StandInServerRule.Condition() {
            @Override
            public boolean holds() {
                return text(a, R.id.textViewTerminal).equals("春熙路便利店");
            }
        });
        // the terminal's first company; 春熙路便利店 has no 顺丰
        assertEquals("[推荐]中通快递", text(a, R.id.textViewCompany));
        // terminal_id is held as a string, so the id is compared as "102".
        assertEquals("102", a.terminal_id);
    }

    /**
     * Returns the suggestion key at a position, or null for any other item, so the waiting
     * condition can compare it through String.valueOf without a cast.
     */
    static Object itemText(ListView list, int position) {
        Object item = list.getAdapter().getItem(position);
        return item instanceof com.baidu.mapapi.search.sug.SuggestionResult.SuggestionInfo
                ? ((com.baidu.mapapi.search.sug.SuggestionResult.SuggestionInfo) item).key : null;
    }
}
