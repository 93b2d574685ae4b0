/*
 * Shows a native ad above two image buttons, each of which opens MainGifActivity on the image path
 * kept in LauncherActivity.selectedImagePath. A click stores which button was pressed in
 * pendingTarget and plays a shared scale animation. The launch happens only when that animation
 * ends, with the "manualacrop" extra true for the first button and false for the second. The ad
 * view hides itself if loading fails.
 */
package com.ralrodor.fire.photoframes.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.VideoOptions;
import com.ralrodor.fire.photoframes.R;

public class GalleryActivity extends Activity {
    private ImageButton imagesButton, images1Button;
    private Intent launchIntent;
    boolean animationReady;
    /**
     * Passed as the "isfrom" extra. This class never assigns it, so it stays at the int default of
     * 0.
     */
    private int sourceId;
    /**
     * Set from the device's front and back camera features in onCreate.
     */
    boolean hasFrontCamera, hasBackCamera;

    private Animation clickAnimation;
    /**
     * Set to 6 or 7 by the button clicks and read when the animation ends; any other value
     * launches nothing.
     */
    private int pendingTarget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_activity);

        final NativeExpressAdView adView = (NativeExpressAdView) findViewById(R.id.native_ad);
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
        adView.setVideoOptions(videoOptions);



        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Hides the empty slot when no ad arrives, so it takes no space in the layout.
                adView.setVisibility(View.GONE);
            }
        });

        try {
            // Exceptions while building or loading the request are caught, so the buttons below
            // still get set up.
            AdRequest adRequest = new AdRequest.Builder().addTestDevice(
                    getString(R.string.test_device)).build();
            adView.loadAd(adRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }

        imagesButton = (ImageButton) findViewById(R.id.images);
        images1Button = (ImageButton) findViewById(R.id.images1);

        PackageManager packageManager = getApplicationContext().getPackageManager();
        hasFrontCamera = packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
        hasBackCamera = packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA);

        clickAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.scale);
        animationReady = true;
        // One Animation object serves both buttons, so when clicks overlap, the target set last
        // decides which screen opens.
        clickAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                switch (pendingTarget) {
                    case 6:
                        launchIntent = new Intent(getApplicationContext(), MainGifActivity.class);
                        launchIntent.putExtra("path", LauncherActivity.selectedImagePath);
                        launchIntent.putExtra("manualacrop", true);
                        launchIntent.putExtra("isfrom", sourceId);
                        startActivity(launchIntent);
                        break;
                    case 7:
                        launchIntent = new Intent(getApplicationContext(), MainGifActivity.class);
                        launchIntent.putExtra("path", LauncherActivity.selectedImagePath);
                        launchIntent.putExtra("manualacrop", false);
                        launchIntent.putExtra("isfrom", sourceId);
                        startActivity(launchIntent);
                        break;
                    default:
                        break;
                }
            }
        });

        imagesButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pendingTarget = 6;
                imagesButton.startAnimation(clickAnimation);
            }
        });
        images1Button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pendingTarget = 7;
                images1Button.startAnimation(clickAnimation);
            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
