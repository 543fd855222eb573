package unnamed;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CollagePhotoTest {
    /** A collage cell's photo never leaves a gap in its cell: moves that would are dropped, zoom stops at the covering scale. */
    @Test
    public void movesAndZoomKeepTheCellCovered() {
        // A 600x400 photo in a 300x100 cell; its centre starts at the cell centre, (150, 50).
        CollagePhoto p = new CollagePhoto(Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888), 300, 100);
        p.setScale(0.5f); // as the cell sets it: the scale that covers 300x100 (the photo shows 300x200)
        assertEquals(0.5f, p.getFitScale(), 1e-6);
        p.offsetX(10); // the width fits exactly: any sideways move opens a gap
        assertEquals(150, p.centerX, 0);
        p.offsetY(30); // 50 px spare above and below
        assertEquals(80, p.centerY, 0);
        // Another 30 px would put the centre at 110, past the limit of 100, so the whole move is
        // dropped rather than clamped.
        p.offsetY(30);
        assertEquals(80, p.centerY, 0);
        p.zoomBy(-0.1f); // not below the covering scale
        assertEquals(0.5f, p.getFitScale(), 1e-6);
        p.zoomBy(0.5f); // 600x400: now it moves sideways up to the edge
        // At scale 1 the photo is 600 wide; −150 brings centerX to 0, the edge limit, and the −1
        // after it is dropped.
        p.offsetX(-150);
        assertEquals(0, p.centerX, 0);
        p.offsetX(-1);
        assertEquals(0, p.centerX, 0);
        p.zoomBy(-0.5f); // zooming back out pulls the photo in to close the gap at the right
        assertEquals(150, p.centerX, 0);
        assertEquals(80, p.centerY, 0);
    }
}
