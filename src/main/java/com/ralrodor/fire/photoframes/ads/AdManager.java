/*
 * Holds one app-wide interstitial ad and limits how often it appears. The first showAd call may
 * show it, and later calls show it only once a one-minute timer, started when an ad closes, has
 * finished. init must run before showAd, which uses the timer and request that init builds. reset
 * cancels the timer and drops the ad until init runs again.
 */
package com.ralrodor.fire.photoframes.ads;

import android.content.Context;
import android.os.CountDownTimer;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.ralrodor.fire.photoframes.R;

public class AdManager {

    private static int shownCount = 0;
    private static boolean cooldownDone = false;
    private static InterstitialAd interstitialAd;
    private static AdRequest adRequest;
    private static CountDownTimer timer;

    public static void init(final Context context) {
        // Each 50 ms tick keeps cooldownDone false, and only onFinish after 60000 ms sets it true.
        timer = new CountDownTimer(1 * 60 * 1000, 50) {
            @Override
            public void onTick(long millisUntilFinished) {
                cooldownDone = false;
            }

            @Override
            public void onFinish() {
                cooldownDone = true;
            }
        };
        adRequest = new AdRequest.Builder().addTestDevice(context.getString(R.string.test_device)).build();
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getResources().getString(R.string.wall_id));
        interstitialAd.loadAd(adRequest);
    }


    /**
     * Example: on the first call shownCount is 0 and cooldownDone is false, so the ad shows. After
     * it closes, shownCount is 1 and the timer restarts, so calls in the next 60000 ms skip the ad
     * until onFinish fires.
     */
    public static void showAd(final Context context, final AdCallback callback) {
        // The first ad may show right away; later ones only after the cooldown timer has finished
        if (((!cooldownDone && shownCount == 0)) || (cooldownDone && shownCount > 0)) {
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                interstitialAd.setAdListener(new AdListener() {
                    private boolean closed;

                    @Override
                    public void onAdLoaded() {
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // Retries loading only while a network is up, so an offline device does
                        // not loop on failures. After the ad closed, the caller has already heard.
                        if (NetworkUtils.isConnected(context))
                            interstitialAd.loadAd(adRequest);
                        if (!closed)
                            callback.onFinished();
                    }


                    @Override
                    public void onAdClosed() {
                        // Lets a later load failure skip a second onFinished for this showing.
                        closed = true;
                        // Counting the show and starting the cooldown here makes the minute run
                        // from when the ad is dismissed.
                        shownCount++;
                        timer.start();
                        if (NetworkUtils.isConnected(context))
                            interstitialAd.loadAd(adRequest);
                        callback.onFinished();
                    }
                });
                interstitialAd.show();
            } else {
                // code to run in background
                new Thread(new Runnable() {
                    // When no ad shows, onFinished runs on a new thread, so callback code that
                    // touches views must post to the main thread.
                    public void run() {
                        callback.onFinished();
                    }
                }).start();
            }
        } else {
            // code to run in background
            new Thread(new Runnable() {
                public void run() {
                    callback.onFinished();
                }
            }).start();
        }
    }

    public interface AdCallback {
        void onFinished();
    }

    /**
     * With the ad null, showAd takes its no-ad path until init runs again.
     */
    public static void reset() {
        if (timer != null)
            timer.cancel();
        interstitialAd = null;
        cooldownDone = false;
        shownCount = 0;
    }
}
