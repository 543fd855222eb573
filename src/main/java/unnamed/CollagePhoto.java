/*
 * Keeps one photo scaled to cover a view of viewWidth by viewHeight around a movable centre point.
 * fitPhoto picks fitScale, and draw paints the photo scaled about the centre over a blue fill.
 * moveBy, zoomBy and clampToView adjust the centre so that the scaled photo's edges stay at or
 * beyond the view's edges.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

public class CollagePhoto {
	private  Bitmap photo;
	Bitmap displayBitmap;
	private Paint paint = new Paint();
	float scale;
	float centerX,centerY;
	int viewWidth,viewHeight;
	private float fitScale = 1;
	boolean flipped = false;
	public CollagePhoto(Bitmap photo,int viewWidth, int viewHeight) {
		this.photo = photo;
		this.displayBitmap = photo;
		// Integer division, so an odd width such as 401 gives a centre of 200.
		centerX = viewWidth/2;
		centerY = viewHeight/2;
		paint.setAntiAlias(true);
		this.viewWidth = viewWidth;
		this.viewHeight = viewHeight;
		fitPhoto();
		Log.d("Collage","width " + viewWidth +" height "+viewHeight);
	}
	public void setViewSize(int width,int height)
	{
	
		
		centerX = width/2;
		centerY = height/2;
		paint.setAntiAlias(true);
		this.viewWidth = width;
		this.viewHeight = height;
		fitPhoto();
	}
	public void setViewWidth(int width)
	{
		// Only growth is applied and a smaller width is ignored; the centre is then shifted so the
		// photo still covers the new size.
		if(width>this.viewWidth)
		{
			viewWidth = width;
			clampToView(fitScale);
		}
		
	}
	public void setViewHeight(int height)
	{
		if(height>this.viewHeight)
		{
			viewHeight = height;
			clampToView(fitScale);
		}
	}
	public void setScale(float scale)
	{
		this.scale = scale;
		// Refitting discards any zoom applied earlier through zoomBy or setFitScale.
		fitPhoto();
	}
	
	public Bitmap getSourceBitmap()
	{
		return displayBitmap;
	}
	
	public void fitPhoto()
	{
		//fit the photo according to the template viewWidth-viewHeight
	
	
		
	
	if(viewHeight<=viewHeight)
	 {
		 // Fits to height first: a 300 px high view and an 800x400 photo give 0.75, and the scaled
		 // width of 600 covers a 400 px view, so that scale stays.
		 fitScale = (float)1*viewHeight/photo.getHeight();
		 if((float)photo.getWidth()*fitScale<viewWidth)
		 {
			 // For example, a 400x800 photo gives 300/800 = 0.375 and a width of only 150, so the
			 // scale becomes 400/400 = 1 instead.
			 fitScale = (float)1*viewWidth/photo.getWidth();
			flipped = true;
		 }
	 }else
		 
	 {
		 fitScale = (float)1*viewWidth/photo.getWidth();
		 if((float)photo.getHeight()*fitScale<viewHeight)
		 {
			 fitScale =  (float)1*viewHeight/photo.getHeight();
			
			 flipped = false;
		 }
	 }

	}
	public void draw(Canvas cvs)
	{
		//draw photo 
		//according to viewWidth-viewHeight
		if(photo==null)
		{
			Log.d("Collage","photo null");
			return;
		}
		cvs.save();
		cvs.drawColor(Color.BLUE);
		
		// Scaling about the centre, then drawing the unscaled bitmap centred on that point, yields
		// a photo of its own size times fitScale, centred at (centerX, centerY).
		cvs.scale(fitScale, fitScale,centerX,centerY);
		
		
		cvs.drawBitmap(photo, centerX-photo.getWidth()*.5f,centerY - photo.getHeight()*.5f, null);
		cvs.restore();
		Log.d("Collage","photo not null" +fitScale + " cx "+centerX + " cy "+centerY);
	}
	
	public void moveBy(float dx,float dy)
	{
		float top = centerY+dy-photo.getHeight()*.5f*fitScale;
		float bottom = centerY+dy+photo.getHeight()*.5f*fitScale;
		float left = centerX+dx-photo.getWidth()*.5f*fitScale;
		float right = centerX+dx+photo.getWidth()*.5f*fitScale;
		// A move on an axis is dropped entirely, not shortened, if it would pull an edge inside
		// the view.
		if(left>0||right<viewWidth)dx = 0;
		if(top>0||bottom<viewHeight) dy = 0;
		centerX += dx;
		centerY += dy;
	
	}
	public void clampToView(float fs)
	{
		//clamp horizontally and vertically
		 float top = centerY-photo.getHeight()*.5f*fs;
		 float bottom = centerY+photo.getHeight()*.5f*fs;
		 float left = centerX-photo.getWidth()*.5f*fs;
		 float right = centerX+photo.getWidth()*.5f*fs;
				 
		 // Each exposed edge is closed by shifting the centre by the gap; with left = 20 the
		 // centre moves 20 px left.
		 if(left>0) 
			   {   
				   centerX = centerX-left;
			   }    
		 if(right<viewWidth)
		 {
			 centerX = centerX + viewWidth - right;
		 }
		 
		 if(top>0)
		 {    
			 centerY =  centerY-top;
		 }
		 if(bottom<viewHeight)
		 {
			 centerY = centerY + viewHeight - bottom;
		 }
	}

	public Bitmap getBitmap() {
		return photo;
	}

	public void setBitmap(Bitmap photo) {
		// Only photo changes: fitScale is not recomputed, and getSourceBitmap still returns the
		// constructor's bitmap.
		this.photo = photo;
	}
	
	public void offsetX(float dx)
	{
		moveBy(dx, 0);
	}
	public void offsetY(float dy)
	{
		moveBy(0,dy);
	}
	public int getViewHeight() {
		return viewHeight;
	}
	public float getFitScale() {
		return fitScale;
	}
	public void setFitScale(float fitScale) {
		this.fitScale = fitScale;
		clampToView(this.fitScale); 
		
	}
	public void zoomBy(float delta)
	{
		// grow the fit scale by the given amount while it stays at or above scale
		if(scale<=fitScale+delta)
			   fitScale = fitScale+delta;
		// Clamping runs even when the zoom step was refused.
		clampToView(fitScale);
		
	}
}
