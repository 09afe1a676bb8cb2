/*
 * Shows the saved white-list entries in a vertical list, or an empty-state layout when there are
 * none, and offers two floating buttons that open the manual entry form and the call-log picker.
 * initViews inflates the layout, wires the clicks, builds the adapter and registers a local
 * receiver. loadData uses the back button and the adapter, so it needs initViews to have run
 * first. Every ACTION_WHITE_LIST_CHANGED broadcast triggers the same WhiteListStore load that
 * loadData starts. The receiver registered in initViews is unregistered in onDestroy, so the two
 * calls pair up over the activity's life.
 */
package com.qualetor.callblocker.activity.white;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.qualetor.callblocker.R;
import com.qualetor.callblocker.activity.base.BaseActivity;
import com.qualetor.callblocker.bean.BlockCall;
import com.qualetor.callblocker.receivers.LocalBroadcastReceiver;
import com.qualetor.callblocker.utils.AppFonts;

import java.util.ArrayList;

import app.adapter.BlockCallAdapter;
import broadcast.BroadcastActions;
import store.WhiteListStore;
import store.BlockCallCallback;

/**
 * Screen listing the entries from WhiteListStore. It reloads whenever an ACTION_WHITE_LIST_CHANGED
 * local broadcast arrives, which both add screens send after saving.
 */
public class WhiteActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These views are bound in initViews and stay null until it runs; loadData and the store
     * callback dereference several of them.
     */
    private ImageView backButton;
    private TextView headerText;
    private RecyclerView recyclerView;
    private LinearLayout emptyLayout;
    private TextView titleText;
    private FloatingActionMenu fabMenu;
    private FloatingActionButton addNumberFab;
    private FloatingActionButton addFromCallLogFab;

    /**
     * Created once in initViews and reused for every reload; each load replaces its data instead
     * of building a new adapter.
     */
    private BlockCallAdapter adapter;
    /**
     * Kept as a field so onDestroy can unregister the same instance that initViews registered.
     */
    private LocalBroadcastReceiver updateReceiver;

    @Override
    protected void loadData() {
        super.loadData();
        // In a right-to-left layout the back arrow is turned 180 degrees so it points the other
        // way, matching the mirrored screen.
        if (isRtl) {
            backButton.setRotation(180);
        }
        // Initial load; every later reload comes only from the broadcast receiver.
        loadBlockedCalls();
    }

    @Override
    public void onClick(View view) {
        // The back arrow and both floating buttons share this handler; any other id falls through
        // and does nothing.
        switch (view.getId()) {
            case R.id.arrow_back:
                finish();
                overridePendingTransition(R.anim.stay, R.anim.slide_out_right);
                break;
            case R.id.enter_number_fab:
                // Collapses the expanded menu with animation before leaving, so it is closed when
                // the user comes back.
                if (fabMenu != null) {
                    fabMenu.close(true);
                }
                Intent intent = new Intent(WhiteActivity.this, WhiteEnterNumberActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.stay, R.anim.slide_out_right);
                break;
            case R.id.call_log_fab:
                if (fabMenu != null) {
                    fabMenu.close(true);
                }
                Intent recentIntent = new Intent(WhiteActivity.this, WhiteRecentActivity.class);
                // The picker reads both extras in its loadData: the title replaces its header
                // text, and any blocktype other than "contacts" selects the call log.
                recentIntent.putExtra("addtitle", getString(R.string.block_from_callslog));
                recentIntent.putExtra("blocktype", "calllog");
                startActivity(recentIntent);
                overridePendingTransition(R.anim.stay, R.anim.slide_out_right);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null only if initViews never ran; unregistering stops reloads once this activity is
        // gone.
        if (updateReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
        }
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_blocked_list);
        backButton = findViewById(R.id.arrow_back);
        headerText = findViewById(R.id.header_text);
        recyclerView = findViewById(R.id.recycler_view);
        emptyLayout = findViewById(R.id.empty_layout);
        titleText = findViewById(R.id.no_blocked_txt);
        fabMenu = findViewById(R.id.fab);
        addNumberFab = findViewById(R.id.enter_number_fab);
        addFromCallLogFab = findViewById(R.id.call_log_fab);
        Typeface robotoRegular = AppFonts.robotoRegular();
        // The FAB labels take Roboto from the menu's menu_labels_customFont in the layout.
        titleText.setTypeface(robotoRegular);
        headerText.setTypeface(robotoRegular, Typeface.BOLD);
        fabMenu.setContentDescription(getString(R.string.add_contact));
        addNumberFab.setOnClickListener(this);
        addFromCallLogFab.setOnClickListener(this);
        backButton.setOnClickListener(this);
        // A touch outside the expanded menu collapses it.
        fabMenu.setClosedOnTouchOutside(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        adapter = new BlockCallAdapter(this);
        recyclerView.setAdapter(adapter);
        // Every ACTION_WHITE_LIST_CHANGED re-runs the full load; there is no incremental update of
        // single rows.
        updateReceiver = new LocalBroadcastReceiver(new LocalBroadcastReceiver.ReceiverCallback() {
            @Override
            public void onReceive(Intent intent) {
                loadBlockedCalls();
            }
        });
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, new IntentFilter(BroadcastActions.ACTION_WHITE_LIST_CHANGED));
    }

    /**
     * Asks WhiteListStore for all entries and, in the callback, shows either the list or the empty
     * layout; a null or zero-size result counts as empty. On an empty result the adapter is not
     * cleared, and its old rows are only hidden along with the list.
     */
    private void loadBlockedCalls() {
        WhiteListStore.load(new BlockCallCallback() {
            @Override
            public void onLoaded(ArrayList<BlockCall> blockCalls) {
                if (blockCalls == null || blockCalls.size() <= 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                } else {
                    // Items are set and notifyDataSetChanged is called before the list becomes
                    // visible.
                    adapter.setData(blockCalls, true);
                    adapter.notifyDataSetChanged();
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                }
            }
        });
    }

}
