/*
 * Lists the phone's contacts or its call log so the user can tap one entry and add its number to
 * the disturb list. The intent's "blocktype" extra picks the source: "contacts" runs a contacts
 * query, and any other value or none runs a call-log query. initView builds the views and the
 * shared adapter. loadData then reads the intent and starts the query, whose callback fills the
 * adapter or shows the empty text. A tap saves a BlockCall through DisturbListStore, and only a
 * successful save broadcasts the list change, shows a toast and closes the screen.
 */
package com.qualetor.callblocker.activity.disturb.white;

import android.content.Intent;
import android.graphics.Typeface;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.CallLogAdapter;
import broadcast.BroadcastActions;
import query.CallLogQueryTask;
import query.ContactsQueryTask;
import query.QueryCallback;
import store.DisturbListStore;
import store.SaveCallback;

import com.qualetor.callblocker.R;
import com.qualetor.callblocker.activity.base.BaseActivity;
import com.qualetor.callblocker.bean.BlockCall;
import com.qualetor.callblocker.bean.CallLogBean;
import com.qualetor.callblocker.utils.AppFonts;
import com.qualetor.callblocker.utils.CountryUtils;
import com.qualetor.callblocker.utils.SimUtils;

import java.util.ArrayList;

public class AddContactsWhiteActivity extends BaseActivity {

    /**
     * Created in initView and filled by whichever query callback loadData starts, so it must exist
     * before loadData runs.
     */
    private CallLogAdapter adapter;
    private ImageView backButton;
    private TextView titleView;
    /**
     * Shown when a query returns null or no rows and hidden once rows arrive; the visibility
     * checks only skip calls that would change nothing.
     */
    private TextView emptyView;

    /**
     * Queries phone rows for name, sort key, contact id, number (data1) and photo id, ordered by
     * sort_key, with no selection.
     */
    private void loadContacts() {
        ContactsQueryTask contactsQueryTask = new ContactsQueryTask(getContentResolver(), new QueryCallback() {
            @Override
            public void onQueryComplete(ArrayList<CallLogBean> cursor) {
                // A null or empty result shows the empty text.
                if (cursor != null && cursor.size() > 0) {
                    AddContactsWhiteActivity.this.adapter.setData(cursor, true);
                    AddContactsWhiteActivity.this.adapter.notifyDataSetChanged();
                    if (AddContactsWhiteActivity.this.emptyView.getVisibility() != View.GONE) {
                        AddContactsWhiteActivity.this.emptyView.setVisibility(View.GONE);
                    }
                } else if (AddContactsWhiteActivity.this.emptyView.getVisibility() != View.VISIBLE) {
                    AddContactsWhiteActivity.this.emptyView.setVisibility(View.VISIBLE);
                }
            }
        });
        String[] from = new String[]{"display_name", "sort_key", "contact_id", "data1", "photo_id"};
        contactsQueryTask.startQuery(0, null, ContactsContract.CommonDataKinds.Phone.CONTENT_URI, from, null, null, "sort_key");
    }

    @Override
    protected void loadData() {
        super.loadData();
        // Mirror the back arrow for right-to-left layouts.
        if (isRtl) {
            this.backButton.setRotation(180.0f);
        }
        // Both extras are optional. Without "addtitle" the layout's own title stays, and a missing
        // "blocktype" goes to the call-log branch because equals is called on the constant.
        String extras = getIntent().getStringExtra("addtitle");
        String blocktype = getIntent().getStringExtra("blocktype");
        if (extras != null) {
            this.titleView.setText(extras);
        }
        String tag = "contacts";
        if (tag.equals(blocktype)) {
            loadContacts();
        } else {
            // Reads all columns from SimUtils.getCallLogUri(), newest first by date, and shows the
            // rows or the empty text in the same way as loadContacts.
            new CallLogQueryTask(getContentResolver(), new QueryCallback() {
                @Override
                public void onQueryComplete(ArrayList<CallLogBean> cursor) {
                    if (cursor == null || cursor.size() <= 0) {
                        if (AddContactsWhiteActivity.this.emptyView.getVisibility() != View.VISIBLE) {
                            AddContactsWhiteActivity.this.emptyView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        AddContactsWhiteActivity.this.adapter.setData(cursor, true);
                        AddContactsWhiteActivity.this.adapter.notifyDataSetChanged();
                        if (AddContactsWhiteActivity.this.emptyView.getVisibility() != View.GONE) {
                            AddContactsWhiteActivity.this.emptyView.setVisibility(View.GONE);
                        }
                    }
                }
            }).startQuery(0, null, SimUtils.getCallLogUri(), null, null, null, "date DESC");
        }
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_add_contacts_white);
        // These views must be bound before loadData runs, since it sets the title and may rotate
        // the back arrow.
        this.backButton = findViewById(R.id.title_go_back_icon);
        this.titleView = findViewById(R.id.addcontact_blocktitle);
        // Only the adapter is kept in a field; the RecyclerView itself is needed just for setup
        // here.
        RecyclerView recyclerView = findViewById(R.id.recyler_fileformat);
        this.emptyView = findViewById(R.id.empty_contacts_text);
        Typeface mFontRobotoRegular = AppFonts.robotoRegular();
        this.titleView.setTypeface(mFontRobotoRegular);
        this.emptyView.setTypeface(mFontRobotoRegular);
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddContactsWhiteActivity.this.finish();
                AddContactsWhiteActivity.this.overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
            }
        });
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setHasFixedSize(true);
        CallLogAdapter callLogAdapter = new CallLogAdapter(this);
        this.adapter = callLogAdapter;
        recyclerView.setAdapter(callLogAdapter);
        this.adapter.setOnItemClickListener(new CallLogAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, CallLogBean bean) {
                // A row without a number has nothing to allow.
                if (bean != null && bean.getNumber() != null) {
                    // The country code comes from the device's current country info at tap time,
                    // not from the row.
                    final String aftercode = CountryUtils.getCountryInfo(AddContactsWhiteActivity.this).getCountry_code();
                    // Spaces are removed for the stored number while the row's text is kept as the
                    // formatted number, e.g. "+1 555 0100" is saved as number "+15550100" with
                    // formatnumber "+1 555 0100".
                    String tempStr = bean.getNumber();
                    if (tempStr.contains(" ")) {
                        tempStr = tempStr.replaceAll(" ", "");
                    }
                    BlockCall blocklist = new BlockCall();
                    blocklist.setName(bean.getName());
                    blocklist.setNumber(tempStr);
                    blocklist.setFormatnumber(bean.getNumber());
                    blocklist.setCc(aftercode);
                    // Same type value that AddNameWhiteActivity saves, so both screens create the
                    // same kind of entry.
                    blocklist.setType(10001);
                    DisturbListStore.save(blocklist, new SaveCallback() {
                        @Override
                        public void onSaved(boolean isSuccess) {
                            // On failure nothing happens and the screen stays open for another
                            // tap.
                            if (!isSuccess) {
                                return;
                            }
                            // The broadcast lets other listeners reload the list before this
                            // screen closes.
                            LocalBroadcastManager.getInstance(AddContactsWhiteActivity.this).sendBroadcast(new Intent(BroadcastActions.ACTION_DISTURB_LIST_CHANGED));
                            Toast.makeText(AddContactsWhiteActivity.this, R.string.alert_save_success, Toast.LENGTH_SHORT).show();
                            AddContactsWhiteActivity.this.finish();
                            AddContactsWhiteActivity.this.overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
                        }
                    });
                }
            }
        });
    }
}
