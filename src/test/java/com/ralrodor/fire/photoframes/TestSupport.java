package com.ralrodor.fire.photoframes;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;

import com.ralrodor.fire.photoframes.activity.LauncherActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers the tests share: the app folder, photos written to it, storage permission, and waiting
 * for the main looper and the app's own worker threads.
 */
public class TestSupport {

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static PackageManager pm() {
        return app().getPackageManager();
    }

    /** Starts the launcher screen, the app's first screen. */
    public static LauncherActivity launch() {
        return Robolectric.buildActivity(LauncherActivity.class).setup().get();
    }

    public static File appDir() {
        File dir = new File(Environment.getExternalStorageDirectory(), AppState.appName);
        dir.mkdirs();
        return dir;
    }

    public static void grantStorage() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // FileProvider keeps its roots in a static cache, while each test has its own storage.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * A width x height JPEG or PNG whose left half is color and right half is color2.
     */
    public static File writePhoto(File file, int width, int height, int color, int color2) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                bitmap.setPixel(x, y, x < width / 2 ? color : color2);
            }
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(file.getName().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    /**
     * Runs the main looper for the given time, so click animations, posted work and timers run.
     */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Runs the main looper until the condition holds, giving worker threads (AsyncTask, the
     * editor's GIF writer, ad callbacks) real time to finish.
     */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            idle(50);
        }
    }

    /**
     * Waits until the activity has started one of the given class, and returns that intent.
     */
    public static Intent awaitStarted(Activity from, Class<?> type) throws Exception {
        return awaitStarted(from, type.getName());
    }

    /**
     * Waits until the activity has started an intent for that class name or with that action.
     */
    public static Intent awaitStarted(Activity from, String classOrAction) throws Exception {
        Intent[] found = new Intent[1];
        waitUntil(() -> {
            for (Intent i; found[0] == null && (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (classOrAction.equals(i.getAction())
                        || i.getComponent() != null && i.getComponent().getClassName().equals(classOrAction)) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Starts the activity of the given class that the other one started, as Android would.
     */
    public static <T extends Activity> T startNext(Activity from, Class<T> type) throws Exception {
        return Robolectric.buildActivity(type, awaitStarted(from, type)).setup().get();
    }

    public static void click(Activity activity, int id) {
        assertTrue(activity.findViewById(id).performClick());
        idle(1000);
    }

    static long now() {
        return SystemClock.uptimeMillis();
    }
}
