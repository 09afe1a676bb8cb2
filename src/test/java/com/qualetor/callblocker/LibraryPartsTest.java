/*
 * Calls the bundled library classes one at a time through their public methods, with a host
 * activity only where a view needs one. Each test builds its own inputs: a fake
 * AnalyticsConnector, a temporary dictionary file, a bitmap, a settable future, factor records, an
 * empty NativeAd, or CallLogBean rows for SearchResultAdapter. Only the last test uses FakePhone.
 */
package com.qualetor.callblocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.internal.firebase_auth_api.zzafr;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.SettableFuture;
import com.google.firebase.auth.MultiFactorInfo;
import com.google.firebase.auth.PhoneMultiFactorInfo;
import com.qualetor.callblocker.activity.NumberDetailsActivity;
import com.qualetor.callblocker.bean.CallLogBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import analytics.bridge.AnalyticsBridge;
import app.ad.NativeAdDialog;
import app.adapter.SearchResultAdapter;
import app.trie.TrieConfig;
import app.trie.TrieNode;
import connector.AnalyticsConnector;
import image.cache.ImageCache;
import multifactor.MultiFactorInfos;

/** Job 20: the library parts of the first commit, each through its own public calls. */
@RunWith(RobolectricTestRunner.class)
public class LibraryPartsTest {

    @Test
    public void analyticsBridgeRoutesAConnectorEventToItsListeners() {
        // The connector stores its listener in this slot, so the test can later push a message
        // into the bridge by hand.
        AnalyticsConnector.AnalyticsConnectorListener[] registered = new AnalyticsConnector.AnalyticsConnectorListener[1];
        AnalyticsConnector connector = new AnalyticsConnector() {
            @Override
            public ListenerHandle addConnectorListener(String origin, AnalyticsConnectorListener listener) {
                registered[0] = listener;
                return () -> { };
            }

            @Override
            public void logEvent(String origin, String name, Bundle params) {
            }
        };
        // The bridge gets a handler-taking function that passes the fake connector at once, so the
        // bridge has registered with the connector by the time the test sends its message.
        AnalyticsBridge bridge = new AnalyticsBridge(handler -> handler.handle(() -> connector));
        List<String> received = new ArrayList<>();
        bridge.getEventListener().register((name, params) -> received.add(name));
        Bundle message = new Bundle();
        message.putString("name", "call_blocked");
        // The message carries only a "name" entry; that name, and nothing else, must reach the
        // registered listener.
        registered[0].onMessage(1, message);
        assertEquals(Arrays.asList("call_blocked"), received);
    }

    @Test
    public void trieLoadsTheConfiguredDictionaryAndFindsAKey() throws Exception {
        File dictionary = File.createTempFile("dict", ".txt");
        // One dictionary line: key "ab", value "B".
        Files.writeString(dictionary.toPath(), "ab B\n");
        // dictPath is static, so it is set before loadDefault reads it and set back to null
        // afterwards for other tests.
        TrieConfig.dictPath = dictionary.getPath();
        TrieNode trie = new TrieNode();
        trie.loadDefault();
        // The lookup goes to child "61", back up to its parent, then to child "62", whose value
        // must be "B" from the dictionary line.
        assertEquals("B", trie.getChild("61").getParent().getChild("62").getValue());
        TrieConfig.dictPath = null;
    }

    @Test
    public void imageCacheGivesBackWhatItWasGiven() {
        Bitmap avatar = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // Bitmaps are cached by phone number, and the same instance comes back; a number never
        // stored returns null.
        ImageCache.getInstance().putBitmap("+15550100001", avatar);
        assertSame(avatar, ImageCache.getInstance().getBitmap("+15550100001"));
        assertNull(ImageCache.getInstance().getBitmap("+15550100002"));
    }

