/* Stand-in for the Google Mobile Ads SDK's NativeExpressAdView: there is no ad network here, so
 * every load reports no fill and the view stays empty. */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NativeExpressAdView extends FrameLayout {

    private AdListener adListener;
    private VideoOptions videoOptions;

    public NativeExpressAdView(Context context) {
        super(context);
    }

    public NativeExpressAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void setVideoOptions(VideoOptions options) {
        videoOptions = options;
    }

    public void loadAd(AdRequest request) {
        AdRequest.postNoFill(adListener);
    }
}
