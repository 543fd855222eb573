package unnamed;

/**
 * Called when the user taps a banner in BannerAdapter.
 */
public interface OnBannerClickListener {
	void onBannerClick(BannerItem banner);
}
