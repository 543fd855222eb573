/*
 * Shows one collage cell: a CollagePhoto clipped to a rounded rectangle, or a gray fill with a
 * centered placeholder when there is no photo. It adds an optional blurred shadow ring and a red
 * outline when highlighted. The constructor decodes per-side margin multipliers and a
 * density-scaled border width, initialize builds the paints, and onSizeChanged rebuilds the clip
 * and border paths for the new size. fitScale, the smallest scale at which the photo covers the
 * cell, is recomputed on load, reload and measure, and the pinch handler does not zoom below it.
 * One finger drags the photo, and each down first notifies the touch callback.
 */
package com.rentavo.grid.collage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

import java.util.Arrays;

import com.solrilix.brown.pipcamera.R;

import unnamed.CollagePhoto;
import unnamed.TouchCallback;

@SuppressLint({ "NewApi", "NewApi" })
public class CustomImageView extends View {
	int cornerRadius;
	float shadowBlur = 1;
	int borderWidth = 1;
	// Multipliers for the left, top, right and bottom margins, decoded from marginFlag.
	int[] marginScales = new int[] { 1, 1, 1, 1 };
	// The margins as this view last set them, compared in applyMargins so they are not scaled
	// twice.
	int[] appliedMargins;
	public CollagePhoto imageDrawer;
	float fitScale = 1;
	Path outerClipPath;
	Path innerClipPath;
	Paint basePaint, shadowPaint;
	Paint borderPaint = new Paint();
	Path borderPath;
	RectF innerRect;
	float baseScale = 1;
	float pinchScale = 1;
	RectF overlayRect;
	public char flipMode;
	public static int noneValue = -1;
	float density = 1;
	boolean highlighted = false;
	int touchState = -1;
	Bitmap placeholderBitmap;

	public CustomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scaleDetector = new ScaleGestureDetector(context,
				new PinchScaleListener());
		this.attrs = attrs;
		typedArray = getContext().obtainStyledAttributes(attrs,
				new int[] { R.attr.marginFlag });
		int value = typedArray.getInt(0, 0);
		typedArray.recycle();
		// marginFlag is read as decimal digits from the ones place up: bottom, right, top, left.
		// For example, 1011 gives left 1, top 0, right 1 and bottom 1, which removes only the top
		// margin.
		marginScales[3] = value % 10;
		value /= 10;
		marginScales[2] = value % 10;
		value /= 10;
		marginScales[1] = value % 10;
		value /= 10;
		marginScales[0] = value % 10;

