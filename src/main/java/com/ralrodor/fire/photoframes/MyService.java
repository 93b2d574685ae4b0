/*
 * Runs a live wallpaper that loops a pack of drawable frames across the whole screen and stretches
 * an optional user-chosen image over them. FrameEngine reads the selected pack position and the
 * bgImagePref file path from the default shared preferences. It decodes the frames into a list and
 * the image into the static AppState.backgroundBitmap. Drawing is driven by message 0 on its
 * handler: each drawFrame posts the next message after delay milliseconds. Visibility and surface
 * callbacks start or cancel that message, a preference listener reloads frames when the pack
 * changes, and service teardown recycles the shared background bitmap.
 */
package com.ralrodor.fire.photoframes;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;
import android.widget.Toast;

import com.ralrodor.fire.photoframes.activity.SettingsActivity;

import java.util.ArrayList;

public class MyService extends WallpaperService {

    private FrameEngine engine;
    /**
     * Frame drawables for each pack. loadFrames maps pack position 0 to gifSet1 through position
     * 11 to gifSet12, and the chosen array's length becomes frameCount, so a pack's frame count is
     * simply its entry count here.
     */
    public int[] gifSet1={R.drawable.gif1_1,R.drawable.gif1_2,R.drawable.gif1_3,R.drawable.gif1_4};
    public int[] gifSet2={R.drawable.gif2_1,R.drawable.gif2_2,R.drawable.gif2_3,R.drawable.gif2_4,R.drawable.gif2_5,R.drawable.gif2_6,R.drawable.gif2_7,R.drawable.gif2_8};
    public int[] gifSet3={R.drawable.gif3_1,R.drawable.gif3_2,R.drawable.gif3_3,R.drawable.gif3_4,R.drawable.gif3_5,R.drawable.gif3_6,R.drawable.gif3_7,R.drawable.gif3_8};
    public int[] gifSet4={R.drawable.gif4_1,R.drawable.gif4_2,R.drawable.gif4_3,R.drawable.gif4_4,R.drawable.gif4_5,R.drawable.gif4_6,R.drawable.gif4_7,R.drawable.gif4_8};
    public int[] gifSet5={R.drawable.gif5_1,R.drawable.gif5_2,R.drawable.gif5_3,R.drawable.gif5_4,R.drawable.gif5_5,R.drawable.gif5_6,R.drawable.gif5_7,R.drawable.gif5_8};
    public int[] gifSet6={R.drawable.gif6_1,R.drawable.gif6_2,R.drawable.gif6_3,R.drawable.gif6_4,R.drawable.gif6_5,R.drawable.gif6_6,R.drawable.gif6_7};
    public int[] gifSet7={R.drawable.gif7_1,R.drawable.gif7_2,R.drawable.gif7_3,R.drawable.gif7_4,R.drawable.gif7_5,R.drawable.gif7_6,R.drawable.gif7_7,R.drawable.gif7_8};
    public int[] gifSet8={R.drawable.gif8_1,R.drawable.gif8_2,R.drawable.gif8_3,R.drawable.gif8_4,R.drawable.gif8_5,R.drawable.gif8_6,R.drawable.gif8_7,R.drawable.gif8_8};
    public int[] gifSet9={R.drawable.gif9_1,R.drawable.gif9_2,R.drawable.gif9_3,R.drawable.gif9_4,R.drawable.gif9_5,R.drawable.gif9_6,R.drawable.gif9_7,R.drawable.gif9_8};
    public int[] gifSet10={R.drawable.gif10_1,R.drawable.gif10_2,R.drawable.gif10_3,R.drawable.gif10_4,R.drawable.gif10_5,R.drawable.gif10_6,R.drawable.gif10_7,R.drawable.gif10_8};
    public int[] gifSet11={R.drawable.gif11_1,R.drawable.gif11_2,R.drawable.gif11_3,R.drawable.gif11_4,R.drawable.gif11_5,R.drawable.gif11_6,R.drawable.gif11_7,R.drawable.gif11_8};
    public int[] gifSet12={R.drawable.gif12_1,R.drawable.gif12_2,R.drawable.gif12_3,R.drawable.gif12_4,R.drawable.gif12_5,R.drawable.gif12_6,R.drawable.gif12_7,R.drawable.gif12_8,R.drawable.gif12_9};

