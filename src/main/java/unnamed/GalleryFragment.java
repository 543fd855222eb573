/*
 * Lets the user pick images, either by browsing albums or from one folder path given in the
 * intent. onCreateView reads the intent extras and then takes one of two routes. A path opens that
 * folder at once through loadImages, which queries MediaStore in an AsyncTask. Otherwise the album
 * grid is shown and filled by AlbumLoader through onImagesLoaded, and tapping an album runs
 * showFolder to swap in the image grid. Each tap on an image toggles a pick, keeping the adapter
 * flag, the selectedPaths map and the host ViewPagerActivity's addImage/removeImage in step. Done
 * checks the count against maxSelection, and back either returns to the albums or cancels.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solrilix.brown.pipcamera.R;
import com.solrilix.brown.pipcamera.ViewPagerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class GalleryFragment extends Fragment implements ImagesListener {

  /**
   * Required number of picks, taken from the intent with default 1; -1 lifts the count check in
   * Done and shows the Done button from the start.
   */
  int maxSelection;
  public static String maxSelectionExtra = "no_of_images";
  public static String cameraExtra = "camera";
  public static String showCameraExtra = "show_camera";
  public static String galleryExtra = "gallery";
  GridView folderGrid;
  TextView selectedCountView;
  GridView imageGrid;
  LinearLayout doneButton;
  View.OnClickListener actionListener = new ActionClickListener();
  ProgressBar progressBar;
  boolean showCamera;
  View rootView;
  /**
   * Static, so it outlives the fragment: a new screen starts with the last album list loaded.
   */
  private static ArrayList<ImageFolder> imageFolders = new ArrayList<ImageFolder>();
  AlbumAdapter folderAdapter;
  ArrayList<String> imagePaths = new ArrayList<String>();
  ImageGridAdapter imageAdapter;
  Context context;
  HorizontalScrollView selectedScroll;
  LinearLayout parentLayout;
  int screenWidth;
  String selectedId = "";
  boolean inFolder = false;
  boolean openedFromPath = false;
  /**
   * Keys keep the order in which they were picked; each value is the map's size at the moment of
   * insertion.
   */
  Map<String, Integer> selectedPaths = new LinkedHashMap<String, Integer>();
  float density;
  /**
   * loadImages compares the folder path with this value to apply the direct-children rule at the
   * storage root.
   */
  String storageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
  String[] thumbnailProjection = new String[] { MediaStore.Images.Thumbnails.DATA, MediaStore.Images.Thumbnails.IMAGE_ID };

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Intent intent = getActivity().getIntent();
    rootView = inflater.inflate(R.layout.gallery_activity, container, false);
    maxSelection = intent.getIntExtra(maxSelectionExtra, 1);
    showCamera = intent.getBooleanExtra(showCameraExtra, true);
    bindViews();
    selectedCountView = (TextView) rootView.findViewById(R.id.showcount);
    doneButton = (LinearLayout) rootView.findViewById(R.id.done);
    doneButton.setOnClickListener(actionListener);

    // -1 means no fixed count, so Done is offered right away instead of staying hidden.
    if (maxSelection == -1) {

      doneButton.setVisibility(View.VISIBLE);
    }
    density = getResources().getDisplayMetrics().density;
    String title = intent.getStringExtra("title");
    if (title != null) {
      TextView titleView = (TextView) rootView.findViewById(R.id.title);

      titleView.setText(title);
    }
    // The header is shown unless the "GoogleSearch" extra is true.
    boolean header = intent.getBooleanExtra("GoogleSearch", false);
    if (!header) {
      rootView.findViewById(R.id.header).setVisibility(View.VISIBLE);
    }
    String path = intent.getStringExtra("path");
    // A path skips the album list; openedFromPath makes back finish the screen instead of
    // returning to albums.
    if (path != null) {
      openedFromPath = true;
      inFolder = true;
      File folder = new File(path);
      if (!folder.exists()) {
        rootView.findViewById(R.id.empty).setVisibility(View.VISIBLE);
      } else if (folder.list().length == 0) {

        rootView.findViewById(R.id.empty).setVisibility(View.VISIBLE);
      } else {
        loadImages(folder.getPath());
      }

      imageGrid.setVisibility(View.VISIBLE);
      folderGrid.setVisibility(View.GONE);
      progressBar.setVisibility(View.GONE);

    } else {
      folderGrid.setVisibility(View.VISIBLE);
      progressBar.setVisibility(View.VISIBLE);
      folderAdapter = new AlbumAdapter(context, null, false, imageFolders, GalleryFragment.this);
      folderGrid.setAdapter(folderAdapter);
      setupFolderListeners();
      // If a load is already running, only the callback is moved to this fragment, so a second
      // load is not started.
      if (AlbumLoader.getInstance(getActivity()).isLoading()) {

        AlbumLoader.getInstance(getActivity()).setCallback(GalleryFragment.this);
      } else {

        // The callback is set before startLoading, so even a load that ends at once reaches this
        // fragment.
        AlbumLoader.getInstance(getActivity()).setCallback(GalleryFragment.this);
        AlbumLoader.getInstance(getActivity()).startLoading();
      }
    }
    return rootView;
  }

  static boolean gridFlinging = false;

  /**
   * Initialize all the view elements here..
   */
  void bindViews() {
    folderGrid = (GridView) rootView.findViewById(R.id.listView);
    imageGrid = (GridView) rootView.findViewById(R.id.grid);
    progressBar = (ProgressBar) rootView.findViewById(R.id.horizontal_bar);

    // Width in pixels of the default display.
    screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
    parentLayout = (LinearLayout) rootView.findViewById(R.id.parent_linear);
    selectedScroll = (HorizontalScrollView) rootView.findViewById(R.id.hsv);
    rootView.findViewById(R.id.done).setOnClickListener(actionListener);
    rootView.findViewById(R.id.back).setOnClickListener(actionListener);
  }

  /**
   * Shows an album from lists already held in memory, with no query; selection flags are rebuilt
   * from selectedPaths so earlier picks show as ticked.
   */
  public void showFolder(final ImageFolder album) {
    folderGrid.setVisibility(View.GONE);
    final ArrayList<String> paths = album.getPaths();

    imageAdapter = new ImageGridAdapter(context, paths, false, album.getItems(), null, GalleryFragment.this);

    imageGrid.setAdapter(imageAdapter);

    imageAdapter.updateSelection(paths);
    if (inFolder)
      imageGrid.setVisibility(View.VISIBLE);

    imageGrid.setOnScrollListener(new ImageGridScrollListener());
    imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
        CheckBox checkBox = (CheckBox) arg1.findViewById(R.id.image_selection_check);
        if (checkBox.getVisibility() == View.VISIBLE) {
          // Taps at positions past the path list are ignored for unticking.
          if (pos < paths.size()) {
            checkBox.setVisibility(View.INVISIBLE);
            imageAdapter.setSelected(pos, false);
            ((ViewPagerActivity) getActivity()).removeImage(0, paths.get(pos));
            selectedPaths.remove(paths.get(pos));

          }
        } else {
          if (pos < paths.size()) {


            checkBox.setVisibility(View.VISIBLE);
            selectedScroll.setVisibility(View.VISIBLE);
            imageAdapter.setSelected(pos, true);

            // The value stored is the pick's order, starting at 0.
            selectedPaths.put(paths.get(pos), selectedPaths.size());
            ((ViewPagerActivity) getActivity()).addImage(paths.get(pos), false);
          } else {
            Toast.makeText(context, "Selected images should not be greater then " + maxSelection, Toast.LENGTH_LONG).show();
          }
        }
      }
    });


  }


  /**
   * Loads the images found under the given folder path.
   */
  void loadImages(final String folderPath) {
    // The stages split the work by thread. onPreExecute runs the query on the UI thread and binds
    // a new adapter to the emptied lists. doInBackground walks the cursor into the found lists,
    // and onPostExecute appends them to the list objects the adapter already holds and refreshes
    // the grid.
    AsyncTask<String, ArrayList<ImageFolder>, Void> loadImages = new AsyncTask<String, ArrayList<ImageFolder>, Void>() {
      Cursor cursor;
      ArrayList<ImageItem> items = new ArrayList<ImageItem>();
      // The walk fills these; onPostExecute moves them into the grid's lists on the UI thread.
      ArrayList<String> foundPaths = new ArrayList<String>();
      ArrayList<ImageItem> foundItems = new ArrayList<ImageItem>();

      @Override
      protected Void doInBackground(String... params) {
        boolean isRoot = false;
        // Because the query matches the path anywhere in a file's path, only direct children are
        // kept at the storage root.
        if (folderPath.equals(storageRoot)) {
          isRoot = true;
        }
        if (cursor != null) {

          // Any exception ends the walk quietly; rows gathered before it are still shown.
          try {
            cursor.moveToFirst();
            Uri absoluteUris[] = new Uri[cursor.getCount()];
            String[] paths = new String[cursor.getCount()];
            String[] ids = new String[cursor.getCount()];
            File file;
            ArrayList<String> dirPaths = new ArrayList<String>();
            if (Looper.myLooper() == null) {
              Looper.prepare();
            }
            // With no projection, columns are read by position: 0 is the id, also passed to
            // getThumbnailPath; 1 is the file path; 2, 3 and 4 go to the ImageItem as date, title
            // and display name.
            for (int i = 0; i < cursor.getCount(); i++) {
              cursor.moveToPosition(i);
              file = new File(cursor.getString(1));
              if (isRoot==false) {
                if (params[0] != null) {
                  paths[i] = cursor.getString(1);
                  foundPaths.add(paths[i]);
                }
                // Each row costs one more thumbnail query on this worker thread.
                String thumb = getThumbnailPath((int) cursor.getLong(0));
                File thumb1 = new File(cursor.getString(5));
                foundItems.add(new ImageItem(cursor.getLong(0), cursor.getLong(2), cursor.getString(3), cursor.getString(4), cursor.getString(1), 0, thumb,cursor.getString(1)));
              } else {
                // at the storage root only the images lying directly in it are taken
                if (folderPath.equals(file.getParent())) {
                  if (params[0] != null) {
                    paths[i] = cursor.getString(1);
                    foundPaths.add(paths[i]);
                  }
                  String thumb = getThumbnailPath((int) cursor.getLong(0));
                  File thumb1 = new File(cursor.getString(5));
                  foundItems.add(new ImageItem(cursor.getLong(0), cursor.getLong(2), cursor.getString(3), cursor.getString(4), cursor.getString(1), 0, thumb,cursor.getString(1)));
                }
              }
            }

          } catch (Exception e) {
          }

        }
        return null;
      }

      @Override
      protected void onProgressUpdate(ArrayList<ImageFolder>... values) {
        super.onProgressUpdate(values);
      }

      @Override
      protected void onPostExecute(Void result) {
        progressBar.setVisibility(View.GONE);
        // These lists are the same objects handed to the adapter in onPreExecute, so appending is
        // enough for the grid to see the rows.
        imagePaths.addAll(foundPaths);
        items.addAll(foundItems);
        // Selection flags are built once the grid's lists hold every row.
        imageAdapter.updateSelection(imagePaths);
        imageAdapter.notifyDataSetChanged();
        // The cursor is closed only after the grid has its rows.
        if (imageAdapter != null && cursor != null) {
          cursor.close();
          cursor = null;
          System.gc();
        }
        // These replace the listeners that showFolder may have set on the same grid.
        imageGrid.setOnScrollListener(new ImageScrollListener());
        imageGrid.setOnItemClickListener(new ImageItemClickListener());
      }

      @Override
      protected void onPreExecute() {
        super.onPreExecute();
        progressBar.setVisibility(View.VISIBLE);
        // Both lists are cleared before the query, so the grid shows empty until the walk ends.
        items.clear();
        if (imageAdapter != null)
          imageAdapter.notifyDataSetChanged();
        imagePaths.clear();
        // Only files lying directly in the folder match: not /a/bc/x for /a/b, nor /a/b/c/x.
        cursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.Media.DATA + " like ? and " + MediaStore.Images.Media.DATA + " not like ? ", new String[] { "%" + folderPath + "/%", "%" + folderPath + "/%/%" }, MediaStore.Images.Media.DATE_ADDED + " DESC");
        // The adapter keeps references to imagePaths and items, which onPostExecute fills later.
        imageAdapter = new ImageGridAdapter(context, imagePaths, false, items, cursor, GalleryFragment.this);

        imageGrid.setAdapter(imageAdapter);

        if (inFolder)
          imageGrid.setVisibility(View.VISIBLE);

      }

      class ImageScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
          if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
            gridFlinging = true;
            imageAdapter.notifyDataSetChanged();
          } else {
            gridFlinging = false;
            imageAdapter.notifyDataSetChanged();
          }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
      }

      // Toggles picks the same way as the listener in showFolder, but reads the folder's
      // imagePaths.
      class ImageItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
          CheckBox checkBox = (CheckBox) arg1.findViewById(R.id.image_selection_check);
          if (checkBox.getVisibility() == View.VISIBLE) {
            if (pos < imagePaths.size()) {
              checkBox.setVisibility(View.INVISIBLE);
              imageAdapter.setSelected(pos, false);
              ((ViewPagerActivity) getActivity()).removeImage(0, imagePaths.get(pos));
              selectedPaths.remove(imagePaths.get(pos));
            }
          } else {
            if (pos < imagePaths.size()) {
              checkBox.setVisibility(View.VISIBLE);
              selectedScroll.setVisibility(View.VISIBLE);
              imageAdapter.setSelected(pos, true);
              selectedPaths.put(imagePaths.get(pos), selectedPaths.size());
              ((ViewPagerActivity) getActivity()).addImage(imagePaths.get(pos), false);
            } else {
              Toast.makeText(context, "Selected images should not be greater then " + maxSelection, Toast.LENGTH_LONG).show();
            }
          }
        }
      }

    };
    loadImages.execute(folderPath);
  }

  class FolderClickListener implements AdapterView.OnItemClickListener {
    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int pos, long id) {
      // Set before showFolder so that the image grid becomes visible.
      inFolder = true;
      if (pos < imageFolders.size()) {
        showFolder(imageFolders.get(pos));
        if (folderGrid != null)
          folderGrid.setVisibility(View.GONE);
      }

    }

  }

  static boolean folderFlinging = false;

  /**
   * The folder grid is refreshed only when a fling ends, not at its start.
   */
  class FolderScrollListener implements AbsListView.OnScrollListener {
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
      if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
        folderFlinging = true;
      } else {
        folderFlinging = false;
        folderAdapter.notifyDataSetChanged();
      }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
  }

  /**
   * The image grid is refreshed on every scroll state change, fling or not.
   */
  class ImageGridScrollListener implements AbsListView.OnScrollListener {

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
      if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
        gridFlinging = true;
        imageAdapter.notifyDataSetChanged();
      } else {
        gridFlinging = false;
        imageAdapter.notifyDataSetChanged();
      }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
  }

  class ActionClickListener implements View.OnClickListener {

    @Override
    public void onClick(View arg0) {
      int i = arg0.getId();
      if (i == R.id.back) {
        handleBack();

      } else if (i == R.id.done) {
        // With maxSelection 3, two picks show the toast; with -1 any count, zero included, goes
        // through.
        if (selectedPaths.size() != maxSelection && maxSelection != -1) {
          Toast.makeText(context, "Please select " + maxSelection + " images.", Toast.LENGTH_LONG).show();
        } else {
          Iterator iterator = selectedPaths.keySet().iterator();
          String path = "";
          while (iterator.hasNext()) {
            // Each path is followed by '|', for example "a.jpg|b.jpg|".
            path += (String) iterator.next() + "|";
          }
          Intent intent = new Intent();
          intent.putExtra("idValue", selectedId);
          intent.putExtra("data", path);
          // The picks were forwarded to the activity, which returns them in the form its callers read.
          ((ViewPagerActivity) getActivity()).finishWithResult();
        }
      }
    }
  }

  /**
   * From an album's image grid, back returns to the album grid; when opened from a path, or
   * already at the albums, the activity finishes with RESULT_CANCELED.
   */
  public void handleBack() {

    if (imageGrid.getVisibility() == View.VISIBLE && openedFromPath == false) {
      imageGrid.setVisibility(View.GONE);
      folderGrid.setVisibility(View.VISIBLE);
    } else {
      getActivity().setResult(Activity.RESULT_CANCELED);
      getActivity().finish();
    }
  }

  public static GalleryFragment newInstance(String data) {

    return new GalleryFragment();
  }

  /**
   * Looks up the thumbnail file for an image id and returns null when no thumbnail row exists.
   * loadInBackground runs the query on the calling thread, so this belongs off the UI thread.
   */
  public String getThumbnailPath(int uriOriginalImageId) {
    String filePath = null;

    // Matching thumbnail id with original image id using image_id column
    final Cursor thumbCursor = new CursorLoader(context, MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, thumbnailProjection, MediaStore.Images.Thumbnails.IMAGE_ID+"="+uriOriginalImageId,  null, null).loadInBackground();
    if (thumbCursor.moveToFirst()) {
      int thumbnailColumnIndex = thumbCursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA);
      filePath = thumbCursor.getString(thumbnailColumnIndex);
    }
    if (thumbCursor != null) thumbCursor.close();

    return filePath;
  }

  /**
   * The list is stored first; adapter work is posted to the UI thread, so the loader may call this
   * from any thread.
   */
  @Override
  public void onImagesLoaded(final ArrayList<ImageFolder> albums) {

    imageFolders = albums;
    // Null once the user has left the screen; the list above still serves the next one.
    Activity activity = getActivity();
    if (activity == null) return;
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        folderAdapter.setAlbums(albums);
        progressBar.setVisibility(View.GONE);
        folderAdapter.notifyDataSetChanged();
      }
    });

  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
  }

  /**
   * The context stored here is used by the adapters and toasts; onAttach runs before onCreateView.
   */
  @Override
  public void onAttach(Context context) {
    this.context = context;
    super.onAttach(context);
  }

  public void setupFolderListeners() {
    folderGrid.setOnScrollListener(new FolderScrollListener());
    folderGrid.setOnItemClickListener(new FolderClickListener());
  }
}
