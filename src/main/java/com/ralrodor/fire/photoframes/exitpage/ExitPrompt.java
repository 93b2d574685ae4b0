package com.ralrodor.fire.photoframes.exitpage;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ralrodor.fire.photoframes.R;

/**
 * Loads the exit page's ad ahead of time, once storage is available (PermissionHelper calls
 * load), so that ExitActivity can show it at once.
 */
public class ExitPrompt {
    public static boolean loaded = false;
    static AdView adView;
    static boolean adReady = false;

    public static void load(Activity activity) {
        if (loaded) {
            return;
        }
        loaded = true;
        adView = new AdView(activity.getApplicationContext());
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adReady = true;
            }
        });
        adView.loadAd(new AdRequest.Builder().addTestDevice(activity.getString(R.string.test_device)).build());
    }
}
