/*
 * Gives a grid one square cell per file, each side a third of the screen width. Each image is
 * decoded downsampled, so a large file is never loaded at full size.
 */
package com.ralrodor.fire.photoframes.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;

/**
 * One grid cell for each file, decoded small enough for a thumbnail.
 */
public class ImageFileAdapter extends BaseAdapter {
    private Context context;
    private File[] files;
    private int cellSize;

    public ImageFileAdapter(Context context, File[] files) {
        this.context = context;
        this.files = files;
        this.cellSize = context.getResources().getDisplayMetrics().widthPixels / 3;
    }

    @Override
    public int getCount() {
        return files.length;
    }

    @Override
    public Object getItem(int position) {
        return files[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = (ImageView) convertView;
        // A recycled cell keeps its size and scale type; only its bitmap is replaced below.
        if (imageView == null) {
            imageView = new ImageView(context);
            imageView.setLayoutParams(new GridView.LayoutParams(cellSize, cellSize));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        String path = files[position].getAbsolutePath();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first decode reads only the size and loads no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Halves the size until the larger side fits the cell, e.g. 1200 px in a 360 px cell
        // decodes at a quarter.
        int sampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / (sampleSize * 2) >= cellSize) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        // For a file that does not decode, this returns null and the cell shows no image.
        imageView.setImageBitmap(BitmapFactory.decodeFile(path, options));
        return imageView;
    }
}