    /**
     * Index of the next frame to draw. It lives on the service rather than the engine, so every
     * engine this service creates reads and advances the same counter. It also survives a pack
     * reload and is wrapped back to 0 on the next draw if it exceeds the new frame count.
     */
    public int frameIndex = 0;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public Engine onCreateEngine() {
        // Each call creates a fresh engine and overwrites the stored reference with it.
        engine = new FrameEngine();
        return engine;
    }

    @Override
    public void onDestroy() {
        engine = null;
        // The background bitmap is static and shared, so it is recycled at service teardown and
        // then nulled, which makes drawBackground skip it instead of drawing a recycled bitmap.
        if (AppState.backgroundBitmap != null) {
            AppState.backgroundBitmap.recycle();
            AppState.backgroundBitmap = null;
        }
        super.onDestroy();
    }

    private class FrameEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener {

        private Paint paint;
        private String imagePath;
        private Rect bgRect;
        private SharedPreferences prefs;
        private int frameCount;
        /**
         * Source bounds of the first decoded frame, applied to every frame of the pack, so all
         * frames are stretched as if they had that size.
         */
        private Rect srcRect;
        /**
         * Whole-canvas bounds, set by drawNextFrame on every draw and then reused by
         * drawBackground.
         */
        private Rect dstRect;
        /**
         * Milliseconds between frames; at 150 the loop runs at most about 6.7 frames per second
         * (1000 / 150).
         */
        private int delay = 150;
        /**
         * Checked by drawFrame, so a message already queued when the wallpaper hides draws nothing
         * and does not reschedule itself.
         */
        private boolean visible = true;
        ArrayList<Bitmap> frames;

