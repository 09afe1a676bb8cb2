/*
 * Checks CallLogHelper.filterCallLogs and how the call-log tab marks calls the app blocked. The
 * first test feeds hand-made beans straight into the filter and reads the counts and header fields
 * it returns. The second fills the fake call log and BlockedLogStore, opens MainActivity, and
 * reads the adapter's rows once loading has finished.
 */
package com.qualetor.callblocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.provider.CallLog;

import androidx.recyclerview.widget.RecyclerView;

import com.qualetor.callblocker.activity.MainActivity;
import com.qualetor.callblocker.bean.BlockedCallLog;
import com.qualetor.callblocker.bean.CallLogBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Date;

import app.adapter.CallLogTabAdapter;
import calllog.CallLogHelper;
import db.BlockedLogStore;

/** The rules the call-log tab rests on: filter types, date headers and blocked marking. */
@RunWith(RobolectricTestRunner.class)
public class CallLogRulesTest {

    /**
     * Only type and date are set; every other field keeps the bean's default.
     */
    private static CallLogBean call(int type, long date) {
        CallLogBean bean = new CallLogBean();
        bean.setType(type);
        bean.setBefor_date(new Date(date));
        return bean;
    }

    @Test
    public void filterTypesPickTheirCallsUnderOneHeaderPerDay() {
        long now = System.currentTimeMillis();
        ArrayList<CallLogBean> calls = new ArrayList<>();
        calls.add(call(CallLog.Calls.INCOMING_TYPE, now - 1000));
        calls.add(call(CallLog.Calls.MISSED_TYPE, now - 2000));
        calls.add(call(CallLog.Calls.REJECTED_TYPE, now - 3000));
        // Types 1000 and 1001 are not CallLog constants; they are the values the second test
        // expects on calls the app itself blocked.
        calls.add(call(1000, now - 4000));
        calls.add(call(1001, now - 5000));
        // The 40L makes the product a long: 40 × 24 × 3,600,000 is 3,456,000,000 ms, past the int
        // maximum, so int arithmetic would overflow. This forty-day-old call must land under the
        // "Older" header.
        calls.add(call(CallLog.Calls.OUTGOING_TYPE, now - 40L * 24 * 3600_000));

        // Filter 0 returns as many items as it was given, six here.
        assertEquals(calls.size(), CallLogHelper.filterCallLogs(calls, 0).size());
        // Filter 3 gives three items whose first has layout type 10001 and title "Today", since
        // all the calls are only seconds old.
        ArrayList<CallLogBean> missed = CallLogHelper.filterCallLogs(calls, 3);
        assertEquals(3, missed.size());
        assertEquals(10001, missed.get(0).getLayoutType());
        assertEquals("Today", missed.get(0).getLayoutTypeTitle());
        assertEquals(3, CallLogHelper.filterCallLogs(calls, 4).size());
        ArrayList<CallLogBean> outgoing = CallLogHelper.filterCallLogs(calls, 2);
        assertEquals("Older", outgoing.get(0).getLayoutTypeTitle());
        // An empty input gives null, not an empty list.
        assertNull(CallLogHelper.filterCallLogs(new ArrayList<>(), 1));
    }

    @Test
    public void callsTheAppBlockedAreMarkedByTheirMethod() {
        TestSupport.grantEverything();
        FakePhone.install();
        long now = System.currentTimeMillis();
        // The blocked call at now - 5000 shares its date with the stored method-0 record, and the
        // incoming call at now - 9000 shares its date with the method-1 record. The test expects
        // the rows to take types 1000 and 1001 from those methods.
        FakePhone.addCall("+15550100009", null, CallLog.Calls.BLOCKED_TYPE, now - 5000, 0);
        FakePhone.addCall("+15550100008", null, CallLog.Calls.INCOMING_TYPE, now - 9000, 0);
        BlockedCallLog ended = new BlockedCallLog();
        ended.setDate(now - 5000);
        ended.setMethod(0);
        BlockedLogStore.getInstance().insert(ended);
        BlockedCallLog silenced = new BlockedCallLog();
        silenced.setDate(now - 9000);
        silenced.setMethod(1);
        BlockedLogStore.getInstance().insert(silenced);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.call_log_list);
        // Loading is asynchronous, so the test waits for three items. The calls are then read at
        // indexes 1 and 2, the newer one first.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 3);
        ArrayList<CallLogBean> rows = ((CallLogTabAdapter) list.getAdapter()).getData();
        assertEquals(1000, rows.get(1).getType());
        assertEquals(1001, rows.get(2).getType());
    }
}
