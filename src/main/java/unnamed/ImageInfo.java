/*
 * Holds an image's optional paths, name and storage flag, plus a pixel rectangle given by left,
 * top, right and bottom. The width and height fields are derived values. getWidth and getHeight
 * recompute them from the rectangle on each call and store the result. Reading the fields directly
 * without calling the getters gives 0 or the last computed value.
 */
package unnamed;

public class ImageInfo {
    String infoPath;
    public String name;
    public boolean fromStorage;
    String maskPath;
    String subtitle;
    public int width;
    public int height;
    public int left;
    public int top;
    public int right;
    public int bottom;
    String sourcePath;
    String thumbPath;

    /**
     * infoPath backs getInfoPath/setInfoPath; the public name field is separate and never set here.
     */
    public ImageInfo() {
        this.infoPath = null;
        fromStorage = false;
        maskPath = null;
        subtitle = null;
        sourcePath = null;
        thumbPath = null;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    public String getMaskPath() {
        return maskPath;
    }

    public void setMaskPath(String maskPath) {
        this.maskPath = maskPath;
    }

    public String getInfoPath() {
        return infoPath;
    }

    public void setInfoPath(String infoPath) {
        this.infoPath = infoPath;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public int getHeight() {
        // Example: top 10 and bottom 110 give a height of 100; a bottom smaller than top gives a
        // negative height.
        height = bottom - this.top;
        return height;
    }


    public int getWidth() {
        width = right - this.left;
        return width;
    }

}
