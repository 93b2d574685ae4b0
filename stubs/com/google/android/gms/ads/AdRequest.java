/* Stand-in for the Google Mobile Ads SDK's AdRequest: there is no ad network here, so a request
 * carries nothing and every load made with it reports no fill. */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public class AdRequest {

    /* The SDK's "no fill" error code. */
    static final int NO_FILL = 3;

    private AdRequest() {
    }

    /* Tells the listener, if any, on the main thread that no ad was filled. */
    static void postNoFill(final AdListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdFailedToLoad(NO_FILL);
            }
        });
    }

    public static class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
