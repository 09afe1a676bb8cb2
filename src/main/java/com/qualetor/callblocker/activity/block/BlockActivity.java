/*
 * Shows the blocked entries held by BlockCallStore in a RecyclerView, and sends each button of the
 * floating menu to the screen that adds entries of that kind. initView inflates the layout, wires
 * the click listeners, builds the adapter and registers a local broadcast receiver. initData uses
 * backButton, so it needs initView to have run first, and it starts the first load. Every load
 * goes through loadBlockList, which switches between the list and the empty layout. onDestroy
 * removes the receiver that initView registered.
 */
package com.qualetor.callblocker.activity.block;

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
import com.qualetor.callblocker.activity.addblock.AddContactsBlockActivity;
import com.qualetor.callblocker.activity.addblock.AddNameBeginBlockActivity;
import com.qualetor.callblocker.activity.addblock.AddNameBlockActivity;
import com.qualetor.callblocker.activity.base.BaseActivity;
import com.qualetor.callblocker.bean.BlockCall;
import com.qualetor.callblocker.receivers.LocalBroadcastReceiver;
import com.qualetor.callblocker.utils.AnalyticsLogger;
import com.qualetor.callblocker.utils.AppFonts;
import com.qualetor.callblocker.utils.PermissionUtils;
import app.adapter.BlockCallAdapter;
import store.BlockCallCallback;
import store.BlockCallStore;
import broadcast.BroadcastActions;

import java.util.ArrayList;

/**
 * Lists blocked entries and offers a floating menu for each way of adding one. The list loads on
 * entry and reloads on every local broadcast of BroadcastActions.ACTION_BLOCK_LIST_CHANGED until
 * the screen is destroyed.
 */
public class BlockActivity extends BaseActivity implements View.OnClickListener {
  private ImageView backButton;
  private TextView titleText;
  private RecyclerView recyclerView;
  private LinearLayout emptyLayout;
  private TextView emptyText;
  private FloatingActionMenu fabMenu;
  private FloatingActionButton fabNameBlock;
  private FloatingActionButton fabCallLog;
  private FloatingActionButton fabContacts;
  private FloatingActionButton fabNameBegin;
  /**
   * Created once in initView; each non-empty load replaces its data instead of creating a new
   * adapter.
   */
  private BlockCallAdapter adapter;
  /**
   * Null until initView runs, which is why onDestroy checks it before unregistering.
   */
  private LocalBroadcastReceiver receiver;

  @Override protected void initData() {
    super.initData();
    // Mirror the back arrow in right-to-left layouts
    if (isRtl) {
      backButton.setRotation(180);
    }
    // First load only; later reloads come from the receiver registered in initView.
    loadBlockList();
  }

