/*
 * Runs the search screen against a local lookup server that serves a temporary copy of the numbers
 * file. Before each test, setUp starts that server, publishes its address in the
 * callblocker.server system property, grants the permission checklist and installs the fake phone.
 * tearDown undoes the server and the property. The first test covers the whole flow: contact
 * type-ahead with highlighting, an online lookup saved to HistoryStore, the history list and its
 * clear row, then voice input. The second checks that a late contact photo stays off a recycled
 * row.
 */
package com.qualetor.callblocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qualetor.callblocker.activity.search.SearchActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import app.adapter.SearchCallLogAdapter;
import historystore.HistoryStore;
import lookupserver.LookupServer;

/** Job 13: type-ahead over contacts, an online lookup, and the search history. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /**
     * Started afresh in setUp; the value start(0) returns is used as the port in the URL.
     */
    private LookupServer server;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own copy of the numbers file, so whatever the server writes never
        // reaches stubs/server/numbers.txt.
        Path data = Files.createTempFile("numbers", ".txt");
        Files.copy(Path.of("stubs/server/numbers.txt"), data, StandardCopyOption.REPLACE_EXISTING);
        server = new LookupServer(data);
        System.setProperty("callblocker.server", "http://127.0.0.1:" + server.start(0));
        // Grants are made before any activity is built, so the screen starts with every permission
        // already held.
        TestSupport.grantEverything();
        FakePhone.install();
    }

    @After
    public void tearDown() {
        // The server is stopped and the property cleared, so a later test never sees this test's
        // address.
        server.stop();
        System.clearProperty("callblocker.server");
    }

    @Test
    public void typeAheadHighlightsLookupFindsAndHistoryKeepsThenClears() {
        // "0100031" below is the tail of this contact's number, so typing it should match Alice
        // and no one else.
        FakePhone.addContact("Alice", "+15550100031");
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        RecyclerView list = search.findViewById(R.id.list_search_result);
        EditText input = search.findViewById(R.id.search_input_prefix);

        input.setText("0100031");
        // Rows fill in asynchronously; waitFor keeps idling the main looper until Alice's row
        // appears, so getChildAt(0) is her row.
        TestSupport.waitFor(() -> String.join("|", TestSupport.rowTexts(list)).contains("Alice"));
        TextView number = list.getChildAt(0).findViewById(R.id.calllog_item_number);
        Spanned highlighted = (Spanned) number.getText();
        // Exactly one colour span is expected on the number, marking the typed digits once.
        assertEquals(1, highlighted.getSpans(0, highlighted.length(), ForegroundColorSpan.class).length);

        input.setText("+15550100040");
        // This number is not a contact, so the search action has to go through the online lookup.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestSupport.waitFor(() -> String.join("|", TestSupport.rowTexts(list)).contains("Quick Loans Inc"));
        // The lookup's result is saved to HistoryStore in the background, so the test waits for
        // exactly one entry.
        TestSupport.waitFor(() -> HistoryStore.getInstance().loadAll().size() == 1);

        // A new search screen with an empty prompt lists the history, ending with the "Clear
        // search history" row.
        SearchActivity again = Robolectric.buildActivity(SearchActivity.class).setup().get();
        RecyclerView history = again.findViewById(R.id.list_search_result);
        TestSupport.waitFor(() -> String.join("|", TestSupport.rowTexts(history)).contains("Clear search history"));
        String shown = String.join("|", TestSupport.rowTexts(history));
        assertTrue(shown, shown.contains("Quick Loans Inc"));
        // The last child is the clear row; clicking it should empty HistoryStore, which is again
        // written asynchronously.
        history.getChildAt(history.getChildCount() - 1).performClick();
        TestSupport.waitFor(() -> HistoryStore.getInstance().loadAll().isEmpty());

        again.findViewById(R.id.btn_voice_input).performClick();
        Intent voice = shadowOf(again).getNextStartedActivityForResult().intent;
        // The recognizer's spoken text "555 010 0042" is expected in the prompt with its spaces
        // removed.
        shadowOf(again).receiveResult(voice, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(List.of("555 010 0042"))));
        assertEquals("5550100042", ((EditText) again.findViewById(R.id.search_input_prefix)).getText().toString());
    }

    @Test
    public void aContactPhotoArrivingLateStaysOffTheRowItsHolderNowShows() throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        SearchCallLogAdapter adapter = new SearchCallLogAdapter(search);
        // Position 0 is the contact with a photo; position 1 is the stranger without one.
        adapter.setData(FakePhone.contactWithPhotoAndStranger(), true);
        RecyclerView parent = search.findViewById(R.id.list_search_result);
        RecyclerView.ViewHolder recycled = adapter.onCreateViewHolder(parent, adapter.getItemViewType(0));
        RecyclerView.ViewHolder other = adapter.onCreateViewHolder(parent, adapter.getItemViewType(0));
        // recycled starts loading the photo for position 0, then is rebound at once to the
        // stranger, as a scrolled RecyclerView would do.
        adapter.onBindViewHolder(recycled, 0);
        adapter.onBindViewHolder(recycled, 1);
        adapter.onBindViewHolder(other, 0);
        ImageView otherAvatar = other.itemView.findViewById(R.id.calllog_item_avatar);
        // other shows position 0; once its avatar is no longer a resource drawable, the photo load
        // has had time to finish.
        TestSupport.waitFor(() -> shadowOf(otherAvatar.getDrawable()).getCreatedFromResId() == -1);
        ImageView avatar = recycled.itemView.findViewById(R.id.calllog_item_avatar);
        // The stranger's row must still show the default avatar, not the photo that was loaded for
        // position 0.
        assertEquals(R.drawable.profile_avater_default_svg, shadowOf(avatar.getDrawable()).getCreatedFromResId());
    }
}
