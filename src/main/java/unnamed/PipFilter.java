/*
 * A GPUImage filter that composes the picture-in-picture frame in one draw. The full-screen quad
 * samples the source and mask textures by screen position, and the camera texture through
 * coordinates the camera layer computes. setLayers queues a job that uploads the source and mask
 * bitmaps as textures and records the camera layer. onDraw runs that job, then draws nothing until
 * a camera layer exists. imageWidth and imageHeight must hold the camera frame size before the
 * camera can show.
 */
package unnamed;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import jp.co.cyberagent.android.gpuimage.GPUImageRenderer;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.util.OpenGlUtils;

/**
 * Draws the PIP picture over the whole surface in one pass, as the PIP editor's CustomImageView
 * draws it on a canvas: the camera frame (the input texture) where the camera layer places it,
 * kept where the mask is opaque, and the source image over it.
 */
public class PipFilter extends GPUImageFilter {
    /**
     * viewCoordinate maps clip space to 0..1 with y flipped, so the top-left corner (-1, 1)
     * becomes (0, 0), matching bitmap row order.
     */
    static final String VERTEX = "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "varying vec2 textureCoordinate;\n"
            + "varying vec2 viewCoordinate;\n"
            + "void main() {\n"
            + "    gl_Position = position;\n"
            + "    textureCoordinate = inputTextureCoordinate.xy;\n"
            + "    viewCoordinate = vec2(position.x * 0.5 + 0.5, 0.5 - position.y * 0.5);\n"
            + "}";
    // Textures hold premultiplied colour, so the source goes over the camera as src + dst * (1 - a).
    static final String FRAGMENT = "precision mediump float;\n"
            + "varying highp vec2 textureCoordinate;\n"
            + "varying highp vec2 viewCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform sampler2D inputImageTexture2;\n"
            + "uniform sampler2D inputImageTexture3;\n"
            + "void main() {\n"
            + "    highp vec2 c = textureCoordinate;\n"
            + "    float kept = step(0.0, c.x) * step(c.x, 1.0) * step(0.0, c.y) * step(c.y, 1.0)\n"
            + "            * texture2D(inputImageTexture3, viewCoordinate).a;\n"
            + "    vec4 source = texture2D(inputImageTexture2, viewCoordinate);\n"
            + "    gl_FragColor = vec4(source.rgb + texture2D(inputImageTexture, c).rgb * kept * (1.0 - source.a), 1.0);\n"
            + "}";
    /**
     * Texture coordinates of -1 fall outside 0..1, so the shader's step tests zero kept and no
     * camera pixel shows.
     */
    static final float[] OUTSIDE = {-1, -1, -1, -1, -1, -1, -1, -1};
    PipLayer camera;
    int imageWidth, imageHeight;
    /**
     * NO_TEXTURE until setLayers has run on the GL thread; reload checks for it, so nothing is
     * deleted the first time.
     */
    int sourceTexture = OpenGlUtils.NO_TEXTURE, maskTexture = OpenGlUtils.NO_TEXTURE;
    int sourceLocation, maskLocation;
    /**
     * Direct buffers in native byte order, as glVertexAttribPointer needs; cube stays fixed while
     * coordinates is rewritten each frame.
     */
    final FloatBuffer cube = floats(GPUImageRenderer.CUBE), coordinates = floats(OUTSIDE);

    public PipFilter() {
        super(VERTEX, FRAGMENT);
    }

    static FloatBuffer floats(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    @Override
    public void onInit() {
        super.onInit();
        // Looked up after super.onInit has built the program; the first input's uniform is handled
        // by GPUImageFilter.
        sourceLocation = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture2");
        maskLocation = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture3");
    }

    // Runs on the GL thread before the next frame is drawn.
    void setLayers(final PipLayer source, final PipLayer mask, final PipLayer camera) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                // Runs on the GL thread, where texture calls are valid; each reload frees the old
                // texture before loading the new bitmap.
                sourceTexture = reload(sourceTexture, source.bitmap);
                maskTexture = reload(maskTexture, mask.bitmap);
                PipFilter.this.camera = camera;
            }
        });
    }

    static int reload(int texture, Bitmap bitmap) {
        if (texture != OpenGlUtils.NO_TEXTURE) {
            GLES20.glDeleteTextures(1, new int[]{texture}, 0);
        }
        // Passing NO_TEXTURE makes loadTexture create a new texture rather than reuse the deleted
        // id.
        return OpenGlUtils.loadTexture(bitmap, OpenGlUtils.NO_TEXTURE, false);
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        GLES20.glUseProgram(getProgram());
        // Pending setLayers jobs run here, so new layers take effect in this same frame.
        runPendingOnDrawTasks();
        if (!isInitialized() || camera == null) {
            return;
        }
        // The camera is placed only when a frame texture exists and the image width is known;
        // otherwise OUTSIDE hides it and texture 0 is bound.
        boolean shown = textureId != OpenGlUtils.NO_TEXTURE && imageWidth > 0;
        // Overwrites the shared coordinate buffer from its start each frame.
        coordinates.put(shown ? camera.cameraCoordinates(imageWidth, imageHeight) : OUTSIDE).position(0);
        GLES20.glVertexAttribPointer(getAttribPosition(), 2, GLES20.GL_FLOAT, false, 0, cube);
        GLES20.glEnableVertexAttribArray(getAttribPosition());
        GLES20.glVertexAttribPointer(getAttribTextureCoordinate(), 2, GLES20.GL_FLOAT, false, 0, coordinates);
        GLES20.glEnableVertexAttribArray(getAttribTextureCoordinate());
        // Units 0, 1 and 2 carry the camera, source and mask, matching inputImageTexture,
        // inputImageTexture2 and inputImageTexture3.
        bind(0, shown ? textureId : 0, getUniformTexture());
        bind(1, sourceTexture, sourceLocation);
        bind(2, maskTexture, maskLocation);
        // The four cube vertices, drawn as a triangle strip, cover the whole surface.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(getAttribPosition());
        GLES20.glDisableVertexAttribArray(getAttribTextureCoordinate());
    }

    /**
     * Activates the unit, binds the texture there and points the sampler uniform at that unit.
     */
    static void bind(int unit, int texture, int location) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glUniform1i(location, unit);
    }
}