  @Override public void onClick(View v) {
    // Each menu button closes the menu with animation before it starts its screen; the null checks
    // keep this from failing when fabMenu is absent.
    switch (v.getId()) {
      default:
        break;
      case R.id.fab_name_begin_block:
        if (fabMenu != null)
          fabMenu.close(true);
        startActivity(new Intent(this, AddNameBeginBlockActivity.class));
        // overridePendingTransition applies to the startActivity call just before it, so it has to
        // follow that call directly.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        break;
      case R.id.fab_name_block:
        if (fabMenu != null)
          fabMenu.close(true);
        startActivity(new Intent(this, AddNameBlockActivity.class));
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        break;
      case R.id.fab_contacts_block:
        // With contacts permission already held, the screen opens at once. Otherwise the same
        // navigation runs later from onGranted. No other result of the request is handled here.
        if (PermissionUtils.hasContactsPermission(this)) {
          if (fabMenu != null)
            fabMenu.close(true);
          Intent intent = new Intent(this, AddContactsBlockActivity.class);
          intent.putExtra("addtitle", getString(R.string.contacts_block));
          intent.putExtra("blocktype", "contacts");
          startActivity(intent);
          overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } else {
          PermissionUtils.requestContactsPermission(this, new PermissionUtils.PermissionCallback() {
            @Override public void onGranted() {
              // Counted only when permission was obtained through this request, not when it was
              // already held.
              AnalyticsLogger.getInstance().logEvent("contactsPermissionsGetCount");
              if (fabMenu != null)
                fabMenu.close(true);
              Intent intent = new Intent(BlockActivity.this, AddContactsBlockActivity.class);
              intent.putExtra("addtitle", getString(R.string.contacts_block));
              intent.putExtra("blocktype", "contacts");
              startActivity(intent);
              overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
          });
        }
        break;
      case R.id.fab_calllog_block:
        if (fabMenu != null)
          fabMenu.close(true);
        // Opens the same AddContactsBlockActivity as the contacts button; only the addtitle and
        // blocktype extras differ ("calllog" instead of "contacts"), and no permission check is
        // made on this path.
        Intent intent = new Intent(this, AddContactsBlockActivity.class);
        intent.putExtra("addtitle", getString(R.string.calllog_block));
        intent.putExtra("blocktype", "calllog");
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        break;
      case R.id.back_button:
        // The back button finishes with the same slide animations that forward navigation uses.
        finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        break;
    }
  }

  @Override public void onDestroy() {
    super.onDestroy();
    // Without this call, the LocalBroadcastManager singleton would keep the receiver, and through
    // its callback this activity, after destruction, and later broadcasts would still run
    // loadBlockList.
    if (receiver != null) {
      LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }
  }

  @Override protected void initView() {
    // Must come before the findViewById calls, which find nothing until the layout is set.
    setContentView(R.layout.activity_block);
    backButton = findViewById(R.id.back_button);
    titleText = findViewById(R.id.title_text);
    recyclerView = findViewById(R.id.list_view);
    emptyLayout = findViewById(R.id.empty_layout);
    emptyText = findViewById(R.id.empty_text);
    fabMenu = findViewById(R.id.fab_menu);
    fabNameBlock = findViewById(R.id.fab_name_block);
    fabCallLog = findViewById(R.id.fab_calllog_block);
    fabContacts = findViewById(R.id.fab_contacts_block);
    fabNameBegin = findViewById(R.id.fab_name_begin_block);
    Typeface font = AppFonts.robotoRegular();
    // The FAB labels take Roboto from the menu's menu_labels_customFont in the layout.
    emptyText.setTypeface(font);
    titleText.setTypeface(font, Typeface.BOLD);
    fabMenu.setContentDescription(getString(R.string.block_call));
    fabNameBegin.setOnClickListener(this);
    fabNameBlock.setOnClickListener(this);
    fabCallLog.setOnClickListener(this);
    fabContacts.setOnClickListener(this);
    backButton.setOnClickListener(this);
    // A tap outside the open menu closes it.
    fabMenu.setClosedOnTouchOutside(true);
    RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
    ((LinearLayoutManager) layoutManager).setOrientation(LinearLayoutManager.VERTICAL);
    recyclerView.setLayoutManager(layoutManager);
    // Tells RecyclerView that changes in adapter content do not change its own size, so it can
    // skip a full relayout on updates.
    recyclerView.setHasFixedSize(true);
    // The adapter is given the shared store instance and the same action string this screen
    // listens for.
    adapter = new BlockCallAdapter(this, BlockCallStore.getInstance(), BroadcastActions.ACTION_BLOCK_LIST_CHANGED);
    recyclerView.setAdapter(adapter);
    // Reload the list whenever the local broadcast arrives
    receiver = new LocalBroadcastReceiver(new LocalBroadcastReceiver.ReceiverCallback() {
      @Override public void onReceive(Intent intent) {
        loadBlockList();
      }
    });
    // The filter matches only this one action, so other local broadcasts do not trigger a reload.
    LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter(BroadcastActions.ACTION_BLOCK_LIST_CHANGED));
  }

  private void loadBlockList() {
    // The result comes through the callback, so the visibility switch happens there rather than
    // after load returns.
    BlockCallStore.load(new BlockCallCallback() {
      @Override public void onLoaded(final ArrayList<BlockCall> data) {
        // Null and empty results are handled the same way. On this path the adapter is not given
        // new data; the list is only hidden. Example: 0 entries shows emptyLayout and sets the
        // list to GONE; 3 entries go through setData, then refresh, and the list is shown.
        if (data == null || data.size() <= 0) {
          emptyLayout.setVisibility(View.VISIBLE);
          recyclerView.setVisibility(View.GONE);
        } else {
          adapter.setData(data, true);
          adapter.refresh();
          recyclerView.setVisibility(View.VISIBLE);
          emptyLayout.setVisibility(View.GONE);
        }
      }
    });
  }
}
