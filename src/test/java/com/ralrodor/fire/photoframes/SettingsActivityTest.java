/*
 * Checks the pack picker. With pack 4 stored in the default shared preferences, the launcher's
 * settings button opens a grid of 12 packs in which only item 4's radio is checked, and its
 * thumbnail loads. Tapping item 7's radio stores 7 under the same key and closes the screen with
 * RESULT_OK. Each activity is built by hand from the intent the previous one started, and the main
 * looper runs between steps.
 */
package com.ralrodor.fire.photoframes;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.ralrodor.fire.photoframes.activity.LauncherActivity;
import com.ralrodor.fire.photoframes.activity.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.ralrodor.fire.photoframes.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    @Config(qualifiers = "w320dp-h900dp")
    public void gridShowsPacksWithStoredOneCheckedAndTapStoresAnother() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app());
        prefs.edit().putInt(SettingsActivity.framePosKey, 4).commit();
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        click(launcher, R.id.settings);
        SettingsActivity settings = startNext(launcher, SettingsActivity.class);
        idle(100);

        RecyclerView grid = settings.findViewById(R.id.custom_list);
        assertEquals(12, grid.getChildCount());
        for (int i = 0; i < 12; i++) {
            RadioButton radio = grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.themeselect);
            assertEquals(i == 4, radio.isChecked());
        }
        ImageView thumb = grid.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.themenum);
        // The thumbnail is filled in later, so the main looper runs until it appears.
        waitUntil(() -> thumb.getDrawable() != null);

        assertTrue(grid.findViewHolderForAdapterPosition(7).itemView.findViewById(R.id.themeselect).performClick());
        idle(100);
        assertEquals(7, prefs.getInt(SettingsActivity.framePosKey, -1));
        assertTrue(settings.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
    }
}
