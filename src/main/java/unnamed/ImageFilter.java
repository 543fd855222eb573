package unnamed;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.util.OpenGlUtils;

/**
 * A GPUImage filter with extra input textures: textureBitmaps[i] is bound as
 * inputImageTexture(i + 2), so index 0 feeds inputImageTexture2.
 */
public class ImageFilter extends GPUImageFilter {

    protected Bitmap[] textureBitmaps;
    private int[] textureIds;
    private int[] textureUniforms;

    /**
     * A textureCount of 0 gives a plain one-input filter. Every textureBitmaps slot must be filled
     * before onInit.
     */
    public ImageFilter(String fragmentShader, int textureCount) {
        super(NO_FILTER_VERTEX_SHADER, fragmentShader);
        textureBitmaps = new Bitmap[textureCount];
        textureIds = new int[textureCount];
        textureUniforms = new int[textureCount];
    }

    @Override
    public void onInit() {
        super.onInit();
        for (int i = 0; i < textureBitmaps.length; i++) {
            // The shader must declare inputImageTexture2, 3 and so on; a missing name gives
            // location -1, and setting it is silently ignored.
            textureUniforms[i] = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture" + (i + 2));
            // Uploads on the GL thread during init, so the bitmap must be set by then.
            textureIds[i] = OpenGlUtils.loadTexture(textureBitmaps[i], OpenGlUtils.NO_TEXTURE, false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // With no extra textures the count is 0 and nothing is deleted.
        GLES20.glDeleteTextures(textureIds.length, textureIds, 0);
    }

    @Override
    protected void onDrawArraysPre() {
        // Units 0..2 are left to GPUImage; the extra textures take units 3 and up.
        for (int i = 0; i < textureIds.length; i++) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3 + i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[i]);
            // The sampler takes the unit index 3 + i, not the GL_TEXTURE3 + i enum.
            GLES20.glUniform1i(textureUniforms[i], 3 + i);
        }
    }

    /**
     * A one-texture colour grade: body changes c (rgb) and may read l (luma) and v (vignette
     * weight, 1 in the centre falling to 0 in the corners).
     */
    static String grade(String body) {
        // l uses 0.299/0.587/0.114 weights. v is 1 up to distance 0.25 and 0 from 0.75; at a
        // corner (about 0.707) it is about 0.02. The clamp keeps rgb in 0..1, and alpha passes
        // through.
        return "precision mediump float;\n varying highp vec2 textureCoordinate;\n uniform sampler2D inputImageTexture;\n"
                + " void main() {\n vec4 t = texture2D(inputImageTexture, textureCoordinate);\n vec3 c = t.rgb;\n"
                + " float l = dot(c, vec3(0.299, 0.587, 0.114));\n"
                + " float v = 1.0 - smoothstep(0.25, 0.75, distance(textureCoordinate, vec2(0.5)));\n "
                + body + "\n gl_FragColor = vec4(clamp(c, 0.0, 1.0), t.a);\n }";
    }
}
