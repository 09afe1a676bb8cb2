package com.qualetor.callblocker;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.qualetor.callblocker.utils.AppOpenManager;
import com.qualetor.callblocker.utils.AppPrefs;
import com.qualetor.callblocker.utils.AppUtils;
import com.qualetor.callblocker.utils.LogUtils;
import com.tencent.mmkv.MMKV;

/**
 * The app singleton. getInstance() is the application Context everywhere; languageContext is the
 * same context with the chosen language applied, for texts that follow the in-app language.
 */
public class BlockerApplication extends Application {
    private static BlockerApplication instance;

    /** The in-app language code, as stored by AppPrefs.setLanguageSwitch. */
    public String language;
    public Context languageContext;
    public AppOpenManager appOpenManager;
    public boolean appOpenAdEnabled = false;
    public boolean adExpired = false;
    public boolean resumeCheckEnabled = true;
    /** Set once "openNotificationManagerCount" was logged in this process. */
    public boolean notificationManagerOpened = false;
    /** Set to skip the next "openNotificationManagerCount" from the call-log tab. */
    public boolean skipNotificationCount = false;

    public static BlockerApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        MMKV.initialize(this);
        LogUtils.initDebugFlag(this);
        language = AppPrefs.getLanguageSwitch();
        applyLanguage();
        appOpenManager = new AppOpenManager(this);
    }

    /** Rebuilds languageContext for the current language. */
    public void applyLanguage() {
        Configuration config = new Configuration(getResources().getConfiguration());
        config.setLocale(AppUtils.toLocale(language));
        languageContext = createConfigurationContext(config);
    }
}
