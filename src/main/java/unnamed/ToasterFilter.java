/*
 * Builds a multi-texture fragment shader for a warm-toned filter and loads the five lookup images
 * it samples. The GLSL source and the count 5 go to the ImageFilter constructor, and the
 * constructor then fills textureBitmaps slots 0–4 with decoded drawables. The shader reads the
 * input pixel and then remaps each color channel through a chain of four lookup textures. The
 * result is written with alpha fixed at 1.0.
 */
package unnamed;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.solrilix.brown.pipcamera.R;

/**
 * Uses ImageFilter's textureBitmaps array, which must have at least five slots.
 */
public class ToasterFilter extends ImageFilter {

    public ToasterFilter(Context context) {
        // Per channel, the shader first samples the soft-light texture at (metal channel, input
        // channel). It then samples the curves texture at that value, with the y coordinate
        // 0.16666, 0.5 or 0.833333 picking a separate row for red, green and blue. Next, the
        // overlay map is sampled with x equal to the squared distance from the image centre: 0 at
        // (0.5, 0.5) and 2.0 at the corner (0, 0), since 2·uv − 1 gives (−1, −1). Finally, the
        // color-shift texture is sampled with the same per-channel rows.
        super("precision lowp float;"
                        + "\n varying highp vec2 textureCoordinate;"
                        + "\n "
                        + "\n uniform sampler2D inputImageTexture;"
                        + "\n uniform sampler2D inputImageTexture2; //toasterMetal"
                        + "\n uniform sampler2D inputImageTexture3; //toasterSoftlight"
                        + "\n uniform sampler2D inputImageTexture4; //toasterCurves"
                        + "\n uniform sampler2D inputImageTexture5; //toasterOverlayMapWarm"
                        + "\n uniform sampler2D inputImageTexture6; //toasterColorshift"
                        + "\n "
                        + "\n void main()"
                        + "\n {"
                        + "\n     lowp vec3 texel;"
                        + "\n     mediump vec2 lookup;"
                        + "\n     vec2 blue;"
                        + "\n     vec2 green;"
                        + "\n     vec2 red;"
                        + "\n     lowp vec4 tmpvar_1;"
                        + "\n     tmpvar_1 = texture2D (inputImageTexture, textureCoordinate);"
                        + "\n     texel = tmpvar_1.xyz;"
                        + "\n     lowp vec4 tmpvar_2;"
                        + "\n     tmpvar_2 = texture2D (inputImageTexture2, textureCoordinate);"
                        + "\n     lowp vec2 tmpvar_3;"
                        + "\n     tmpvar_3.x = tmpvar_2.x;"
                        + "\n     tmpvar_3.y = tmpvar_1.x;"
                        + "\n     texel.x = texture2D (inputImageTexture3, tmpvar_3).x;"
                        + "\n     lowp vec2 tmpvar_4;"
                        + "\n     tmpvar_4.x = tmpvar_2.y;"
                        + "\n     tmpvar_4.y = tmpvar_1.y;"
                        + "\n     texel.y = texture2D (inputImageTexture3, tmpvar_4).y;"
                        + "\n     lowp vec2 tmpvar_5;"
                        + "\n     tmpvar_5.x = tmpvar_2.z;"
                        + "\n     tmpvar_5.y = tmpvar_1.z;"
                        + "\n     texel.z = texture2D (inputImageTexture3, tmpvar_5).z;"
                        + "\n     red.x = texel.x;"
                        + "\n     red.y = 0.16666;"
                        + "\n     green.x = texel.y;"
                        + "\n     green.y = 0.5;"
                        + "\n     blue.x = texel.z;"
                        + "\n     blue.y = 0.833333;"
                        + "\n     texel.x = texture2D (inputImageTexture4, red).x;"
                        + "\n     texel.y = texture2D (inputImageTexture4, green).y;"
                        + "\n     texel.z = texture2D (inputImageTexture4, blue).z;"
                        + "\n     mediump vec2 tmpvar_6;"
                        + "\n     tmpvar_6 = ((2.0 * textureCoordinate) - 1.0);"
                        + "\n     mediump vec2 tmpvar_7;"
                        + "\n     tmpvar_7.x = dot (tmpvar_6, tmpvar_6);"
                        + "\n     tmpvar_7.y = texel.x;"
                        + "\n     lookup = tmpvar_7;"
                        + "\n     texel.x = texture2D (inputImageTexture5, tmpvar_7).x;"
                        + "\n     lookup.y = texel.y;"
                        + "\n     texel.y = texture2D (inputImageTexture5, lookup).y;"
                        + "\n     lookup.y = texel.z;"
                        + "\n     texel.z = texture2D (inputImageTexture5, lookup).z;"
                        + "\n     red.x = texel.x;"
                        + "\n     green.x = texel.y;"
                        + "\n     blue.x = texel.z;"
                        + "\n     texel.x = texture2D (inputImageTexture6, red).x;"
                        + "\n     texel.y = texture2D (inputImageTexture6, green).y;"
                        + "\n     texel.z = texture2D (inputImageTexture6, blue).z;"
                        + "\n     lowp vec4 tmpvar_8;"
                        + "\n     tmpvar_8.w = 1.0;"
                        + "\n     tmpvar_8.xyz = texel;"
                        + "\n     gl_FragColor = tmpvar_8;"
                        + "\n }", 5);

        // The decode order matches the sampler comments in the shader: metal, soft light, curves,
        // warm overlay map and color shift; reordering these lines would swap the lookups.
        textureBitmaps[0] = BitmapFactory.decodeResource(context.getResources(), R.drawable.toaster_metal);
        textureBitmaps[1] = BitmapFactory.decodeResource(context.getResources(), R.drawable.toaster_soft_light);
        textureBitmaps[2] = BitmapFactory.decodeResource(context.getResources(), R.drawable.toaster_curves);
        textureBitmaps[3] = BitmapFactory.decodeResource(context.getResources(), R.drawable.toaster_overlay_map_warm);
        textureBitmaps[4] = BitmapFactory.decodeResource(context.getResources(), R.drawable.toaster_color_shift);
    }
}
