/*
 * Measures an ImageView to a fixed aspect ratio, taking the ratio from the sources in the order
 * the class comment gives. The width spec sets the starting width, and the height spec can
 * override it.
 */
package com.rentavo.grid.collage;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that sizes itself to an aspect ratio taken from its background drawable, or else from
 * the image size set through the setters, or else from the ratio given to setAspectRatio.
 */
public class FGImageView extends ImageView {
	float aspectRatio, imageWidth, imageHeight;
	Context context;

	public FGImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public FGImageView(Context context) {
		super(context);
		this.context = context;
	}

	public FGImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public void setAspectRatio(float ratio) {
		this.aspectRatio = ratio;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable background = getBackground();
		if (background != null) {
			// This overwrites aspectRatio, so a value from setAspectRatio is lost once a
			// background has been measured.
			aspectRatio = background.getIntrinsicWidth() * 1.f
					/ background.getIntrinsicHeight();
			int width = MeasureSpec.getSize(widthMeasureSpec);
			int height = (int) Math.ceil(width / aspectRatio);
			int hSize = MeasureSpec.getSize(heightMeasureSpec);
			// Here the height spec acts as a minimum: a 2:1 background at width 400 gives height
			// 200, and a 300-pixel height spec widens it to 600x300.
			if (hSize != 0 && height < hSize) {
				width = (int) Math.ceil(hSize * aspectRatio);
				height = hSize;
			}
			setMeasuredDimension(width, height);
		} else if (getImg_width() != 0 && getImg_height() != 0) {
			aspectRatio = getImg_width() * 1.f / getImg_height();
			int width = MeasureSpec.getSize(widthMeasureSpec);
			int height = (int) Math.ceil(width / aspectRatio);
			int hSize = MeasureSpec.getSize(heightMeasureSpec);
			// Here the height spec acts as a maximum: a 4:3 image at width 900 gives height 675,
			// and a 600-pixel height spec shrinks it to 800x600.
			if (hSize != 0 && height > hSize) {
				width = (int) Math.ceil(hSize * aspectRatio);
				height = hSize;
			}
			setMeasuredDimension(width, height);
		} else if (aspectRatio != 0) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			setMeasuredDimension(width, (int) Math.ceil(width / aspectRatio));
		} else
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public float getImg_width() {
		return imageWidth;
	}

	public void setImg_width(float img_width) {
		this.imageWidth = img_width;
	}

	public float getImg_height() {
		return imageHeight;
	}

	public void setImg_height(float img_height) {
		this.imageHeight = img_height;
	}
}
