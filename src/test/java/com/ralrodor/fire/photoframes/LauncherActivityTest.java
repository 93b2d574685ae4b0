/*
 * Drives LauncherActivity under Robolectric, first checking the home screen on start. It then
 * follows the gallery and camera buttons through the for-result intents they start and the results
 * fed back, ending in a GalleryActivity start whose path extra is checked. PhotoProvider,
 * registered for the test.photos authority, answers any query with the path held in its static
 * field.
 */
package com.ralrodor.fire.photoframes;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.ralrodor.fire.photoframes.activity.GalleryActivity;
import com.ralrodor.fire.photoframes.activity.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static com.ralrodor.fire.photoframes.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    /** Answers a picked image URI with its MediaStore DATA column, as the media provider does. */
    public static class PhotoProvider extends ContentProvider {
        /**
         * Static, so it is shared by every provider instance and test. Set it before delivering a
         * pick result; null gives an empty cursor.
         */
        static String path;
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String s, String[] a, String o) {
            // The row has one value, so only a one-column projection works, because MatrixCursor
            // rejects rows whose length differs from its column count.
            MatrixCursor cursor = new MatrixCursor(projection);
            if (path != null) {
                cursor.addRow(new Object[]{path});
            }
            return cursor;
        }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void startShowsButtonsAndSpinnerWithoutAdPopup() {
        LauncherActivity activity = launch();
        idle(100);
        AnimationDrawable spin = (AnimationDrawable) activity.findViewById(R.id.spin).getBackground();
        assertTrue(spin.isRunning());
        // All five home buttons must be visible, while the popup button may be hidden or gone,
        // since only VISIBLE is excluded.
        for (int id : new int[]{R.id.gallery, R.id.camera, R.id.settings, R.id.creations, R.id.more}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        assertNotEquals(View.VISIBLE, activity.findViewById(R.id.popupButton).getVisibility());
    }

    @Test
    public void galleryPickOpensGalleryScreenWithPickedFile() throws Exception {
        grantStorage();
        File photo = writePhoto(new File(appDir(), "picked.jpg"), 40, 30, Color.RED, Color.BLUE);
        PhotoProvider.path = photo.getAbsolutePath();
        // Registering the provider lets the content URI in the pick result below resolve to it.
        Robolectric.setupContentProvider(PhotoProvider.class, "test.photos");
        LauncherActivity activity = launch();

        click(activity, R.id.gallery);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());

        // receiveResult matches the intent to the request the launcher made, so its
        // onActivityResult gets the right request code. The gallery start must then carry the file
        // path, not the content URI.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://test.photos/images/1")));
        Intent gallery = awaitStarted(activity, GalleryActivity.class);
        assertEquals(photo.getAbsolutePath(), gallery.getStringExtra("path"));

        // An address the provider has no row for gives no path, not the last one.
        PhotoProvider.path = null;
        click(activity, R.id.gallery);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://test.photos/images/2")));
        assertNull(awaitStarted(activity, GalleryActivity.class).getStringExtra("path"));
    }

    @Test
    public void cameraCaptureOpensGalleryScreenWithTempFile() throws Exception {
        grantStorage();
        // The camera feature is reported present before launch.
        shadowOf(pm()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        LauncherActivity activity = launch();

        click(activity, R.id.camera);
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The capture output must be a URI from the app's provider authority, named by
        // R.string.provider, ending in temp.jpg.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(activity.getString(R.string.provider), output.getAuthority());
        assertTrue(output.getPath().endsWith("/temp.jpg"));

        // The photo is written as temp.jpg in the app directory before RESULT_OK arrives with no
        // data intent, so the path has to come from the launcher's own temp file.
        File temp = writePhoto(new File(appDir(), "temp.jpg"), 40, 30, Color.RED, Color.BLUE);
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        Intent gallery = awaitStarted(activity, GalleryActivity.class);
        assertEquals(temp.getAbsolutePath(), gallery.getStringExtra("path"));
    }
}
