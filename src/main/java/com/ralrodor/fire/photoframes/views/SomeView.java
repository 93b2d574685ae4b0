/*
 * Image view for tracing dashed white paths over CroppingActivity.currentBitmap, with a 200 px
 * magnifier that follows the finger. Touch events build TrackedPath objects: ACTION_DOWN appends a
 * new path, ACTION_MOVE extends it and logs raw points, and ACTION_UP stores its end point, with
 * each event triggering onDraw. Undo and redo move paths between two lists. Touches, undo, redo,
 * clearAll and onDraw set the alpha and clickability of CroppingActivity's undo, redo and reset
 * buttons, so those buttons must exist before these run.
 */
package com.ralrodor.fire.photoframes.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.ralrodor.fire.photoframes.R;
import com.ralrodor.fire.photoframes.activity.CroppingActivity;
import com.ralrodor.fire.photoframes.activity.MainGifActivity;
import com.ralrodor.fire.photoframes.drawing.TrackedPath;

import java.util.ArrayList;

public class SomeView extends ImageView implements View.OnTouchListener {

	public static Bitmap snapshot;
	Context context;
	private Paint strokePaint;
	boolean enabled = false;
	private boolean needsRedraw;
	private Paint circlePaint;
	float touchX;
	float touchY;
	/**
	 * Magnifier radius; initCircle builds a 200x200 bitmap, a clip path and the zoom icon from it.
	 */
	private int radius = 100;
	private Bitmap circleBitmap;
	private Canvas circleCanvas;
	private Path clipPath;
	private boolean drawing;
	private Matrix matrix;
	private Bitmap zoomIcon;
	/**
	 * Drawn strokes, oldest first. undo pops the last one onto redoPaths and redo moves it back,
	 * while a new ACTION_DOWN empties redoPaths.
	 */
	private ArrayList<TrackedPath> paths = new ArrayList<>();
	private ArrayList<TrackedPath> redoPaths = new ArrayList<>();
	public TrackedPath currentPath = new TrackedPath();
	/**
	 * Shared by all instances and replaced by initCircle at each construction; ACTION_MOVE appends
	 * unclamped touch coordinates.
	 */
	public static ArrayList<Point> points = new ArrayList<>();
	boolean pending = false;

	public SomeView(Context context) {
		super(context);
		this.context = context;
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		this.strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.strokePaint.setStyle(Paint.Style.STROKE);
		this.strokePaint.setPathEffect(new DashPathEffect(new float[] { 10, 5 }, 0));
		this.strokePaint.setStrokeWidth(5);
		this.strokePaint.setColor(Color.WHITE);
		setOnTouchListener(this);

		enabled = false;
		initCircle();

	}

	public SomeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		this.strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.strokePaint.setStyle(Paint.Style.STROKE);
		this.strokePaint.setPathEffect(new DashPathEffect(new float[] { 10, 5 }, 0));
		this.strokePaint.setStrokeWidth(5);
		this.strokePaint.setColor(Color.WHITE);

		setOnTouchListener(this);

