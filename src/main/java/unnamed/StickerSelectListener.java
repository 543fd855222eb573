/*
 * Callback that receives the sticker the user picked, as an AppItem.
 */
package unnamed;

public interface StickerSelectListener {
	void  onStickerSelected(AppItem sticker);
}
