/*
 * Robolectric tests of the address screens against StandInServerRule: AddressManager's list,
 * CreateAddressActivity's add, edit and delete, PcdSelectActivity's pick and search of province,
 * city and district, and CreateContactActivity. Seed data and checks go straight to the server
 * through PayTest.send. Screens are opened by taking the next started intent from the shadow of
 * the launching activity, and background loads are awaited by polling a Condition with
 * StandInServerRule.waitFor. A chosen address comes back over EventBus and is caught by Picked,
 * while picker results travel under PcdSelectActivity.TAG_PCD_SELECTED.
 */
package com.cymemex.ebox;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.cymemex.ebox.data.AddressItemBase;
import com.cymemex.ebox.data.AddressItemUse;
import com.cymemex.ebox.data.HttpCommand;
import com.garrolia.xintent.XIntent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Addresses (issue 10): the address book, adding, editing and deleting, the province / city /
 * district picker and the older contact screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {
    @Rule
    public StandInServerRule rule = new StandInServerRule();

    @Test
    public void addressBookPicksAddressForPackage() throws Exception {
        rule.login("13811110001");
        // Two type 2 addresses are stored on the server before the screen opens.
        PayTest.send(rule, HttpCommand.newAdress, "name", "李四", "telphone", "13700000001", "province", "北京",
                "city", "北京", "district", "朝阳区", "addr", "建国路1号", "type", 2);
        PayTest.send(rule, HttpCommand.newAdress, "name", "王五", "telphone", "13700000002", "province", "四川",
                "city", "成都", "district", "锦江区", "addr", "春熙路2号", "type", 2);
        // initSendPackage returns a draft whose package_id the picked address must carry back.
        Map<?, ?> draft = (Map<?, ?>) PayTest.send(rule, HttpCommand.initSendPackage).data;
        int packageId = ((Number) draft.get("package_id")).intValue();
        // inUse copies the fields of the first added address, so the list can show that one as the
        // address in use.
        AddressItemBase inUse = new AddressItemBase();
        inUse.name = "李四";
        inUse.telphone = "13700000001";
        inUse.province = "北京";
        inUse.city = "北京";
        inUse.district = "朝阳区";
        inUse.addr = "建国路1号";

        // As the package screens start it: package id, the receiver in use, receiver.
        final AddressManager book = Robolectric.buildActivity(AddressManager.class,
                new XIntent(rule.app(), AddressManager.class, packageId, inUse, false)).setup().get();
        waitForRows(book, 2);
        // The address in use (second row, newest first) is checked.
        assertTrue(checked(book, 1));

        // Picked is registered before the tap so that the address posted on EventBus is not
        // missed.
        final Picked picked = new Picked();
        EventBus.getDefault().register(picked);
        book.listView.performItemClick(null, 1, 0);
        // The tapped row is checked, not its neighbour (the list has a header).
        assertTrue(checked(book, 0));
        assertFalse(checked(book, 1));
        StandInServerRule.waitFor(new StandInServerRule.Condition() {
            @Override
            public boolean holds() {
                return picked.address != null;
            }
        });
        assertEquals("王五", picked.address.name);
        assertEquals(packageId, picked.address.package_id);
        // Picking an address also closes the address book.
        assertTrue(book.isFinishing());
    }

    @Test
    public void addEditDeleteWithEmptyFieldCheck() throws Exception {
        rule.login("13811110002");
        // A plain Intent carries none of the XIntent extras that the picking test passes.
        final AddressManager book = Robolectric.buildActivity(AddressManager.class,
                new Intent(rule.app(), AddressManager.class)).setup().get();
        waitForRows(book, 0);
        // With no rows, the empty-record layout is shown.
        assertEquals(View.VISIBLE, book.findViewById(R.id.noRecordLayout).getVisibility());

        book.createNewAddress(null);
        CreateAddressActivity add = next(book, CreateAddressActivity.class);
        // Committing an empty form shows a tip in a popup window, which is read from the app
        // shadow's latest popup.
        add.commit(null);
        TextView tip = (TextView) shadowOf(rule.app()).getLatestPopupWindow().getContentView();
        assertEquals("请填写寄件人", tip.getText().toString());
        add.name.setText("张三");
        add.phone.setText("13800001111");
        // The province, city and district array is posted straight under TAG_PCD_SELECTED in place
        // of a pick made in PcdSelectActivity.
        EventBus.getDefault().post(new String[]{"四川", "成都", "青羊区"}, PcdSelectActivity.TAG_PCD_SELECTED);
        StandInServerRule.waitFor(condition(true));
        add.address.setText("人民南路1号");
        add.commit(null);
        waitForRows(book, 1);
        // A row shows name and phone separated by two spaces, and the address as province, city,
        // district and street run together with no separator.
        assertEquals("张三  13800001111", text(row(book, 0), R.id.textViewName));
        assertEquals("四川成都青羊区人民南路1号", text(row(book, 0), R.id.textViewAddress));

        // The edit button reopens CreateAddressActivity for that row's address.
        row(book, 0).findViewById(R.id.buttonEdit).performClick();
        CreateAddressActivity edit = next(book, CreateAddressActivity.class);
        edit.name.setText("张三丰");
        edit.commit(null);
        // The form finishes after saving, and the same row then shows the new name.
        waitForFinish(edit);
        assertEquals("张三丰  13800001111", text(row(book, 0), R.id.textViewName));

        row(book, 0).findViewById(R.id.buttonEdit).performClick();
        CreateAddressActivity delete = next(book, CreateAddressActivity.class);
        // Delete sits on the edit form; besides the list, the server's type 1 list is checked to
        // be empty.
        delete.findViewById(R.id.buttonDelete).performClick();
        waitForRows(book, 0);
        assertTrue(((List<?>) PayTest.send(rule, HttpCommand.addressList, "type", 1).data).isEmpty());
    }

    @Test
    public void provinceCityDistrictPick() throws Exception {
        // As the package screen adds a receiver: not the sender, not from the address book.
        CreateAddressActivity add = Robolectric.buildActivity(CreateAddressActivity.class,
                new XIntent(rule.app(), CreateAddressActivity.class, false, false, null, 0)).setup().get();

        // Tapping the region field starts PcdSelectActivity.
        add.select.performClick();
        PcdSelectActivity pcd = next(add, PcdSelectActivity.class);
        assertEquals("热门城市", ((TextView) row(pcd.main, 0).findViewById(R.id.textView)).getText().toString());
        // Main item 1 is chosen, then kid items 0 and 1, going one level deeper with each click.
        pcd.main.performItemClick(null, 1, 0);
        pcd.kid.performItemClick(null, 0, 0);
        pcd.kid.performItemClick(null, 1, 0);
        // route holds one view per level, and their texts together read province>city>district.
        assertEquals("四川>成都>青羊区", pcd.route[0].getText() + "" + pcd.route[1].getText() + pcd.route[2].getText());
        pcd.commit(null);
        StandInServerRule.waitFor(condition(true));
        // Committing writes the three levels into the form's select field with no separators.
        assertEquals("四川成都青羊区", add.select.getText().toString());

        // The city in use fills the search; a narrower key finds the district.
        add.select.performClick();
        pcd = next(add, PcdSelectActivity.class);
        assertEquals("成都", pcd.key.getText().toString());
        pcd.key.setText("武侯");
        // Typing a key shows the search list and hides the level chooser.
        assertEquals(View.VISIBLE, pcd.search.getVisibility());
        assertEquals(View.GONE, pcd.findViewById(R.id.chooseLayout).getVisibility());
        pcd.search.performItemClick(null, 0, 0);
        StandInServerRule.waitFor(condition(true));
        // Search result 0 replaces the district, while the province and city stay as before.
        assertEquals("四川成都武侯区", add.select.getText().toString());
    }

    @Test
    public void olderContactScreenChecksThenSaves() throws Exception {
        rule.login("13811110003");
        // Nothing starts this older screen any more: started as its own start() does, from a screen.
        android.app.Activity from = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        CreateContactActivity.start(from, 0, true);
        CreateContactActivity contact = next(from, CreateContactActivity.class);

        // An empty form is rejected with a toast.
        contact.commit(null);
        assertEquals("请完整输入寄件人信息", ShadowToast.getTextOfLatestToast());

        contact.name.setText("赵六");
        contact.address.setText("天府大道1号");
        // A five-digit phone passes the completeness check but fails the format check on commit.
        contact.phone.setText("12345");
        contact.select.performClick();
        Dialog wheel = ShadowDialog.getLatestDialog();
        // Committing the wheel dialog without changes fills in its default region.
        wheel.findViewById(R.id.buttonCommit).performClick();
        assertEquals("四川省成都市锦江区", contact.select.getText().toString());
        contact.commit(null);
        // The format error is set on the phone field itself rather than shown in a toast.
        assertTrue(contact.phone.getError().toString().startsWith("请检查电话号码格式"));

        // A landline with an area code and a hyphen is accepted, and the screen finishes.
        contact.phone.setText("028-87654321");
        contact.commit(null);
        waitForFinish(contact);
        List<?> saved = (List<?>) PayTest.send(rule, HttpCommand.addressList, "type", 1).data;
        assertEquals("赵六", ((Map<?, ?>) saved.get(0)).get("name"));
        // The server keeps the city exactly as the wheel gave it.
        assertEquals("成都市", ((Map<?, ?>) saved.get(0)).get("city"));
    }

    /**
     * EventBus subscriber that records the last address posted under KEY_ADDRESS_ITEM_USE.
     */
    public static class Picked {
        AddressItemUse address;

        @Subscriber(tag = AddressManager.KEY_ADDRESS_ITEM_USE)
        void onUse(AddressItemUse address) {
            this.address = address;
        }
    }

    /**
     * Asserts that the next intent started from the given activity targets cls, then builds and
     * sets up that activity from the intent; the intent is taken off the queue.
     */
    private static <T extends android.app.Activity> T next(android.app.Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The row view that the list's adapter (headers included) gives for a data position. */
    private static View row(AddressManager book, int position) {
        ListView list = book.listView;
        return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
    }

    /**
     * Unlike row(AddressManager, int), the position is used as given, with headers counted.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static boolean checked(AddressManager book, int position) {
        return ((CheckBox) row(book, position).findViewById(R.id.checkBox)).isChecked();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * A condition fixed at value; with true, waitFor gets a condition that holds at once.
     */
    private static StandInServerRule.Condition condition(final boolean value) {
        return new StandInServerRule.Condition() {
            @Override
            public boolean holds() {
                return value;
            }
        };
    }

    private static void waitForRows(final AddressManager book, final int rows) throws Exception {
        StandInServerRule.waitFor(new StandInServerRule.Condition() {
            @Override
            public boolean holds() {
                // book.list is checked first because the adapter count only means something once
                // the list has loaded.
                return book.list != null && book.adapter.getCount() == rows;
            }
        });
    }

    private static void waitForFinish(final android.app.Activity activity) throws Exception {
        StandInServerRule.waitFor(new StandInServerRule.Condition() {
            @Override
            public boolean holds() {
                return activity.isFinishing();
            }
        });
    }
}
