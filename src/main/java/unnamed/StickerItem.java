/*
 * A sticker bitmap placed at a centre point, with a rotation in degrees and a scale. draw applies
 * the rotation and scale about the centre. isInside undoes the rotation on a touch point before an
 * axis-aligned box test, and moveBy keeps the centre within the bounds of
 * FinalActivity.capturedBitmap.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.solrilix.brown.pipcamera.FinalActivity;

public class StickerItem {
	private Bitmap bitmap;
	private Paint paint = new Paint();
	float centerX,centerY;
	private float rotation;
	private float scale = 1;
	public StickerItem(Bitmap bitmap,float cx, float cy)
	{
		this.bitmap = bitmap;
		this.centerX = cx;
		this.centerY = cy;
		this.rotation = 0;
		paint.setAntiAlias(true);
	}
	public void draw(Canvas cvs)
	{
			if(bitmap!=null)
			{
				cvs.save();
				cvs.rotate(rotation,centerX,centerY);
				cvs.scale(scale, scale,centerX,centerY);
				cvs.drawBitmap(bitmap, (float)(centerX-bitmap.getWidth()*.5),
				(float)(centerY - bitmap.getHeight()*.5), paint);
				cvs.restore();
	
				
			}
	}
	
	public boolean contains(float touchX,float touchY)
	{
		return isInside((int)touchX, (int)touchY);
	}
	public void moveBy(float dx,float dy)
	{
		centerX += dx;
		centerY += dy; 
		
		// Each axis is reverted separately, so a move that hits one edge still slides along the
		// other axis; capturedBitmap must be non-null here.
		if(centerX < 0)
			centerX -= dx;
		if(centerY < 0)
			centerY -= dy;

		if(centerX > FinalActivity.capturedBitmap.getWidth())
			centerX -= dx;
		if(centerY > FinalActivity.capturedBitmap.getHeight())
			centerY -= dy;
		
	}
	public void setScale(float scale)
	{
		
		this.scale = scale;
	}
	
	public void rotateBy(float angle)
	{
		// Steps larger than 20 degrees in either direction are ignored.
		if(Math.abs(angle)<= 20){
		rotation = rotation+angle;
		}
		
	}
	boolean isInside(int x, int y)
	{
		
			// The touch point is rotated by -rotation about the centre, into the sticker's
			// unrotated frame.
			double Xrot = centerX + (x - centerX)
			* Math.cos(-rotation * 3.14 / 180) - (y - centerY)
			* Math.sin(-rotation * 3.14 / 180);
			double Yrot = Math.cos(-rotation * 3.14 / 180)
			* (y - centerY) + (Math.sin(-rotation * 3.14 / 180)
			* (x - centerX) + centerY);
			
			// The box is the scaled bitmap around the centre; a 100x50 bitmap at (200, 200) with
			// scale 1 accepts x from 150 to 250 and y from 175 to 225.
			if ((centerX - bitmap.getWidth()*scale / 2 <= Xrot)
			&& (Xrot <= centerX + bitmap.getWidth()*scale / 2)
			&& (centerY - bitmap.getHeight()*scale / 2 <= Yrot)
			&& (Yrot <= centerY + bitmap.getHeight()*scale / 2))
			return true;
			
			else
			return false;

	}
}
