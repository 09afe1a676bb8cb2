package com.qualetor.callblocker.activity;

import com.qualetor.callblocker.R;
import com.qualetor.callblocker.activity.base.BaseActivity;
import com.qualetor.callblocker.utils.AppPrefs;

/** The main screen. Reaching it records the first run, so the welcome shows no more. */
public class MainActivity extends BaseActivity {

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_main);
    }

    @Override
    protected void initData() {
        super.initData();
        if (AppPrefs.getOldVersionCode() == 0) {
            AppPrefs.saveOldVersionCode();
        }
    }
}
