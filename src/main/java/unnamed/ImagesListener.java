/*
 * Callback through which the album loader hands over its finished ImageFolder list;
 * GalleryFragment implements it and registers with AlbumLoader.
 */
package unnamed;

import java.util.ArrayList;

public interface ImagesListener {

  public  void onImagesLoaded(ArrayList<ImageFolder> albums);
}
