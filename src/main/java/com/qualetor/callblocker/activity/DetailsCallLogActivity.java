/*
 * Lists every call-log entry for the number passed in the "telphone" extra, newest first, and
 * shows an empty label when there are none. BaseActivity calls initViews before loadData, so the
 * adapter and empty label already exist when loadData sets the title and starts an asynchronous
 * query. That query's callback replaces the adapter's rows.
 */
package com.qualetor.callblocker.activity;

import android.provider.CallLog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualetor.callblocker.R;
import com.qualetor.callblocker.activity.base.BaseActivity;
import com.qualetor.callblocker.utils.SimUtils;

import app.adapter.CallRecordAdapter;
import query.CallLogQueryTask;

/** Every call with the number passed as "telphone", newest first. */
public class DetailsCallLogActivity extends BaseActivity {
    private CallRecordAdapter adapter;
    private TextView emptyText;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_details_call_log);
        findViewById(R.id.details_back).setOnClickListener(v -> goBack());
        emptyText = findViewById(R.id.details_empty);
        RecyclerView list = findViewById(R.id.details_call_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CallRecordAdapter(this);
        list.setAdapter(adapter);
    }

    @Override
    protected void loadData() {
        String number = getIntent().getStringExtra("telphone");
        ((TextView) findViewById(R.id.details_title)).setText(number);
        // The query runs asynchronously; the lambda receives its rows once it completes.
        new CallLogQueryTask(getContentResolver(), calls -> {
            // True clears the old rows first, so a second load replaces rather than appends.
            adapter.setData(calls, true);
            adapter.notifyDataSetChanged();
            // Null and an empty list both count as no calls, so the label shows in either case.
            emptyText.setVisibility(calls == null || calls.isEmpty() ? View.VISIBLE : View.GONE);
        }).startQuery(0, null, SimUtils.getCallLogUri(), null, "number=?", new String[]{number},
                CallLog.Calls.DEFAULT_SORT_ORDER);
    }
}
