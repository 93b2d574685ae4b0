/*
 * Checks AdManager's callback rules under Robolectric: a caller's callback must run whether or not
 * an ad is shown, the first ad shows at once, and another shows only after the cooldown. Each test
 * resets and initialises AdManager first, because its ad field is static and outlives a test.
 */
package com.ralrodor.fire.photoframes;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.ralrodor.fire.photoframes.ads.AdManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static com.ralrodor.fire.photoframes.TestSupport.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    /** An interstitial that is filled but for the next failingLoads loads; showing it counts and the user closes it at once. */
    static class FilledAd extends InterstitialAd {
        int shown;
        int failingLoads;
        private AdListener listener;

        FilledAd(Context context) {
            super(context);
        }

        @Override public void setAdListener(AdListener listener) { this.listener = listener; }
        /**
         * Answers synchronously through the stored listener. failingLoads counts down on each
         * load, so a value of 2 fails two loads and the third succeeds.
         */
        @Override public void loadAd(AdRequest request) {
            if (listener != null) {
                if (failingLoads-- > 0) {
                    listener.onAdFailedToLoad(3);
                } else {
                    listener.onAdLoaded();
                }
            }
        }
        /**
         * Always reports loaded, so whether it is shown is decided by AdManager alone.
         */
        @Override public boolean isLoaded() { return true; }
        @Override public void show() {
            shown++;
            // Closing at once lets the close callback, and with it the caller's callback, run
            // inside show.
            listener.onAdClosed();
        }
    }

    private final Context context = app();

    @Test
    public void withoutLoadedAdCallbackRunsAtOnce() throws Exception {
        AdManager.reset();
        AdManager.init(context);
        CountDownLatch done = new CountDownLatch(1);
        AdManager.showAd(context, done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void firstAdShowsThenOnlyAfterOneMinuteCooldown() throws Exception {
        AdManager.reset();
        AdManager.init(context);
        FilledAd ad = new FilledAd(context);
        // Reflection swaps the private static interstitialAd for the fake after init has run.
        Field field = AdManager.class.getDeclaredField("interstitialAd");
        field.setAccessible(true);
        field.set(null, ad);
        AtomicInteger finished = new AtomicInteger();

        AdManager.showAd(context, finished::incrementAndGet);
        // The fake closes inside show, so the callback has already run when showAd returns.
        assertEquals(1, ad.shown);
        assertEquals(1, finished.get());

        AdManager.showAd(context, finished::incrementAndGet);
        // waitUntil lets the callback arrive after showAd returns; within the cooldown the ad must
        // not be shown again.
        waitUntil(() -> finished.get() == 2);
        assertEquals(1, ad.shown);

        // The preload after closing fails twice while online: the caller still hears once.
        ad.failingLoads = 2;
        // 61 seconds of idle time carry the clock past the one-minute cooldown.
        idle(61000);
        AdManager.showAd(context, finished::incrementAndGet);
        assertEquals(2, ad.shown);
        assertEquals(3, finished.get());
    }
}
