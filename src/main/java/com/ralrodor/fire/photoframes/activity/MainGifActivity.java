/*
 * Builds an animated GIF from a photo. onCreate decodes the photo scaled to the screen into the
 * static sourceBitmap, shows the saved pack's first background frame and then opens a crop screen.
 * onActivityResult takes the crop from that screen's static croppedBitmap, centres it as a
 * draggable layer and stores a PNG copy. Stickers picked on the sticker screen come back through
 * static fields read in onResume and are stacked above the crop. share snapshots the layers
 * without the background into resultBitmap, then a worker thread draws that layer over every frame
 * of the pack and writes the GIF before the share screen opens.
 */
package com.ralrodor.fire.photoframes.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.ralrodor.fire.photoframes.AppState;
import com.ralrodor.fire.photoframes.MatrixTouchListener;
import com.ralrodor.fire.photoframes.R;
import com.ralrodor.fire.photoframes.Stickers;
import com.squareup.gifencoder.GifEncoder;
import com.squareup.gifencoder.ImageOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The editor: crops the photo from "path" (free-hand or with a shape, after "manualacrop"), shows
 * the crop and any stickers over the first frame of the chosen background pack, and turns them into
 * an animated GIF for the share screen.
 */
public class MainGifActivity extends Activity {
    /**
     * The photo scaled to fit the screen; the crop screens read it.
     */
    public static Bitmap sourceBitmap;
    /**
     * Width and height of the scaled photo, set in onCreate right after it decodes.
     */
    public static int touchLimitX;
    public static int touchLimitY;
    /**
     * The editing layer (crop and stickers on a transparent background) drawn by the share
     * control.
     */
    public static Bitmap resultBitmap;
    /**
     * Set while an animation is being made or shown; MyShareActivity clears it on back.
     */
    public static boolean isSharing = false;

    /**
     * Request codes that onActivityResult uses to tell which screen answered, so the three values
     * must stay distinct.
     */
    private static final int REQUEST_CROP = 1;
    private static final int REQUEST_BACKGROUND = 2;
    private static final int REQUEST_SAVED_CROP = 3;
    /**
     * Milliseconds per frame, the same delay MyService plays a pack with.
     */
    private static final int FRAME_DELAY = 150;

