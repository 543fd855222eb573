/*
 * Receives effect download progress in percent, and the item once it is installed.
 */
package unnamed;

public interface DownloadListener {
	
	public void onDownloadProgress(int value, boolean shouldNotifySet);
	public void onDownloadComplete(EffectItem item);
}
