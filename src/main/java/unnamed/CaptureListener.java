package unnamed;

import android.graphics.Bitmap;

/**
 * Receives the picture PipRenderer read back from the frame drawn after captureRequested was set;
 * it is called on the GL thread.
 */
public interface CaptureListener {
    /**
     * Runs on the GL thread, so any view work must be posted to the main thread.
     */
    void onCapture(Bitmap bitmap);
}
