package com.qualetor.callblocker.activity.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.qualetor.callblocker.utils.AppPrefs;
import com.qualetor.callblocker.utils.AppUtils;

/**
 * Base of the app's screens, shown in the app's language. onCreate runs the hooks in order:
 * initView / initViews (window features, then the layout and its views), then initData / loadData,
 * which may use those views. refreshSettingsUi runs on every resume.
 */
public class BaseActivity extends AppCompatActivity {
    /** True when the app's language is written right to left. */
    protected boolean isRtl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppUtils.applyLanguage(this, AppPrefs.getLanguageSwitch());
        super.onCreate(savedInstanceState);
        isRtl = AppUtils.isRtl(this);
        initView();
        initViews();
        initData();
        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshSettingsUi();
    }

    protected void initView() {
    }

    protected void initViews() {
    }

    protected void initData() {
    }

    protected void loadData() {
    }

    protected void refreshSettingsUi() {
    }

    /** Closes the screen. */
    protected void goBack() {
        finish();
    }
}
