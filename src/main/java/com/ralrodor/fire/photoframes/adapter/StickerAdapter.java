/*
 * Backs the sticker grid with one fixed 80dp square per drawable id. getItem returns the id at
 * that position as an Integer.
 */
package com.ralrodor.fire.photoframes.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

/**
 * One image cell for each drawable id, in the array's order, for the Stickers grid.
 */
public class StickerAdapter extends BaseAdapter {
    private Context context;
    private int[] stickerIds;
    private int cellSize;

    public StickerAdapter(Context context, int[] stickerIds) {
        this.context = context;
        this.stickerIds = stickerIds;
        // 80dp in pixels; at a density of 1.5 that is 120.
        this.cellSize = (int) (80 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public int getCount() {
        return stickerIds.length;
    }

    @Override
    public Object getItem(int position) {
        return stickerIds[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = (ImageView) convertView;
        // Only new cells get a size and scale type; a recycled one just gets the new drawable.
        if (imageView == null) {
            imageView = new ImageView(context);
            imageView.setLayoutParams(new GridView.LayoutParams(cellSize, cellSize));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        imageView.setImageResource(stickerIds[position]);
        return imageView;
    }
}
