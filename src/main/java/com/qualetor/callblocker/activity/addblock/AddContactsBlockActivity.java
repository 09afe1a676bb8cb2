/*
 * Lists either phone contacts or call-log entries and turns a tapped row into a number block
 * entry. The "blocktype" extra selects the source: "contacts" runs an asynchronous
 * ContactsQueryTask, and anything else runs a CallLogQueryTask sorted newest first. Both callbacks
 * fill the same adapter and toggle the empty-state text. A tap strips separators from the row's
 * number, saves it with the device country code as type 10001, and, once the save succeeds,
 * broadcasts the list change, shows a toast and closes.
 */
package com.qualetor.callblocker.activity.addblock;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import query.CallLogQueryTask;
import query.ContactsQueryTask;
import query.QueryCallback;
import store.BlockCallStore;
import store.SaveCallback;
import com.qualetor.callblocker.R;
import com.qualetor.callblocker.activity.base.BaseActivity;
import com.qualetor.callblocker.bean.BlockCall;
import com.qualetor.callblocker.bean.CallLogBean;
import com.qualetor.callblocker.utils.AppFonts;
import com.qualetor.callblocker.utils.CountryUtils;
import com.qualetor.callblocker.utils.SimUtils;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.adapter.CallLogAdapter;
import broadcast.BroadcastActions;

import java.util.ArrayList;

public class AddContactsBlockActivity extends BaseActivity {
    private ImageView backImage;
    private TextView titleText;
    private TextView noContactView;
    /**
     * Shared by both query paths and filled by whichever callback runs.
     */
    private CallLogAdapter callLogAdapter;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_add_contact);
        backImage = findViewById(R.id.image_contacts_back);
        titleText = findViewById(R.id.text_addlist_title);
        RecyclerView callContactList = findViewById(R.id.recyclerview_contacts);
        noContactView = findViewById(R.id.text_nocalllog);
        Typeface robotoRegular = AppFonts.robotoRegular();
        titleText.setTypeface(robotoRegular);
        noContactView.setTypeface(robotoRegular);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.act_in, R.anim.act_out);
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        callContactList.setLayoutManager(layoutManager);
        // Tells the list that its own size does not depend on adapter content, so data changes do
        // not trigger a relayout of the list view itself.
        callContactList.setHasFixedSize(true);

        callLogAdapter = new CallLogAdapter(this);
        callContactList.setAdapter(callLogAdapter);

        callLogAdapter.setOnItemClickListener(new CallLogAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, CallLogBean logBean) {
                // A row without a number has nothing to block.
                if (logBean != null && logBean.getNumber() != null) {
                    // The country code comes from the device's country info, not from the tapped
                    // number, so every entry saved here gets the current country.
                    String cc = CountryUtils.getCountryInfo(AddContactsBlockActivity.this).getCountry_code();
                    // Separators are removed for the stored match number, while the original text
                    // is kept as formatnumber. For example "+1 555-0100" is stored as "+15550100".
                    String number = PhoneNumberUtils.stripSeparators(logBean.getNumber());
                    if (number.contains(" ")) {
                        number = number.replaceAll(" ", "");
                    }
                    BlockCall blockCall = new BlockCall();
                    blockCall.setName(logBean.getName());
                    blockCall.setNumber(number);
                    blockCall.setFormatnumber(logBean.getNumber());
                    blockCall.setCc(cc);
                    // The same type that AddNameBlockActivity uses for numbers with a country
                    // code; the begins-with screen uses 10002.
                    blockCall.setType(10001);

                    BlockCallStore.addBlockCall(blockCall, new SaveCallback() {
                        @Override
                        public void onSaved(boolean success) {
                            // A failed save keeps the screen open, with no message or broadcast.
                            if (!success) {
                                return;
                            }
                            // Sent before finish, so listeners of the block-list action can reload
                            // while this screen closes.
                            LocalBroadcastManager.getInstance(AddContactsBlockActivity.this).sendBroadcast(new Intent(BroadcastActions.ACTION_BLOCK_LIST_CHANGED));
                            Toast.makeText(AddContactsBlockActivity.this, R.string.block_sucess, Toast.LENGTH_SHORT).show();
                            finish();
                            overridePendingTransition(R.anim.act_in, R.anim.act_out);
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        // isRtl comes from BaseActivity; the arrow is turned so it points back in right-to-left
        // layouts.
        if (isRtl) {
            backImage.setRotation(180f);
        }
        // Optional; when absent, the title from the layout stays.
        String title = getIntent().getStringExtra("addtitle");
        String blockType = getIntent().getStringExtra("blocktype");
        if (title != null) {
            titleText.setText(title);
        }
        // Any other value, including a missing extra, shows the call log.
        if ("contacts".equals(blockType)) {
            loadContacts();
        } else {
            CallLogQueryTask callLogQueryTask = new CallLogQueryTask(getContentResolver(), new QueryCallback() {
                @Override
                public void onQueryComplete(ArrayList<CallLogBean> logBeans) {
                    // A null or empty result shows the empty-state text, and a non-empty one hides
                    // it. The visibility checks avoid setting the state it already has.
                    if (logBeans != null && logBeans.size() > 0) {
                        callLogAdapter.setData(logBeans, true);
                        callLogAdapter.notifyDataSetChanged();
                        if (noContactView.getVisibility() != View.GONE) {
                            noContactView.setVisibility(View.GONE);
                        }
                    } else {
                        if (noContactView.getVisibility() != View.VISIBLE) {
                            noContactView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
            // Newest calls first.
            String SORT_ORDER = CallLog.Calls.DATE + " DESC";

            // Token 0 and a null cookie; the null projection asks for all columns of the log at
            // the URI from SimUtils.
            callLogQueryTask.startQuery(0, null, SimUtils.getCallLogUri(), null, null, null, SORT_ORDER);
        }
    }

    private void loadContacts() {
        // Phone rows are one per number, so a contact with two numbers appears twice in the list.
        String[] columns = {
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.PHOTO_ID
        };
        Uri contactUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        ContactsQueryTask contactsQueryTask = new ContactsQueryTask(getContentResolver(), new QueryCallback() {
            @Override
            public void onQueryComplete(ArrayList<CallLogBean> logBeans) {
                // A null or empty result shows the empty-state text.
                if (logBeans != null && logBeans.size() > 0) {
                    callLogAdapter.setData(logBeans, true);
                    callLogAdapter.notifyDataSetChanged();
                    if (noContactView.getVisibility() != View.GONE) {
                        noContactView.setVisibility(View.GONE);
                    }
                } else {
                    if (noContactView.getVisibility() != View.VISIBLE) {
                        noContactView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // Orders by the contacts provider's primary sort key rather than by display name.
        String ORDER_KEY = ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY;

        contactsQueryTask.startQuery(0, null, contactUri, columns, null, null, ORDER_KEY);
    }
}
