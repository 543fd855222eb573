/*
 * Decodes an image from a content Uri scaled down to roughly a requested size. decodeSampledBitmap
 * reads the Uri twice. A bounds-only pass fills in the image's dimensions, and
 * calculateInSampleSize turns them into an integer shrink factor. A second pass over a freshly
 * opened stream then decodes the pixels with that factor.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

    //calculate inSampleSize
    public static int calculateInSampleSize(BitmapFactory.Options options,int reqWidth, int reqHeight)
    {   int inSampleSize;
        int picWidth=options.outWidth;
        int picHeight=options.outHeight;
        // Shrinks only when a side exceeds its request. Each factor is the rounded ratio, and the
        // smaller one wins, so the tighter side stays near its requested size. Example: 4000x3000
        // at 1000x1000 gives factors 4 and 3, so 3.
        if(picWidth>reqWidth|| picHeight>reqHeight)
        {   int widthFactor=Math.round((float)picWidth/(float)reqWidth);
            int heightFactor=Math.round((float)picHeight/(float)reqHeight);
            inSampleSize=(heightFactor<widthFactor)?heightFactor:widthFactor;
        }
        else inSampleSize=1;
        return inSampleSize;
    }



    public static Bitmap decodeSampledBitmap(Context context, Uri fileUri, int reqwidth, int reqheight)
    {   Bitmap decodeSampledBitmap;
        InputStream fileinputStream;
        BitmapFactory.Options bmOptions=new BitmapFactory.Options();
        // The bounds-only pass fills outWidth and outHeight without allocating pixels.
        bmOptions.inJustDecodeBounds=true;
        try {
            fileinputStream=context.getContentResolver().openInputStream(fileUri);
        } catch (FileNotFoundException e) {
            fileinputStream=null;
            e.printStackTrace();
        }
        BitmapFactory.decodeStream(fileinputStream,null,bmOptions);
        if(fileinputStream!=null) try { fileinputStream.close(); } catch (IOException e) { e.printStackTrace(); }
        bmOptions.inSampleSize=calculateInSampleSize(bmOptions,reqwidth,reqheight);
        bmOptions.inJustDecodeBounds=false;
        // The first decode used up the stream, so it is reopened for the pixel pass; a failed open
        // is only logged.
        try {
            fileinputStream=context.getContentResolver().openInputStream(fileUri);
        } catch (FileNotFoundException e) {
            fileinputStream=null;
            e.printStackTrace();
        }
        decodeSampledBitmap=BitmapFactory.decodeStream(fileinputStream,null,bmOptions);
        if(fileinputStream!=null) try { fileinputStream.close(); } catch (IOException e) { e.printStackTrace(); }
        return decodeSampledBitmap;
    }


}
