/*
 * Holds one downloadable item: its title, the URLs of its thumbnail and source archives, the
 * folder name its files go under, and two load flags; DownloadTask reads the URLs and folder name.
 */
package unnamed;

public class AppItem {
	public String title;
	public String thumbUrl;
	public String sourceUrl;
	public String folderName;

	public boolean thumbLoaded = false;
	public boolean sourceLoaded = false;

	public String getTitle() {
		return title;
	}

	public String getThumbUrl() {
		return thumbUrl;
	}

	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}

	public String getSourceUrl() {
		return sourceUrl;
	}

	public void setSourceUrl(String sourceUrl) {
		this.sourceUrl = sourceUrl;
	}

	public String getFolderName() {
		return folderName;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}
}
