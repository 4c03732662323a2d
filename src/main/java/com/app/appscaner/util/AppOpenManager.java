/*
 * Holds at most one loaded app-open ad. fetchAd loads one only when none is held.
 * showAdIfAvailable shows the held ad; when none is held or one is already showing, it asks for a
 * fetch instead.
 */
package com.app.appscaner.util;

import android.app.Activity;
import android.content.Context;

import app.scan.engine.AppOpenAdCallback;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.appopen.AppOpenAd;

/**
 * Loads one app-open ad and shows it when an activity resumes. AppOpenAdCallback drops the shown
 * ad and fetches the next one.
 */
public class AppOpenManager {

    public static boolean isShowingAd = false;

    public final Context context;

    public AppOpenAd appOpenAd;

    public AppOpenManager(Context context) {
        this.context = context;
    }

    public void fetchAd() {
        // A held ad stays until AppOpenAdCallback clears it, so repeated calls start no new load.
        if (appOpenAd != null) {
            return;
        }
        AppOpenAd.load(context, "app_open", new AdRequest.Builder().build(),
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        appOpenAd = ad;
                    }
                });
    }

    public void showAdIfAvailable(Activity activity) {
        if (isShowingAd || appOpenAd == null) {
            fetchAd();
            return;
        }
        // The callback gets this manager so that, once the ad closes, it can drop the ad and fetch
        // the next one.
        appOpenAd.setFullScreenContentCallback(new AppOpenAdCallback(this));
        appOpenAd.show(activity);
    }
}
