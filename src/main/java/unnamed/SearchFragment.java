/*
 * Lets the user search the web for face images by name, preview one result and download it into
 * the app's hidden images folder. A search click or the Enter key clears the results and runs
 * SearchTask, whose background searchImages scrapes a Google image results page into the shared
 * results list. onPostExecute then hands that list to ThumbnailAdapter, which also receives this
 * fragment. showResult switches to a single-image preview, and the download button runs
 * DownloadTask. onBackPressed leaves the preview, deleting an unsaved download, or finishes the
 * activity. saveDir, fileName and saved are shared by the download, the media scan and the back
 * handling.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.solrilix.brown.pipcamera.R;
import com.solrilix.brown.pipcamera.ViewPagerActivity;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class SearchFragment extends Fragment {

    EditText queryInput;
    private int selectedIndex;
    Bitmap bitmap;
    ImageView orgImage;
    Context context;
    RelativeLayout searchLayout;
    LinearLayout downloadButton, backButton;
    ProgressBar loadingBar, downloadProgress;
    TextView downloadLabel;
    ArrayList<RemoteImage> results;
    /**
     * savedFiles gathers the source URL of every finished download.
     */
    ArrayList<String> savedFiles, history;
    RecyclerView resultList;
    /**
     * Set on the download's background thread and read on the main thread by the preview, the back
     * handler and the media scan; both are null before the first download starts.
     */
    String fileName, saveDir;
    float density;
    DownloadTask downloadTask;
    String logTag = "SearchFragment";
    ThumbnailAdapter resultAdapter;
    RelativeLayout progressLayout;
    /**
     * Cleared on each download click and set when that download finishes.
     */
    boolean saved = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context outlives this fragment and serves Glide, the toasts and the
        // media scanner.
        context = getActivity().getApplicationContext();
        final View view = inflater.inflate(R.layout.activity_search, container, false);

        final RelativeLayout mainLayout = (RelativeLayout) view.findViewById(R.id.activity_search);
        history = new ArrayList<>();
        savedFiles = new ArrayList<>();
        results = new ArrayList<>();

        density = context.getResources().getDisplayMetrics().density;
        progressLayout = (RelativeLayout) view.findViewById(R.id.progresslayout);

        // The adapter starts with the same list object that searchImages appends to.
        resultAdapter = new ThumbnailAdapter(context, results, this);
        orgImage = (ImageView) view.findViewById(R.id.org_img);
        downloadLabel = (TextView) view.findViewById(R.id.download_text);

        searchLayout = (RelativeLayout) view.findViewById(R.id.container_search);
        resultList = (RecyclerView) view.findViewById(R.id.recyclerView);

        resultList.setHasFixedSize(true);
        // Three columns of staggered cells, scrolling vertically.
        resultList.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        resultList.setAdapter(resultAdapter);

        downloadButton = (LinearLayout) view.findViewById(R.id.download);
        downloadProgress = (ProgressBar) view.findViewById(R.id.download_bar);
        backButton = (LinearLayout) view.findViewById(R.id.back_button);
        backButton.setOnClickListener(new BackClickListener());

        queryInput = (EditText) view.findViewById(R.id.search);

        // The hosting activity's intent may carry a "hint" extra for the search box; without it a
        // default prompt is shown.
        String hint = getActivity().getIntent().getStringExtra("hint");
        if (hint == null) {
            hint = "Enter Celeb Name here";
        }
        queryInput.setHint(hint);
        loadingBar = (ProgressBar) view.findViewById(R.id.progressBar);
        queryInput.setOnKeyListener(new SearchKeyListener());
        view.findViewById(R.id.search_button).setOnClickListener(new SearchClickListener());
        downloadButton.setOnClickListener(new DownloadClickListener());
        return view;
    }

    /**
     * Appends to the shared results list rather than replacing it, so callers clear it first. It
     * runs on a background thread and blocks until the page is fetched and parsed.
     */
    void searchImages(String imageName) {
        // The query is concatenated without URL encoding. Callers only swap spaces for '+'.
        // The setting "pip.search.url" replaces the address before the query (runs point it at this machine).
        String searchUrl = System.getProperty("pip.search.url", "https://www.google.com/search?site=imghp&tbm=isch&source=hp&q=") + imageName + "&gws_rd=cr";
        ArrayList<String> results_ = new ArrayList<String>();
        try {
            JSONObject jsonObject;
            // Fetches the page with a desktop browser user agent and referrer, then keeps only the
            // rg_meta elements inside result cells. A network or HTTP failure goes to the
            // IOException handler below, and results keeps whatever was already added.
            for (Element link : Jsoup.connect(searchUrl).
                    userAgent("Mozilla/5.0 (Windows NT 6.3; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/53.0.2785.116 Safari/537.36").
                    referrer("https://www.google.com/").get()
                    .select("div.rg_di.rg_bx.rg_el.ivg-i ")
                    .select("div.rg_meta")) {
                // Each matched metadata element holds a JSON object: "ou" is stored as the image
                // URL and later used for the download, and "tu" is stored as the url and used for
                // the preview.
                if (link.childNodeSize() > 0) {
                    // A metadata element that is not valid JSON is skipped, and the remaining ones
                    // still load.
                    try {
                        jsonObject = (JSONObject) new JSONParser().parse(link.childNode(0).toString());
                        RemoteImage remoteImage = new RemoteImage();
                        remoteImage.setImageUrl((String) jsonObject.get("ou"));
                        remoteImage.setUrl((String) jsonObject.get("tu"));
                        // The casts to long assume the parser yields Long for numbers. Any other
                        // type throws ClassCastException, which the ParseException handler does not
                        // catch.
                        remoteImage.setHeight((long) jsonObject.get("th"));
                        remoteImage.setWidth((long) jsonObject.get("tw"));
                        results.add(remoteImage);
                    } catch (ParseException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        System.gc();
    }


    /**
     * Runs one search off the main thread and shows the spinner meanwhile; the query must already
     * be joined with '+'.
     */
    public class SearchTask extends AsyncTask<Void, Void, Void> {
        String query;

        public SearchTask(String query) {
            this.query = query;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            searchImages(this.query);
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            loadingBar.setVisibility(View.GONE);
            // The adapter is handed the filled list and redrawn only after the whole page has been
            // parsed.
            resultAdapter.setItems(results);
            resultAdapter.notifyDataSetChanged();
        }
    }

    class DownloadClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Resets the state left by an earlier download, so the back handler judges only this
            // one.
            saved = false;
            fileName = null;
            // selectedIndex was set by the last showResult call and indexes the current results
            // list.
            RemoteImage image = results.get(selectedIndex);
            downloadTask = new DownloadTask();
            downloadTask.execute(image.getImageUrl());
        }
    }

    class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            onBackPressed();
        }
    }
    /**
     * Swaps the search view for the preview of one result; the download and back buttons appear
     * only here.
     */
    public void showResult(int position) {
        selectedIndex = position;
        searchLayout.setVisibility(View.GONE);
        orgImage.setVisibility(View.VISIBLE);
        downloadButton.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        Glide.with(context).load(results.get(selectedIndex).getUrl()).into(orgImage);
    }

    /**
     * In the preview, it cancels a running download and returns to the result grid; in the grid,
     * it closes the activity with RESULT_CANCELED.
     */
    public void onBackPressed() {
        if (downloadTask != null && !downloadTask.isCancelled()) {
            downloadTask.cancel(true);
        }
        // A visible preview means the user is inside a result, so back goes one level up instead
        // of leaving.
        if (orgImage.getVisibility() == View.VISIBLE) {
            searchLayout.setVisibility(View.VISIBLE);
            orgImage.setVisibility(View.GONE);
            downloadButton.setVisibility(View.GONE);
            downloadProgress.setVisibility(View.GONE);
            downloadLabel.setVisibility(View.GONE);
            backButton.setVisibility(View.GONE);
            // A download that was not marked saved is deleted when leaving the preview.
            if (!saved) {
                // Before a download names its file, fileName is null and the path ends in
                // "null", which names no download.
                File file = new File(saveDir + fileName);
                if (file.exists()) {
                    file.delete();
                }
            }
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }
        } else {
            getActivity().setResult(Activity.RESULT_CANCELED);
            getActivity().finish();
        }
    }

    /**
     * Downloads the selected image to saveDir under a new .png name, reporting percent progress;
     * returns the URL on success.
     */
    class DownloadTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            downloadProgress.setProgress(0);
            downloadProgress.setVisibility(View.VISIBLE);
            downloadButton.setVisibility(View.GONE);
            downloadLabel.setVisibility(View.VISIBLE);
            downloadLabel.setText("0%");
        }

        @Override
        protected String doInBackground(String... params) {
            int count;
            try {
                URL url = new URL(params[0]);
                // This first connection supplies only the content length; the bytes are read
                // through a second connection from url.openStream().
                URLConnection conection = url.openConnection();
                conection.connect();

                // The target is app_folder/.images on external storage, and the name comes from
                // the current time in milliseconds, so each download gets a new file.
                saveDir = Environment.getExternalStorageDirectory()
                        + "/" + getResources().getString(R.string.app_folder) + "/" + ".images" + "/";
                fileName = System.currentTimeMillis() + ".png";

                int lenghtOfFile = conection.getContentLength();
                File dir = new File(saveDir);
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                InputStream input = new BufferedInputStream(url.openStream(), 8192);

                OutputStream output = new FileOutputStream(new File(saveDir + fileName));
                byte[] data = new byte[1024];
                long total = 0;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // getContentLength() returns -1 when the length is unknown; no percentage then.
                    if (lenghtOfFile > 0) {
                        // total is a long, so total * 100 cannot overflow; 512 of 2048 bytes
                        // publishes "25".
                        publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    }
                    output.write(data, 0, count);
                }
                output.flush();
                output.close();
                input.close();

            } catch (Exception e) {
                // Any failure, including a bad URL or a write error, returns null, so
                // onPostExecute reports the failure and shows the button again.
                Log.e("Error: ", "" + e.getMessage());
                return null;
            }
            // The source URL on success; null above when the download failed.
            return params[0];
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // The progress text is parsed back to an int, and the label shows the bar's resulting
            // value.
            downloadProgress.setProgress(Integer.parseInt(values[0]));
            downloadLabel.setText(downloadProgress.getProgress() + "%");
        }

        @Override
        protected void onPostExecute(String file_url) {
            if (file_url == null) {
                downloadLabel.setText("Download failed");
                downloadButton.setVisibility(View.VISIBLE);
                return;
            }
            downloadProgress.setVisibility((View.VISIBLE));
            // The finished file goes to the host activity, which must be a ViewPagerActivity or
            // the cast throws ClassCastException.
            downloadLabel.setText("Done");
            ((ViewPagerActivity) getActivity()).addImage(saveDir + fileName,false);
            // Marking the download as saved stops the back handler from deleting the file.
            saved = true;
            savedFiles.add(file_url);
            scanNewFile();
            // The preview switches from the image loaded by showResult to the downloaded file.
            orgImage.setImageDrawable(Drawable.createFromPath(saveDir + fileName));
        }
    }

    /**
     * Creating the client connects it; the scan itself starts in onMediaScannerConnected.
     */
    private void scanNewFile() {
        MediaScanClient client = new MediaScanClient();
    }

    public static SearchFragment newInstance(String tag) {
        return new SearchFragment();
    }

    /**
     * True when an active network reports itself connected; it does not check that the search site
     * answers.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) getActivity().getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        boolean isAvailable = false;
        if (networkInfo != null && networkInfo.isConnected()) {
            isAvailable = true;

        }
        return isAvailable;
    }

    /**
     * Adds the latest download to the media store so it shows in the gallery, then disconnects.
     * The path is read from saveDir and fileName when the connection comes up, not when the client
     * is created.
     */
    class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient {
        MediaScannerConnection scanner;

        MediaScanClient() {
            scanner = new MediaScannerConnection(context, this);
            scanner.connect();
        }

        public void onMediaScannerConnected() {
            scanner.scanFile(saveDir + fileName, "image/png");
        }

        public void onScanCompleted(String path, Uri uri) {
            scanner.disconnect();
            // This runs on the scanner's thread; the toast is shown on the main thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, "Image saved to Gallery", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    class SearchClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (isNetworkAvailable()) {
                results.clear();
                // " Face HD" is appended before trimming, and every space then becomes '+'; "red
                // rose" becomes "red+rose+Face+HD".
                String query = queryInput.getText().toString() + " Face HD";

                new SearchTask(query.trim().replace(" ", "+")).execute();
            } else {
                Toast.makeText(context, "No Internet Connection", Toast.LENGTH_SHORT).show();
            }
            // The keyboard is hidden whether or not a search started.
            View view_ = getActivity().getCurrentFocus();
            if (view_ != null) {
                InputMethodManager imm = (InputMethodManager)
                        getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view_.getWindowToken(), 0);
            }

        }
    }

    class SearchKeyListener implements View.OnKeyListener {
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            boolean processed = false;
            // Enter's key down and key up are both taken; the search runs on key down only.
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() != KeyEvent.ACTION_DOWN) {
                processed = true;
            } else if (keyCode == KeyEvent.KEYCODE_ENTER) {
                // Runs the same steps as a search-button click.
                if (isNetworkAvailable()) {
                    results.clear();
                    String query = queryInput.getText().toString() + " Face HD";
                    new SearchTask(query.trim().replace(" ", "+")).execute();
                } else {
                    Toast.makeText(context, "No Internet Connection", Toast.LENGTH_SHORT).show();
                }
                View view_ = getActivity().getCurrentFocus();
                if (view_ != null) {
                    InputMethodManager imm = (InputMethodManager)
                            getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view_.getWindowToken(), 0);
                }
                processed = true;
            }
            // Keys other than Enter return false, so the text field still handles typing.
            return processed;
        }
    }

}
