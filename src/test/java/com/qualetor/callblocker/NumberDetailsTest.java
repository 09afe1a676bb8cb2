/*
 * Tests NumberDetailsActivity, opened with a CallLogBean under the "NumberDetails" extra. Five
 * calls from the number are added, and the screen lists three of them with a view-all link. That
 * link starts DetailsCallLogActivity with the number under "telphone". The block button toggles:
 * the first press blocks the number, changes the label to "Unblock" and makes BlockActivity list
 * it. The second press unblocks it and leaves BlockCallStore empty.
 */
package com.qualetor.callblocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.CallLog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qualetor.callblocker.activity.DetailsCallLogActivity;
import com.qualetor.callblocker.activity.NumberDetailsActivity;
import com.qualetor.callblocker.activity.block.BlockActivity;
import com.qualetor.callblocker.bean.CallLogBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import store.BlockCallStore;

/** Job 14: a number's details, its last calls, and blocking and unblocking it. */
@RunWith(RobolectricTestRunner.class)
public class NumberDetailsTest {
    private static final String NUMBER = "+15550100050";

    @Test
    public void showsLastCallsAndBlocksThenUnblocksTheNumber() {
        TestSupport.grantEverything();
        FakePhone.install();
        long now = System.currentTimeMillis();
        // Call i is i minutes old and has duration 30*i. For example, i=5 gives now - 300000 ms
        // and a duration of 150.
        for (int i = 1; i <= 5; i++) FakePhone.addCall(NUMBER, null, CallLog.Calls.INCOMING_TYPE, now - i * 60_000L, 30 * i);
        CallLogBean bean = new CallLogBean();
        bean.setNumber(NUMBER);
        NumberDetailsActivity details = Robolectric.buildActivity(NumberDetailsActivity.class,
                new Intent().putExtra("NumberDetails", bean)).setup().get();

        RecyclerView calls = details.findViewById(R.id.nd_call_list);
        // Only three of the five calls are listed, which is why the view-all link must be visible.
        TestSupport.waitFor(() -> calls.getAdapter().getItemCount() == 3);
        View viewAll = details.findViewById(R.id.nd_view_all);
        assertEquals(View.VISIBLE, viewAll.getVisibility());
        viewAll.performClick();
        Intent all = shadowOf(details).getNextStartedActivity();
        assertEquals(DetailsCallLogActivity.class.getName(), all.getComponent().getClassName());
        assertEquals(NUMBER, all.getStringExtra("telphone"));

        details.findViewById(R.id.nd_block_button).performClick();
        TextView status = details.findViewById(R.id.nd_block_status);
        TestSupport.waitFor(() -> "Unblock".equals(status.getText().toString()));
        assertTrue(BlockCallStore.getInstance().isBlocked(NUMBER));
        BlockActivity block = Robolectric.buildActivity(BlockActivity.class).setup().get();
        RecyclerView listed = block.findViewById(R.id.list_view);
        // A freshly built BlockActivity must list the number, so the block is written to the store
        // that activity reads.
        TestSupport.waitFor(() -> String.join("|", TestSupport.rowTexts(listed)).contains(NUMBER));

        details.findViewById(R.id.nd_block_button).performClick();
        TestSupport.waitFor(() -> !BlockCallStore.getInstance().isBlocked(NUMBER));
        assertTrue(BlockCallStore.getInstance().getAll().isEmpty());
    }
}
