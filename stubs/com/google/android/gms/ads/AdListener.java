/* Stand-in for the Google Mobile Ads SDK's AdListener: callbacks for ad events, all empty by default. */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
