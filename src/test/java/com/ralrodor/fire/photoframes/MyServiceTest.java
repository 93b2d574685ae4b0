/*
 * Tests MyService's wallpaper engine by building the service with Robolectric, creating the engine
 * by hand and reaching its private frames list, draw methods and handler by reflection. start must
 * run before the other helpers, which read the engine it sets. The cases cover pack choice by
 * stored position, frames drawn in turn under a stored background, recycling that bitmap on
 * destroy, a single queued draw message and a reload on a position change.
 */
package com.ralrodor.fire.photoframes;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.ralrodor.fire.photoframes.activity.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;

import static com.ralrodor.fire.photoframes.TestSupport.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class MyServiceTest {

    private ServiceController<MyService> controller;
    private WallpaperService.Engine engine;

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    private MyService start() {
        controller = Robolectric.buildService(MyService.class).create();
        // The engine's onCreate is called directly with a null holder; tests read frames right
        // after this, so loading must be done by then.
        engine = controller.get().onCreateEngine();
        engine.onCreate(null);
        return controller.get();
    }

    @SuppressWarnings("unchecked")
    private List<Bitmap> frames() throws Exception {
        Field field = engine.getClass().getDeclaredField("frames");
        field.setAccessible(true);
        return (List<Bitmap>) field.get(engine);
    }

    /** Draws the engine's next frame (and the background over it) on a canvas of the frames' size. */
    private Bitmap draw(boolean withBackground) throws Exception {
        Bitmap first = frames().get(0);
        Bitmap out = Bitmap.createBitmap(first.getWidth(), first.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        // The frame is drawn first and the background painted over it, so opaque background pixels
        // cover the frame and transparent ones let it show.
        for (String name : withBackground ? new String[]{"drawNextFrame", "drawBackground"} : new String[]{"drawNextFrame"}) {
            Method method = engine.getClass().getDeclaredMethod(name, Canvas.class);
            method.setAccessible(true);
            method.invoke(engine, canvas);
        }
        return out;
    }

    private static int[] pixels(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }

    @Test
    public void drawsPackFramesUnderStoredImageAndRecyclesItOnTeardown() throws Exception {
        // Left half opaque magenta, right half transparent.
        File image = writePhoto(new File(appDir(), "wallpaper.png"), 40, 40, Color.MAGENTA, Color.TRANSPARENT);
        prefs().edit().putInt(SettingsActivity.framePosKey, 2).putString("bgImagePref", image.getPath()).commit();
        MyService service = start();
        assertEquals(8, frames().size());

        Bitmap out = draw(true);
        Bitmap frame = frames().get(0);
        int w = out.getWidth(), h = out.getHeight();
        assertEquals(Color.MAGENTA, out.getPixel(w / 4, h / 2));
        // Columns start two past the midpoint, clear of the colour boundary, and there the output
        // must equal the frame pixel for pixel.
        for (int x = w / 2 + 2; x < w; x++) {
            for (int y = 0; y < h; y++) {
                assertEquals(frame.getPixel(x, y), out.getPixel(x, y));
            }
        }
        assertEquals(1, service.frameIndex);
        assertArrayEquals(pixels(frames().get(1)), pixels(draw(false)));
        assertEquals(2, service.frameIndex);

        // The bitmap is kept before destroy, which must recycle it and clear the static field.
        Bitmap shared = AppState.backgroundBitmap;
        controller.destroy();
        assertTrue(shared.isRecycled());
        assertNull(AppState.backgroundBitmap);
    }

    @Test
    public void surfaceAndVisibilityStartOneDrawLoop() throws Exception {
        start();
        // The proxy answers lockCanvas with a canvas on an 8 by 8 bitmap, and every other call
        // with null.
        SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
                new Class<?>[]{SurfaceHolder.class}, (proxy, method, args) -> method.getName().equals("lockCanvas")
                        ? new Canvas(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)) : null);
        engine.onSurfaceCreated(holder);
        engine.onVisibilityChanged(true);
        // Walks the main queue through its private mMessages head and each message's next link,
        // counting messages for the engine's handler with what 0. Surface creation plus visibility
        // must leave exactly one.
        Field handler = engine.getClass().getDeclaredField("handler");
        Field head = MessageQueue.class.getDeclaredField("mMessages");
        Field next = Message.class.getDeclaredField("next");
        head.setAccessible(true);
        next.setAccessible(true);
        int draws = 0;
        for (Message m = (Message) head.get(Looper.getMainLooper().getQueue()); m != null; m = (Message) next.get(m)) {
            draws += m.getTarget() == handler.get(engine) && m.what == 0 ? 1 : 0;
        }
        assertEquals(1, draws);
    }

    @Test
    public void packSelectionWrapAroundAndReloadOnPackChange() throws Exception {
        // Position 11 gives nine frames. Nine draws cycle through all of them, so the tenth shows
        // frame 0 again and leaves the index at 1.
        prefs().edit().putInt(SettingsActivity.framePosKey, 11).commit();
        MyService service = start();
        assertEquals(9, frames().size());
        for (int i = 0; i < 9; i++) {
            draw(false);
        }
        assertArrayEquals(pixels(frames().get(0)), pixels(draw(false)));
        assertEquals(1, service.frameIndex);

        // The change is saved with apply and checked only after idling, so the reload must come
        // from the preference change, not from a new start.
        prefs().edit().putInt(SettingsActivity.framePosKey, 5).apply();
        idle(10);
        assertEquals(7, frames().size());

        prefs().edit().putInt(SettingsActivity.framePosKey, 12).apply();
        idle(10);
        assertEquals(4, frames().size());
        BitmapFactory.Options half = new BitmapFactory.Options();
        half.inSampleSize = 2;
        // The first frame at position 12 must equal gif1_1 decoded with inSampleSize 2, which
        // halves width and height.
        assertArrayEquals(pixels(BitmapFactory.decodeResource(service.getResources(), R.drawable.gif1_1, half)),
                pixels(frames().get(0)));
    }
}
