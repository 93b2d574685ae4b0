/*
 * Holds one named drawing's data: an accumulated list of integer points, a stroke width that
 * starts at 50, and a lock flag, each read and written through plain getters and setters.
 */
package com.ralrodor.fire.photoframes.drawing;

import android.graphics.Point;

import java.util.ArrayList;

public class DrawingData {
    private boolean locked = false;
    protected ArrayList<Point> points = new ArrayList<>();
    protected String name;
    private int strokeWidth = 50;

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Appends to the existing list instead of replacing it, so repeated calls join the point lists
     * in call order.
     */
    public void addPoints(ArrayList<Point> points) {
        this.points.addAll(points);
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public String getName() {
        return name;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public ArrayList<Point> getPoints() {
        return points;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }
}
