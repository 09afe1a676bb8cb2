/*
 * Shows the entries of DisturbListStore in a vertical list, or an empty-state layout when there
 * are none, and offers a floating menu with three ways to add entries. initViews builds the views
 * and adapter and registers a local receiver, while loadData fetches the list and switches between
 * the list and the empty layout. Because loadData's callback touches the adapter and views, it
 * depends on initViews having assigned them first. The receiver stays registered until onDestroy,
 * so list changes made elsewhere refresh this screen. Adding from contacts first requires contacts
 * permission.
 */
package com.qualetor.callblocker.activity.disturb;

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
import com.qualetor.callblocker.activity.disturb.white.AddContactsWhiteActivity;
import com.qualetor.callblocker.activity.disturb.white.AddNameWhiteActivity;
import com.qualetor.callblocker.bean.BlockCall;
import com.qualetor.callblocker.receivers.LocalBroadcastReceiver;
import com.qualetor.callblocker.utils.AppFonts;
import com.qualetor.callblocker.utils.AnalyticsLogger;
import com.qualetor.callblocker.utils.PermissionUtils;
import store.BlockCallCallback;
import store.DisturbListStore;
import app.adapter.BlockCallAdapter;
import broadcast.BroadcastActions;

import java.util.ArrayList;

/**
 * Handles clicks for the back icon and all three menu buttons itself, so every button is wired to
 * this one listener.
 */
public class DisturbCustomActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backView;
    private TextView titleView;
    private RecyclerView recyclerView;
    private LinearLayout emptyLayout;
    private TextView emptyTextView;
    private FloatingActionMenu fabMenu;
    private FloatingActionButton addNameButton;
    private FloatingActionButton callLogButton;
    private FloatingActionButton addContactsButton;
    /**
     * Created in initViews and refilled by each loadData result.
     */
    private BlockCallAdapter adapter;
    /**
     * Stays null until initViews registers it, which is why onDestroy checks it before
     * unregistering.
     */
    private LocalBroadcastReceiver broadcastReceiver;

    @Override
    protected void loadData() {
        super.loadData();
        // The views change only inside this callback, so the screen keeps its previous state until
        // results arrive.
        DisturbListStore.fetchBlockCalls(new BlockCallCallback() {
            @Override
            public void onLoaded(ArrayList<BlockCall> calls) {
                // A null list and an empty list are treated alike and both show the empty layout.
                if (calls != null && calls.size() > 0) {
                    adapter.setData(calls, true);
                    // The whole list is redrawn rather than individual rows, so any change in size
                    // or order is shown.
                    adapter.notifyDataSetChanged();
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                } else {
                    // This branch does not clear the adapter, so rows from an earlier load stay in
                    // it while the list is hidden.
                    emptyLayout.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Any other view id falls through without action.
        switch (view.getId()) {

            case R.id.back_img:
                goBack();
                break;

            case R.id.custom_fab_addname:
                // The menu is collapsed before leaving, so it is closed when the user returns.
                if (fabMenu != null)
                    fabMenu.close(true);
                startActivity(new Intent(this, AddNameWhiteActivity.class));
                overridePendingTransition(R.anim.anim_up_in, R.anim.anim_up_out);
                break;

            case R.id.custom_fab_calllog: {
                if (fabMenu != null)
                    fabMenu.close(true);
                Intent intent = new Intent(this, AddContactsWhiteActivity.class);
                // The call-log and contacts buttons open the same activity and differ only in
                // these two extras, here "calllog" and the call-history title.
                intent.putExtra("addtitle", getString(R.string.disturb_from_call_histroy));
                intent.putExtra("blocktype", "calllog");
                startActivity(intent);
                overridePendingTransition(R.anim.anim_up_in, R.anim.anim_up_out);
                break;
            }

            case R.id.custom_fab_addcontacts:
                // Without permission, the contacts screen opens only from onGranted, and nothing
                // else is done here.
                if (!PermissionUtils.hasContactsPermission(this)) {
                    PermissionUtils.requestContactsPermission(this, new PermissionUtils.PermissionCallback() {
                        @Override
                        public void onGranted() {
                            // Counts permission grants before navigating; this event is not logged
                            // when permission was already held.
                            AnalyticsLogger.getInstance().logEvent("contactsPermissionsGetCount");
                            if (fabMenu != null)
                                fabMenu.close(true);
                            // Needs the qualified this because this code runs inside the anonymous
                            // callback, not the activity.
                            Intent intent = new Intent(DisturbCustomActivity.this, AddContactsWhiteActivity.class);
                            intent.putExtra("addtitle", getString(R.string.disturb_from_contacts));
                            intent.putExtra("blocktype", "contacts");
                            startActivity(intent);
                            overridePendingTransition(R.anim.anim_up_in, R.anim.anim_up_out);
                        }
                    });
                } else {
                    if (fabMenu != null)
                        fabMenu.close(true);
                    // Same navigation as the granted path, just without the analytics event.
                    Intent intent = new Intent(this, AddContactsWhiteActivity.class);
                    intent.putExtra("addtitle", getString(R.string.disturb_from_contacts));
                    intent.putExtra("blocktype", "contacts");
                    startActivity(intent);
                    overridePendingTransition(R.anim.anim_up_in, R.anim.anim_up_out);
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here matches the registration in initViews, so no callbacks reach a
        // destroyed activity.
        if (broadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        }
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_disturb_list);

        backView = findViewById(R.id.back_img);
        titleView = findViewById(R.id.title_tv);
        recyclerView = findViewById(R.id.recycler_view);
        emptyLayout = findViewById(R.id.disturb_empty_layout);
        emptyTextView = findViewById(R.id.empty_tv);
        fabMenu = findViewById(R.id.custom_fab_menu);
        addNameButton = findViewById(R.id.custom_fab_addname);
        callLogButton = findViewById(R.id.custom_fab_calllog);
        addContactsButton = findViewById(R.id.custom_fab_addcontacts);

        // One Roboto typeface is shared by the title and the empty-state text.
        Typeface typeface = AppFonts.robotoRegular();
        titleView.setTypeface(typeface);
        emptyTextView.setTypeface(typeface);
        // The FAB labels take Roboto from the menu's menu_labels_customFont in the layout.
        fabMenu.setContentDescription(getString(R.string.add));

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Lets the list skip re-measuring its own size when its contents change.
        recyclerView.setHasFixedSize(true);

        // The adapter gets the same store and the same action string that the receiver below
        // listens for.
        adapter = new BlockCallAdapter(this, DisturbListStore.getInstance(), BroadcastActions.ACTION_DISTURB_LIST_CHANGED);
        recyclerView.setAdapter(adapter);

        backView.setOnClickListener(this);
        addNameButton.setOnClickListener(this);
        callLogButton.setOnClickListener(this);
        addContactsButton.setOnClickListener(this);

        // A tap outside the expanded menu collapses it.
        fabMenu.setClosedOnTouchOutside(true);

        // Reload the list whenever the block list changes elsewhere
        broadcastReceiver = new LocalBroadcastReceiver(new LocalBroadcastReceiver.ReceiverCallback() {
                  @Override
                  public void onReceive(Intent intent) {
                      // Each broadcast reruns the full load, including super.loadData.
                      loadData();
                  }
              });
        // The registration lasts until onDestroy. Every ACTION_DISTURB_LIST_CHANGED broadcast
        // refetches the whole list through loadData.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver,new IntentFilter(BroadcastActions.ACTION_DISTURB_LIST_CHANGED));

    }
}
