/*
 * Tests caller-ID lookups against a local LookupServer started for each test, and the floating
 * incoming-call card shown by CallBlockerOverlay. startServer hands the server a temporary copy of
 * stubs/server/numbers.txt and starts it. It then points the app at it through the
 * callblocker.server system property, using the value start(0) returns as the port. stopServer
 * stops the server and clears the property, so later tests don't reach a stopped server. The
 * TelecomRecorder shadow counts ended calls, and the card tests read the card's views from the
 * WindowManager shadow.
 */
package com.qualetor.callblocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.provider.CallLog;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qualetor.callblocker.activity.MainActivity;
import com.qualetor.callblocker.bean.SearchContacts;
import com.qualetor.callblocker.utils.AppPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import app.lookup.NumberSearch;
import app.overlay.CallBlockerOverlay;
import lookupserver.LookupServer;
import db.ContactSearchStore;

/** Jobs 10 and 11: caller-ID lookups on the lookup server stand-in, and the incoming-call card. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TelecomRecorder.class)
public class LookupTest {
    private LookupServer server;

    @Before
    public void startServer() throws Exception {
        // The server is given a temporary copy of the numbers file, not the file under
        // stubs/server itself.
        Path data = Files.createTempFile("numbers", ".txt");
        Files.copy(Path.of("stubs/server/numbers.txt"), data, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        server = new LookupServer(data);
        System.setProperty("callblocker.server", "http://127.0.0.1:" + server.start(0));
        TestSupport.grantEverything();
        FakePhone.install();
        // The TelecomRecorder counters are static and are cleared here, and the call card is
        // reset, so assertions like ended == 0 start from nothing in each test.
        TelecomRecorder.clear();
        TestSupport.freshCallCard();
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("callblocker.server");
    }

    @Test
    public void callLogLookupFillsTheCacheAndTheRow() {
        // An unnamed incoming call from a minute ago. Opening the main screen starts its lookup,
        // which should fill the row with the caller name and location. It should also cache the
        // type label and the report count, as strings, in ContactSearchStore.
        FakePhone.addCall("+15550100040", null, CallLog.Calls.INCOMING_TYPE, System.currentTimeMillis() - 60_000, 5);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.call_log_list);
        TestSupport.waitFor(() -> String.join("|", TestSupport.rowTexts(list)).contains("Quick Loans Inc"));
        assertTrue(String.join("|", TestSupport.rowTexts(list)).contains("New York"));
        assertEquals("Scam", ContactSearchStore.getInstance().findByNumber("+15550100040").getType_label());
        assertEquals("128", ContactSearchStore.getInstance().findByNumber("+15550100040").getReport_count());
    }

    @Test
    public void aLookupGivesAStoredRecordWithoutASearchNameTheCallerIdName() {
        // A cached record that has the number but no search name. The lookup should write the name
        // into that same stored record, read back through getSearchNmae. The callback is empty
        // because the test checks the store instead.
        SearchContacts unnamed = new SearchContacts();
        unnamed.setOld_tel_number("+15550100040");
        ContactSearchStore.getInstance().insert(unnamed);
        NumberSearch.searchNumber("1", "1", 2, "+15550100040", null, "1", found -> { });
        TestSupport.waitFor(() -> "Quick Loans Inc".equals(ContactSearchStore.getInstance().findByNumber("+15550100040").getSearchNmae()));
    }

    @Test
    public void incomingCardShowsASpamCallerAndBlocksItWhenTheSwitchIsOn() {
        WindowManager windows = RuntimeEnvironment.getApplication().getSystemService(WindowManager.class);
        // Showing the card adds one window view. The name arrives after the lookup, so it is
        // waited for. No call is ended while the spammers block switch has not been turned on.
        CallBlockerOverlay.getInstance().showCallInfo("+15550100040", 1);
        List<View> shown = ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews();
        assertEquals(1, shown.size());
        TextView name = shown.get(0).findViewById(R.id.text_name);
        TestSupport.waitFor(() -> "Quick Loans Inc".equals(name.getText().toString()));
        assertEquals("128 reports", ((TextView) shown.get(0).findViewById(R.id.text_count)).getText().toString());
        assertEquals(0, TelecomRecorder.ended);

        // After dismissing the card and turning on the spammers block switch, a second spam number
        // is ended and leaves no card window behind.
        CallBlockerOverlay.getInstance().dismiss();
        AppPrefs.setOpenSpammersBlockSwitch(true);
        CallBlockerOverlay.getInstance().showCallInfo("+15550100042", 1);
        TestSupport.waitFor(() -> TelecomRecorder.ended == 1);
        assertTrue(((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews().isEmpty());
    }

    @Test
    public void incomingCardShowsOnlyTheCurrentCallersLines() {
        FakePhone.addContact("Bob", "+15550100031");
        WindowManager windows = RuntimeEnvironment.getApplication().getSystemService(WindowManager.class);
        CallBlockerOverlay card = CallBlockerOverlay.getInstance();
        // Three cases share the card view captured here, so the test expects the overlay to reuse
        // its view after dismiss. An unknown number hides the operator and location lines and
        // keeps the number. A contact shows the name, empties the number line and puts the number
        // in the location line. A third number shows its operator.
        card.showCallInfo("+15550100077", 1);
        View shown = ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews().get(0);
        TextView number = shown.findViewById(R.id.number);
        TextView location = shown.findViewById(R.id.text_location);
        TextView operator = shown.findViewById(R.id.text_operator);
        TestSupport.waitFor(() -> operator.getVisibility() == View.GONE && location.getVisibility() == View.GONE);
        assertTrue(number.getText().toString().contains("0077"));

        card.dismiss();
        card.showCallInfo("+15550100031", 1);
        TextView name = shown.findViewById(R.id.text_name);
        TestSupport.waitFor(() -> "Bob".equals(name.getText().toString()));
        assertEquals("", number.getText().toString());
        assertEquals(View.VISIBLE, location.getVisibility());
        assertEquals("+15550100031", location.getText().toString());

        card.dismiss();
        card.showCallInfo("+15550100041", 1);
        TestSupport.waitFor(() -> "AT&T".equals(operator.getText().toString()));
        assertEquals(View.VISIBLE, operator.getVisibility());
    }

    @Test
    public void aTapAfterADragLeavesTheCardWhereItWasDropped() {
        WindowManager windows = RuntimeEnvironment.getApplication().getSystemService(WindowManager.class);
        CallBlockerOverlay.getInstance().showCallInfo("+15550100040", 1);
        View card = ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews().get(0);
        // Drag: down at y=10, move to y=140, up. The saved position is 140 - 10 = 130. A tap
        // follows (down and up at the same point), which must keep 130 and must not remove the
        // card window.
        touch(card, MotionEvent.ACTION_DOWN, 10, 10);
        touch(card, MotionEvent.ACTION_MOVE, 11, 140);
        touch(card, MotionEvent.ACTION_UP, 11, 140);
        assertEquals(130, AppPrefs.getXuanfuPosition(RuntimeEnvironment.getApplication()));

        touch(card, MotionEvent.ACTION_DOWN, 10, 50);
        touch(card, MotionEvent.ACTION_UP, 10, 50);
        assertEquals(130, AppPrefs.getXuanfuPosition(RuntimeEnvironment.getApplication()));
        assertEquals(1, ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews().size());
    }

    private static void touch(View view, int action, float x, float y) {
        // Both times are 0 and metaState is 0. The event is recycled after dispatch because
        // obtain() takes events from a shared pool.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
