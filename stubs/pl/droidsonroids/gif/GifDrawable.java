/* Stand-in for android-gif-drawable's GifDrawable: the real decoder is native code for Android
 * devices only, so decoding and animation are handed to the framework's ImageDecoder, which gives
 * an AnimatedImageDrawable for an animated GIF (or another Drawable otherwise). */
package pl.droidsonroids.gif;

import android.graphics.ImageDecoder;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class GifDrawable extends DrawableWrapper {

    public GifDrawable(String path) throws IOException {
        super(decode(path));
    }

    private static Drawable decode(String path) throws IOException {
        File file = new File(path);
        if (!file.isFile()) {
            throw new FileNotFoundException(path);
        }
        return ImageDecoder.decodeDrawable(ImageDecoder.createSource(file));
    }

    /* 0 loops forever. Sets the repeat count and starts the animation when the image is animated. */
    public void setLoopCount(int loopCount) {
        Drawable drawable = getDrawable();
        if (drawable instanceof AnimatedImageDrawable) {
            AnimatedImageDrawable animated = (AnimatedImageDrawable) drawable;
            animated.setRepeatCount(loopCount == 0 ? AnimatedImageDrawable.REPEAT_INFINITE : loopCount);
            animated.start();
        }
    }
}
