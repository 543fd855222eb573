package unnamed;

/**
 * Holds a remote image's preview URL, image URL and pixel size used for thumbnail layout.
 */
public class RemoteImage {
    String url;
    long width;
    long height;
    String imageUrl;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setWidth(long width) {
        this.width = width;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setHeight(long height) {
        this.height = height;
    }

    public long getWidth() {

        return width;
    }

    public long getHeight() {
        return height;
    }
}
