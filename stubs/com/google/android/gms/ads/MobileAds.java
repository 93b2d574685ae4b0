/* Stand-in for the Google Mobile Ads SDK's MobileAds: there is no ad network here to set up. */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context, String appId) {
    }
}
