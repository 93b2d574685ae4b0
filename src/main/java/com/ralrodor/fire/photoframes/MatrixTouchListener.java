/*
 * Turns touches on an ImageView into a transform matrix: one finger drags, while two fingers scale
 * about their midpoint and rotate about the view's centre. On every first or additional pointer
 * down, it snapshots the current matrix along with the gesture's start point, distance and angle.
 * Each move rebuilds the matrix from that snapshot plus the change since then, and the result is
 * applied with setImageMatrix, which shows only if the ImageView uses the matrix scale type.
 */
package com.ralrodor.fire.photoframes;

import android.annotation.SuppressLint;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class MatrixTouchListener implements View.OnTouchListener {

	private Matrix imageMatrix = new Matrix();
	private Matrix savedMatrix = new Matrix();//save the current matrix 

	private static final int NONE = 0;//initial state    
	private static final int DRAG = 1;// drag
	private static final int ZOOM = 2; // zoom

	/**
	 * Any pointer lifting sets NONE, after which moves do nothing until a fresh first-finger down
	 * restarts a drag.
	 */
	private int touchMode = NONE;
	
	private float initialAngle = 0f; // start angle for rotation   

	private PointF startPoint = new PointF();//start point 
	private PointF midPoint = new PointF();//central point 
	private float oldDist = 1f;     
	private float[] lastPoints = null;
	private float angle = 0.f;
	
	/** 
	 * onTouch method, handle the event
	 * */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		//handle ImageView events
		ImageView imgView = (ImageView) view;     
		logEvent(event);

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: // 0
			// save current matrix information
			savedMatrix.set(imageMatrix);                
			// start position
			startPoint.set(event.getX(), event.getY());
			touchMode = DRAG;
			lastPoints = null;
			break;
		case MotionEvent.ACTION_UP: // 1
		case MotionEvent.ACTION_POINTER_UP: // 6
			touchMode = NONE;
			lastPoints = null;
			break;
		case MotionEvent.ACTION_POINTER_DOWN: // 5          
			// The second finger re-snapshots the matrix, so scale and rotation start from the
			// transform as dragged so far.
			oldDist = spacing(event);

			savedMatrix.set(imageMatrix);                

			midPoint(midPoint, event);

			touchMode = ZOOM;
			// remember the two touch points
			lastPoints = new float[4];
			lastPoints[0] = event.getX(0);
			lastPoints[1] = event.getX(1);
			lastPoints[2] = event.getY(0);
			lastPoints[3] = event.getY(1);
			initialAngle = calculateRotation(event);
			break;
		case MotionEvent.ACTION_MOVE: // 2
			if (touchMode == DRAG) {
				imageMatrix.set(savedMatrix);

				// Translation is measured from the down point and applied to the snapshot on each
				// move, so moves do not accumulate; a move 30 right and 20 down offsets the image
				// by exactly (30, 20).
				imageMatrix.postTranslate(event.getX() -
						startPoint.x, event.getY() - startPoint.y); 


			} else if (touchMode == ZOOM && event.getPointerCount() == 2) {

				float newDist = spacing(event);

				// Create a copy of the stored matrix
				imageMatrix.set(savedMatrix);

				// minimum distance scaling, the rotation is removed
				if (newDist > 10f) {

					// Ratio to the finger distance at pointer down; fingers moving from 100 to 150
					// pixels apart give 1.5, pivoting on the midpoint saved at that down.
					float scale = newDist / oldDist;

					imageMatrix.postScale(scale, 
							scale, midPoint.x, midPoint.y);
				}

				if(lastPoints != null) {
					angle = calculateRotation(event);                         
					float rotation = angle - initialAngle;                          

					// Rotation pivots on the view's centre rather than the finger midpoint, using
					// integer halves of the measured size.
					imageMatrix.postRotate(rotation, imgView.getMeasuredWidth() / 2,                             
							imgView.getMeasuredHeight() / 2);

				}
			}                
			break;
		}
		
		//set image and draw to show effect
		imgView.setImageMatrix(imageMatrix);                

		return true;
	}
	
	/** 
	 * Gets the rotation angle between pointers 0 and 1
	 */
	private float calculateRotation(MotionEvent event) {        

		// Angle in degrees of the vector from pointer 1 to pointer 0, between -180 and 180. With
		// pointer 1 at (0,0), pointer 0 at (100,0) gives 0 and at (0,100) gives 90, so that move
		// rotates by 90.
		float deltaX = event.getX(0) - event.getX(1);
		float deltaY = event.getY(0) - event.getY(1);
		double radians = Math.atan2(deltaY, deltaX);

		return (float) Math.toDegrees(radians);

	}

	private void logEvent(MotionEvent event) {
		String names[] = { "DOWN" , "UP" , "MOVE" , "CANCEL" , "OUTSIDE" , "POINTER_DOWN" , "POINTER_UP" , "7?" , "8?" , "9?" };
		StringBuilder sb = new StringBuilder();
		int action = event.getAction();
		int actionCode = action & MotionEvent.ACTION_MASK;
		sb.append("event ACTION_" ).append(names[actionCode]);
		if (actionCode == MotionEvent.ACTION_POINTER_DOWN
				|| actionCode == MotionEvent.ACTION_POINTER_UP) {
			sb.append("(pid " ).append(action >> MotionEvent.ACTION_POINTER_ID_SHIFT);
			sb.append(")" );
		}
		sb.append("[" );
		for (int i = 0; i < event.getPointerCount(); i++) {
			sb.append("#" ).append(i);
			sb.append("(pid " ).append(event.getPointerId(i));
			sb.append(")=" ).append((int) event.getX(i));
			sb.append("," ).append((int) event.getY(i));
			if (i + 1 < event.getPointerCount())
				sb.append(";" );
		}
		sb.append("]" );
	}
	
	/** 
	 * Calculating two touch points distance
	 * */
	@SuppressLint("FloatMath")
	private float spacing(MotionEvent event) {
		// Euclidean distance; pointers at (0,0) and (30,40) are 50 apart.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
	
	/** 
	 * Calculate the center point of two points of
	 * */
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		// Average of the two pointers; for example, (0,0) and (100,50) give (50,25).
		point.set(x / 2, y / 2);
	}
	
	public void setMatrix(Matrix matrix)
	{
		// Copies the values into the listener's own matrix, so later changes to the argument do
		// not affect it; the next down snapshots this matrix as its starting point.
		this.imageMatrix.set(matrix);
	}

}
