package com.qualetor.callblocker.activity.disturb;

import com.qualetor.callblocker.R;
import com.qualetor.callblocker.activity.base.BaseActivity;

/** The do-not-disturb screen. */
public class NoDisturbActivity extends BaseActivity {

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_no_disturb);
    }
}
