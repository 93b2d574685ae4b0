/*
 * Extends the platform Path so that every moveTo and lineTo call also records its coordinate,
 * truncated to ints, in a list that callers can read back. It also stores a width and height set
 * through setSize.
 */
package com.ralrodor.fire.photoframes.drawing;

import android.graphics.Path;
import android.graphics.Point;

import java.util.ArrayList;

public class TrackedPath extends Path {

    private ArrayList<Point> points = new ArrayList<>();
    private int width;
    private int height;

    public TrackedPath() {
        super();
        points = new ArrayList<>();
    }


    @Override
    public void moveTo(float x, float y) {
        super.moveTo(x, y);
        // The cast truncates toward zero, so 12.9 becomes 12 and -0.5 becomes 0, while the drawn
        // path keeps the exact floats.
        points.add(new Point((int) x, (int) y));
    }

    @Override
    public void lineTo(float x, float y) {
        super.lineTo(x, y);
        points.add(new Point((int) x, (int) y));
    }

    public ArrayList<Point> getPoints() {
        return points;
    }

    @Override
    public void close() {
        super.close();
    }

    public void onSizeChanged(int width, int height) {

    }

    public void setSize(int w, int h) {
        width = w;
        height = h;

    }

    public int getWidth() {
        return width;
    }


    public int getHeight() {
        return height;
    }

}
