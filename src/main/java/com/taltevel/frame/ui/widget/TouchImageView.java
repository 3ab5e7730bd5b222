/*
 * Draws its picture through an image matrix that the view owns. Each new drawable or size change
 * resets the matrix so the whole picture fits, centred. A pinch scales the picture about the
 * fingers' focus point, and a one-finger drag moves it. Every touch event goes to the scale
 * detector first, and the drag step is then taken from the stored last point.
 */
package com.taltevel.frame.ui.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView whose picture is zoomed with two fingers and moved by dragging.
 */
public class TouchImageView extends ImageView {
	/**
	 * Changed in place by each gesture and handed back through setImageMatrix, so zoom and pan add
	 * up until fitToView resets them.
	 */
	private Matrix matrix = new Matrix();
	private ScaleGestureDetector scaleDetector;
	private PointF last = new PointF();

	public TouchImageView(Context context) {
		super(context);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// The MATRIX scale type makes ImageView draw with the matrix set here instead of fitting
		// the picture itself.
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// postScale multiplies onto the current matrix, so a factor of 1.1 on a picture
				// already at 2x gives 2.2x. There is no upper or lower limit.
				matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
						detector.getFocusX(), detector.getFocusY());
				setImageMatrix(matrix);
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitToView();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitToView();
	}

	/** A new picture or size starts unzoomed, the whole picture centred in the view. */
	private void fitToView() {
		Drawable drawable = getDrawable();
		// The ImageView constructor can set a drawable before this class's field initialisers run,
		// hence the null check on matrix. A width of 0 means the view has no layout yet, and
		// onSizeChanged calls this again once it has one.
		if (matrix == null || drawable == null || getWidth() == 0) {
			return;
		}
		// For example, a 1000x500 picture in a 400x400 view scales by 0.4 to 400x200 and is
		// shifted down by 100 to centre it.
		matrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
				new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		setImageMatrix(matrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Stores the down point so the first move is measured from here.
			last.set(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			// Dragging with one finger moves the picture; two fingers belong to the zoom.
			if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
				matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
				setImageMatrix(matrix);
			}
			// Updated after every move, even during a pinch, so a drag that follows resumes from
			// the current finger position instead of jumping.
			last.set(event.getX(), event.getY());
			break;
		}
		// Always consumes the event, so the view keeps receiving the rest of the gesture.
		return true;
	}
}
