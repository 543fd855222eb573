/*
 * Draws a row of dots, one white and the rest black, and moves the white one back and forth. A
 * Handler loop runs ProgressRunnable every 300 ms; each run steps activeDot and invalidates.
 * startProgress restarts the loop from the left and is called on construction and on attach, and
 * detaching removes it. Height fits one dot plus vertical padding, and width is whatever size the
 * parent's spec gives.
 */
package com.solrilix.brown.pipcamera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

public class DotsProgressBar extends View {
    /**
     * Number of dots drawn; setDotsCount does not invalidate, so a new count shows at the next
     * tick.
     */
    private int dotsCount = 4;
    private float dotRadius;
    private Handler handler = new Handler();
    /**
     * Index of the white dot; set to -1 by startProgress so the first tick lands on 0 when moving
     * right.
     */
    private int activeDot = 0;
    private Paint inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Runnable progressRunnable = new ProgressRunnable();
    private int dotSpacing = 7;
    private int measuredWidth;
    private int measuredHeight;
    /**
     * +1 walks right and -1 walks left; ProgressRunnable flips it at either end.
     */
    private int direction = 1;

    public DotsProgressBar(Context context) {
        super(context);
        init(context);
    }

    public DotsProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DotsProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        dotRadius = 5f;
        activePaint.setStyle(Paint.Style.FILL);
        activePaint.setColor(Color.WHITE);
        inactivePaint.setStyle(Paint.Style.FILL);
        inactivePaint.setColor(Color.BLACK);
        startProgress();

    }

    public void setDotsCount(int dotsCount) {
        this.dotsCount = dotsCount;
    }

    public void startProgress(){
        // If direction is still -1 at a restart, the first tick goes to -2 and is reset to 1,
        // moving right.
        activeDot=-1;
        handler.removeCallbacks(progressRunnable);
        handler.post(progressRunnable);
    }



    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startProgress();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the loop so a removed view is not redrawn and kept alive by the handler.
        handler.removeCallbacks(progressRunnable);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        // The cast applies before the multiply, so a radius of 5 gives 10 plus padding; the width
        // mode is ignored and the spec's size is used as is.
        measuredHeight = (int)dotRadius * 2 + getPaddingBottom() + getPaddingTop();

        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Centres the row horizontally. Example: width 100, 4 dots of radius 5 and spacing 7 gives
        // a row starting at (100 - 40 - 21) / 2 = 19.5, so the first centre is at 24.5.
        float startX = (measuredWidth - (dotsCount * dotRadius * 2) - ((dotsCount -1) * dotSpacing)) / 2 + dotRadius;
        float startY = (measuredHeight / 2);

        for(int i=0; i<dotsCount; i++) {

            if(i == activeDot) {
                canvas.drawCircle(startX, startY, dotRadius, activePaint);
            }else{
                canvas.drawCircle(startX, startY, dotRadius, inactivePaint);
            }

            startX += (dotRadius * 2) + dotSpacing;
        }
    }

    class ProgressRunnable implements Runnable{

        @Override
        public void run() {
            // With 4 dots the sequence is 0, 1, 2, 3, 2, 1, 0, 1 and so on: overshooting 3 lands
            // on 2 heading left, and undershooting 0 lands on 1 heading right.
            activeDot+=direction;

            if(activeDot < 0) {
                activeDot = 1;
                direction = 1;
            }else if(activeDot > (dotsCount -1)) {
                // With a single dot there is no second position, so it stays on 0.
                if(dotsCount-2>=0) {
                    activeDot = dotsCount - 2;
                    direction = -1;
                }
                else{
                    activeDot=0;
                    direction = 1;
                }
            }

            invalidate();

            // The runnable reposts itself while the view is attached; startProgress removes any
            // pending copy first so only one loop runs.
            handler.postDelayed(progressRunnable, 300);
        }
    }
}
