package com.ralrodor.fire.photoframes.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class ImageRotator {

    /**
     * Returns a new bitmap holding source turned by degrees; a quarter turn swaps width and
     * height. The source is left as it is.
     */
    public static Bitmap rotate(Bitmap source, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }
}
