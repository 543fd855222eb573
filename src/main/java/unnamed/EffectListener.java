/*
 * Callbacks that EffectLoadTask uses to hand over each loaded effect and to signal the end of
 * loading.
 */
package unnamed;

public interface EffectListener {
    void onEffectSelected(ImageInfo effect);
    void onEffectLoaded(ImageInfo effect);
    void onLoadFinished();
}
