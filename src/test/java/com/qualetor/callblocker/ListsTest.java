/*
 * Robolectric tests drive the block-list and white-list screens end to end. Each test opens the
 * list activity first, then runs separate add screens (typed number, prefix, contact picker,
 * recent-call picker), each of which finishes after saving. The test then waits until the list's
 * adapter and the backing store agree on the new count. A delete tap on the first row checks that
 * removal reaches both the store and the adapter. Contacts and calls added during a test go to
 * FakePhone, which setUp installs before each test.
 */
package com.qualetor.callblocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.CallLog;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.qualetor.callblocker.activity.addblock.AddContactsBlockActivity;
import com.qualetor.callblocker.activity.addblock.AddNameBeginBlockActivity;
import com.qualetor.callblocker.activity.addblock.AddNameBlockActivity;
import com.qualetor.callblocker.activity.block.BlockActivity;
import com.qualetor.callblocker.activity.white.WhiteActivity;
import com.qualetor.callblocker.activity.white.WhiteEnterNumberActivity;
import com.qualetor.callblocker.activity.white.WhiteRecentActivity;
import com.qualetor.callblocker.utils.CountryUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import store.WhiteListStore;
import store.BlockCallStore;

/** Jobs 6 and 7: the block list and the white list, each added to every way and emptied again. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    /**
     * Runs before each test, so every activity built afterwards sees granted phone permissions and
     * reads from the FakePhone data.
     */
    @Before
    public void setUp() {
        TestSupport.grantPhonePermissions();
        FakePhone.install();
    }

    /**
     * Joins every row's text with " | " so that one contains() check covers all rows and a failed
     * assertion prints the whole list.
     */
    private static String rows(RecyclerView list) {
        return String.join(" | ", TestSupport.rowTexts(list));
    }

    private static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    /**
     * Waits for the picker's adapter to report rows before clicking, because child 0 can't be
     * clicked while the list is empty. rowTexts is called for its effect on the list before
     * getChildAt(0) is read, and its result is discarded. The picker finishing is the sign that
     * the pick went through.
     */
    private static void pickFirstRow(Activity picker, int listId) {
        RecyclerView list = picker.findViewById(listId);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() > 0);
        TestSupport.rowTexts(list);
        list.getChildAt(0).performClick();
        TestSupport.waitFor(picker::isFinishing);
    }

    @Test
    public void blockListTakesNumbersPrefixesAndContactsAndRemovesThem() {
        BlockActivity block = Robolectric.buildActivity(BlockActivity.class).setup().get();
        RecyclerView list = block.findViewById(R.id.list_view);

        // The typed-number screen gets a number and a display name. The nation arrow opens a
        // dialog and item 0 is picked, which the later assertion checks against
        // CountryUtils.getCountries().get(0)'s country code.
        AddNameBlockActivity number = Robolectric.buildActivity(AddNameBlockActivity.class).setup().get();
        type(number, R.id.edit_input, "+15550100007");
        type(number, R.id.edit_name_input, "Sales line");
        number.findViewById(R.id.arrow_nation).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        number.findViewById(R.id.view_addblock_btn).performClick();
        TestSupport.waitFor(number::isFinishing);

        // A prefix entry fills only the number field and gives no name.
        AddNameBeginBlockActivity prefix = Robolectric.buildActivity(AddNameBeginBlockActivity.class).setup().get();
        type(prefix, R.id.edit_input, "0900");
        prefix.findViewById(R.id.view_addblock_btn).performClick();
        TestSupport.waitFor(prefix::isFinishing);

        // The contact is added to FakePhone before the picker is built, so it is there when the
        // picker loads. The picker is opened with the extra blocktype=contacts.
        FakePhone.addContact("Bob", "+15550100006");
        Intent contacts = new Intent().putExtra("blocktype", "contacts");
        pickFirstRow(Robolectric.buildActivity(AddContactsBlockActivity.class, contacts).setup().get(), R.id.recyclerview_contacts);

        // Three entries are expected, one from each add path. Because BlockActivity was opened
        // before any add, this also checks that an already open list picks up store changes.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertTrue(BlockCallStore.getInstance().getAll().stream().anyMatch(
                entry -> CountryUtils.getCountries().get(0).getCountry_code().equals(entry.getCc())));
        String shown = rows(list);
        assertTrue(shown, shown.contains("Sales line") && shown.contains("0900") && shown.contains("Bob"));

        // The same rowTexts call runs before child 0 is read. Deleting the first row should take
        // the store from 3 to 2 entries, and the adapter after it.
        TestSupport.rowTexts(list);
        list.getChildAt(0).findViewById(R.id.call_action_delete).performClick();
        TestSupport.waitFor(() -> BlockCallStore.getInstance().getAll().size() == 2);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 2);
    }

    @Test
    public void whiteListTakesTypedAndPickedNumbersApartFromTheBlockList() {
        WhiteActivity white = Robolectric.buildActivity(WhiteActivity.class).setup().get();
        RecyclerView list = white.findViewById(R.id.recycler_view);

        // A typed white-list entry, "Doctor", is saved through save_layout rather than an add
        // button.
        WhiteEnterNumberActivity typed = Robolectric.buildActivity(WhiteEnterNumberActivity.class).setup().get();
        type(typed, R.id.edit, "+15550100005");
        type(typed, R.id.edit_name, "Doctor");
        typed.findViewById(R.id.save_layout).performClick();
        TestSupport.waitFor(typed::isFinishing);

        // A recent incoming call from Carol is put in the fake call log, so the recent-calls
        // picker has a first row to whitelist.
        FakePhone.addCall("+15550100004", "Carol", CallLog.Calls.INCOMING_TYPE, System.currentTimeMillis(), 10);
        pickFirstRow(Robolectric.buildActivity(WhiteRecentActivity.class).setup().get(), R.id.recent_list);

        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 2);
        String shown = rows(list);
        assertTrue(shown, shown.contains("Doctor") && shown.contains("Carol"));
        // The picked number is in the white list, and the block store stays empty. This shows that
        // adding to the white list writes nothing to the block list.
        assertTrue(WhiteListStore.getInstance().contains("+15550100004"));
        assertTrue(BlockCallStore.getInstance().getAll().isEmpty());

        // Rows are captured before the delete. Two rows minus the deleted first one should leave
        // exactly one white-list entry.
        List<String> before = TestSupport.rowTexts(list);
        list.getChildAt(0).findViewById(R.id.call_action_delete).performClick();
        TestSupport.waitFor(() -> WhiteListStore.getInstance().getAll().size() == 1);
        assertEquals(2, before.size());
        assertFalse(WhiteListStore.getInstance().getAll().isEmpty());
    }
}
