/*
 * Lets the user cut a region out of the bitmap supplied by MainGifActivity, using the outline of
 * points that SomeView collects and draws. Two seek bars turn their progress into the shared
 * offsetX and offsetY, which the view reads on each redraw. The undo, redo and reset buttons
 * forward to the view, and rotate replaces currentBitmap. On OK a background task masks
 * currentBitmap with the outline, measures its non-transparent area and cuts that area into
 * croppedBitmap and currentBitmap, then shows an ad before returning RESULT_OK. State passes
 * between these steps through public static fields of this class and of SomeView.
 */
package com.ralrodor.fire.photoframes.activity;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.ViewFlipper;

import com.ralrodor.fire.photoframes.R;
import com.ralrodor.fire.photoframes.ads.AdManager;
import com.ralrodor.fire.photoframes.utils.ImageRotator;
import com.ralrodor.fire.photoframes.views.SomeView;

/**
 * Implements the preference listener so that a preference change runs onSharedPreferenceChanged,
 * which attaches the seek bars' touch listeners.
 */
public class CroppingActivity extends AppCompatActivity implements
        SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * The drawing view that holds the outline; most handlers check it for null before forwarding
     * to it.
     */
    private SomeView customView;
    /**
     * Image being cropped, shared statically. onCreate takes it from MainGifActivity, and rotation
     * and the crop steps replace it with new bitmaps.
     */
    public static Bitmap currentBitmap;
    /**
     * Masked cut-out made by applyCrop: transparent outside the outline and sized to the content
     * bounds.
     */
    public static Bitmap croppedBitmap;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // SomeView keeps a static snapshot bitmap. Recycling it frees its pixel memory when the
        // screen closes, and setting it to null leaves no reference to the recycled bitmap in the
        // static field.
        if (SomeView.snapshot != null) {
            try {
                SomeView.snapshot.recycle();
                SomeView.snapshot = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    private SharedPreferences preferences;
    /**
     * Kept in static fields, so they are reachable outside the instance. Their alpha and
     * clickability act as the enabled state of each action.
     */
    public static Button resetButton;
    public static Button undoButton;
    public static Button redoButton;
    public static Button rotateButton;

    private Dialog helpDialog;
    /**
     * Toggled by setupHelpDialog. It starts at 0, so the first call starts the flipper and sets it
     * to 1.
     */
    private int flipperState;
    private RelativeLayout mainCropLayout;

    private ImageButton toggleSeekBarButton;
    private SeekBar seekBarX, seekBarY;
    private LinearLayout seekBarLayout;
    private Animation slideInAnimation, slideOutAnimation;

    /**
     * Horizontal offset, read through the static field on each redraw. The initial 100 is replaced
     * in onCreate by the value derived from the seek bar's progress.
     */
    public static float offsetX = 100;
    public static float offsetY = 0;
    /**
     * Pixels of offset per seek-bar step away from the midpoint 50: progress 30 gives -(20) * 4 =
     * -80, and progress 75 gives 25 * 4 = 100.
     */
    private float offsetScale = 4;
    /**
     * Tracks whether the seek-bar panel is shown. The toggle button and hideSeekBarRunnable both
     * flip it.
     */
    private boolean seekBarVisible = true;
    /**
     * Created with the activity on the main thread, so the delayed hiding of the panel it posts
     * runs on the UI thread.
     */
    Handler handler = new Handler();
    /**
     * Touch radius in pixels; onCreate recomputes it from the screen size.
     */
    int touchRadius = 40;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.croped_activity);

        customView = (SomeView) findViewById(R.id.customview);

        // Takes the source bitmap by reference from MainGifActivity. The crop steps read it
        // without a null check, so it must be set before OK is pressed.
        currentBitmap = MainGifActivity.sourceBitmap;
        System.gc();

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        final int screenWidth = displayMetrics.widthPixels;
        final int screenHeight = displayMetrics.heightPixels;
        // One twelfth of the larger screen side: a 1080x1920 screen gives max(90, 160) = 160
        // pixels.
        touchRadius = Math.max(screenWidth / 12, screenHeight / 12);

        preferences = PreferenceManager
                .getDefaultSharedPreferences(CroppingActivity.this);
        // Registered so that any change to the default shared preferences runs
        // onSharedPreferenceChanged again.
        preferences.registerOnSharedPreferenceChangeListener(this);

        seekBarLayout = (LinearLayout) findViewById(R.id.crop_seek);
        seekBarX = (SeekBar) findViewById(R.id.seekBar3);
        seekBarY = (SeekBar) findViewById(R.id.seekBar4);
        toggleSeekBarButton = (ImageButton) findViewById(R.id.show_seekbar);

        ImageButton okButton = (ImageButton) findViewById(R.id.crop_ok);
        undoButton = (Button) findViewById(R.id.crop_undo);
        redoButton = (Button) findViewById(R.id.crop_redo);
        rotateButton = (Button) findViewById(R.id.crop_rotate);
        resetButton = (Button) findViewById(R.id.crop_reset);

        mainCropLayout = (RelativeLayout) findViewById(R.id.main_crop_path);

        slideInAnimation = AnimationUtils.loadAnimation(
                getApplicationContext(), R.anim.slide_left_in);
        slideOutAnimation = AnimationUtils.loadAnimation(
                getApplicationContext(), R.anim.slide_right_out);

        // The help dialog reads preferences, so this call has to come after preferences is
        // assigned.
        setupHelpDialog();

        try {
            // The panel and the initial hints appear only when a bitmap was handed over.
            // showInitialHints also schedules the panel to hide after three seconds.
            if (CroppingActivity.currentBitmap != null) {
                seekBarLayout.setVisibility(View.VISIBLE);
                showInitialHints();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        resetButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                resetButton.setBackgroundColor(ContextCompat
                        .getColor(CroppingActivity.this.getApplicationContext(),
                                R.color.options_selected_bg));
                if (customView != null) {
                    customView.clearAll();
                }
                resetButton.setBackgroundColor(ContextCompat
                        .getColor(CroppingActivity.this.getApplicationContext(),
                                R.color.Transparent));
            }
        });

        undoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                undoButton.setBackgroundColor(ContextCompat
                        .getColor(CroppingActivity.this.getApplicationContext(),
                                R.color.options_selected_bg));
                // An undo leaves something to redo, so redo is re-enabled before the view steps
                // back.
                redoButton.setAlpha(1.0f);
                redoButton.setClickable(true);
                if (customView != null) {
                    customView.undo();
                }
                undoButton.setBackgroundColor(ContextCompat
                        .getColor(CroppingActivity.this.getApplicationContext(),
                                R.color.Transparent));
            }
        });

        redoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                redoButton.setBackgroundColor(ContextCompat
                        .getColor(CroppingActivity.this.getApplicationContext(),
                                R.color.options_selected_bg));
                if (customView != null) {
                    customView.redo();
                }
                redoButton.setBackgroundColor(ContextCompat
                        .getColor(CroppingActivity.this.getApplicationContext(),
                                R.color.Transparent));
            }
        });

        rotateButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Replaces the shared bitmap with one turned by 90 degrees, and invalidate makes
                // the view redraw with it. The outline points are not changed here.
                CroppingActivity.currentBitmap = ImageRotator.rotate(
                        CroppingActivity.currentBitmap, 90.0f);
                customView.invalidate();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                customView.invalidate();

                // The cropping scans every pixel, so it runs off the UI thread; a null result
                // means it failed, and no ad is shown. The screen stays open unless applyCrop
                // closed it for an outline with no content.
                new AsyncTask<String, Void, String>() {

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                    }

                    @Override
                    protected void onPostExecute(String result) {
                        handleResult(result);
                    }

                    // Runs on the UI thread through onPostExecute. The ad's callback sets
                    // RESULT_OK and finishes only after the ad is done, so the caller sees the
                    // result after the ad.
                    protected void handleResult(String result) {
                        super.onPostExecute(result);
                        if (result != null) {
                            AdManager.showAd(CroppingActivity.this, new AdManager.AdCallback() {
                                @Override
                                public void onFinished() {
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            });
                        }
                    }

                    @Override
                    protected String doInBackground(String... params) {
                        try {
                            // A blur radius of 100 softens the outline's edge, so pixels near the
                            // line fade in alpha instead of being cut sharply.
                            Bitmap bitmap = getCroppedBitmap(100);
                            // Bounds are measured on the masked bitmap, so they fit what the
                            // outline kept rather than the whole image.
                            int[] bounds = findContentBounds(bitmap);

                            applyCrop(bounds);
                            return "";

                        } catch (Exception e) {
                            e.printStackTrace();
                            return null;
                        }
                    }
                }.execute(new String[0]);
            }
        });

        toggleSeekBarButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The panel change is posted to the layout's queue, so it runs after this click
                // returns.
                seekBarVisible = !seekBarVisible;
                if (seekBarVisible) {
                    toggleSeekBarButton
                            .setImageResource(R.drawable.ic_rightseekbar);
                    mainCropLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            seekBarLayout.setVisibility(View.VISIBLE);
                            seekBarLayout
                                    .startAnimation(slideInAnimation);
                        }
                    });

                } else {
                    toggleSeekBarButton
                            .setImageResource(R.drawable.ic_leftseekbar);
                    mainCropLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            seekBarLayout
                                    .startAnimation(slideOutAnimation);
                            seekBarLayout.setVisibility(View.INVISIBLE);
                        }
                    });
                }
            }
        });

        seekBarX.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekbar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekbar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekbar,
                                          int progress, boolean fromUser) {
                if (progress < 50) {
                    offsetX = -(50 - progress) * offsetScale;
                } else if (progress > 50) {
                    offsetX = (progress - 50) * offsetScale;
                } else {
                    offsetX = 0.0f;
                }

                if (customView != null) {
                    customView.invalidate();
                }
            }
        });

        seekBarY.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekbar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekbar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekbar,
                                          int progress, boolean fromUser) {
                if (progress < 50) {
                    offsetY = -(50 - progress) * offsetScale;
                } else if (progress > 50) {
                    offsetY = (progress - 50) * offsetScale;
                } else {
                    offsetY = 0.0f;
                }

                if (customView != null) {
                    customView.invalidate();
                }
            }
        });

        // Attaches the seekbars' touch listeners.
        onSharedPreferenceChanged(preferences, null);

        // Seeds both offsets from the bars' starting progress, because the change listeners fire
        // only on later changes.
        int progress = seekBarX.getProgress();
        if (progress < 50) {
            offsetX = -(50 - progress) * offsetScale;
        } else if (progress > 50) {
            offsetX = (progress - 50) * offsetScale;
        } else {
            offsetX = 0.0f;
        }

        progress = seekBarY.getProgress();
        if (progress < 50) {
            offsetY = -(50 - progress) * offsetScale;
        } else if (progress > 50) {
            offsetY = (progress - 50) * offsetScale;
        } else {
            offsetY = 0.0f;
        }

        if (customView != null) {
            customView.clearAll();
        }
    }

    /**
     * Builds the help dialog and shows it only while the "dialog" preference is true, which it is
     * when the key is missing. Back can cancel the dialog, but a touch outside it cannot.
     */
    private void setupHelpDialog() {
        helpDialog = new Dialog(CroppingActivity.this, R.style.D);
        helpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        helpDialog.setContentView(R.layout.my_tosat_help);

        if (helpDialog.getWindow() != null) {
            helpDialog.getWindow().getAttributes().width = WindowManager.LayoutParams.WRAP_CONTENT;
            helpDialog.getWindow().getAttributes().height = WindowManager.LayoutParams.WRAP_CONTENT;
            helpDialog.getWindow().setGravity(Gravity.CENTER);
            helpDialog.getWindow().setBackgroundDrawableResource(
                    R.drawable.border);
        }
        helpDialog.setCancelable(true);
        helpDialog.setCanceledOnTouchOutside(false);

        ViewFlipper viewFlipper = (ViewFlipper) helpDialog
                .findViewById(R.id.image_dailog);
        if (flipperState == 0) {
            viewFlipper.startFlipping();
            flipperState = 1;
        } else {
            viewFlipper.stopFlipping();
            flipperState = 0;
        }

        CheckBox checkBox = (CheckBox) helpDialog.findViewById(R.id.check);
        Button okButton = (Button) helpDialog.findViewById(R.id.ok_close);

        if (preferences.getBoolean("dialog", true)) {
            helpDialog.show();
        }

        // Checking the box stores false under "dialog", so later visits skip the dialog, and
        // unchecking stores true again. The current dialog stays open either way.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    SharedPreferences.Editor edit = preferences.edit();
                    edit.putBoolean("dialog", false);
                    edit.apply();
                } else {
                    SharedPreferences.Editor edit = preferences.edit();
                    edit.putBoolean("dialog", true);
                    edit.apply();
                }
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                helpDialog.cancel();
            }
        });
    }

    /**
     * Turns content bounds from findContentBounds into the final outputs. croppedBitmap gets the
     * outline's pixels within the bounds, and currentBitmap gets the whole rectangle inside the
     * bounds without the mask.
     */
    private void applyCrop(int[] bounds) {
        if (bounds.length == 0) {
            finish();
        }

        int cropLeft = bounds[0];
        int cropTop = bounds[1];
        int cropRight = bounds[2];
        int cropBottom = bounds[3];

        // Right and bottom are inclusive indices, so one is added to keep the last column and row:
        // bounds {10, 20, 109, 219} give a 100x200 bitmap.
        int croppedWidth = cropRight - cropLeft + 1;
        int croppedHeight = cropBottom - cropTop + 1;

        // ARGB_8888 keeps an alpha channel, which holds the transparency outside the outline.
        croppedBitmap = Bitmap.createBitmap(croppedWidth, croppedHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(croppedBitmap);

        // A 1-pixel blur here, against 100 in getCroppedBitmap, gives the final cut-out a nearly
        // sharp edge.
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        BlurMaskFilter blur = new BlurMaskFilter(1f, BlurMaskFilter.Blur.NORMAL);
        paint.setMaskFilter(blur);

        Path mask = new Path();
        int pointNumber = SomeView.points.size();

        // Adjust points to the cropped bounds
        for (int i = 0; i < pointNumber; i++) {
            Point point = SomeView.points.get(i);
            // Points are shifted in place, so SomeView's shared list is left in the cropped
            // bitmap's coordinates: (150, 300) with bounds starting at (10, 20) becomes (140,
            // 280).
            point.x -= cropLeft;
            point.y -= cropTop;
        }

        // With no points, the mask covers the whole canvas, so every pixel inside the bounds is
        // kept.
        if (SomeView.points.size() > 0) {
            for (int i = 0; i < SomeView.points.size(); i++) {
                if (i == 0) {
                    mask.moveTo(SomeView.points.get(i).x, SomeView.points.get(i).y);
                } else {
                    mask.lineTo(SomeView.points.get(i).x, SomeView.points.get(i).y);
                }
            }
            mask.close();
        } else {
            mask.moveTo(0f, 0f);
            mask.lineTo(canvas.getWidth(), 0f);
            mask.lineTo(canvas.getWidth(), canvas.getHeight());
            mask.lineTo(0f, canvas.getHeight());
            mask.close();
        }
        // These are the same mask-then-SRC_IN steps as in getCroppedBitmap, but in the cropped
        // frame. The path is painted first and becomes the destination that SRC_IN tests against.
        canvas.drawPath(mask, paint);

        // Draw the original bitmap within the cropped area
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Drawn at minus the crop origin, so the top-left pixel of the bounds lands at (0, 0).
        canvas.drawBitmap(currentBitmap, -cropLeft, -cropTop, paint);

        // A second, unmasked copy of the same rectangle becomes the new currentBitmap. If memory
        // runs out, currentBitmap keeps its earlier value, while croppedBitmap is still set.
        try {
            Bitmap cBitmap = Bitmap.createBitmap(croppedWidth, croppedHeight, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(cBitmap);
            c.drawBitmap(currentBitmap, -cropLeft, -cropTop, null);
            CroppingActivity.currentBitmap = cBitmap.copy(Bitmap.Config.ARGB_8888, true);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }


    /**
     * Scans every pixel and returns the smallest rectangle that holds every pixel with non-zero
     * alpha, as {left, top, right, bottom} with all four sides inclusive. Example: opaque pixels
     * only in columns 10-109 and rows 20-219 give {10, 20, 109, 219}. A fully transparent bitmap
     * leaves left at the width and right at 0, so an empty array comes back. Content only one
     * pixel wide or tall also returns an empty array, since the test needs right > left and bottom
     * > top.
     */
    private int[] findContentBounds(Bitmap bitmap) {
        int left = bitmap.getWidth();
        int top = bitmap.getHeight();
        int right = 0;
        int bottom = 0;

        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                // Only alpha is tested, so fully transparent pixels count as empty whatever their
                // color.
                if (Color.alpha(bitmap.getPixel(x, y)) != 0) {
                    if (x < left) left = x;
                    if (y < top) top = y;
                    if (x > right) right = x;
                    if (y > bottom) bottom = y;
                }
            }
        }

        // Return bounds
        return (right > left && bottom > top) ? new int[]{left, top, right, bottom} : new int[]{};
    }



    /**
     * Returns a bitmap the size of currentBitmap in which pixels outside the closed outline are
     * transparent, with the edge softened by a blur of the given radius. With no points, it first
     * trims currentBitmap and then masks the whole canvas, so the blur only softens the borders.
     * The shared points are read in currentBitmap's coordinates.
     */
    protected Bitmap getCroppedBitmap(int blurFactor) {
        // Trimming happens before the output is sized, so the output matches the trimmed bitmap.
        if (SomeView.points.size() == 0) {
            trimTransparentBorder();
        }

        // Uses currentBitmap's own config, unlike the ARGB_8888 outputs of the other steps.
        Bitmap croppedBitmap = Bitmap.createBitmap(currentBitmap.getWidth(), currentBitmap.getHeight(), currentBitmap.getConfig());
        Canvas canvas = new Canvas(croppedBitmap);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        BlurMaskFilter blur = new BlurMaskFilter(blurFactor, BlurMaskFilter.Blur.NORMAL);
        paint.setMaskFilter(blur);

        Path mask = new Path();
        if (SomeView.points.size() > 0) {
            for (int i = 0; i < SomeView.points.size(); i++) {
                Point vertex = SomeView.points.get(i);
                if (i == 0) {
                    mask.moveTo(vertex.x, vertex.y);
                } else {
                    mask.lineTo(vertex.x, vertex.y);
                }
            }
            mask.close();
        } else {
            // Default to full bitmap if no touch points
            mask.moveTo(0f, 0f);
            mask.lineTo(canvas.getWidth(), 0f);
            mask.lineTo(canvas.getWidth(), canvas.getHeight());
            mask.lineTo(0f, canvas.getHeight());
            mask.close();
        }

        canvas.drawPath(mask, paint);
        // SRC_IN keeps the bitmap's pixels only where the blurred path was painted, scaled by its
        // alpha. Everything outside becomes transparent, and the edge fades.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(currentBitmap, 0f, 0f, paint);

        return croppedBitmap;
    }


    // Trims the bitmap to the first opaque run found along the top row and along that run's first column
    private void trimTransparentBorder() {
        // width and height end up as exclusive end indices, not sizes. Example: if row 0 is
        // transparent in columns 0-9, opaque in 10-109 and transparent at 110, then startX is 10
        // and width is 110, giving a trimmed width of 100.
        int width = currentBitmap.getWidth();
        int height = currentBitmap.getHeight();
        int startX = 0;
        int startY = 0;

        boolean foundColor = false;
        // If row 0 has no opaque pixel, startX stays 0 and width stays the full width. An opaque
        // run that reaches the right edge also keeps the full width.
        for (int i = 0; i < currentBitmap.getWidth(); i++) {
            int pixel = currentBitmap.getPixel(i, 0);
            if (!foundColor) {
                if (Color.alpha(pixel) != 0) {
                    startX = i;
                    foundColor = true;
                }
            } else {
                if (Color.alpha(pixel) == 0) {
                    width = i;
                    break;
                }
            }
        }

        foundColor = false;
        // The vertical scan follows column startX only, so that single column decides the top and
        // bottom.
        for (int i = 0; i < currentBitmap.getHeight(); i++) {
            int pixel = currentBitmap.getPixel(startX, i);
            if (!foundColor) {
                if (Color.alpha(pixel) != 0) {
                    startY = i;
                    foundColor = true;
                }
            } else {
                if (Color.alpha(pixel) == 0) {
                    height = i;
                    break;
                }
            }
        }

        // Skips the trim when the scans found no valid range, leaving currentBitmap unchanged.
        if (width > startX && height > startY) {
            Bitmap croppedBitmap = Bitmap.createBitmap(width - startX, height - startY, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(croppedBitmap);
            Matrix matrix = new Matrix();
            matrix.setTranslate(-startX, -startY);
            canvas.drawBitmap(currentBitmap, matrix, null);
            // A mutable ARGB_8888 copy becomes the shared bitmap that the mask step then reads.
            currentBitmap = croppedBitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
    }


    /**
     * Greys out reset, undo and redo. Reset ends at alpha 0.2 because the second setting wins, and
     * touching the horizontal bar later re-enables it. After three seconds, the posted runnable
     * slides the seek-bar panel out.
     */
    private void showInitialHints() {
        resetButton.setAlpha(0.5f);
        resetButton.setClickable(false);
        undoButton.setAlpha(0.2f);
        undoButton.setClickable(false);
        redoButton.setAlpha(0.2f);
        redoButton.setClickable(false);

        resetButton.setAlpha(0.2f);
        resetButton.setClickable(false);
        handler.postDelayed(hideSeekBarRunnable, 3000);
        toggleSeekBarButton.setImageResource(R.drawable.ic_rightseekbar);
    }

    /**
     * Posted through handler, so it runs on the main thread. Setting seekBarVisible to false here
     * means the toggle's next click shows the panel again.
     */
    Runnable hideSeekBarRunnable = new Runnable() {
        @Override
        public void run() {
            seekBarLayout.startAnimation(slideOutAnimation);
            seekBarLayout.setVisibility(View.INVISIBLE);
            seekBarVisible = false;
            toggleSeekBarButton
                    .setImageResource(R.drawable.ic_leftseekbar);
        }
    };

    /**
     * Neither argument is read, so every call attaches the same pair of listeners, replacing the
     * ones set before.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {

        // onCreate attaches the touch listeners through here, and each shared preference change
        // attaches them again. They return false so the SeekBar still handles the drag.
        seekBarX.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The thumb switches to the pressed drawable on down and move, and back to the
                // plain oval on up.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        try {
                            seekBarX.setThumb(ContextCompat.getDrawable(
                                    CroppingActivity.this
                                            .getApplicationContext(),
                                    R.drawable.oval_clicked));
                            // Touching the horizontal bar is what makes reset usable again after
                            // showInitialHints disabled it.
                            resetButton.setAlpha(1.0f);
                            resetButton.setClickable(true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                    case MotionEvent.ACTION_MOVE:
                        try {
                            seekBarX.setThumb(ContextCompat.getDrawable(
                                    CroppingActivity.this
                                            .getApplicationContext(),
                                    R.drawable.oval_clicked));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        try {
                            seekBarX.setThumb(ContextCompat.getDrawable(
                                    CroppingActivity.this
                                            .getApplicationContext(),
                                    R.drawable.oval_shape));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        seekBarY.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Same thumb swapping as on the horizontal bar, but without enabling reset.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        try {
                            seekBarY.setThumb(ContextCompat.getDrawable(
                                    CroppingActivity.this
                                            .getApplicationContext(),
                                    R.drawable.oval_clicked));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                    case MotionEvent.ACTION_MOVE:
                        try {
                            seekBarY.setThumb(ContextCompat.getDrawable(
                                    CroppingActivity.this
                                            .getApplicationContext(),
                                    R.drawable.oval_clicked));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        try {
                            seekBarY.setThumb(ContextCompat.getDrawable(
                                    CroppingActivity.this
                                            .getApplicationContext(),
                                    R.drawable.oval_shape));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }
}