		density = context.getResources().getDisplayMetrics().density;
		// The compound assignment truncates to int, e.g. density 1.5 gives 30 and a shadowBlur of
		// 12. It must run before initialize, which reads shadowBlur for the mask filter. The
		// one-argument constructor skips this step, so both values stay at 1 and every margin
		// multiplier stays at 1.
		borderWidth *= 20 * density;
		shadowBlur = borderWidth * .4f;
		initialize();
	}

	void setOnTouchCallback(TouchCallback callback) {
		this.touchCallback = callback;
	}

	public CustomImageView(Context context) {
		super(context);
		scaleDetector = new ScaleGestureDetector(context,
				new PinchScaleListener());
		initialize();
	}

	private void initialize() {
		borderPath = new Path();
		placeholderBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.addimage_back);
		basePaint = new Paint();
		shadowPaint = new Paint();
		shadowPaint.setColor(Color.BLACK);
		shadowPaint.setStyle(Paint.Style.STROKE);
		shadowPaint.setMaskFilter(new BlurMaskFilter(shadowBlur, BlurMaskFilter.Blur.OUTER));
		shadowPaint.setStrokeWidth(borderWidth);
		borderPaint.setColor(Color.RED);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(5);
		borderPaint.setAntiAlias(true);
		// BlurMaskFilter is not drawn on a hardware-accelerated canvas, so the view uses a
		// software layer.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			setLayerType(LAYER_TYPE_SOFTWARE, null);
		}

		// Runs before the view has a size, so the paths built here have zero size until
		// onSizeChanged rebuilds them.
		setRounded(10);

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (w == oldw && h == oldh)
			return;
		outerClipPath = new Path();

		innerClipPath = new Path();
		outerClipPath.addRoundRect(new RectF(0, 0, w, h), cornerRadius,
				cornerRadius, Path.Direction.CW);
		// The inner clip is inset by shadowBlur so that the part of the blurred shadow outside it
		// stays visible when the shadow is on.
		innerClipPath.addRoundRect(new RectF(shadowBlur, shadowBlur, w
				- shadowBlur, h - shadowBlur), cornerRadius, cornerRadius,
				Path.Direction.CW);

		borderPath.addRoundRect(new RectF(borderWidth, borderWidth, w
				- borderWidth, h - borderWidth), cornerRadius, cornerRadius,
				Path.Direction.CW);

		innerRect = new RectF(borderWidth, borderWidth, getWidth() - borderWidth,
				getHeight() - borderWidth);
	}

	public int getRounded() {
		return cornerRadius;
	}

	public void setRounded(int rounded) {
		cornerRadius = rounded;
		outerClipPath = new Path();
		innerClipPath = new Path();
		innerClipPath.addRoundRect(new RectF(shadowBlur, shadowBlur, getWidth()
				- shadowBlur, getHeight() - shadowBlur), cornerRadius,
				cornerRadius, Path.Direction.CW);
		outerClipPath.addRoundRect(new RectF(0, 0, getWidth(), getHeight()),
				rounded, rounded, Path.Direction.CW);
		innerRect = new RectF(borderWidth, borderWidth, getWidth() - borderWidth,
				getHeight() - borderWidth);
		borderPath.addRoundRect(new RectF(borderWidth, borderWidth, getWidth()
				- borderWidth, getHeight() - borderWidth), cornerRadius,
				cornerRadius, Path.Direction.CW);
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {

		canvas.drawColor(Color.TRANSPARENT);
		super.onDraw(canvas);

		// draw shadow
		if (shadowEnabled) {
			// The shadow is painted before the clip is applied, so the part outside the inner clip
			// path is kept.
			canvas.drawRoundRect(innerRect, cornerRadius - shadowBlur,
					cornerRadius - shadowBlur, shadowPaint);
		}

		if (shadowEnabled)
			canvas.clipPath(innerClipPath);
		else
			canvas.clipPath(outerClipPath);

		if (imageDrawer == null) {
			canvas.drawColor(Color.parseColor("#FFD4D3D4"));
			canvas.drawBitmap(placeholderBitmap, getWidth() / 2
					- placeholderBitmap.getWidth() / 2, getHeight() / 2
					- placeholderBitmap.getHeight() / 2, null);

		} else {
			imageDrawer.draw(canvas);
		}
		if (highlighted) {
			if (shadowEnabled)
				overlayRect = new RectF(shadowBlur, shadowBlur, getWidth()
						- shadowBlur, getHeight() - shadowBlur);
			else
				overlayRect = new RectF(0, 0, getWidth(), getHeight());
			canvas.drawRoundRect(overlayRect, cornerRadius, cornerRadius,
					borderPaint);
		}

	}

	public void setShadow(boolean shadow) {
		shadowEnabled = shadow;
		invalidate();
	}

	void loadBitmap(Bitmap bitmap) {
		imageDrawer = new CollagePhoto(bitmap, getWidth(), getHeight());
		// Taking the larger ratio makes the photo cover the cell and crop the other side, e.g. a
		// 400x300 cell and an 800x400 bitmap give max(0.5, 0.75) = 0.75, so the photo is drawn at
		// 600x300. Before layout, both ratios are 0.
		fitScale = Math.max(getWidth() * 1.f / bitmap.getWidth(),
				getHeight() * 1.f / bitmap.getHeight());
		imageDrawer.setScale(fitScale);
		invalidate();
	}

	public void reloadImage() {
		if (imageDrawer != null) {
			imageDrawer.setViewSize(getWidth(), getHeight());
			fitScale = Math.max(getWidth() * 1.f
					/ imageDrawer.getBitmap().getWidth(), getHeight()
					* 1.f / imageDrawer.getBitmap().getHeight());
			imageDrawer.setScale(fitScale);
			invalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		applyMargins();
		if (imageDrawer != null) {
			// getWidth and getHeight here give the last laid-out size, not the size just measured.
			fitScale = Math.max(getWidth() * 1.f
					/ imageDrawer.getBitmap().getWidth(), getHeight()
					* 1.f / imageDrawer.getBitmap().getHeight());
			imageDrawer.setScale(fitScale);
			imageDrawer.setViewWidth(getWidth());
			imageDrawer.setViewHeight(getHeight());
			invalidate();
		}
	}

	private void applyMargins() {
		if (!(getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
			return;
		}

		ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) getLayoutParams();

		// Each margin is multiplied by its digit from marginFlag, so a digit of 0 removes that
		// margin. Margins this view set itself are not multiplied again on the next measure.
		if (Arrays.equals(appliedMargins, new int[] { p.leftMargin, p.topMargin, p.rightMargin, p.bottomMargin }))
			return;
		p.setMargins(p.leftMargin * marginScales[0], p.topMargin
				* marginScales[1], p.rightMargin * marginScales[2],
				p.bottomMargin * marginScales[3]);
		appliedMargins = new int[] { p.leftMargin, p.topMargin, p.rightMargin, p.bottomMargin };
		if (imageDrawer != null)
			imageDrawer.setViewHeight(imageDrawer.getViewHeight());
		// Triggers a new measure with the scaled margins; on that pass the margins equal
		// appliedMargins, so nothing is scaled again.
		requestLayout();
	}

	float lastTouchX;
	float lastTouchY;
	TypedArray typedArray;
	boolean shadowEnabled = false;
	ScaleGestureDetector scaleDetector;
	AttributeSet attrs;
	TouchCallback touchCallback;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Log.d("image", "On touch event called");
		scaleDetector.onTouchEvent(event);
		// The callback fires on every down, even when no photo is loaded.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (touchCallback != null) {
				touchCallback.onTouch(this);
			}
		}

		if (imageDrawer != null) {
			// getAction is not masked, so a second pointer's down or up falls through to default.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				if (event.getPointerCount() < 2) {
					Log.d("image", "On touch ACTION_DOWN called");
					lastTouchX = event.getX();
					lastTouchY = event.getY();
					touchState = 1;
					// Returning here skips the move step for the down itself and keeps the gesture
					// coming to this view.
					return true;
				}
			}
				break;
			case MotionEvent.ACTION_UP: {
				Log.d("image", "On touch rotation  called");
				imageDrawer.setViewHeight(imageDrawer.getViewHeight());
				invalidate();
			}
				break;

			default:
				break;
			}
			// Dragging is limited to one pointer so that a pinch only zooms.
			if (event.getPointerCount() < 2) {
				Log.d("image", "On touch displacePosition  called");
				imageDrawer.moveBy(
						(event.getX() - lastTouchX),
						event.getY() - lastTouchY);
			}
			invalidate();
			lastTouchX = event.getX();
			lastTouchY = event.getY();
		} else {
			Log.d("image", "customImage is null");
		}

		return super.onTouchEvent(event);
	}

	public void flip() {
		Bitmap bitmap = imageDrawer.getBitmap();

		Matrix matrix = new Matrix();
		// imageDrawer must be non-null. A flipMode other than 'v' or 'h' leaves the identity
		// matrix, so the bitmap is only copied.
		if (flipMode == 'v') { // Vertical Flip
			matrix.preScale(1, -1);
		} else if (flipMode == 'h') { // Horizontal Flip
			matrix.preScale(-1, 1);
		}

		Bitmap flippedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		imageDrawer.setBitmap(flippedBitmap);
		invalidate();
	}

	class PinchScaleListener extends
			ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			pinchScale *= detector.getScaleFactor();
			// pinchScale keeps accumulating within 0.2 to 5.0 even below fitScale, e.g. with a
			// fitScale of 0.75, a value of 0.6 is not applied and the photo keeps its last zoom.
			pinchScale = Math.max(.2f, Math.min(CustomImageView.this.pinchScale,
					5.0f));
			if (imageDrawer != null && fitScale <= pinchScale)
				imageDrawer.setFitScale(pinchScale);
			invalidate();
			return true;
		}
	}
}
