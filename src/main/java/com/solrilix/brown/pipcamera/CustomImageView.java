/*
 * Shows a photo that the user can drag and pinch-zoom, cut to the shape of a mask bitmap, covered
 * by a frame bitmap and clipped to a rounded rectangle. setViewSize must run before loadPhoto.
 * loadPhoto builds the mask and frame, wraps the photo in a BitmapSticker renderer and sets its
 * starting scale from the view size. Touches go to a ScaleGestureDetector, whose ScaleListener can
 * rescale the renderer, while single-finger moves translate it, and both invalidate the view.
 * onDraw draws nothing until loadPhoto has set maskBitmap; after that it layers the image
 * drawable, the masked photo and the frame in that order.
 */
package com.solrilix.brown.pipcamera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

import unnamed.BitmapSticker;
import unnamed.ImageInfo;

@SuppressLint({ "NewApi", "NewApi" })
public class CustomImageView extends ImageView {
    // Outline that onDraw clips to on every frame; null until onSizeChanged or setRounded builds
    // it.
    Path clipPath;
    // Corner radius in pixels for clipPath; left at 0, the clip is a plain rectangle.
    int roundedRadius;
    public BitmapSticker renderer;
    // Shared by all instances and overwritten by each init; screenWidth is the side of the square
    // that loadPhoto scales mask and frame to.
    static int screenWidth,screenHeight;

    // Set by setViewSize and read only by loadPhoto; still 0 when loadPhoto runs first.
    float viewWidth,viewHeight;
    // Finger position at the previous DOWN or single-finger MOVE, from which the next move's delta
    // is taken.
    float lastTouchX;
    float lastTouchY;
    float touchDeltaX;
    float touchDeltaY;

    Context context;

    // maskBitmap also serves as the loaded flag for onDraw, maskedBitmap is replaced on every
    // draw, and sourceBitmap is the photo handed to the renderer.
    Bitmap maskBitmap,frameBitmap,maskedBitmap,sourceBitmap;
    ImageInfo photoInfo;
    ScaleGestureDetector scaleDetector;
    // Running product of pinch scale factors, starting at 1; it is pushed to the renderer only
    // while it exceeds minScale.
    float scale = 1f;
    float previousScale;
    // Lower bound for pinch zoom, recomputed by loadPhoto from the photo and view sizes.
    float minScale=1f;

