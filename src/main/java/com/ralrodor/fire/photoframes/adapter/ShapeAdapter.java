/*
 * Shows each shape drawable as a 56dp square in a RecyclerView and reports taps by position to the
 * screen that created it, leaving what a tap does to that screen.
 */
package com.ralrodor.fire.photoframes.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralrodor.fire.photoframes.AppState;

/**
 * The horizontal strip of shapes in CropWithShapeActivity. The context passed in is the listener
 * that hears which position was tapped.
 */
public class ShapeAdapter extends RecyclerView.Adapter<ShapeAdapter.ShapeHolder> {

    public interface ShapeSelectListener {
        void onShapeSelected(int position);
    }

    private Context context;
    private int[] shapeIds;
    private ShapeSelectListener listener;

    /**
     * AppState.ShapeType has only SHAPES, so the type does not change what is shown.
     */
    public ShapeAdapter(Context context, int[] shapeIds, AppState.ShapeType type) {
        this.context = context;
        this.shapeIds = shapeIds;
        // The cast fails at construction if the context does not implement ShapeSelectListener, so
        // only such a screen can host this adapter.
        this.listener = (ShapeSelectListener) context;
    }

    @Override
    public ShapeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 56 is in dp; multiplying by the density gives pixels, e.g. 112 at a density of 2.
        int size = (int) (56 * context.getResources().getDisplayMetrics().density);
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return new ShapeHolder(imageView);
    }

    @Override
    public void onBindViewHolder(final ShapeHolder holder, int position) {
        holder.imageView.setImageResource(shapeIds[position]);
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The holder's position is read at tap time rather than the bound position, so the
                // reported index follows later changes to the list.
                listener.onShapeSelected(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return shapeIds.length;
    }

    static class ShapeHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        ShapeHolder(ImageView imageView) {
            super(imageView);
            this.imageView = imageView;
        }
    }
}