    @Test
    public void futuresCallbackRunsOnSuccessOnce() {
        SettableFuture<String> future = SettableFuture.create();
        List<String> results = new ArrayList<>();
        Futures.addCallback(future, new FutureCallback<String>() {
            @Override
            public void onSuccess(String result) {
                results.add(result);
            }

            @Override
            public void onFailure(Throwable t) {
                results.add("failed");
            }
        }, MoreExecutors.directExecutor());
        future.set("done");
        assertEquals(Arrays.asList("done"), results);
    }

    @Test
    public void multiFactorInfosKeepsKnownFactorsInOrder() {
        // Of three factor records, the one with factor id "Unknown" is expected to be dropped and
        // the other two kept in input order.
        List<MultiFactorInfo> factors = MultiFactorInfos.toMultiFactorInfoList(Arrays.asList(
                new zzafr("u1", "Phone", 1L, "+15550100001", null),
                new zzafr("u2", "Unknown", 2L, null, null),
                new zzafr("u3", "App", 3L, null, "totp")));
        assertEquals(2, factors.size());
        assertEquals("+15550100001", ((PhoneMultiFactorInfo) factors.get(0)).getPhoneNumber());
        assertEquals("u3", factors.get(1).getUid());
    }

    @Test
    public void nativeAdDialogClosesThroughItsButtonAndReportsTheDismissal() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        boolean[] seen = new boolean[2];
        // A one-slot array lets the close listener reach the dialog it belongs to.
        NativeAdDialog[] dialog = new NativeAdDialog[1];
        dialog[0] = new NativeAdDialog(host, android.R.style.Theme_Dialog, new NativeAd() { }, v -> {
            seen[0] = true;
            dialog[0].dismiss();
        });
        dialog[0].setDismissListener(() -> seen[1] = true);
        dialog[0].show();
        // The close button's listener records the click and dismisses the dialog, which must also
        // fire the dismiss listener.
        dialog[0].findViewById(R.id.ivClose).performClick();
        assertTrue(seen[0] && seen[1]);
    }

    @Test
    public void searchResultRowOpensTheNumbersDetails() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        SearchResultAdapter adapter = new SearchResultAdapter(host);
        CallLogBean result = new CallLogBean();
        result.setNumber("+15550100040");
        result.setName("Quick Loans Inc");
        // setData takes the rows and a flag that is true in both search tests.
        adapter.setData(Arrays.asList(result), true);
        list.setAdapter(adapter);
        assertTrue(TestSupport.rowTexts(list).get(0).contains("Quick Loans Inc"));
        // A click on the row's frame should start NumberDetailsActivity from the host.
        list.getChildAt(0).findViewById(R.id.frame_layout_1e).performClick();
        Intent details = shadowOf(host).getNextStartedActivity();
        assertEquals(NumberDetailsActivity.class.getName(), details.getComponent().getClassName());
    }

    @Test
    public void aSearchRowWithoutAnAvatarDropsTheContactPhotoItShowedBefore() throws Exception {
        TestSupport.grantPhonePermissions();
        FakePhone.install();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SearchResultAdapter adapter = new SearchResultAdapter(host);
        // Row 0 is Alice, saved with a photo in the fake contacts; row 1 is a number nobody saved.
        adapter.setData(FakePhone.contactWithPhotoAndStranger(), true);
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        // The holder is made by hand and bound twice, the way a recycled row would be.
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(list, adapter.getItemViewType(0));
        ImageView avatar = row.itemView.findViewById(R.id.round_image_view_1f);
        adapter.onBindViewHolder(row, 0);
        // A shadow resource id of -1 means the drawable was not created from a resource, so the
        // photo loaded from the fake provider is showing. Loading is asynchronous, hence the wait.
        TestSupport.waitFor(() -> shadowOf(avatar.getDrawable()).getCreatedFromResId() == -1);
        adapter.onBindViewHolder(row, 1);
        // Rebinding the same holder to the stranger must reset the avatar to the default drawable
        // rather than keep Alice's photo.
        assertEquals(R.drawable.avatar_default, shadowOf(avatar.getDrawable()).getCreatedFromResId());
    }
}
