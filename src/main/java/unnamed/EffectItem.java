/*
 * Data for one downloadable effect as parsed from the store JSON: name, download and thumbnail
 * URLs, thumbnail size, type, optional filter type and title, and whether it is already on disk.
 * Its type picks the download task and folder. The thumbnail width over height sets the aspect
 * ratio used when sizing previews.
 */
package unnamed;

public class EffectItem {

	String thumbUrl,downloadUrl;
	public String type;
	public String filterType;

	String name;
	public String title;
	public boolean downloaded;
	int thumbWidth,thumbHeight;

	public String getType() {
		return type;
	}
	public boolean getDownloaded() {
		return downloaded;
	}
	public void setDownloaded(boolean downloaded) {
		this.downloaded = downloaded;
	}
	public void setType(String type) {
		this.type = type;
	}


	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getThumbUrl() {
		return thumbUrl;
	}
	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}
	public String getDownloadUrl() {
		return downloadUrl;
	}
	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public int getThumbHeight() {
		return thumbHeight;
	}
	public void setThumbHeight(int thumbHeight) {
		this.thumbHeight = thumbHeight;
	}
	public int getThumbWidth() {
		return thumbWidth;
	}
	public void setThumbWidth(int thumbWidth) {
		this.thumbWidth = thumbWidth;
	}

}
