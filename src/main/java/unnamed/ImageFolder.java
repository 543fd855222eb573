/*
 * Holds one album: its id, date, name, folder path, cover, count and bucket, plus parallel lists
 * of image paths and ImageItems. showFolder hands these two lists to ImageGridAdapter, which reads
 * them by index. Of the scalar fields, only name and cover path can be read back.
 */
package unnamed;

import java.util.ArrayList;

public class ImageFolder {
  private long id;
  private long dateAdded;
  private String name;
  private String folderPath;
  private String coverPath;
  private String coverName;
  private int count;
  private String bucket;

  /**
   * The constructor leaves both lists empty; the getters return them by reference, so changes
   * reach any adapter holding them.
   */
  ArrayList<String> paths=new ArrayList<String>();
  ArrayList<ImageItem> items=new ArrayList<ImageItem>();


  public ArrayList<String> getPaths() {
    return paths;
  }

  public void setDateAdded(long dateAdded) {
    this.dateAdded = dateAdded;
  }

  public ArrayList<ImageItem> getItems(){
    return items;
  }

  public void setCount(int count) {
    this.count = count;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getCoverPath() {
    return coverPath;
  }

  public void setCoverPath(String coverPath) {
    this.coverPath = coverPath;
  }

  public ImageFolder(long id, long dateAdded, String name, String folderPath,String coverPath, int count, String bucket,String coverName) {

    setDateAdded(dateAdded);
    setId(id);
    setName(name);
    setFolderPath(folderPath);
    setCoverPath(coverPath);
    setCount(count);
    setBucket(bucket);
    setCoverName(coverName);

  }

  public void setId(long id) {
    this.id = id;
  }

  public void setFolderPath(String folderPath) {
    this.folderPath = folderPath;
  }

  public void setBucket(String bucket) {
    this.bucket = bucket;
  }

  public void setCoverName(String coverName) {
    this.coverName = coverName;
  }
}
