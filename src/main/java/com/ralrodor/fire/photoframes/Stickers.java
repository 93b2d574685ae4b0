/*
 * Shows a grid of sticker drawables beside a banner ad and, when one is tapped, records the choice
 * in static fields and closes the screen. Because the fields are static, other code can read
 * stickerPicked, selectedIndex and selectedSticker after this activity has finished.
 */
package com.ralrodor.fire.photoframes;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ralrodor.fire.photoframes.adapter.StickerAdapter;

public class Stickers extends AppCompatActivity {


    /**
     * The grid shows entries in this array's order, so a tapped position indexes straight into it
     * to give selectedSticker.
     */
    int[] stickerResIds = {R.drawable.sticker_1, R.drawable.sticker_2, R.drawable.sticker_3, R.drawable.sticker_4, R.drawable.sticker_5,
                            R.drawable.sticker_6, R.drawable.sticker_7, R.drawable.sticker_8, R.drawable.sticker_9, R.drawable.sticker_10,
                            R.drawable.sticker_11, R.drawable.sticker_12, R.drawable.sticker_13, R.drawable.sticker_14, R.drawable.sticker_15,
                            R.drawable.sticker_16, R.drawable.sticker_17, R.drawable.sticker_18, R.drawable.sticker_19, R.drawable.sticker_20,
                            R.drawable.sticker_21};
    /**
     * selectedSticker is null until the first pick. stickerPicked, once set, stays true, since
     * nothing here clears it.
     */
    public static Integer selectedSticker = null;
    public static boolean stickerPicked = false;
    static int selectedIndex = 0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.stickers_gridview_layout);
        setTitle("Select Stickers");
        // When getSupportActionBar() returns non-null, it gets an orange background and the home-up
        // arrow; a null result skips both calls.
        ActionBar appBar = getSupportActionBar();
        if (appBar != null) {
            appBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#fca811")));
            appBar.setDisplayHomeAsUpEnabled(true);
        }

        final AdView adView = (AdView)findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(getString(R.string.test_device)).build();
        // When the listener's onAdFailedToLoad callback runs, the ad view is set to GONE so it stops taking
        // layout space.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                adView.setVisibility(View.GONE);
            }
        });
        adView.loadAd(adRequest);

        GridView gridView = (GridView)findViewById(R.id.stickers_gridview);
        StickerAdapter imageAdapter = new StickerAdapter(getApplicationContext(),stickerResIds);
        gridView.setAdapter(imageAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                                                // stickerPicked and selectedIndex are set before
                                                // leaving, while selectedSticker is assigned only
                                                // after onBackPressed returns.
                                                stickerPicked = true;
                                                selectedIndex = position;
                                                onBackPressed();
                                                selectedSticker = stickerResIds[position];
                                            }
                                        }
        );
    }

    @Override
     public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home item behaves like the back key and is reported as handled.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
