/*
 * Drives the call-log list in MainActivity against the fake call log: grouping by day, repeat
 * counts, contact names, type icons, the filter dialog, delete on long press, rows with an empty
 * vendor SIM column and a cleared log. setUp adds four calls and waits until the adapter has
 * items. Each test then reads row texts through TestSupport.rowTexts and waits again after any
 * change, because the list reloads asynchronously.
 */
package com.qualetor.callblocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.provider.CallLog;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.qualetor.callblocker.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;

/** Job 4: the call-log tab. */
@RunWith(RobolectricTestRunner.class)
public class CallLogTabTest {
    /**
     * One hour in milliseconds.
     */
    private static final long HOUR = 3600_000L;
    private MainActivity main;
    private RecyclerView list;

    @Before
    public void setUp() {
        TestSupport.grantEverything();
        FakePhone.install();
        long now = System.currentTimeMillis();
        // Only hour and minute are zeroed, so midnight keeps the current seconds. Twelve hours
        // before it is still about noon yesterday, which puts the missed call under "Yesterday".
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        // Two incoming calls from the same number, a second apart; the list is expected to show
        // them as one row ending "(2)".
        FakePhone.addCall("+15550100002", null, CallLog.Calls.INCOMING_TYPE, now - 1000, 30);
        FakePhone.addCall("+15550100002", null, CallLog.Calls.INCOMING_TYPE, now - 2000, 45);
        FakePhone.addCall("+15550100001", "Alice", CallLog.Calls.OUTGOING_TYPE, now - 3000, 60);
        FakePhone.addCall("+15550100003", null, CallLog.Calls.MISSED_TYPE, midnight.getTimeInMillis() - 12 * HOUR, 0);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = main.findViewById(R.id.call_log_list);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() > 0);
    }

    /**
     * Joins all row texts with " | " for assertion messages and substring checks.
     */
    private String rows() {
        return String.join(" | ", TestSupport.rowTexts(list));
    }

    @Test
    public void showsCallsGroupedByDayWithNamesAndRepeatCounts() {
        List<String> rows = TestSupport.rowTexts(list);
        String all = rows();
        assertTrue(all, rows.get(0).startsWith("Today"));
        assertTrue(all, all.contains("+1 555-010-0002 (2)"));
        assertTrue(all, all.contains("Alice"));
        // Order is checked by string position: Alice's row comes before the Yesterday header, and
        // the missed call comes after it.
        assertTrue(all, all.indexOf("Yesterday") > all.indexOf("Alice"));
        assertTrue(all, all.indexOf("010-0003") > all.indexOf("Yesterday"));
        assertEquals(R.drawable.call_type_incoming, typeIcon(rows, "010-0002"));
        assertEquals(R.drawable.call_type_not_answered, typeIcon(rows, "010-0003"));
    }

    /**
     * Finds the first row whose text contains the number and returns the resource id its call-type
     * icon was created from. This assumes index i in rowTexts matches list child i, so every row
     * must be laid out. It throws, listing the row texts, when no row matches.
     */
    private int typeIcon(List<String> rows, String number) {
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).contains(number)) {
                ImageView icon = list.getChildAt(i).findViewById(R.id.image_view_10);
                return shadowOf(icon.getDrawable()).getCreatedFromResId();
            }
        }
        throw new AssertionError(number + " not in " + rows);
    }

    @Test
    public void filterShowsOneKindOfCall() {
        main.findViewById(R.id.main_filter).performClick();
        AlertDialog filters = ShadowAlertDialog.getLatestAlertDialog();
        // Item 3 of the filter dialog; the test expects only the missed call to remain.
        shadowOf(filters).clickOnItem(3);
        TestSupport.waitFor(() -> !rows().contains("Alice"));
        String all = rows();
        assertTrue(all, all.contains("010-0003"));
        assertTrue(all, !all.contains("010-0002"));
    }

    @Test
    public void longPressDeletesTheCallAfterConfirming() {
        List<String> rows = TestSupport.rowTexts(list);
        // Child 1 is the first call row, just below the Today header: the grouped row for
        // 010-0002.
        list.getChildAt(1).performLongClick();
        assertTrue(rows.get(1), rows.get(1).contains("010-0002"));
        androidx.appcompat.app.AlertDialog confirm = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming removes both calls behind the grouped row, so the fake log goes from four
        // calls to two.
        TestSupport.waitFor(() -> FakePhone.callCount() == 2);
        TestSupport.waitFor(() -> !rows().contains("010-0002"));
    }

    @Test
    public void aCallWithoutAVendorSimIdStillLoads() {
        // With the manufacturer set to Xiaomi, every existing row's simid becomes an empty string.
        // The provider's update sends no change notice, so the list reloads only after the next
        // insert.
        ShadowBuild.setManufacturer("Xiaomi");
        ContentValues noSim = new ContentValues();
        noSim.put("simid", "");
        main.getContentResolver().update(CallLog.Calls.CONTENT_URI, noSim, null, null);
        FakePhone.addCall("+15550100004", null, CallLog.Calls.INCOMING_TYPE, System.currentTimeMillis(), 5);
        TestSupport.waitFor(() -> rows().contains("010-0004"));
        assertTrue(rows(), rows().contains("Alice"));
    }

    @Test
    public void clearingTheCallLogEmptiesTheList() {
        // Delete in the fake provider notifies observers, so the list reloads to zero items and
        // the empty view shows.
        main.getContentResolver().delete(CallLog.Calls.CONTENT_URI, null, null);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.emptyView).getVisibility());
    }
}
