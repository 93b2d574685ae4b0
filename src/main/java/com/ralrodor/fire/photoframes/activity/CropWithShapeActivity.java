/*
 * Lets the user choose a shape mask, move it over the source photo by touch, and cut the photo to
 * that shape. onCreate shows the shared MainGifActivity.sourceBitmap, fills a horizontal shape
 * list whose taps come back through onShapeSelected, and loads shape 0. On Done, the photo view's
 * drawing cache is drawn onto a new bitmap the size of the template view, and the mask is then
 * drawn over it with DST_IN. Only photo pixels under opaque mask pixels survive, and the result is
 * left in the static croppedBitmap. The activity returns RESULT_OK only after the ad callback
 * finishes.
 */
package com.ralrodor.fire.photoframes.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.ralrodor.fire.photoframes.AppState;
import com.ralrodor.fire.photoframes.R;
import com.ralrodor.fire.photoframes.StickerResources;
import com.ralrodor.fire.photoframes.adapter.ShapeAdapter;
import com.ralrodor.fire.photoframes.ads.AdManager;
import com.ralrodor.fire.photoframes.MatrixTouchListener;

public class CropWithShapeActivity extends Activity implements ShapeAdapter.ShapeSelectListener {

    private ImageView templateView;
    private ImageView cropImageView;
    private Bitmap shapeBitmap;
    private Matrix matrix = new Matrix();
    private int screenWidth;
    private int screenHeight;
    /**
     * Static so the calling activity can read the cropped result after this one finishes; it is
     * assigned only when Done is pressed.
     */
    public static Bitmap croppedBitmap;
    /**
     * One index into the sticker arrays: loadShape previews from stickerSet3 while Done decodes
     * the mask at the same index from stickerSet2, so the two arrays are expected to line up.
     */
    private int selectedShape;
    private MatrixTouchListener touchListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before setContentView is called.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shape);

        this.cropImageView = (ImageView)findViewById(R.id.cp_img);
        this.templateView = (ImageView)findViewById(R.id.cp_face_template);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        cropImageView.setImageBitmap(MainGifActivity.sourceBitmap);

        // initializing shapes recycler view.
        RecyclerView recyclerView = (RecyclerView)findViewById(R.id.shapes_recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false);
        recyclerView.setLayoutManager(layoutManager);
        ShapeAdapter adapter = new ShapeAdapter(this, StickerResources.stickerSet1, AppState.ShapeType.SHAPES);
        recyclerView.setAdapter(adapter);

        // The listener must exist before loadShape(0) runs, because loadShape hands it the matrix.
        touchListener = new MatrixTouchListener();
        templateView.setOnTouchListener(touchListener);
        loadShape(0);

        // handling Done Button click event.
        ImageButton nextBtn = (ImageButton) findViewById(R.id.done);
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropImageView.buildDrawingCache(true);
                cropImageView.setDrawingCacheEnabled(true);
                Bitmap b = cropImageView.getDrawingCache(true);

                // The template view swaps its preview image for the stickerSet2 mask, and that
                // view's drawing cache becomes the overlay.
                templateView.setVisibility(View.INVISIBLE);
                shapeBitmap =  BitmapFactory.decodeResource(getResources(), StickerResources.stickerSet2[selectedShape]);
                templateView.setImageBitmap(shapeBitmap);
                templateView.buildDrawingCache(true);
                templateView.setDrawingCacheEnabled(true);
                Bitmap overlay = templateView.getDrawingCache(true);

                croppedBitmap = Bitmap.createBitmap(templateView.getWidth(), templateView.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(croppedBitmap);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                // DST_IN keeps the destination (photo) pixels only where the drawn source (mask)
                // has alpha, scaling their alpha by the mask's alpha.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                paint.setAntiAlias(true);

                int[] location = new int[2];
                cropImageView.getLocationInWindow(location);
                // The mask is shifted back by the photo view's window position; for example, a
                // photo view at (0, 120) makes the mask draw starting 120 px above the canvas top.
                final int horizontalMargin = location[0];
                final int verticalMargin = location[1];

                //Draw Image Bitmap
                canvas.drawBitmap(b, 0, 0, null);
                //Draw Overlay Mask according to margin
                canvas.drawBitmap(overlay, -horizontalMargin, -verticalMargin, paint);
                // show the ad, then return the result and finish the activity.
                AdManager.showAd(CropWithShapeActivity.this, new AdManager.AdCallback() {
                    @Override
                    public void onFinished() {
                        CropWithShapeActivity.this.setResult(RESULT_OK);
                        CropWithShapeActivity.this.finish();
                    }
                });


            }
        });
    }

    // shape load method.
    public void loadShape(int shapeNo){
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), StickerResources.stickerSet3[shapeNo]);
        float scale =  0.8F;
        // Centring offset from integer halves, worked out before conversion to float; for example,
        // a 1080x1920 screen and a 400x400 image give x = 540 - 200 = 340 and y = 960 - 200 = 760.
        float x = screenWidth/2 - bitmap.getWidth()/2;
        float y = screenHeight/2 - bitmap.getHeight()/2;
        matrix.setScale(scale, scale);
        matrix.setTranslate(x,y);
        templateView.setImageMatrix(matrix);
        // The touch listener receives this same matrix object, which is reset right after the
        // bitmap is set.
        touchListener.setMatrix(matrix);
        templateView.setImageBitmap(bitmap);
        matrix.reset();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onShapeSelected(int position) {
        // The index is remembered so that Done decodes the matching mask.
        selectedShape = position;
        loadShape(position);
    }
}