		enabled = false;
		initCircle();

	}

	public SomeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		this.strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.strokePaint.setStyle(Paint.Style.STROKE);
		this.strokePaint.setPathEffect(new DashPathEffect(new float[] { 10, 5 }, 0));
		this.strokePaint.setStrokeWidth(5);
		this.strokePaint.setColor(Color.WHITE);

		setOnTouchListener(this);

		enabled = false;
		initCircle();
	}

	/**
	 * Called from each constructor. It builds the magnifier's clip path, bitmap and paints once,
	 * so renderCircle can reuse them on every frame.
	 */
	void initCircle() {
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(3);
		points = new ArrayList<Point>();

		clipPath = new Path();
		strokePaint.setPathEffect(new DashPathEffect(new float[] { 10, 5 }, 0));

		try {
			zoomIcon = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.zoom), radius * 2, radius * 2, true);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Circular clip for the magnifier
		clipPath.moveTo((float) (radius + radius * Math.sin(Math.toRadians(0))), (float) (radius + radius * Math.cos(Math.toRadians(0))));
		// 361 one-degree steps trace a circle of radius 100 around (100, 100), the centre of the
		// magnifier bitmap; i = 360 returns to the start point (100, 200).
		for (int i = 0; i <= 360; i++) {
			clipPath.lineTo((float) (radius + radius * Math.sin(Math.toRadians(i))), (float) (radius + radius * Math.cos(Math.toRadians(i))));
		}
		clipPath.close();

		matrix = new Matrix();
		circleBitmap = Bitmap.createBitmap(radius * 2, radius * 2, Bitmap.Config.ARGB_8888);
		circleCanvas = new Canvas(circleBitmap);
		circlePaint = new Paint();
		circlePaint.setStyle(Paint.Style.STROKE);
		circlePaint.setStrokeWidth(3);
		circlePaint.setColor(Color.RED);
	}

	// Draws the area around the touch point into the magnifier bitmap
	private void renderCircle() {
		circleCanvas.setBitmap(circleBitmap);
		// Example: a touch at (250, 300) translates the image by (-150, -200), so that point lands
		// at the bitmap centre (100, 100).
		matrix.setTranslate(-(touchX - radius), -(touchY - radius));
		circleCanvas.clipPath(clipPath);

		circleCanvas.drawColor(Color.DKGRAY);

		Bitmap image = getBitmapForCircle();

		if (image != null) {
			circleCanvas.drawBitmap(image, matrix, null);
		} else {
			circleCanvas.drawColor(Color.DKGRAY);
		}
	}

	/**
	 * Composites the full-size photo and every path into a new bitmap on each call, so the
	 * magnifier shows strokes too. It needs CroppingActivity.currentBitmap to be non-null, and it
	 * leaves currentPath pointing at the last path.
	 */
	Bitmap getBitmapForCircle() {
		Bitmap result = Bitmap.createBitmap(CroppingActivity.currentBitmap.getWidth(), CroppingActivity.currentBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.save();

		canvas.drawBitmap(CroppingActivity.currentBitmap, 0, 0, null);
		int sz = paths.size();
		if (sz > 0) {
			for (int i = 0; i < sz; i++) {
				currentPath = paths.get(i);
				canvas.drawPath(currentPath, strokePaint);
			}
		}
		canvas.restore();
		return result;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.save();

		if (CroppingActivity.currentBitmap != null) {
			canvas.drawBitmap(CroppingActivity.currentBitmap, 0, 0, strokePaint);
		} else {
			canvas.drawColor(Color.BLUE);
		}
		int sz = paths.size();
		if (sz > 0) {
			for (int i = 0; i < sz; i++) {
				currentPath = paths.get(i);
				canvas.drawPath(currentPath, strokePaint);
			}
			// Any stored path enables reset on each frame.
			CroppingActivity.resetButton.setAlpha(1.0f);
			CroppingActivity.resetButton.setClickable(true);
		}
		// The magnifier content is rebuilt only while a finger is down, or once after undo or
		// redo; otherwise the last rendered circle is redrawn at the current position.
		if (drawing || needsRedraw) {
			renderCircle();
			needsRedraw = false;
		}

		if (circleBitmap != null) {
			// Subtracting radius places the 200 px bitmap so that its centre sits on the touch
			// point plus the activity's offsets.
			canvas.drawBitmap(circleBitmap, touchX + CroppingActivity.offsetX - radius, touchY + CroppingActivity.offsetY - radius, null);
		} else {
			canvas.drawCircle(touchX + CroppingActivity.offsetX, touchY + CroppingActivity.offsetY, radius, circlePaint);
		}
		canvas.drawBitmap(zoomIcon, touchX + CroppingActivity.offsetX - radius, touchY + CroppingActivity.offsetY - radius, null);
		canvas.drawCircle(touchX + CroppingActivity.offsetX, touchY + CroppingActivity.offsetY, 3, circlePaint);

		canvas.restore();
	}

	@Override
	public boolean onTouch(final View v, final MotionEvent event) {
			// point keeps the raw coordinates, while touchX and touchY are clamped below.
			Point point = new Point();
			point.x = (int) event.getX();
			point.y = (int) event.getY();
			touchX = event.getX();
			touchY = event.getY();

			// Each axis is clamped to its limit on its own.
			if (touchX >= MainGifActivity.touchLimitX) {
				touchX = MainGifActivity.touchLimitX;
			}
			// Example: with touchLimitY 800, a touch at y 900 or at y 800 both become 797.
			if (touchY >= MainGifActivity.touchLimitY) {
				touchY = MainGifActivity.touchLimitY - 3;
			}

			switch (event.getAction()) {

				case MotionEvent.ACTION_DOWN: {

					CroppingActivity.undoButton.setAlpha(1.0f);
					CroppingActivity.undoButton.setClickable(true);


					// Starting a stroke clears redoPaths, so undone strokes can no longer be
					// redone.
					drawing = true;
					currentPath = new TrackedPath();
					redoPaths.clear();

					if (paths.size() > 0) {

						// Continue from where the previous path ended
						TrackedPath tp = paths.get(paths.size() - 1);
						currentPath.moveTo(tp.getWidth(), tp.getHeight());
						currentPath.onSizeChanged(tp.getWidth(), tp.getHeight());
						currentPath.lineTo(event.getX(), event.getY());
					} else {

						// For the first stroke, a lineTo to the same point gives the path a
						// segment even if the finger never moves.
						currentPath.moveTo(event.getX(), event.getY());
						currentPath.lineTo(event.getX(), event.getY());
						currentPath.onSizeChanged((int) event.getX(), (int) event.getY());
					}

					paths.add(currentPath);

					if (paths.size() > 0) {
						CroppingActivity.undoButton.setAlpha(1.0f);
						CroppingActivity.undoButton.setClickable(true);

						CroppingActivity.resetButton.setAlpha(1.0f);
						CroppingActivity.resetButton.setClickable(true);
					} else {
						CroppingActivity.undoButton.setAlpha(0.2f);
						CroppingActivity.undoButton.setClickable(false);

						CroppingActivity.resetButton.setAlpha(0.2f);
						CroppingActivity.resetButton.setClickable(false);

					}

					// redoPaths was cleared above, so redo ends up greyed out here.
					if (redoPaths.size() > 0) {
						CroppingActivity.redoButton.setAlpha(1.0f);
						CroppingActivity.redoButton.setClickable(true);
					} else {
						CroppingActivity.redoButton.setAlpha(0.2f);
						CroppingActivity.redoButton.setClickable(false);
					}
				}
				break;

				case MotionEvent.ACTION_UP: {
					drawing = false;
					// Stores the lift-off point; undo and redo later read the path's getWidth and
					// getHeight to place the magnifier.
					currentPath.setSize((int) event.getX(), (int) event.getY());
				}
				break;

				case MotionEvent.ACTION_MOVE: {
					currentPath.lineTo(event.getX(), event.getY());
					points.add(point);
				}
				break;

			}

		// Requests a collection after every event, because each frame drawn while a finger is down
		// allocates a full-size bitmap in getBitmapForCircle.
		System.gc();

		invalidate();
		// Consuming every event, including ACTION_DOWN, keeps the MOVE and UP events of the
		// gesture coming to this listener.
		return true;
	}

	/**
	 * Empties all three lists and dims undo, redo and reset. touchX of -1000 moves the magnifier
	 * far left, and currentPath stays null until the next ACTION_DOWN creates one.
	 */
	public void clearAll() {
		currentPath = null;
		touchX = -1000;
		touchY = 100;
		pending = false;
		paths.clear();
		redoPaths.clear();
		points.clear();

		CroppingActivity.resetButton.setAlpha(0.5f);
		CroppingActivity.resetButton.setClickable(false);

		CroppingActivity.undoButton.setAlpha(0.2f);
		CroppingActivity.undoButton.setClickable(false);

		CroppingActivity.resetButton.setAlpha(0.5f);
		CroppingActivity.resetButton.setClickable(false);

		CroppingActivity.redoButton.setAlpha(0.2f);
		CroppingActivity.redoButton.setClickable(false);
		invalidate();

	}

	/**
	 * Moves the newest path to redoPaths and parks the magnifier at the point stored on the path
	 * that is now last, or far left when no path is left. needsRedraw makes onDraw re-render the
	 * magnifier once.
	 */
	public void undo() {
		needsRedraw = true;
		int sz = paths.size();
		if (sz > 0) {
			redoPaths.add(paths.remove(sz - 1));

			sz = paths.size();

			if (sz > 0) {
				touchX = paths.get(sz - 1).getWidth();
				touchY = paths.get(sz - 1).getHeight();
			} else {
				touchX = -1000;
			}
		} else {
			touchX = -1000;
			touchY = 100;
		}

		// With paths left, redo and reset are enabled; with none, undo and reset are dimmed and
		// redo keeps its prior state.
		if (paths.size() <= 0) {
			CroppingActivity.undoButton.setAlpha(0.2f);
			CroppingActivity.undoButton.setClickable(false);

			CroppingActivity.resetButton.setAlpha(0.2f);
			CroppingActivity.resetButton.setClickable(false);
		} else {

			CroppingActivity.redoButton.setAlpha(1.0f);
			CroppingActivity.redoButton.setClickable(true);

			CroppingActivity.resetButton.setAlpha(1.0f);
			CroppingActivity.resetButton.setClickable(true);
		}

		invalidate();
	}

	/**
	 * Moves the newest undone path back onto paths. The magnifier jumps to its stored point only
	 * if that path recorded any points, and goes to (-1000, -1000) when there is nothing to redo.
	 */
	public void redo() {
		needsRedraw = true;
		int sz = redoPaths.size();
		if (sz > 0) {

			if (redoPaths.get(sz - 1).getPoints().size() > 0) {
				touchX = redoPaths.get(sz - 1).getWidth();
				touchY = redoPaths.get(sz - 1).getHeight();
			}

			paths.add(redoPaths.remove(sz - 1));
		} else {
			touchX = -1000;
			touchY = -1000;
		}

		if (redoPaths.size() <= 0) {
			CroppingActivity.redoButton.setAlpha(0.2f);
			CroppingActivity.redoButton.setClickable(false);
		}

		CroppingActivity.undoButton.setAlpha(1.0f);
		CroppingActivity.undoButton.setClickable(true);

		CroppingActivity.resetButton.setAlpha(1.0f);
		CroppingActivity.resetButton.setClickable(true);
		invalidate();
	}
}
