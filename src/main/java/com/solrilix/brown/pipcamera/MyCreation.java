/*
 * Shows the PNG images saved in the app's Images folder on external storage as a grid, with a
 * banner ad on the screen. onCreate sets up the ad views, the shared image loader and the back
 * button, then starts a LoadImagesTask; onResume starts another, so the grid is rebuilt each time
 * the screen returns. Each task shows a progress dialog and fills the static imagePaths list off
 * the main thread. Back on the main thread it dismisses its dialog and gives that list and the
 * loader to a new grid adapter. The Facebook banner is requested first, and the AdMob banner is
 * loaded only if it fails.
 */
package com.solrilix.brown.pipcamera;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import unnamed.PhotoListAdapter;

public class MyCreation extends FragmentActivity {

    ImageLoader imageLoader;
    GridView gridView;
    private AdView adView;
    com.facebook.ads.AdView fbBannerAd;

    ImageView backButton;
    /**
     * Holds the dialog of the most recently started task; the lifecycle methods below dismiss only
     * this one.
     */
    ProgressDialog progressDialog = null;
    /**
     * Static, so it outlives the activity instance, and each task run assigns a new list to it;
     * the adapter receives whichever list was assigned last.
     */
    public static ArrayList<String> imagePaths;

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // This also runs right after onCreate, so the first start launches two loads, and each one
        // rebuilds the grid when it finishes.
        new MyCreation.LoadImagesTask().execute();
    }

    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (fbBannerAd != null) {
            fbBannerAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_creation);

        adView = (AdView) findViewById(R.id.adView);
        // Created in code and added to banner_container, while the AdMob view comes from the
        // layout.
        fbBannerAd = new com.facebook.ads.AdView(this, getResources().getString(R.string.fb_ban4), AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = (LinearLayout) findViewById(R.id.banner_container);
        adContainer.addView(fbBannerAd);
        fbBannerAd.setAdListener(new AdListener() {
            @Override
            public void onAdClicked(com.facebook.ads.Ad ad) {
            }

            @Override
            public void onLoggingImpression(com.facebook.ads.Ad ad) {
            }

            // Falls back to the AdMob banner when the Facebook banner fails
            @Override
            public void onError(com.facebook.ads.Ad ad, AdError adError) {
                adView.setVisibility(View.VISIBLE);
                fbBannerAd.setVisibility(View.GONE);
                AdRequest adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build();
                adView.loadAd(adRequest);
            }

            @Override
            public void onAdLoaded(com.facebook.ads.Ad ad) {
                // Once the Facebook banner has loaded, the AdMob view is hidden so only one banner
                // shows.
                adView.setVisibility(View.GONE);
                fbBannerAd.setVisibility(View.VISIBLE);
            }
        });
        fbBannerAd.loadAd();

        backButton = (ImageView) findViewById(R.id.back);
        gridView = (GridView) findViewById(R.id.lvImageList);

        initImageLoader();

        new MyCreation.LoadImagesTask().execute();
        backButton.setOnClickListener(new BackClickListener());
    }

    private void initImageLoader() {
        ImageLoaderConfiguration configuration;

        // Weak references let cached bitmaps be collected when memory runs low, RGB_565 stores 2
        // bytes per pixel instead of 4, and each image fades in over 400 ms.
        configuration = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .memoryCache(new WeakMemoryCache())
                .defaultDisplayImageOptions(new DisplayImageOptions.Builder()
                        .cacheInMemory()
                        .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                        .displayer(new FadeInBitmapDisplayer(400)).build()).build();
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(configuration);
    }

    class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    }

    class LoadImagesTask extends AsyncTask<Void, Void, Boolean> {
        PhotoListAdapter adapter;
        // This task's own dialog, so finishing it leaves a later task's dialog showing.
        ProgressDialog dialog;
        Cursor cursor = null;

        @Override
        protected void onPreExecute() {
            if (!isFinishing()) {
                // Skipped when the activity is finishing, which leaves dialog null; updateGrid
                // checks for that.
                dialog = progressDialog = new ProgressDialog(MyCreation.this);
                progressDialog.setMessage("Loading...");
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(true);
                progressDialog.show();
            }
        }

        protected Boolean loadImagePaths(Void... args) {
            // The trailing slash is dropped by File, so the loop below adds its own "/" when
            // joining each name to file.getPath().
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/"+ getResources().getString(R.string.app_folder) + "/Images/";

            // A new list is assigned before the folder check, so a missing folder gives an empty
            // grid instead of the previous paths.
            imagePaths = new ArrayList<String>();
            File file;
            String listFile[];
            file = new File(path);
            if (file.exists()) {
                listFile = file.list();
                // list() gives null when the folder cannot be read, e.g. without storage permission.
                if (listFile == null) {
                    listFile = new String[0];
                }
                for(String temp: listFile){
                    File tempFile = new File(file.getPath() + "/" + temp);
                    // Matches names ending in the letters png, case-sensitively: photo.png is
                    // kept, but photo.PNG is not.
                    if (tempFile.getName().endsWith("png")) {
                        imagePaths.add(tempFile.getPath());
                    }
                }
                // Newest file names first
                Collections.sort(imagePaths, Collections.<String>reverseOrder());
            }
            // Always true whether or not any files were found; updateGrid does not read the value.
            return true;
        }

        protected void updateGrid(Boolean loaded) {
            // While the activity is finishing, the dialog is left alone, but the adapter below is
            // still set.
            if (!isFinishing()) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
            adapter = new PhotoListAdapter(MyCreation.this, imagePaths, imageLoader);

            gridView.setAdapter(adapter);
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            // Runs on a worker thread; its result is passed to onPostExecute on the main thread,
            // where the grid is updated.
            return loadImagePaths(arg0);
        }

        @Override
        protected void onPostExecute(Boolean loaded) {
            updateGrid(loaded);
        }
    }
}
