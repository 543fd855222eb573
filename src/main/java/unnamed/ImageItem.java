/*
 * Value holder for one image row: id, date added, title, display name, path, orientation,
 * thumbnail path and path2. The constructor routes every argument through its setter. getPath is
 * the only getter, and the image grid uses it to load each thumbnail.
 */
package unnamed;

public class ImageItem {

  private long imageId;
  private long dateAdded;
  private String displayName;
  private String title;
  private String thumbnailPath;
  private String path;
  private String path2;
  private int orientation;

  /**
   * path2 is stored apart from path; GalleryFragment passes the same value for both, AlbumLoader null.
   */
  public ImageItem(long imageId, long dateAdded, String title, String displayName,String path, int orientation, String thumbnailPath, String path2) {

    setDateAdded(dateAdded);
    setImageId(imageId);
    setTitle(title);
    setDisplayName(displayName);
    setPath(path);
    setOrientation(orientation);
    setThumbnailPath(thumbnailPath);
    setPath2(path2);
  }

  public void setDateAdded(long dateAdded) {
    this.dateAdded = dateAdded;
  }

  public void setOrientation(int orientation) {
    this.orientation = orientation;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getPath() {
    return path;
  }

  public void setPath(String path) {
    this.path = path;
  }

  public void setImageId(long imageId) {
    this.imageId = imageId;
  }

  public void setDisplayName(String displayName) {
    this.displayName = displayName;
  }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }


  public void setPath2(String path2) {
    this.path2 = path2;
  }
}
