/*
 * Loads, caches and shows an app-open full-screen ad, and moves the start screen on to the main
 * screen once the ad is loaded, dismissed or fails to load. The constructor registers the manager
 * for activity callbacks, which keep currentActivity pointing at the most recently started or
 * resumed activity, and for process lifecycle events. When the process starts, onStart calls
 * showAdIfAvailable only if the ad feature flag is on, the start screen is in front and consent
 * allows ads. A cached ad counts as usable only while it is under four hours old. The fields
 * appOpenAd, loadTime and isShowingAd carry this state between the load, show and dismiss
 * callbacks.
 */
package com.qualetor.callblocker.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.ump.UserMessagingPlatform;
import com.qualetor.callblocker.BlockerApplication;
import com.qualetor.callblocker.activity.StartActivity;

import java.util.Date;

public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {
  /**
   * Holds the cached ad; it is null until a load succeeds and is set back to null after each
   * dismissal so that the next check triggers a fresh load.
   */
  public AppOpenAd appOpenAd = null;
  private AppOpenAd.AppOpenAdLoadCallback loadCallback;
  private final BlockerApplication application;
  /**
   * Used as the host for show(); it is cleared when any activity is destroyed, not only the
   * current one.
   */
  private Activity currentActivity;

  /**
   * Time in milliseconds of the last successful load. At 0 the age check fails, because the
   * difference is the whole current epoch time, so nothing counts as available before the first
   * load.
   */
  private long loadTime = 0;

  public AppOpenManager(BlockerApplication application) {
    this.application = application;

    this.application.registerActivityLifecycleCallbacks(this);
    ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
  }

  /**
   * Shows the cached ad if it is usable, and otherwise starts an asynchronous load whose callback
   * stores the ad and may advance the start screen.
   */
  public void loadAd() {

    try {
      Log.e("AppOpenManager", "isAdAvailable():" + isAdAvailable());

      // Show the cached ad if it is still usable; otherwise request a new one.
      if (isAdAvailable()) {

        // The callback is attached before show() so that dismissing the ad clears the cache and
        // triggers the next load.
        appOpenAd.setFullScreenContentCallback(
                new FullScreenContentCallback() {

                  @Override
                  public void onAdDismissedFullScreenContent() {
                    // Set the reference to null so isAdAvailable() returns false.
                    Log.e("AppOpenManager", "onAdDismissedFullScreenContent");
                    appOpenAd = null;
                    isShowingAd = false;
                    // appOpenAd is null by now, so this call takes the load branch rather than
                    // showing again.
                    loadAd();
                  }

                  @Override
                  public void onAdShowedFullScreenContent() {
                    Log.e("AppOpenManager", "onAdShowedFullScreenContent");
                    isShowingAd = true;
                  }
                  @Override
                  public void onAdFailedToShowFullScreenContent(AdError adError) {
                    Log.e("AppOpenManager", "onAdFailedToShowFullScreenContent:" + adError.getMessage());
                  }
                });
        appOpenAd.show(currentActivity);
      } else {
        loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {
                  @Override
                  public void onAdLoaded(AppOpenAd ad) {
                    try {
                      Log.e("AppOpenManager", "onAppOpenAdLoaded");
                      AppOpenManager.this.appOpenAd = ad;
                      // Restarts the four-hour validity window that isAdAvailable checks.
                      loadTime = (new Date()).getTime();

                      // The start screen is advanced only when the stored old version code is
                      // non-zero and instantStart is false; any exception thrown here is caught
                      // and only printed.
                      if (AppPrefs.getOldVersionCode() != 0 && !StartActivity.instantStart) {
                        StartActivity.getInstance().enterMainActivity();
                      }
                    } catch (Exception e) {
                      e.printStackTrace();
                    }
                  }

                  @Override
                  public void onAdFailedToLoad(LoadAdError loadAdError) {

                    // A failed load clears the expiry flag that isAdAvailable set.
                    if (BlockerApplication.getInstance().adExpired) {
                      BlockerApplication.getInstance().adExpired = false;
                    }

                    // On failure, the start screen still moves on whenever the old version code is
                    // non-zero, whatever instantStart says.
                    if (AppPrefs.getOldVersionCode() != 0) {
                      StartActivity.getInstance().enterMainActivity();
                    }
                    Log.e(
                            "AppOpenManager",
                            "ColdStarts--onAppOpenAdFailedToLoad:" + loadAdError.getMessage());
                  }
                };
        AdRequest request = createAdRequest();

        AppOpenAd.load(application,
                "ca-app-pub-0000000000000000/0000000000", request,
                1, loadCallback);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Set true by the shown callback and false by the dismissed callback; a failed show leaves it
   * unchanged.
   */
  public boolean isShowingAd = false;

  // Utility methods
  /**
   * Check if ad exists and can be shown.
   */
  public boolean isAdAvailable() {

    // As a side effect, the application's adExpired flag is raised whenever the load time is four
    // hours old or more, even when no ad is cached.
    if(!wasLoadTimeLessThan(4)){
      BlockerApplication.getInstance().adExpired=true;
    }
    return appOpenAd != null && wasLoadTimeLessThan(4);
  }


  /**
   * Show the ad if one isn't already showing.
   *
   */
  public void showAdIfAvailable() {


    try {
      // If an ad is already showing, or none is usable, the method falls through to loadAd at the
      // end instead of showing.
      if (!isShowingAd && isAdAvailable()) {
        Log.e("AppOpenManager", "Will show ad.");
        if (AppPrefs.getOldVersionCode() != 0) {
          // The ad is shown only over the start screen, matched by its simple class name, and only
          // when instantStart is false; otherwise nothing happens.
          if (!StartActivity.instantStart && "StartActivity".equals(currentActivity.getClass().getSimpleName())) {
            FullScreenContentCallback dismissAdFullScreenContentCallback =
                    new FullScreenContentCallback() {
                      @Override
                      public void onAdDismissedFullScreenContent() {
                        try {
                          Log.e("AppOpenManager", "onAdDismissedFullScreenContent");
                          appOpenAd = null;
                          isShowingAd = false;
                          loadAd();
                          // The next ad is requested first, and then the start screen moves on to
                          // the main screen.
                          StartActivity.getInstance().enterMainActivity();
                        } catch (Exception e) {
                          e.printStackTrace();
                        }

                      }

                      @Override
                      public void onAdFailedToShowFullScreenContent(AdError adError) {
                        Log.e("AppOpenManager", "onAdFailedToShowFullScreenContent:" + adError.getMessage());
                      }

                      @Override
                      public void onAdShowedFullScreenContent() {
                        Log.e("AppOpenManager", "onAdShowedFullScreenContent");
                        // Tells the start screen that an ad actually appeared.
                        StartActivity.adShown = true;
                        isShowingAd = true;
                      }
                    };
            Log.e("AppOpenManager", "currentActivity:" + currentActivity);

            appOpenAd.setFullScreenContentCallback(dismissAdFullScreenContentCallback);
            appOpenAd.show(currentActivity);
          }
        } else {
          Log.e("AppOpenManager", "first install not show ad");
        }
      } else {
        Log.e("AppOpenManager", "Can not show ad.");
        loadAd();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Runs on each process-level ON_START, which includes returning to the foreground, delivered
   * through the lifecycle observer registered in the constructor.
   */
  @OnLifecycleEvent(Lifecycle.Event.ON_START)
  public void onStart() {
    try {
      long currentTimeMillis = System.currentTimeMillis();

      if (BlockerApplication.getInstance().appOpenAdEnabled) {
        // currentActivity is checked for null here because it is cleared on destroy; the consent
        // check keeps ads from being requested before consent allows it.
        if (currentActivity != null && "StartActivity".equals(currentActivity.getClass().getSimpleName()) &&
                UserMessagingPlatform.getConsentInformation(application.getApplicationContext()).canRequestAds()) {
          showAdIfAvailable();
        }
      }
      Log.e("AppOpenManager", "onStart");
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Creates and returns ad request.
   */
  private AdRequest createAdRequest() {
    return new AdRequest.Builder().build();
  }

  /**
   * Utility method to check if ad was loaded less than n hours ago.
   */
  private boolean wasLoadTimeLessThan(long numHours) {
    // With numHours = 4 the limit is 3,600,000 × 4 = 14,400,000 ms, so an ad loaded exactly four
    // hours ago already fails the strict less-than check.
    long dateDifference = (new Date()).getTime() - loadTime;
    long numMilliSecondsPerHour = 3600000;
    return (dateDifference < (numMilliSecondsPerHour * numHours));
  }

  /**
   * ActivityLifecycleCallback methods.
   */
  @Override
  public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
  }

  @Override
  public void onActivityStarted(Activity activity) {
    // Started and resumed both update the reference, so it tracks the activity most recently
    // brought to the front.
    currentActivity = activity;
  }

  @Override
  public void onActivityResumed(Activity activity) {
    currentActivity = activity;
  }

  @Override
  public void onActivityStopped(Activity activity) {

  }

  @Override
  public void onActivityPaused(Activity activity) {

  }

  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

  }

  @Override
  public void onActivityDestroyed(Activity activity) {
    currentActivity = null;
  }

  /**
   * The remaining process lifecycle handlers only log.
   */
  @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
  public void onCreate() {
    Log.e("AppOpenManager", "onCreate");
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
  public void onResume() {
    Log.e("AppOpenManager", "onResume");
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
  public void onPause() {
    Log.e("AppOpenManager", "onPause");
  }


  @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
  public void onStop() {
    Log.e("AppOpenManager", "onStop");

  }


  @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
  public void onDestroy() {
    Log.e("AppOpenManager", "onDestroy");

  }
}
