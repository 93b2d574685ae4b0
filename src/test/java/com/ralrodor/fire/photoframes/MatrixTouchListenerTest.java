package com.ralrodor.fire.photoframes;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.ralrodor.fire.photoframes.TestSupport.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class MatrixTouchListenerTest {

    private final MatrixTouchListener listener = new MatrixTouchListener();
    private ImageView view;

    /** A touch event with one pointer per (x, y) pair; index names the pointer going down or up. */
    private void touch(int action, int index, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        int masked = action | (index << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        MotionEvent event = MotionEvent.obtain(0, 0, masked, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        assertTrue(listener.onTouch(view, event));
        event.recycle();
    }

    private void assertMatrix(Matrix expected) {
        float[] want = new float[9], got = new float[9];
        expected.getValues(want);
        view.getImageMatrix().getValues(got);
        assertArrayEquals(want, got, 0.001f);
    }

    @Test
    public void dragPinchAndRotateTransformTheImage() {
        view = new ImageView(app());
        view.setScaleType(ImageView.ScaleType.MATRIX);
        view.setImageBitmap(Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888));
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 100);
        Matrix expected = new Matrix();

        // One finger: each move translates the snapshot by the whole move from the down point.
        touch(MotionEvent.ACTION_DOWN, 0, 10, 10);
        touch(MotionEvent.ACTION_MOVE, 0, 40, 30);
        expected.setTranslate(30, 20);
        assertMatrix(expected);
        touch(MotionEvent.ACTION_MOVE, 0, 50, 60);
        expected.setTranslate(40, 50);
        assertMatrix(expected);
        touch(MotionEvent.ACTION_UP, 0, 50, 60);

        // Two fingers 100 apart spread to 150 on the same line: scale 1.5 about their midpoint.
        touch(MotionEvent.ACTION_DOWN, 0, 50, 60);
        touch(MotionEvent.ACTION_POINTER_DOWN, 1, 50, 60, 50, 160);
        touch(MotionEvent.ACTION_MOVE, 0, 50, 35, 50, 185);
        expected.postScale(1.5f, 1.5f, 50, 110);
        assertMatrix(expected);
        touch(MotionEvent.ACTION_POINTER_UP, 1, 50, 35, 50, 185);
        touch(MotionEvent.ACTION_UP, 0, 50, 35);

        // Same distance, the line between them turns from -90 to 0 degrees: 90 about the view's centre.
        touch(MotionEvent.ACTION_DOWN, 0, 50, 60);
        touch(MotionEvent.ACTION_POINTER_DOWN, 1, 50, 60, 50, 160);
        touch(MotionEvent.ACTION_MOVE, 0, 150, 160, 50, 160);
        expected.postRotate(90, 100, 50);
        assertMatrix(expected);

        // Once a pointer goes up, moves leave the image where it is.
        touch(MotionEvent.ACTION_POINTER_UP, 1, 150, 160, 50, 160);
        touch(MotionEvent.ACTION_MOVE, 0, 0, 0);
        assertMatrix(expected);
    }
}