    public CustomImageView(Context context) {
        super(context);
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        init(context);
    }
    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        init(context);
    }
    private void init(Context context) {
        this.context = context;
        // Above Gingerbread the view is drawn on a software layer, so the clipPath and DST_IN
        // drawing in onDraw go through the software canvas.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
        screenWidth=this.getResources().getDisplayMetrics().widthPixels;
        screenHeight=this.getResources().getDisplayMetrics().heightPixels;

    }
    // Rebuilds the clip at the new size with the current roundedRadius; a call with an unchanged
    // size keeps the existing path.
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Create a new clipPath
        if (w != oldw || h != oldh) {
            clipPath = new Path();
            clipPath.addRoundRect(new RectF(0, 0, w, h), roundedRadius, roundedRadius, Path.Direction.CW);
        }
    }

    public int getRounded() {
        return roundedRadius;
    }

    // Before layout getWidth and getHeight are 0, giving an empty path, but the stored radius is
    // reused when onSizeChanged later rebuilds it at the real size.
    public void setRounded(int radius) {
        roundedRadius = radius;
        clipPath = new Path();
        clipPath.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, Path.Direction.CW);
    }

    // Every frame allocates a new ARGB_8888 bitmap the size of the mask bitmap, so draw cost
    // grows with screenWidth squared.
    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        if (maskBitmap!=null) {

            canvas.clipPath(clipPath);
            canvas.drawColor(Color.TRANSPARENT);
            // The ImageView's own drawable is painted first, under the masked photo and the frame.
            super.onDraw(canvas);

            // The offscreen bitmap starts fully transparent; the sticker is drawn into it first,
            // then the mask with DST_IN keeps only the sticker pixels where the mask has alpha.
            maskedBitmap=Bitmap.createBitmap(maskBitmap.getWidth(),maskBitmap.getHeight(),Bitmap.Config.ARGB_8888);
            Canvas mCanvas = new Canvas(maskedBitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            //render Bitmap
            renderer.draw(mCanvas);

            mCanvas.drawBitmap(maskBitmap,0 , 0, paint);

            paint.setXfermode(null);


            // Both layers are drawn at the view's origin at the mask's size, with the frame last
            // so it sits on top.
            canvas.drawBitmap(maskedBitmap,0,0,null);

            canvas.drawBitmap(frameBitmap, 0, 0, null);

        }
    }

    // Mask and frame are both scaled to a screenWidth by screenWidth square; fromStorage photos come
    // from files, others from assets.
    void loadPhoto(ImageInfo photoInfo,Bitmap sourceBitmap) {

        this.photoInfo = photoInfo;
        this.sourceBitmap = sourceBitmap;
        if (photoInfo.fromStorage) {
            maskBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(photoInfo.getMaskPath()), screenWidth, screenWidth, false);
            frameBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(photoInfo.getSourcePath()), screenWidth, screenWidth, false);

        } else {

            maskBitmap = Bitmap.createScaledBitmap(loadAssetBitmap(photoInfo.getMaskPath()), screenWidth, screenWidth, false);
            frameBitmap = Bitmap.createScaledBitmap(loadAssetBitmap(photoInfo.getSourcePath()), screenWidth, screenWidth, false);

        }

        // A new renderer is made on each load, and applyScale gets the size stored by setViewSize.
        renderer = new BitmapSticker(sourceBitmap,photoInfo);
        renderer.applyScale(viewWidth,viewHeight);
        // Takes the larger of two ratios. Example: photoInfo 2 wide and 3 high, view 1000 by 1000,
        // renderer bitmap 2000 by 2000 gives 3*1000/2000 = 1.5 and 2*1000/2000 = 1.0, so minScale
        // is 1.5.
        minScale=Math.max(1.0f * photoInfo.getHeight() * viewWidth / renderer.getBitmap().getWidth(), 1.0f * photoInfo.getWidth() * viewHeight / renderer.getBitmap().getHeight());

        renderer.setAlpha(minScale);
        renderer.setScale(minScale);
        invalidate();
    }


    public void setViewSize(float w,float h) {
        viewWidth = w;
        viewHeight= h;
    }
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Every event reaches the scale detector first, even before a photo is loaded, so pinches
        // are tracked alongside the drag logic below.
        scaleDetector.onTouchEvent(event);
        if (renderer != null) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    if (event.getPointerCount()<2)
                    {
                        lastTouchX = event.getX();
                        lastTouchY = event.getY();

                    }

                    previousScale=scale;
                    // Consuming DOWN makes the framework deliver the rest of the gesture to this
                    // view.
                    return true;
                }

                // After touch, draw again, this will call onDraw
                case MotionEvent.ACTION_UP:
                    invalidate();
                    break;

                case MotionEvent.ACTION_MOVE: {
                    // Deltas are only recomputed for single-finger moves; during a pinch they are
                    // zero, so the translate below only keeps the photo in its bounds.
                    if (event.getPointerCount()<2) {
                        touchDeltaX = event.getX() - lastTouchX;
                        touchDeltaY = event.getY() - lastTouchY;
                        lastTouchX = event.getX();
                        lastTouchY = event.getY();
                        previousScale=scale;

                    } else { touchDeltaX = 0; touchDeltaY = 0; }
                    // Move the object

                    renderer.translate(touchDeltaX, touchDeltaY);

                    invalidate();

                    return true;
                }
            }
        }
        return super.onTouchEvent(event);
    }

    // Returns null when the asset cannot be opened, because the IOException is swallowed, or when
    // it cannot be decoded.
    public Bitmap loadAssetBitmap(String fileName) {

        Bitmap bitmap = null;

        try {

            InputStream stream = context.getAssets().open(fileName);
            bitmap = BitmapFactory.decodeStream(stream);
            stream.close();

        } catch (IOException e) { }

        return bitmap;

    }
/*****************************************************PINCH ZOOM START****************************************************************/

    class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        private ScaleListener() {}

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Each factor is relative to the previous callback, so multiplying builds up the whole
            // pinch; while scale stays at or below minScale nothing is clamped or applied.
            scale *= detector.getScaleFactor();
            if (minScale<scale)
            {
                // Example: scale 1.8 and a factor of 1.25 give 2.25, which is clamped to 2 before
                // it reaches the renderer.
                scale = Math.max(0.5f, Math.min(scale, 2f));
                renderer.setScale(scale);

                // A zero translate re-applies the position after the scale change, as during a
                // pinch move.
                renderer.translate(0,  0);

                invalidate();
            }

            // Returning true tells the detector the factor was used, so the next factor is
            // measured from this event.
            return true;

        }
    }

}
