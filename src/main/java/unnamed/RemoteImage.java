package unnamed;

/**
 * Holds a remote image's URL, name and pixel size used for thumbnail layout.
 */
public class RemoteImage {
    String url;
    long width;
    long height;
    String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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
