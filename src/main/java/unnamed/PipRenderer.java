/*
 * Shows the camera through a GPUImageRenderer subclass that gives the PipFilter the preview size
 * before each frame and, when captureRequested is set, reads the frame it just drew into a bitmap
 * for the CaptureListener. setGLSurfaceView has to be called before setFilter, setLayers and
 * setUpCamera, which all use glSurfaceView, and setFilter before setLayers, which calls into
 * filter.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.nio.ByteBuffer;

import javax.microedition.khronos.opengles.GL10;

import jp.co.cyberagent.android.gpuimage.GPUImageRenderer;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.util.Rotation;

/**
 * Shows the camera inside the selected PIP effect on a GLSurfaceView. GPUImage's renderer takes
 * the camera frames into a texture; PipFilter builds the picture from it and the effect's layers.
 * Setting captureRequested makes the next drawn frame come back through onCapture.
 */
public class PipRenderer {
    /**
     * Static and volatile: any thread may set it, and the GL thread reads and clears it in
     * onDrawFrame, so the write must be visible across threads. Every renderer shares it.
     */
    public static volatile boolean captureRequested;
    public final CameraRenderer cameraRenderer = new CameraRenderer();
    GLSurfaceView glSurfaceView;
    PipFilter filter;
    /**
     * onDrawFrame calls this on the GL thread with no check, so it has to be set before
     * captureRequested is.
     */
    CaptureListener captureListener;

    public PipRenderer(Context context) {
    }

    // Set up as GPUImage.setGLSurfaceView does.
    public void setGLSurfaceView(GLSurfaceView view) {
        glSurfaceView = view;
        // GLSurfaceView needs the client version and config chooser before setRenderer, and
        // setRenderMode after it. The config asks for 8 bits per colour and alpha, a 16-bit depth
        // buffer and no stencil.
        view.setEGLContextClientVersion(2);
        view.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        view.getHolder().setFormat(PixelFormat.RGBA_8888);
        view.setRenderer(cameraRenderer);
        view.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        view.requestRender();
    }

    public void setFilter(PipFilter filter) {
        this.filter = filter;
        cameraRenderer.setFilter(filter);
        glSurfaceView.requestRender();
    }

    public void setCaptureListener(CaptureListener listener) {
        captureListener = listener;
    }

    public void setLayers(PipLayer source, PipLayer mask, PipLayer camera) {
        filter.setLayers(source, mask, camera);
        glSurfaceView.requestRender();
    }

    // As GPUImage.setUpCamera: frames go to the renderer's texture and are drawn continuously.
    public void setUpCamera(Camera camera, int degrees, boolean flipHorizontal, boolean flipVertical) {
        cameraRenderer.rotation = degrees;
        cameraRenderer.flipped = flipHorizontal;
        // The view draws only on request until here; continuous drawing lets every preview frame
        // show.
        glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        cameraRenderer.setUpSurfaceTexture(camera);
        cameraRenderer.setRotationCamera(Rotation.fromInt(degrees), flipHorizontal, flipVertical);
    }

    /** Turns glReadPixels output (RGBA bytes, bottom row first) into an upright bitmap. */
    public static Bitmap toBitmap(ByteBuffer rgba, int width, int height) {
        int[] colors = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Output row y reads source row height - 1 - y, which turns the bottom-first rows
                // upright. With width 2 and height 4, pixel (1, 0) reads from i = (3 * 2 + 1) * 4
                // = 28.
                int i = ((height - 1 - y) * width + x) * 4;
                // Each signed byte is masked to 0..255, then the bytes are repacked from R, G, B,
                // A order into an ARGB int.
                colors[y * width + x] = (rgba.get(i + 3) & 255) << 24 | (rgba.get(i) & 255) << 16
                        | (rgba.get(i + 1) & 255) << 8 | rgba.get(i + 2) & 255;
            }
        }
        return Bitmap.createBitmap(colors, width, height, Bitmap.Config.ARGB_8888);
    }

    public class CameraRenderer extends GPUImageRenderer {
        public int rotation;
        public boolean flipped;
        int previewWidth, previewHeight, surfaceWidth, surfaceHeight;

        CameraRenderer() {
            super(new GPUImageFilter());
        }

        public void setPreviewSize(Camera.Size size) {
            previewWidth = size.width;
            previewHeight = size.height;
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            surfaceWidth = width;
            surfaceHeight = height;
            super.onSurfaceChanged(gl, width, height);
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            // These stay 0 until setPreviewSize is called. They are set before super.onDrawFrame
            // so that this frame is drawn at the current preview size.
            filter.imageWidth = previewWidth;
            filter.imageHeight = previewHeight;
            super.onDrawFrame(gl);
            if (captureRequested) {
                // Cleared before the read, so one request gives one capture. The read comes after
                // super.onDrawFrame and before the buffers swap, so it gets the frame just drawn.
                captureRequested = false;
                ByteBuffer pixels = ByteBuffer.allocateDirect(surfaceWidth * surfaceHeight * 4);
                GLES20.glReadPixels(0, 0, surfaceWidth, surfaceHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
                captureListener.onCapture(toBitmap(pixels, surfaceWidth, surfaceHeight));
            }
        }
    }
}
