/*
 * Draws a horizontal bar of equal-width color cells from the color_list string array and lets a
 * drag pick one. onSizeChanged derives the cell width, and onDraw paints the cells and outlines
 * the selected one. Each touch down or move maps x to a cell and reports that cell's parsed color
 * to the listener.
 */
package com.rentavo.grid.collage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.solrilix.brown.pipcamera.R;

import unnamed.ColorChangeListener;

public class ColorView extends View {
	String[] colorNames;
	RectF selectionRect, barRect;
	Paint fillPaint;
	ColorChangeListener colorListener;
	Context context;
	int viewHeight = 1;
	float cellWidth = 1;
	int selectedIndex = -1;
	Paint strokePaint;

	public ColorView(Context context) {
		super(context);
		init(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The rectangles exist only after the first size change, so nothing is drawn before
		// layout.
		if (barRect == null)
			return;
		for (int i = 0; i < colorNames.length; i++) {
			barRect.left = i * cellWidth;
			barRect.right = (i + 1) * cellWidth;
			// parseColor throws IllegalArgumentException for an entry it cannot parse.
			fillPaint.setColor(Color.parseColor(colorNames[i]));
			canvas.drawRect(barRect, fillPaint);
		}

		if (selectedIndex != -1) {
			selectionRect.left = selectedIndex * cellWidth;
			selectionRect.right = (selectedIndex + 1) * cellWidth;
			canvas.drawRect(selectionRect, strokePaint);
		}

	}

	public ColorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ColorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		barRect = new RectF(0, 0, 0, h);
		selectionRect = new RectF(0, 0, 0, h);
		// Cells share the width evenly, e.g. 1000 pixels and 10 colors give 100 pixels each.
		cellWidth = w * 1.f / colorNames.length;
		viewHeight = h;
	}

	public void init(Context con) {
		context = con;
		colorNames = con.getResources()
				.getStringArray(R.array.color_list);
		fillPaint = new Paint();
		fillPaint.setStyle(Paint.Style.FILL);

		strokePaint = new Paint();
		strokePaint.setStrokeWidth(1);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setColor(Color.WHITE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			selectAt(event.getX(), event.getY());
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			selectAt(event.getX(), event.getY());
			break;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			break;
		}
		// Always consumes the event, so moves keep arriving after the down.
		return true;
	}

	public void selectAt(float x, float y) {
		for (int i = 0; i < colorNames.length; i++) {
			// With 100-pixel cells, x = 250 selects cell 2. An x exactly on a boundary or outside
			// the bar selects nothing, and y is ignored. The listener must be set before the first
			// touch that lands on a cell.
			if (i * cellWidth < x && x < (i + 1) * cellWidth) {
				colorListener.onColorChanged(Color.parseColor(colorNames[i]));
				selectedIndex = i;
				invalidate();
			}
		}
	}

	public void setListener(ColorChangeListener listener) {
		this.colorListener = listener;
	}
}
