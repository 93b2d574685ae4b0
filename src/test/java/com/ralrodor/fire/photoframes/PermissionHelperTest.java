/*
 * Tests the launcher's permission handling. answer returns a request's outcome through the
 * activity-result route the shadow records, so the launcher's own callback runs. The cases cover
 * the first-start batch with request code 34 and its per-permission toast, and the gallery's
 * storage request with code 33 that opens the picker once granted. They also cover the toast or
 * app-settings dialog after a denial, and a rationale dialog shown before the request.
 */
package com.ralrodor.fire.photoframes;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;

import com.ralrodor.fire.photoframes.activity.LauncherActivity;
import com.ralrodor.fire.photoframes.exitpage.ExitPrompt;
import com.ralrodor.fire.photoframes.permissions.PermissionHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static android.Manifest.permission.*;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static com.ralrodor.fire.photoframes.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {

    private static final String[] READ = {READ_EXTERNAL_STORAGE};
    private static final String STORAGE_TOAST =
            "Sorry.. images cannot be retrieved, please allow storage permission in app settings, to see images";

    private static void rationale(String permission, boolean show) {
        shadowOf(pm()).setShouldShowRequestPermissionRationale(permission, show);
    }

    private static ShadowActivity.PermissionsRequest lastRequest(LauncherActivity activity) {
        return shadowOf(activity).getLastRequestedPermission();
    }

    /** Answers the newest permission request as the system does: through that request's activity result. */
    private static void answer(LauncherActivity activity, int... results) {
        // The newest for-result start must be the system permission request, so the reply reaches
        // the request code it was started with.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.getAction());
        // Names come from the last recorded request, and results must follow them one for one, in
        // order.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, lastRequest(activity).requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    /** Starts the launcher and denies the batch it asks for on first start. */
    private static LauncherActivity launchAndDenyBatch() {
        LauncherActivity activity = launch();
        // Three denials, one for each permission of the first-start batch.
        answer(activity, PERMISSION_DENIED, PERMISSION_DENIED, PERMISSION_DENIED);
        return activity;
    }

    private static View withText(Dialog dialog, String text) {
        ArrayList<View> found = new ArrayList<>();
        // Exactly one view may carry the text, so a label found twice or not at all fails here.
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        return found.get(0);
    }

    @Test
    public void galleryAsksForStorageAndGrantOpensPicker() throws Exception {
        LauncherActivity activity = launchAndDenyBatch();
        click(activity, R.id.gallery);
        // The gallery asks for read storage alone, under code 33.
        assertEquals(33, lastRequest(activity).requestCode);
        assertArrayEquals(READ, lastRequest(activity).requestedPermissions);

        // Allow grants READ; Android adds the rest of the storage group for targets up to SDK 25.
        shadowOf(app()).grantPermissions(READ_EXTERNAL_STORAGE);
        // Grants go to the shadow before the answer, so the next tap finds the permission already
        // held.
        if (activity.getApplicationInfo().targetSdkVersion <= 25) {
            shadowOf(app()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        }
        answer(activity, PERMISSION_GRANTED);
        assertEquals(Intent.ACTION_PICK, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        // The next tap is not asked again.
        click(activity, R.id.gallery);
        assertEquals(Intent.ACTION_PICK, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void firstStartAsksBatchAndResultsRoutePerPermission() {
        // The flag is static, so it is reset here; it must stay false until the batch is answered.
        ExitPrompt.loaded = false;
        LauncherActivity activity = launch();
        String[] batch = {CAMERA, READ_CONTACTS, READ_EXTERNAL_STORAGE};
        assertEquals(34, lastRequest(activity).requestCode);
        assertArrayEquals(batch, lastRequest(activity).requestedPermissions);
        assertFalse(ExitPrompt.loaded);

        rationale(CAMERA, true);
        answer(activity, PERMISSION_DENIED, PERMISSION_DENIED, PERMISSION_GRANTED);
        // Only one toast follows the three results. The camera denial with a rationale allowed
        // gives the camera message, while the contacts denial and the storage grant add none.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("Sorry.. Camera can not be Accessed, please allow Camera permission in app settings",
                ShadowToast.getTextOfLatestToast());
        // Answering the batch is what sets the flag.
        assertTrue(ExitPrompt.loaded);

        // Later starts ask again only for what still allows a rationale.
        LauncherActivity again = launch();
        assertArrayEquals(new String[]{CAMERA}, lastRequest(again).requestedPermissions);
    }

    @Test
    public void storageDenialToastsOrOffersAppSettings() {
        LauncherActivity activity = launchAndDenyBatch();
        click(activity, R.id.gallery);
        // An interrupted request answers with empty arrays.
        activity.onRequestPermissionsResult(33, new String[0], new int[0]);

        // onRequestPermissionsResult is called directly here. With a rationale still allowed, a
        // denial toasts and opens no picker.
        rationale(READ_EXTERNAL_STORAGE, true);
        activity.onRequestPermissionsResult(33, READ, new int[]{PERMISSION_DENIED});
        assertEquals(STORAGE_TOAST, ShadowToast.getTextOfLatestToast());
        assertNotEquals(Intent.ACTION_PICK, shadowOf(activity).getNextStartedActivity().getAction());

        // With no rationale allowed, an alert offers the app settings. Its positive button starts
        // the details screen for this package once queued work has run.
        rationale(READ_EXTERNAL_STORAGE, false);
        activity.onRequestPermissionsResult(33, READ, new int[]{PERMISSION_DENIED});
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You need to allow Access to Storage to use your images in this App", shadowOf(prompt).getMessage());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(10);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());

        // Code 35 is not one the helper answers, so it returns false even for a grant.
        assertFalse(PermissionHelper.onRequestPermissionsResult(activity, 35, READ, new int[]{PERMISSION_GRANTED},
                new PermissionHelper.PermissionResultListener()));
    }

    @Test
    public void rationaleDialogComesBeforeTheRequest() {
        LauncherActivity activity = launchAndDenyBatch();
        rationale(READ_EXTERNAL_STORAGE, true);

        // With a rationale allowed, the tap shows a dialog and requests nothing yet, leaving 34 as
        // the last code. Not Now closes it with the storage toast.
        click(activity, R.id.gallery);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        withText(dialog, "Not Now").performClick();
        assertFalse(dialog.isShowing());
        assertEquals(STORAGE_TOAST, ShadowToast.getTextOfLatestToast());
        assertEquals(34, lastRequest(activity).requestCode);

        click(activity, R.id.gallery);
        dialog = ShadowDialog.getLatestDialog();
        // Continue closes the dialog, and the code 33 storage request follows only later. After
        // one idle(50) the last code is still 34; after the second it is 33.
        withText(dialog, "Continue").performClick();
        assertFalse(dialog.isShowing());
        idle(50);
        assertEquals(34, lastRequest(activity).requestCode);
        idle(50);
        assertEquals(33, lastRequest(activity).requestCode);
        assertArrayEquals(READ, lastRequest(activity).requestedPermissions);
    }
}