        FrameEngine() {
            // Enable Touch Event Capture
            setTouchEventsEnabled(true);
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            frames = new ArrayList<Bitmap>();
            srcRect = new Rect();
            bgRect = new Rect();
            dstRect = new Rect();
            prefs = PreferenceManager.getDefaultSharedPreferences(MyService.this);
            // Registered here and unregistered in onDestroy, so a pack change made in settings
            // reloads frames for as long as this engine exists.
            prefs.registerOnSharedPreferenceChangeListener(this);
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            imagePath = prefs.getString("bgImagePref", null);
            setTouchEventsEnabled(true);
            // Frames load before the background, so frameCount and srcRect are ready before any
            // draw message can run; a missing framePosKey selects pack 0.
            loadFrames(prefs.getInt(SettingsActivity.framePosKey,0));
            imagePath = prefs.getString("bgImagePref",null);
            if(imagePath!=null){
                try{
                    // decodeFile returns null rather than throwing for a path it cannot decode,
                    // which the null check below reports with a Toast; a null bgImagePref skips
                    // the background entirely.
                    AppState.backgroundBitmap = BitmapFactory.decodeFile(imagePath);
                }catch(Exception exception){
                    exception.printStackTrace();
                }
                if(AppState.backgroundBitmap!=null){
                    // The source rectangle covers the whole image, so the image is stretched to
                    // the canvas without cropping, whatever its aspect ratio.
                    bgRect.set(0,0,AppState.backgroundBitmap.getWidth(), AppState.backgroundBitmap.getHeight());
                }else{
                    Toast.makeText(getApplicationContext(),"image Path not Available",Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            this.visible = visible;
            // Becoming visible starts the loop at once, replacing any pending draw so only one loop
            // runs. Hiding removes the pending message, so no redraw is scheduled until the
            // wallpaper is visible again.
            if (visible) {
                handler.removeMessages(0);
                handler.sendEmptyMessage(0);
            } else {
                handler.removeMessages(0); // Stop Drawing
                System.gc();
            }
        }

        @Override
        public void onDestroy() {
            // Pending draws are removed before frames is nulled; otherwise a queued drawFrame
            // would reach drawNextFrame with a null list.
            handler.removeMessages(0); // Stop Drawing
            PreferenceManager.getDefaultSharedPreferences(MyService.this).unregisterOnSharedPreferenceChangeListener(this);
            frames.clear();
            frames = null;
            System.gc();
            super.onDestroy();
        }


        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            System.gc();
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            System.gc();
            // Locks and immediately posts one canvas as a probe; the draw loop is started only
            // when a canvas could be obtained, replacing any pending draw so only one loop runs.
            Canvas c = null;
            try {
                c = holder.lockCanvas();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (c != null) {
                        holder.unlockCanvasAndPost(c);
                        handler.removeMessages(0);
                        handler.sendEmptyMessage(0);
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            // The draw message is removed before the surface goes away, so drawFrame does not try
            // to lock a destroyed surface.
            handler.removeMessages(0);
            super.onSurfaceDestroyed(holder);
            System.gc();
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset,
                                     float xOffsetStep, float yOffsetStep, int xPixelOffset,
                                     int yPixelOffset) {
            super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep,
                    xPixelOffset, yPixelOffset);
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Only the pack position key triggers a reload; other keys, including bgImagePref,
            // take effect only when a new engine is created.
            if (key.equals(SettingsActivity.framePosKey)) {
                loadFrames(sharedPreferences.getInt(SettingsActivity.framePosKey,0));
            }
        }

        /**
         * Message 0 is the only message handled. Each one draws a single frame and, through
         * drawFrame, queues the next, which forms the animation loop.
         */
        Handler handler = new Handler() {

            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0: {
                        try {
                            drawFrame();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                }
            }
        };

        void drawFrame() {
            if (!visible) {
                System.gc();
                return;
            }
            final SurfaceHolder holder = getSurfaceHolder();
            Canvas canvas = null;
            try {
                canvas = holder.lockCanvas();
                if (canvas != null) {
                    // Drawing order is a black clear, then the current frame, then the background
                    // image over it with the filtering paint. drawBackground relies on dstRect
                    // having just been set by drawNextFrame.
                    canvas.drawColor(Color.BLACK);
                    drawNextFrame(canvas);
                    drawBackground(canvas);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    // The next frame is queued only after a canvas was locked and posted. When
                    // lockCanvas yields null the loop stops until a visibility or surface callback
                    // sends message 0 again.
                    if (canvas != null) {
                        holder.unlockCanvasAndPost(canvas);
                        handler.sendEmptyMessageDelayed(0, delay);
                        System.gc();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        private void drawNextFrame(Canvas c) {
            // Loop back to first frame
            if (frameIndex >= frameCount) {
                frameIndex = 0;
            }

            // Set area to fill
            dstRect.set(0, 0, c.getWidth(), c.getHeight());
            // Draw image scaled
            c.drawBitmap(frames.get(frameIndex), srcRect, dstRect, null);
            frameIndex++;
        }

        private void loadFrames(int packPosition) {
            if (frames != null) {
                try{
                    frames.clear();
                    System.gc();
                }catch(Exception exception){
                    exception.printStackTrace();
                }
            }
            // Pick the currently selected animation
            int[] desiredSet = gifSet1;
            // Any position outside 0 to 11 keeps the gifSet1 default set above.
            if(packPosition==0){
                desiredSet = gifSet1;
            }else if(packPosition==1){
                desiredSet = gifSet2;
            }else if(packPosition==2){
                desiredSet = gifSet3;
            }else if(packPosition==3){
                desiredSet = gifSet4;
            }else if(packPosition==4){
                desiredSet = gifSet5;
            }else if(packPosition==5){
                desiredSet = gifSet6;
            }else if(packPosition==6){
                desiredSet = gifSet7;
            }else if(packPosition==7){
                desiredSet = gifSet8;
            }else if(packPosition==8){
                desiredSet = gifSet9;
            }else if(packPosition==9){
                desiredSet = gifSet10;
            }else if(packPosition==10){
                desiredSet = gifSet11;
            }else if(packPosition==11){
                desiredSet = gifSet12;
            }
            frameCount = desiredSet.length;

            // Decode each frame
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // Asks the decoder for half the width and half the height, a quarter of the pixels;
            // for example, a 720 by 1280 frame comes out at 360 by 640.
            opt.inSampleSize = 2;
            Bitmap frame;
            boolean frameSet = false;
            for (int i = 0; i < frameCount; i++) {
                try {
                    // An exception while decoding is logged and that frame is not added; srcRect
                    // comes from the first frame that decodes without throwing.
                    frame = BitmapFactory.decodeResource(getResources(), desiredSet[i],opt);
                    if (!frameSet) {
                        srcRect.set(0, 0, frame.getWidth(), frame.getHeight());
                        frameSet = true;
                    }
                    frames.add(frame);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        private void drawBackground(Canvas c) {
            // Skipped when no background image was chosen or it failed to decode, which leaves
            // just the animation on black.
            if (AppState.backgroundBitmap != null) {
                c.drawBitmap(AppState.backgroundBitmap, bgRect, dstRect, paint);
            }
        }
    }
}
