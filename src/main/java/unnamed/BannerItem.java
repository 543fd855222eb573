package unnamed;

/**
 * One promoted app on the splash screen: its picture, title and store package id.
 */
public class BannerItem {
	String id;
	String title;
	/**
	 * A drawable resource id handed to setImageResource; it stays 0 until set.
	 */
	int imageRes;
	/**
	 * The store package id of the promoted app.
	 */
	String packageId;

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getImageRes() {
		return imageRes;
	}

	public void setImageRes(int imageRes) {
		this.imageRes = imageRes;
	}

	public String getPackageId() {
		return packageId;
	}

	public void setPackageId(String packageId) {
		this.packageId = packageId;
	}
}
