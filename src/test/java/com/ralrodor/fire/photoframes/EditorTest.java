/*
 * Drives the editor screens end to end under Robolectric: the gallery's two crop choices,
 * free-hand and shape cropping, composing a crop with stickers, saved crops and a new background,
 * and writing and sharing the GIF. Screens are opened from the intents the activity under test
 * started, and answers are fed back with receiveResult, because Robolectric does not run a second
 * activity on its own. Photo, screen size and colours are fixed so expected pixels can be worked
 * out: the scaled photo is red for x below 160 and blue from 160 on.
 */
package com.ralrodor.fire.photoframes;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrodor.fire.photoframes.activity.CropWithShapeActivity;
import com.ralrodor.fire.photoframes.activity.Crop_Activity;
import com.ralrodor.fire.photoframes.activity.CroppingActivity;
import com.ralrodor.fire.photoframes.activity.GalleryActivity;
import com.ralrodor.fire.photoframes.activity.MainGifActivity;
import com.ralrodor.fire.photoframes.activity.MyShareActivity;
import com.ralrodor.fire.photoframes.activity.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;

import static com.ralrodor.fire.photoframes.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {
    private File photo;

    @Before
    public void setUp() throws Exception {
        grantStorage();
        // Half the 320x470 screen: the editor scales it by two, red left half, blue right half.
        photo = writePhoto(new File(appDir(), "photo.png"), 160, 235, Color.RED, Color.BLUE);
    }

    private ActivityController<MainGifActivity> openEditor(boolean manual) {
        Intent intent = new Intent().putExtra("path", photo.getAbsolutePath()).putExtra("manualacrop", manual);
        // setup() runs the editor through create and resume, so it has already started its crop
        // screen when this returns.
        return Robolectric.buildActivity(MainGifActivity.class, intent).setup();
    }

    private static void touch(View view, int action, float x, float y) {
        // A single-pointer event with no meta keys; dispatchTouchEvent sends it through the view's
        // touch listener as a real touch would.
        MotionEvent event = MotionEvent.obtain(now(), now(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Touches down at the first point, moves through the others and lifts at the last. */
    private static void stroke(View view, float... xy) {
        // Example: stroke(v, 100, 100, 220, 100, 220, 220) sends down at (100,100), moves to
        // (220,100) and (220,220), then up at (220,220). With a single pair it is just down and up
        // at that point.
        touch(view, MotionEvent.ACTION_DOWN, xy[0], xy[1]);
        for (int i = 2; i < xy.length; i += 2) {
            touch(view, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
        }
        touch(view, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
    }

    private static Bitmap cropAfterOk(CroppingActivity crop) throws Exception {
        // Nulled first so a bitmap left by an earlier crop cannot satisfy the checks.
        CroppingActivity.croppedBitmap = null;
        click(crop, R.id.crop_ok);
        waitUntil(crop::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        return CroppingActivity.croppedBitmap;
    }

    /** Hands a crop result to the editor as the crop screen it opened would. */
    private static void giveCrop(MainGifActivity editor, Bitmap crop) throws Exception {
        // This works only for an editor opened with manual cropping, which reads
        // CroppingActivity's field.
        CroppingActivity.croppedBitmap = crop;
        shadowOf(editor).receiveResult(awaitStarted(editor, CroppingActivity.class), Activity.RESULT_OK, null);
    }

    /** Each button's word shows whole on the 320dp screen: one line, not broken. */
    private static void assertOneLine(Activity activity, int... ids) {
        for (int id : ids) {
            assertEquals(1, ((TextView) activity.findViewById(id)).getLineCount());
        }
    }

    private static Bitmap shown(Activity activity, int id) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
    }

    @Test
    public void galleryScreenOpensEditorForEachCrop() throws Exception {
        Intent intent = new Intent().putExtra("path", photo.getAbsolutePath());
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        click(gallery, R.id.images);
        // Each default is the opposite of the expected value, so a missing extra fails the check.
        assertTrue(awaitStarted(gallery, MainGifActivity.class).getBooleanExtra("manualacrop", false));
        click(gallery, R.id.images1);
        assertFalse(awaitStarted(gallery, MainGifActivity.class).getBooleanExtra("manualacrop", true));
    }

    @Test
    public void freeHandCropKeepsPixelsInsideOutline() throws Exception {
        CroppingActivity crop = startNext(openEditor(true).get(), CroppingActivity.class);
        View view = crop.findViewById(R.id.customview);
        // The two strokes trace the square from (100,100) to (220,220). Undo and redo must bring
        // the second stroke back, and redo is disabled again once nothing is left to redo.
        stroke(view, 100, 100, 220, 100, 220, 220);
        stroke(view, 220, 220, 100, 220, 100, 100);
        click(crop, R.id.crop_undo);
        assertTrue(crop.findViewById(R.id.crop_redo).isClickable());
        click(crop, R.id.crop_redo);
        assertFalse(crop.findViewById(R.id.crop_redo).isClickable());

        Bitmap out = cropAfterOk(crop);
        // The blurred outline reaches every edge but the bottom: the crop keeps the full width.
        assertEquals(320, out.getWidth());
        assertTrue(out.getHeight() < 470);
        // (150,150) lies inside the square on the red half and (200,200) on the blue half; (5,5)
        // and (300,150) lie outside and must be transparent.
        assertEquals(Color.RED, out.getPixel(150, 150));
        assertEquals(Color.BLUE, out.getPixel(200, 200));
        assertEquals(0, Color.alpha(out.getPixel(5, 5)));
        assertEquals(0, Color.alpha(out.getPixel(300, 150)));
    }

    @Test
    public void freeHandCropWithoutOutlineResetAndRotate() throws Exception {
        MainGifActivity editor = openEditor(true).get();
        CroppingActivity crop = startNext(editor, CroppingActivity.class);
        assertOneLine(crop, R.id.crop_undo, R.id.crop_redo, R.id.crop_reset, R.id.crop_rotate);
        // With no outline, the whole 320x470 photo comes back unchanged.
        Bitmap whole = cropAfterOk(crop);
        assertEquals(320, whole.getWidth());
        assertEquals(470, whole.getHeight());
        assertEquals(Color.BLUE, whole.getPixel(315, 465));

        crop = startNext(openEditor(true).get(), CroppingActivity.class);
        stroke(crop.findViewById(R.id.customview), 100, 100, 220, 100, 220, 220, 100, 100);
        // Reset drops the traced outline, so the crop is full height again.
        click(crop, R.id.crop_reset);
        assertEquals(470, cropAfterOk(crop).getHeight());

        crop = startNext(openEditor(true).get(), CroppingActivity.class);
        click(crop, R.id.crop_rotate);
        Bitmap turned = cropAfterOk(crop);
        assertEquals(470, turned.getWidth());
        assertEquals(320, turned.getHeight());
        // A quarter turn clockwise puts the red left half at the top.
        assertEquals(Color.RED, turned.getPixel(235, 10));
        assertEquals(Color.BLUE, turned.getPixel(235, 310));
    }

    @Test
    public void shapeCropMasksPhotoWithChosenShape() throws Exception {
        CropWithShapeActivity crop = startNext(openEditor(false).get(), CropWithShapeActivity.class);
        RecyclerView strip = crop.findViewById(R.id.shapes_recycler);
        // Position 2 is the third shape in the strip.
        assertEquals(20, strip.getAdapter().getItemCount());
        strip.getChildAt(2).performClick();
        // The triangle is centred on the screen; dragging moves it 60 to the right.
        stroke(crop.findViewById(R.id.cp_face_template), 160, 235, 190, 235, 220, 235);
        click(crop, R.id.done);
        waitUntil(crop::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());

        Bitmap out = CropWithShapeActivity.croppedBitmap;
        assertEquals(0, Color.alpha(out.getPixel(5, 5)));
        // Inside the moved shape, pixels keep the photo's colour for their half; the corner and
        // the points beside the shape stay transparent.
        assertEquals(Color.RED, out.getPixel(150, 330));
        assertEquals(Color.BLUE, out.getPixel(300, 340));
        assertEquals(0, Color.alpha(out.getPixel(50, 340)));
        assertEquals(0, Color.alpha(out.getPixel(120, 160)));
    }

    @Test
    public void composeCropStickersSavedCropsAndBackground() throws Exception {
        ActivityController<MainGifActivity> controller = openEditor(true);
        MainGifActivity editor = controller.get();
        assertOneLine(editor, R.id.change_bg, R.id.add_sticker, R.id.saved_crops, R.id.share);
        Bitmap square = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        square.eraseColor(Color.GREEN);
        giveCrop(editor, square);
        // assertSame shows the editor displays the very bitmap it was given.
        assertSame(square, shown(editor, R.id.crop_view));
        File[] saved = new File(appDir(), ".crop").listFiles();
        // Exactly one file assumes the .crop folder started empty, since saveCrop adds one file
        // per crop.
        assertEquals(1, saved.length);
        assertTrue(BitmapFactory.decodeFile(saved[0].getPath()).sameAs(square));

        ImageView cropView = editor.findViewById(R.id.crop_view);
        float[] before = new float[9];
        cropView.getImageMatrix().getValues(before);
        // The drag moves 40 right and 30 down, and the matrix translation must move by the same
        // amount. The down point has to land on the square, or the hit test passes the touch on
        // and nothing moves.
        stroke(cropView, 160, 200, 200, 230);
        float[] after = new float[9];
        cropView.getImageMatrix().getValues(after);
        assertEquals(before[Matrix.MTRANS_X] + 40, after[Matrix.MTRANS_X], 0.01);
        assertEquals(before[Matrix.MTRANS_Y] + 30, after[Matrix.MTRANS_Y], 0.01);

        click(editor, R.id.add_sticker);
        Stickers stickers = startNext(editor, Stickers.class);
        GridView grid = stickers.findViewById(R.id.stickers_gridview);
        assertEquals(21, grid.getAdapter().getCount());
        // Position 15 is the sixteenth sticker, sticker_16.
        grid.performItemClick(null, 15, 15);
        assertEquals(R.drawable.sticker_16, (int) Stickers.selectedSticker);
        // Pausing and resuming runs onResume, which adds the picked sticker as the third child,
        // above the background frame and the crop.
        controller.pause().resume();
        FrameLayout area = editor.findViewById(R.id.edit_area);
        assertEquals(3, area.getChildCount());
        Bitmap sticker = ((BitmapDrawable) ((ImageView) area.getChildAt(2)).getDrawable()).getBitmap();
        assertTrue(sticker.sameAs(BitmapFactory.decodeResource(editor.getResources(), R.drawable.sticker_16)));

        click(editor, R.id.saved_crops);
        Intent pick = awaitStarted(editor, Crop_Activity.class);
        // Item 0 is the crop saved above; the editor then gets the pick's result by hand and must
        // show the same square again.
        Crop_Activity savedCrops = Robolectric.buildActivity(Crop_Activity.class, pick).setup().get();
        ((GridView) savedCrops.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(savedCrops).getResultCode());
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, null);
        assertTrue(shown(editor, R.id.crop_view).sameAs(square));

        click(editor, R.id.change_bg);
        Intent settings = awaitStarted(editor, SettingsActivity.class);
        // The preference is written before the result arrives, because showBackground reads it
        // then; index 3 maps to the gif4 frames.
        PreferenceManager.getDefaultSharedPreferences(editor).edit().putInt(SettingsActivity.framePosKey, 3).commit();
        shadowOf(editor).receiveResult(settings, Activity.RESULT_OK, new Intent());
        assertTrue(shown(editor, R.id.frame_view).sameAs(BitmapFactory.decodeResource(editor.getResources(), R.drawable.gif4_1)));
    }

    @Test
    public void shareWritesGifOfPackFramesUnderTheLayer() throws Exception {
        // Pack index 11 selects the gif12 frames.
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putInt(SettingsActivity.framePosKey, 11).commit();
        MainGifActivity editor = openEditor(true).get();
        Bitmap square = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        square.eraseColor(Color.GREEN);
        giveCrop(editor, square);

        click(editor, R.id.share);
        assertTrue(MainGifActivity.isSharing);
        Intent share = awaitStarted(editor, MyShareActivity.class);
        assertEquals(11, share.getIntExtra("bgPos", -1));
        File gif = new File(share.getStringExtra("path_2"));
        int[] frames = GifFrames.countAndDelay(Files.readAllBytes(gif.toPath()));
        // Nine frames, and a delay of 15 because GIF delays count hundredths of a second: 150 ms
        // is 15.
        assertEquals(9, frames[0]);
        assertEquals(15, frames[1]);

        // The first image: the pack's first frame, with the green crop stretched over its middle.
        Bitmap first = BitmapFactory.decodeFile(gif.getPath());
        Bitmap frame = BitmapFactory.decodeResource(editor.getResources(), R.drawable.gif12_1);
        assertEquals(frame.getWidth(), first.getWidth());
        // The centre is green because the layer is stretched over the whole frame and the crop
        // sits in the middle of the layer; the corner keeps the frame's colour where the layer is
        // transparent.
        assertEquals(Color.GREEN, first.getPixel(first.getWidth() / 2, first.getHeight() / 2));
        assertEquals(frame.getPixel(2, 2), first.getPixel(2, 2));
        // The GIF is kept out of the app folder's top level, where the creations grid would list
        // it.
        assertFalse(gif.getParentFile().equals(appDir()));

        click(editor, R.id.share);
        // A second tap while the flag is still set starts nothing.
        assertNull(shadowOf(editor).getNextStartedActivity());

        // Home on the share screen leaves the flag set; the next editor still shares.
        click(Robolectric.buildActivity(MyShareActivity.class, share).setup().get(), R.id.home);
        // The new editor's onCreate clears the flag, so this share goes through.
        MainGifActivity next = openEditor(true).get();
        giveCrop(next, square);
        click(next, R.id.share);
        awaitStarted(next, MyShareActivity.class);
    }
}
