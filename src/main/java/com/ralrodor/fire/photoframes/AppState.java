/*
 * Process-wide static values: the decoded background bitmap shared with the wallpaper engine, the
 * app name, and frame path and name strings.
 */
package com.ralrodor.fire.photoframes;

import android.graphics.Bitmap;

public class AppState {
    public static Bitmap backgroundBitmap;
    public static String appName = "Fire Photo Frames";
    /**
     * First frame of each of the twelve packs, in pack-position order.
     */
    public static final int[] frameResIds = {R.drawable.gif1_1,R.drawable.gif2_1,R.drawable.gif3_1,R.drawable.gif4_1,R.drawable.gif5_1,
                                      R.drawable.gif6_1, R.drawable.gif7_1, R.drawable.gif8_1, R.drawable.gif9_1, R.drawable.gif10_1,
                                      R.drawable.gif11_1, R.drawable.gif12_1};
    public static String framePath;
    public static String frameName;
    public enum ShapeType {
        SHAPES
    }
}
