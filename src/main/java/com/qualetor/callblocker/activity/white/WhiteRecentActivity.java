/*
 * Picker that fills one list from either the contacts phone data or the call log and turns a
 * tapped row into a white-list entry. loadData reads the "addtitle" and "blocktype" extras, sets
 * the title and starts one asynchronous query. That query's callback gives the resulting
 * CallLogBean list to the shared adapter or shows the empty text. The click listener set in
 * initViews strips separators from the row's number and builds a BlockCall of type 10001 with the
 * country code from CountryUtils. It saves that entry through WhiteListStore and, only after
 * success, broadcasts ACTION_WHITE_LIST_CHANGED, shows a toast and finishes. loadData relies on
 * the views and the adapter that initViews creates.
 */
package com.qualetor.callblocker.activity.white;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualetor.callblocker.R;
import com.qualetor.callblocker.activity.base.BaseActivity;
import com.qualetor.callblocker.bean.BlockCall;
import com.qualetor.callblocker.bean.CallLogBean;
import com.qualetor.callblocker.utils.AppFonts;
import com.qualetor.callblocker.utils.CountryUtils;
import com.qualetor.callblocker.utils.SimUtils;

import java.util.ArrayList;

import app.adapter.CallLogAdapter;
import broadcast.BroadcastActions;
import store.WhiteListStore;
import query.CallLogQueryTask;
import query.ContactsQueryTask;
import query.QueryCallback;
import store.SaveCallback;

/**
 * Picker that lists contacts or the call log, chosen by the "blocktype" extra. Tapping an entry
 * saves it, broadcasts ACTION_WHITE_LIST_CHANGED and closes the screen.
 */
public class WhiteRecentActivity extends BaseActivity {

    private ImageView backButton;
    private TextView titleText;
    private TextView emptyText;

    /**
     * Created in initViews; both query callbacks fill it, and its item click listener performs the
     * save.
     */
    private CallLogAdapter adapter;

    /**
     * Queries the contacts phone-number rows sorted by sort_key; in that table "data1" is the
     * column that holds the number.
     */
    private void loadContacts() {
        String[] projection = {"display_name", "sort_key", "contact_id", "data1", "photo_id"};
        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        ContactsQueryTask contactsQueryTask = new ContactsQueryTask(getContentResolver(), new QueryCallback() {
            @Override
            public void onQueryComplete(ArrayList<CallLogBean> arrayList) {
                // A null or empty result shows the empty text.
                if (arrayList != null && arrayList.size() > 0) {
                    adapter.setData(arrayList, true);
                    adapter.notifyDataSetChanged();
                    // Changes visibility only when needed; both branches then return without
                    // touching the empty text again.
                    if (emptyText.getVisibility() != View.GONE) {
                        emptyText.setVisibility(View.GONE);
                        return;
                    }
                    return;
                }
                // The adapter is not cleared here, so rows from an earlier result stay in it while
                // the empty text is shown.
                if (emptyText.getVisibility() != View.VISIBLE) {
                    emptyText.setVisibility(View.VISIBLE);
                }
            }
        });
        contactsQueryTask.startQuery(0, null, uri, projection, null, null, "sort_key");
    }

    @Override
    protected void loadData() {
        super.loadData();
        if (isRtl) {
            backButton.setRotation(180);
        }
        String title = getIntent().getStringExtra("addtitle");
        String blockType = getIntent().getStringExtra("blocktype");
        if (title != null) {
            titleText.setText(title);
        }
        // Only the exact string "contacts" selects contacts; null or any other value, including
        // the "calllog" sent by WhiteActivity, loads the call log.
        if ("contacts".equals(blockType)) {
            loadContacts();
        } else {
            // Call-log rows come newest first, sorted by date descending, from the URI that
            // SimUtils picks.
            new CallLogQueryTask(getContentResolver(), new QueryCallback() {
                @Override
                public void onQueryComplete(ArrayList<CallLogBean> arrayList) {
                    if (arrayList == null || arrayList.size() <= 0) {
                        if (emptyText.getVisibility() != View.VISIBLE) {
                            emptyText.setVisibility(View.VISIBLE);
                        }
                        return;
                    }
                    adapter.setData(arrayList, true);
                    adapter.notifyDataSetChanged();
                    if (emptyText.getVisibility() != View.GONE) {
                        emptyText.setVisibility(View.GONE);
                    }
                }
            }).startQuery(0, null, SimUtils.getCallLogUri(), null, null, null, "date DESC");
        }
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_contacts_fragment);
        backButton = findViewById(R.id.recent_back);
        titleText = findViewById(R.id.search_title);
        // Kept local because only the layout manager and the adapter need it after setup.
        RecyclerView recyclerView = findViewById(R.id.recent_list);
        emptyText = findViewById(R.id.no_history_txt);
        Typeface robotoRegular = AppFonts.robotoRegular();
        titleText.setTypeface(robotoRegular);
        emptyText.setTypeface(robotoRegular);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.stay, R.anim.slide_out_right);
            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        adapter = new CallLogAdapter(this);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new CallLogAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View v, CallLogBean callLogBean) {
                // A row without a number has nothing to save.
                if (callLogBean != null && callLogBean.getNumber() != null) {
                    // The country code is looked up from CountryUtils at tap time, not taken from
                    // the row.
                    String countryCode = CountryUtils.getCountryInfo(WhiteRecentActivity.this).getCountry_code();
                    // Example: a row number "+1 (555) 123-4567" is saved as "+15551234567", and
                    // formatnumber keeps "+1 (555) 123-4567" exactly as the row had it.
                    String stripedNumber = PhoneNumberUtils.stripSeparators(callLogBean.getNumber());
                    // Any space still present after stripSeparators is removed as well.
                    if (stripedNumber.contains(" ")) {
                        stripedNumber = stripedNumber.replaceAll(" ", "");
                    }
                    BlockCall blockCall = new BlockCall();
                    blockCall.setName(callLogBean.getName());
                    blockCall.setNumber(stripedNumber);
                    blockCall.setFormatnumber(callLogBean.getNumber());
                    blockCall.setCc(countryCode);
                    blockCall.setType(10001);
                    WhiteListStore.save(blockCall, new SaveCallback() {
                        @Override
                        public void onSaved(boolean success) {
                            // After a failed save the picker stays open with no message.
                            if (!success) {
                                return;
                            }
                            // The broadcast is sent before finishing, so the list screen reloads
                            // and shows the new entry.
                            LocalBroadcastManager.getInstance(WhiteRecentActivity.this)
                                    .sendBroadcast(new Intent(BroadcastActions.ACTION_WHITE_LIST_CHANGED));
                            Toast.makeText(WhiteRecentActivity.this, R.string.number_blocked, Toast.LENGTH_SHORT).show();
                            finish();
                            overridePendingTransition(R.anim.stay, R.anim.slide_out_right);
                        }
                    });
                }
            }
        });
    }

}