    private FrameLayout editArea;
    private ImageView frameView;
    private ImageView cropView;
    private SharedPreferences prefs;
    /**
     * Read once from the intent; it decides which crop screen's static croppedBitmap
     * onActivityResult reads.
     */
    private boolean manualCrop;
    /**
     * Becomes true once any crop is shown; a cancelled crop screen closes the editor only while it
     * is still false.
     */
    private boolean hasCrop = false;
    /**
     * Pack index last read from preferences; share copies it so the GIF and the share screen use
     * the background that was on screen.
     */
    private int bgPos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cleared on every start, so a flag left set by an earlier editor (the share screen's home
        // button leaves it set) cannot block sharing here.
        isSharing = false;
        setContentView(R.layout.main_gif);
        editArea = (FrameLayout) findViewById(R.id.edit_area);
        frameView = (ImageView) findViewById(R.id.frame_view);
        cropView = (ImageView) findViewById(R.id.crop_view);

        sourceBitmap = decodeToFit(getIntent().getStringExtra("path"));
        // A missing extra and an undecodable file both end here, and the return keeps the rest of
        // onCreate from running without a photo.
        if (sourceBitmap == null) {
            Toast.makeText(getApplicationContext(), "This photo can not be opened", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        touchLimitX = sourceBitmap.getWidth();
        touchLimitY = sourceBitmap.getHeight();

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        showBackground();

        findViewById(R.id.change_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getApplicationContext(), SettingsActivity.class), REQUEST_BACKGROUND);
            }
        });
        findViewById(R.id.add_sticker).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), Stickers.class));
            }
        });
        findViewById(R.id.saved_crops).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getApplicationContext(), Crop_Activity.class), REQUEST_SAVED_CROP);
            }
        });
        findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });

        // The crop screen is opened last, after every button is wired; with no extra, free-hand
        // cropping is the default.
        manualCrop = getIntent().getBooleanExtra("manualacrop", true);
        Class<?> cropScreen = manualCrop ? CroppingActivity.class : CropWithShapeActivity.class;
        startActivityForResult(new Intent(getApplicationContext(), cropScreen), REQUEST_CROP);
    }

    /**
     * Decodes the photo and scales it to fit inside the screen, keeping its aspect ratio. Returns
     * null for a path that does not decode.
     */
    private Bitmap decodeToFit(String path) {
        if (path == null) {
            return null;
        }
        Bitmap photo = BitmapFactory.decodeFile(path);
        if (photo == null) {
            return null;
        }
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The smaller ratio makes the whole photo fit: a 1000x500 photo on a 320x470 screen gives
        // min(0.32, 0.94) = 0.32 and so 320x160, while a 160x235 photo there doubles to 320x470.
        // Math.max keeps each side at least one pixel for very thin photos.
        float scale = Math.min((float) metrics.widthPixels / photo.getWidth(),
                (float) metrics.heightPixels / photo.getHeight());
        int width = Math.max(1, Math.round(photo.getWidth() * scale));
        int height = Math.max(1, Math.round(photo.getHeight() * scale));
        return Bitmap.createScaledBitmap(photo, width, height, true);
    }

    private void showBackground() {
        // The stored index picks a drawable from AppState.frameResIds; with no saved value, pack 0
        // is shown.
        bgPos = prefs.getInt(SettingsActivity.framePosKey, 0);
        frameView.setImageResource(AppState.frameResIds[bgPos]);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CROP) {
            if (resultCode == RESULT_OK) {
                // The cropped bitmap arrives through the crop screen's static field, not the
                // result intent, so data is not read here.
                Bitmap crop = manualCrop ? CroppingActivity.croppedBitmap : CropWithShapeActivity.croppedBitmap;
                showCrop(crop);
                saveCrop(crop);
            } else if (!hasCrop) {
                finish();
            }
        } else if (requestCode == REQUEST_BACKGROUND) {
            // Reloaded whatever the result code, so a choice stored in preferences takes effect
            // even when the settings screen simply closes.
            showBackground();
        } else if (requestCode == REQUEST_SAVED_CROP && resultCode == RESULT_OK) {
            // Decodes whatever file AppState.framePath names at the moment the result comes back.
            showCrop(BitmapFactory.decodeFile(AppState.framePath));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing the flag first means each pick adds one sticker, not another one on every later
        // resume.
        if (Stickers.stickerPicked && Stickers.selectedSticker != null) {
            Stickers.stickerPicked = false;
            ImageView sticker = new ImageView(this);
            sticker.setImageResource(Stickers.selectedSticker);
            // Added as the last child at full size, so it is drawn above the crop and gets touches
            // first; the hit test in makeMovable passes misses on to the layers below.
            editArea.addView(sticker, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            makeMovable(sticker);
        }
    }

    private void showCrop(Bitmap crop) {
        cropView.setImageBitmap(crop);
        // Running makeMovable again puts every new crop back in the centre with a fresh touch
        // listener.
        makeMovable(cropView);
        hasCrop = true;
    }

    /**
     * Centres the view's image in the editing area and lets it be dragged, pinched and rotated.
     * A touch that starts outside the image passes on to the layer below, so every layer stays
     * reachable.
     */
    private void makeMovable(final ImageView view) {
        // Centring uses the drawable's own size: a 60x60 image in a 320x400 area starts translated
        // to (130, 170).
        Matrix start = new Matrix();
        start.setTranslate((editArea.getWidth() - view.getDrawable().getIntrinsicWidth()) / 2f,
                (editArea.getHeight() - view.getDrawable().getIntrinsicHeight()) / 2f);
        view.setScaleType(ImageView.ScaleType.MATRIX);
        view.setImageMatrix(start);
        final MatrixTouchListener listener = new MatrixTouchListener();
        // The listener starts from the same matrix as the view, so the first drag continues from
        // the centred position.
        listener.setMatrix(start);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the down event is tested. Its point is mapped through the inverse of the
                // current image matrix into drawable pixels, so the test follows any move, scale
                // or rotation already applied. Returning false on the down event keeps the rest of
                // that gesture away from this view.
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    float[] point = {event.getX(), event.getY()};
                    Matrix inverse = new Matrix();
                    view.getImageMatrix().invert(inverse);
                    inverse.mapPoints(point);
                    if (point[0] < 0 || point[1] < 0 || point[0] >= view.getDrawable().getIntrinsicWidth()
                            || point[1] >= view.getDrawable().getIntrinsicHeight()) {
                        return false;
                    }
                }
                return listener.onTouch(v, event);
            }
        });
    }

    private void saveCrop(Bitmap crop) {
        // Each crop gets a new file named by the current time in the hidden .crop folder; mkdirs
        // does nothing when the folder already exists.
        File dir = new File(Environment.getExternalStorageDirectory() + "/" + AppState.appName + "/.crop/");
        dir.mkdirs();
        try {
            OutputStream out = new FileOutputStream(new File(dir, "crop_" + System.currentTimeMillis() + ".png"));
            // PNG keeps the transparent area around the crop, and the quality value has no effect
            // on PNG.
            crop.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void share() {
        // The flag turns repeated taps into no-ops while one animation is being made or shown.
        if (isSharing) {
            return;
        }
        isSharing = true;
        resultBitmap = Bitmap.createBitmap(editArea.getWidth(), editArea.getHeight(), Bitmap.Config.ARGB_8888);
        // The background is hidden for the snapshot, so resultBitmap holds only the crop and
        // stickers over transparency; it is shown again right after.
        frameView.setVisibility(View.INVISIBLE);
        editArea.draw(new Canvas(resultBitmap));
        frameView.setVisibility(View.VISIBLE);
        // Copied so that a background change during encoding does not alter the pack used.
        final int pack = bgPos;
        // Encoding runs off the main thread; the outcome returns through runOnUiThread, because
        // toasts and starting activities belong on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File gif = writeGif(pack, resultBitmap);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (gif == null) {
                            // Cleared only on failure so the user can try again; on success it
                            // stays set until the share screen clears it.
                            isSharing = false;
                            Toast.makeText(getApplicationContext(), "The animation could not be made", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Intent shareScreen = new Intent(getApplicationContext(), MyShareActivity.class);
                        shareScreen.putExtra("path_2", gif.getAbsolutePath());
                        shareScreen.putExtra("bgPos", pack);
                        startActivity(shareScreen);
                    }
                });
            }
        }).start();
    }

    /**
     * Writes one GIF image for each frame of the pack (drawables gif<pack+1>_1, _2, ...), with the
     * layer stretched over it, looping forever. It goes into the app folder's ".animation" folder,
     * apart from the saved creations and the temporary folder. Returns null when writing fails.
     */
    private File writeGif(int pack, Bitmap layer) {
        // Each share overwrites the same animation.gif.
        File dir = new File(Environment.getExternalStorageDirectory() + "/" + AppState.appName + "/.animation/");
        dir.mkdirs();
        File gif = new File(dir, "animation.gif");
        ImageOptions options = new ImageOptions().setDelay(FRAME_DELAY, TimeUnit.MILLISECONDS);
        try {
            OutputStream out = new FileOutputStream(gif);
            GifEncoder encoder = null;
            // Frames are found by name from 1 upward until a number has no drawable: pack 11 reads
            // gif12_1, gif12_2 and so on, stopping at the first gap.
            for (int i = 1; ; i++) {
                int frameId = getResources().getIdentifier("gif" + (pack + 1) + "_" + i, "drawable", getPackageName());
                if (frameId == 0) {
                    break;
                }
                // The copy gives a mutable ARGB_8888 bitmap that a Canvas can draw on.
                Bitmap frame = BitmapFactory.decodeResource(getResources(), frameId).copy(Bitmap.Config.ARGB_8888, true);
                int width = frame.getWidth();
                int height = frame.getHeight();
                // A null source rectangle takes the whole layer and scales it to the frame's size,
                // so the editor's layout lands in the same relative place on each frame.
                new Canvas(frame).drawBitmap(layer, null, new Rect(0, 0, width, height), null);
                int[] argb = new int[width * height];
                frame.getPixels(argb, 0, width, 0, 0, width, height);
                if (encoder == null) {
                    // The GIF's canvas size comes from the first frame.
                    encoder = new GifEncoder(out, width, height, 0);
                }
                encoder.addImage(argb, width, options);
                // Each copy is freed as soon as its pixels are in the array.
                frame.recycle();
            }
            // If the pack has no frames, encoder is still null here, and the resulting exception
            // is caught below like any other, giving null.
            encoder.finishEncoding();
            out.close();
            return gif;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
