package unnamed;

public class ImageInfo {
    String label;
    public String name;
    public boolean checked;
    String description;
    String subtitle;
    public int width;
    public int height;
    public int left;
    public int top;
    public int right;
    public int bottom;
    String title;
    String source;

    /**
     * label backs getName/setName; the public name field is separate and never set here.
     */
    public ImageInfo() {
        this.label = null;
        checked = false;
        description = null;
        subtitle = null;
        title = null;
        source = null;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getName() {
        return label;
    }

    public void setName(String name) {
        this.label = name;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public int getHeight() {
        // Recomputed on each call and cached into the height field; bottom less than top gives a
        // negative value.
        height = bottom - this.top;
        return height;
    }


    public int getWidth() {
        // Same as getHeight: right 300 and left 100 give width 200, which is also stored in the
        // width field.
        width = right - this.left;
        return width;
    }

}
