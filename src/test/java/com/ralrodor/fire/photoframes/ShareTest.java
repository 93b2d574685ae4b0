/*
 * Drives the share screen that follows the editor. Its inputs are a 30x50 two-frame GIF from
 * writeGif and a static green result bitmap. Intent extras name the GIF, the pack it used and
 * whether it came from the saved creations. The tests cover saving a GIF/PNG pair named after the
 * pack, the five share buttons, going home, setting a live wallpaper, reading the pack back from a
 * saved name, and deleting from the creations list.
 */
package com.ralrodor.fire.photoframes;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrodor.fire.photoframes.activity.LauncherActivity;
import com.ralrodor.fire.photoframes.activity.MainGifActivity;
import com.ralrodor.fire.photoframes.activity.MyShareActivity;
import com.ralrodor.fire.photoframes.activity.SettingsActivity;
import com.ralrodor.fire.photoframes.activity.WallpaperCreations;
import com.squareup.gifencoder.GifEncoder;
import com.squareup.gifencoder.ImageOptions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import static com.ralrodor.fire.photoframes.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // Grants storage and empties FileProvider's root cache, so the content URI built when
        // sharing points into this test's storage.
        grantStorage();
        prefs = PreferenceManager.getDefaultSharedPreferences(app());
        // The static image the editor leaves behind; saving and setting the wallpaper write it out
        // as a PNG, which the tests decode and compare with it pixel for pixel.
        MainGifActivity.resultBitmap = Bitmap.createBitmap(30, 50, Bitmap.Config.ARGB_8888);
        MainGifActivity.resultBitmap.eraseColor(Color.GREEN);
    }

    /** A two-frame 30x50 GIF, red then blue, as the editor writes one. */
    private static File writeGif(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            GifEncoder encoder = new GifEncoder(out, 30, 50, 0);
            for (int color : new int[]{Color.RED, Color.BLUE}) {
                int[] argb = new int[30 * 50];
                Arrays.fill(argb, color);
                // The second argument is the row width: 1500 pixels at 30 per row make 50 rows,
                // matching the 30x50 screen.
                encoder.addImage(argb, 30, new ImageOptions());
            }
            encoder.finishEncoding();
        }
        return file;
    }

    private static Intent shareIntent(File gif, int bgPos, boolean fromSaved) {
        // path_2 is the GIF to show, bgPos is the pack index used in saved names and for the
        // stored pack, and isfrom is true for a GIF opened from the saved list.
        return new Intent().putExtra("path_2", gif.getPath()).putExtra("bgPos", bgPos).putExtra("isfrom", fromSaved);
    }

    private static MyShareActivity openShare(File gif, int bgPos, boolean fromSaved) {
        return Robolectric.buildActivity(MyShareActivity.class, shareIntent(gif, bgPos, fromSaved)).setup().get();
    }

    private static File[] saved(String prefix) {
        File[] files = appDir().listFiles((dir, name) -> name.startsWith(prefix));
        // Sorted by name, so of a saved pair with one stem the .gif comes before the .png, because
        // 'g' sorts before 'p'.
        Arrays.sort(files);
        return files;
    }

    @Test
    public void shareScreenShowsSavesSharesAndGoesHome() throws Exception {
        File gif = writeGif(new File(appDir(), ".animation/animation.gif"));
        // A screen made for another file (here one since deleted) before this one shows leaves it its own file.
        ActivityController<MyShareActivity> first = Robolectric.buildActivity(MyShareActivity.class, shareIntent(gif, 3, false)).create();
        openShare(new File(appDir(), "gone.gif"), 3, true);
        MyShareActivity share = first.start().resume().visible().get();
        // A drawable here shows the first screen still decoded animation.gif, not the missing
        // gone.gif.
        assertNotNull(((ImageView) share.findViewById(R.id.image_content)).getDrawable());

        // On a screen not opened from the saved list, the delete button saves: it writes a copy of
        // the GIF and a PNG of the result bitmap, both named waterfall_3_ after bgPos 3.
        click(share, R.id.delete);
        File[] files = saved("waterfall_3_");
        assertEquals(2, files.length);
        assertArrayEquals(Files.readAllBytes(gif.toPath()), Files.readAllBytes(files[0].toPath()));
        assertTrue(files[1].getName().endsWith(".png"));
        assertTrue(BitmapFactory.decodeFile(files[1].getPath()).sameAs(MainGifActivity.resultBitmap));
        // A second press writes nothing and only toasts; the count over all waterfall_ files stays
        // 2.
        click(share, R.id.delete);
        assertEquals("Already saved..!", ShadowToast.getTextOfLatestToast());
        assertEquals(2, saved("waterfall_").length);

        LinearLayout row = share.findViewById(R.id.left_drawer);
        assertEquals(5, row.getChildCount());
        for (int i = 0; i < 5; i++) {
            // Each item's label shows whole, on one line, inside the row.
            TextView label = (TextView) ((LinearLayout) row.getChildAt(i)).getChildAt(1);
            assertEquals(1, label.getLineCount());
            assertTrue(label.getHeight() >= label.getLayout().getHeight());
        }
        // No Facebook package is installed in the test's package manager, so the first button only
        // toasts.
        row.getChildAt(0).performClick();
        assertEquals("Facebook is not currently installed on your phone", ShadowToast.getTextOfLatestToast());
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(pm()).installPackage(whatsApp);
        row.getChildAt(1).performClick();
        Intent send = awaitStarted(share, Intent.ACTION_SEND);
        assertEquals("com.whatsapp", send.getPackage());
        assertEquals("image/gif", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The GIF goes out as a content URI under the app's FileProvider authority, not as a file
        // path.
        assertEquals(share.getString(R.string.provider), stream.getAuthority());
        // The fifth button shares through the system chooser, which wraps the same kind of SEND
        // intent.
        row.getChildAt(4).performClick();
        assertEquals(Intent.ACTION_SEND, ((Intent) awaitStarted(share, Intent.ACTION_CHOOSER)
                .getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        click(share, R.id.home);
        // Home returns to the launcher with CLEAR_TOP, so the screens above it are removed from
        // the stack.
        assertTrue((awaitStarted(share, LauncherActivity.class).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void setAsWallpaperStoresImageAndPackAndOpensPreview() throws Exception {
        MyShareActivity share = openShare(writeGif(new File(appDir(), ".animation/animation.gif")), 4, false);
        // Setting the wallpaper copies the GIF and the PNG into .wallpaper, stores the PNG path
        // under bgImagePref and pack 4, then asks the system to preview the live wallpaper service
        // MyService.
        click(share, R.id.setwall);
        Intent preview = awaitStarted(share, "android.service.wallpaper.CHANGE_LIVE_WALLPAPER");
        assertEquals(MyService.class.getName(), ((android.content.ComponentName) preview.getParcelableExtra(
                "android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT")).getClassName());
        assertTrue(new File(appDir(), ".wallpaper/wallpaper.gif").exists());
        File png = new File(appDir(), ".wallpaper/wallpaper.png");
        assertEquals(png.getAbsolutePath(), prefs.getString("bgImagePref", null));
        assertTrue(BitmapFactory.decodeFile(png.getPath()).sameAs(MainGifActivity.resultBitmap));
        assertEquals(4, prefs.getInt(SettingsActivity.framePosKey, -1));
    }

    @Test
    public void savedWallpaperReadsPackBackFromItsName() throws Exception {
        for (String name : new String[]{"waterfall_5_42", "waterfall_x"}) {
            // Clearing first lets the wait below see only this pass's write of the pack key.
            prefs.edit().clear().commit();
            File gif = writeGif(new File(appDir(), name + ".gif"));
            writePhoto(new File(appDir(), name + ".png"), 30, 50, Color.YELLOW, Color.YELLOW);
            click(openShare(gif, 2, true), R.id.setwall);
            waitUntil(() -> prefs.contains(SettingsActivity.framePosKey));
            // The pack comes from the saved name: waterfall_5_42 gives 5, while waterfall_x has no
            // number there and falls back to bgPos 2.
            assertEquals(name.equals("waterfall_x") ? 2 : 5, prefs.getInt(SettingsActivity.framePosKey, -1));
            // The background bitmap is read from the PNG beside the GIF, which writePhoto filled
            // yellow.
            assertEquals(Color.YELLOW, AppState.backgroundBitmap.getPixel(10, 10));
        }

        // Without the PNG beside it: a toast, nothing stored, the last wallpaper image kept and no preview.
        File wallpaper = new File(appDir(), ".wallpaper/wallpaper.png");
        prefs.edit().clear().commit();
        // Drops the intents the earlier passes started, so the last check sees only what this
        // screen starts.
        shadowOf(app()).clearNextStartedActivities();
        MyShareActivity share = openShare(writeGif(new File(appDir(), "waterfall_6_1.gif")), 6, true);
        click(share, R.id.setwall);
        waitUntil(() -> "file not exist".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(AppState.backgroundBitmap);
        assertFalse(prefs.contains(SettingsActivity.framePosKey));
        // The .wallpaper PNG still holds the yellow image from the loop above.
        assertEquals(Color.YELLOW, BitmapFactory.decodeFile(wallpaper.getPath()).getPixel(10, 10));
        assertNull(shadowOf(share).getNextStartedActivity());
    }

    @Test
    public void creationsListOpensInDeleteModeAndDeleteRemovesIt() throws Exception {
        File gif = writeGif(new File(appDir(), "waterfall_7_12.gif"));
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        click(launcher, R.id.creations);
        Intent creationsIntent = awaitStarted(launcher, WallpaperCreations.class);
        // Robolectric does not launch started intents, so the creations screen is built from the
        // one the launcher sent.
        WallpaperCreations creations = Robolectric.buildActivity(WallpaperCreations.class, creationsIntent).setup().get();
        GridView grid = creations.findViewById(R.id.gridview);
        assertEquals(1, grid.getAdapter().getCount());

        grid.performItemClick(null, 0, 0);
        Intent open = awaitStarted(creations, MyShareActivity.class);
        assertTrue(open.getBooleanExtra("isfrom", false));
        // Pack 7 is read back from the name waterfall_7_12.
        assertEquals(7, open.getIntExtra("bgPos", -1));
        MyShareActivity share = Robolectric.buildActivity(MyShareActivity.class, open).setup().get();
        // From the saved list, delete asks first; pressing yes removes the GIF and finishes with
        // RESULT_OK.
        click(share, R.id.delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertFalse(gif.exists());
        assertTrue(share.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());

        // Handing the result back to the list screen makes it reload: the grid empties and the
        // empty-list toast shows.
        shadowOf(creations).receiveResult(open, Activity.RESULT_OK, shadowOf(share).getResultIntent());
        assertEquals(0, grid.getAdapter().getCount());
        assertEquals("You have not saved any Animations to show", ShadowToast.getTextOfLatestToast());
    }
}
