/*
 * Builds and edits a photo collage. On start it opens a frame picker, inflates the chosen frame
 * into collageLayout, gathers that frame's CustomImageView cells and asks a pager screen for
 * enough photos to fill them. Touching a cell selects it, and opens the gallery when the cell is
 * empty. The bottom menus then change ratio, background, borders, shadows and cell order, and
 * apply flips, moves, zooms and GPU filters to the selected image. Several menus first try a
 * Facebook interstitial, then AdMob, and open only after a dismissal or when no ad is ready.
 * Saving draws the layout into one bitmap and passes it on.
 */
package com.rentavo.grid.collage;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.solrilix.brown.pipcamera.FinalActivity;
import com.solrilix.brown.pipcamera.R;
import com.solrilix.brown.pipcamera.Splash;
import com.solrilix.brown.pipcamera.ViewPagerActivity;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.vincentbrison.openlibraries.android.dualcache.Builder;
import com.vincentbrison.openlibraries.android.dualcache.DualCache;
import com.vincentbrison.openlibraries.android.dualcache.SizeOf;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;

import unnamed.ThumbnailAdapter3;
import unnamed.ColorChangeListener;
import unnamed.BitmapUtils;
import unnamed.ByteArrayPool;
import unnamed.CollagePhoto;
import unnamed.FilterAdapter;
import unnamed.FilterItem;
import unnamed.FilterListener;
import unnamed.FilterLoadTask;
import unnamed.FilterProvider;
import unnamed.FrameGridFragment;
import unnamed.ImageFilter;
import unnamed.LookupFilterFactory;
import unnamed.ThumbAdapter;
import unnamed.TouchCallback;

/**
 * One instance receives cell touches, color changes, background picks and filter events, and
 * handles all of them on the shared fields below: cells, selectedCell, swapSource and keptPhotos.
 */
public class GridCreateActivity extends Activity implements ColorChangeListener, TouchCallback, FilterListener {
    static boolean enabled = false;
    public ArrayList<String> filterNames;
    RecyclerView filterRecycler;
    LookupFilterFactory.LookupFilterList filterOptions;
    LinearLayout inflatedFrame;
    /**
     * Screen height in pixels; together with screenWidth it is the target size passed to
     * BitmapUtils when decoding picked photos.
     */
    int screenHeight;
    /**
     * Non-null only while a swap is pending. The swap action sets it to the selected cell, and
     * swapImages uses it and resets it to null on the next cell touch.
     */
    CustomImageView swapSource;
    LinearLayout ratioPanel;
    ThumbAdapter ratioAdapter;
    ImageView ratioButton;
    RecyclerView ratioRecycler;
    SeekBar roundSeek;
    SeekBar marginSeek;
    LinearLayout borderPanel;
    SwitchCompat shadowSwitch;
    ImageView swapButton;
    FilterAdapter thumbAdapter;
    FilterItem placeholder;
    /**
     * Filter strip items, indexed by filter option. addPlaceholders pre-fills it with
     * sample-bitmap items, and onFilterLoaded overwrites or appends items as thumbnails arrive.
     */
    ArrayList<FilterItem> thumbnails;
    int screenWidth;
    InterstitialAd admobInterstitial;
    private com.facebook.ads.InterstitialAd fbInterstitial;
    RecyclerView backgroundRecycler;
    LinearLayout backgroundLayer;
    ImageView backgroundButton;
    RelativeLayout backgroundPanel;
    LinearLayout borderLayer;
    ImageView borderButton;
    ColorView colorView;
    LinearLayout editLayer;
    LinearLayout editButtons;
    ImageView editImageButton;
    GPUImage bitmapEditor;
    /**
     * Filters combined into one GPUImageFilterGroup when filter option 1 is chosen. onCreate seeds
     * it with a single plain GPUImageFilter.
     */
    List<GPUImageFilter> filterChain;
    /**
     * Parallel to filterNames: index i in both lists describes the same saved filter, because
     * onFilterSaved appends to both together.
     */
    public ArrayList<String> filterAssets;
    /**
     * Request codes tell onActivityResult which screen returned: 2 is the frame picker, 6 is the
     * photo pager and 1 is a single gallery pick.
     */
    final int frameRequestCode = 2;
    final int viewPagerRequestCode = 6;
    final int defaultSlot = 4;
    final int pickRequestCode = 1;
    /**
     * Indexed by background strip position. Position p loads background_(p+1) up to position 42.
     * The numbering then skips 44, 55 and 57, so position 43 loads background_45.
     */
    Integer[] backgroundIds = {R.drawable.background_1, R.drawable.background_2, R.drawable.background_3,
            R.drawable.background_4, R.drawable.background_5, R.drawable.background_6,
            R.drawable.background_7, R.drawable.background_8, R.drawable.background_9,
            R.drawable.background_10, R.drawable.background_11, R.drawable.background_12,
            R.drawable.background_13, R.drawable.background_14, R.drawable.background_15,
            R.drawable.background_16, R.drawable.background_17, R.drawable.background_18,
            R.drawable.background_19, R.drawable.background_20, R.drawable.background_21,
            R.drawable.background_22, R.drawable.background_23, R.drawable.background_24,
            R.drawable.background_25, R.drawable.background_26, R.drawable.background_27,
            R.drawable.background_28, R.drawable.background_29, R.drawable.background_30,
            R.drawable.background_31, R.drawable.background_32, R.drawable.background_33,
            R.drawable.background_34, R.drawable.background_35, R.drawable.background_36,
            R.drawable.background_37, R.drawable.background_38, R.drawable.background_39,
            R.drawable.background_40, R.drawable.background_41, R.drawable.background_42,
            R.drawable.background_43, R.drawable.background_45, R.drawable.background_46,
            R.drawable.background_47, R.drawable.background_48, R.drawable.background_49,
            R.drawable.background_50, R.drawable.background_51, R.drawable.background_52,
            R.drawable.background_53, R.drawable.background_54, R.drawable.background_56,
            R.drawable.background_58, R.drawable.background_59, R.drawable.background_60,
            R.drawable.background_61, R.drawable.background_62, R.drawable.background_63,
            R.drawable.background_64, R.drawable.background_65, R.drawable.background_66,
            R.drawable.background_67, R.drawable.background_68, R.drawable.background_69,
            R.drawable.background_70, R.drawable.background_71, R.drawable.background_72,
            R.drawable.background_73};

    LinearLayout collageLayers;
    ImageView filterButton;
    View.OnClickListener menuClickListener = new MenuClickListener();
    View.OnClickListener editClickListener = new EditClickListener();
    /**
     * The 13 local lookup tables, reached by filter options 19 to 31 as lookupIds[option - 19].
     * Option 25, for example, uses look_up7.
     */
    int[] lookupIds = new int[]{R.drawable.look_up1, R.drawable.look_up2, R.drawable.look_up3, R.drawable.look_up4,
            R.drawable.look_up5, R.drawable.look_up6, R.drawable.look_up7, R.drawable.look_up8,
            R.drawable.look_up9, R.drawable.look_up10, R.drawable.look_up11, R.drawable.look_up12,
            R.drawable.look_up13};
    /**
     * Frame layouts indexed by inflateFrameLayout. frameIcons lists the same frame numbers in the
     * same order, so one position names the same frame in both arrays.
     */
    Integer[] frameLayoutIds = new Integer[]{R.layout.frame20, R.layout.frame21, R.layout.frame22,
            R.layout.frame23, R.layout.frame24, R.layout.frame25,
            R.layout.frame30, R.layout.frame31, R.layout.frame32, R.layout.frame33,
            R.layout.frame34, R.layout.frame35, R.layout.frame36, R.layout.frame37,
            R.layout.frame40, R.layout.frame41, R.layout.frame42, R.layout.frame43,
            R.layout.frame44, R.layout.frame45, R.layout.frame46, R.layout.frame47,
            R.layout.frame48, R.layout.frame49, R.layout.frame50, R.layout.frame51,
            R.layout.frame52, R.layout.frame53, R.layout.frame54, R.layout.frame55,
            R.layout.frame56, R.layout.frame57, R.layout.frame58, R.layout.frame59,
            R.layout.frame60, R.layout.frame61, R.layout.frame62, R.layout.frame63,
            R.layout.frame64, R.layout.frame65, R.layout.frame66, R.layout.frame67,
            R.layout.frame68, R.layout.frame69, R.layout.frame400, R.layout.frame401,
            R.layout.frame402, R.layout.frame403, R.layout.frame404, R.layout.frame405,
            R.layout.frame406, R.layout.frame500, R.layout.frame501, R.layout.frame502,
            R.layout.frame503, R.layout.frame504, R.layout.frame505, R.layout.frame506,
            R.layout.frame507, R.layout.frame600, R.layout.frame601, R.layout.frame602,
            R.layout.frame603, R.layout.frame604, R.layout.frame605, R.layout.frame606,
            R.layout.frame607};
    LinearLayout buttonRow;
    /**
     * True until the first frame result has launched the photo pager. It forces that launch even
     * when nothing is missing.
     */
    boolean firstRun = true;
    /**
     * Photos carried from the old frame into the next one. The layout button refills it from the
     * cells that hold an image, and the new frame's cells load these photos in list order.
     */
    public ArrayList<CollagePhoto> keptPhotos = new ArrayList<>();
    RecyclerView frameRecycler;
    /**
     * Cells of the current frame in depth-first layout order. Each cell's tag is its index in this
     * list as a string, which onTouch parses back. The list is null until the first frame is
     * built.
     */
    ArrayList<CustomImageView> cells;
    LinearLayout collageLayout;
    GPUImageFilter defaultFilter;
    /**
     * The cell most filter, edit, pick and swap actions work on. It is null until a cell is
     * touched, and inflateFrameLayout clears it.
     */
    CustomImageView selectedCell;
    /**
     * 11 entries, the same count as the cases 0 to 10 handled by applyRatio.
     */
    Integer[] ratioIds = new Integer[]{R.drawable.ratio1, R.drawable.ratio2, R.drawable.ratio3,
            R.drawable.ratio4, R.drawable.ratio5, R.drawable.ratio6, R.drawable.ratio7,
            R.drawable.ratio8, R.drawable.ratio9, R.drawable.ratio10, R.drawable.ratio11};
    /**
     * Pixels per dp, read in onCreate. It turns the default 8 dp cell margin into pixels.
     */
    float density = 1;
    int selectedIndex = 0;
    Integer[] frameIcons = new Integer[]{R.drawable.frame20, R.drawable.frame21, R.drawable.frame22,
            R.drawable.frame23, R.drawable.frame24, R.drawable.frame25,
            R.drawable.frame30, R.drawable.frame31, R.drawable.frame32, R.drawable.frame33,
            R.drawable.frame34, R.drawable.frame35, R.drawable.frame36, R.drawable.frame37,
            R.drawable.frame40, R.drawable.frame41, R.drawable.frame42, R.drawable.frame43,
            R.drawable.frame44, R.drawable.frame45, R.drawable.frame46, R.drawable.frame47,
            R.drawable.frame48, R.drawable.frame49, R.drawable.frame50, R.drawable.frame51,
            R.drawable.frame52, R.drawable.frame53, R.drawable.frame54, R.drawable.frame55,
            R.drawable.frame56, R.drawable.frame57, R.drawable.frame58, R.drawable.frame59,
            R.drawable.frame60, R.drawable.frame61, R.drawable.frame62, R.drawable.frame63,
            R.drawable.frame64, R.drawable.frame65, R.drawable.frame66, R.drawable.frame67,
            R.drawable.frame68, R.drawable.frame69, R.drawable.frame400, R.drawable.frame401,
            R.drawable.frame402, R.drawable.frame403, R.drawable.frame404, R.drawable.frame405,
            R.drawable.frame406, R.drawable.frame500, R.drawable.frame501, R.drawable.frame502,
            R.drawable.frame503, R.drawable.frame504, R.drawable.frame505, R.drawable.frame506,
            R.drawable.frame507, R.drawable.frame600, R.drawable.frame601, R.drawable.frame602,
            R.drawable.frame603, R.drawable.frame604, R.drawable.frame605, R.drawable.frame606,
            R.drawable.frame607};
    /**
     * Decoded once from the sample drawable. It serves as every placeholder thumbnail and is the
     * bitmap handed to FilterLoadTask.
     */
    private Bitmap sampleBitmap;
    ImageFilter currentFilter;
    GPUImageFilterGroup chainFilter;
    /**
     * Input and output of each filter pass. onFilterSelected reloads it from the selected cell
     * before the pass, and applyFilter replaces it with the filtered result.
     */
    Bitmap workingBitmap;
    /**
     * Name of the DualCache built in onCreate, which is created with cache version 1.
     */
    private String cacheKey = "Filter_Bitmap";
    private DualCache<Bitmap> imageCache;
    /**
     * Overwritten in onCreate with a tenth of the device's available memory before the cache is
     * built.
     */
    private int memoryCacheSize = 10 * 1024 * 1024;
    /**
     * 50 MiB, that is 52,428,800 bytes, for the disk side of the bitmap cache.
     */
    private int diskCacheSize = 50 * 1024 * 1024;

    /**
     * Creates a new AdMob interstitial on each call and starts loading it. The show methods call
     * this again after a close, so the next menu tap can find a loaded ad.
     */
    public void loadAdmobInterstitial() {
        admobInterstitial = new InterstitialAd(this);
        admobInterstitial.setAdUnitId(getString(R.string.interestial));
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        admobInterstitial.loadAd(adRequest);
    }

    /**
     * Creates and starts loading a new Facebook interstitial. The show methods call it again after
     * each dismissal so another ad is loading.
     */
    public void loadFacebookInterstitial() {
        fbInterstitial = new com.facebook.ads.InterstitialAd(this, getString(R.string.fb_int1));
        fbInterstitial.loadAd();
    }

    @Override
    protected void onDestroy() {
        // The Facebook ad is released only if it was ever created.
        if (fbInterstitial != null)
            fbInterstitial.destroy();
        super.onDestroy();

    }

    /**
     * First step of a three-step chain. A loaded Facebook ad is shown, and the ratio panel opens
     * when it is dismissed. A Facebook error hands over to showRatioAdmob. That method shows its
     * own ad or, with none loaded, opens the panel at once.
     */
    public void showRatioAd() {
        // Requires fbInterstitial to exist; onCreate creates it before any menu can be tapped.
        if (fbInterstitial.isAdLoaded()) {
            // A new listener replaces the one left by any earlier menu tap, so a dismissal leads
            // to this menu's panel and not to the previous menu's.
            fbInterstitial.setAdListener(new com.facebook.ads.InterstitialAdListener() {
                @Override
                public void onAdLoaded(Ad ad) {

                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }

                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // Starts loading a fresh ad before opening the panel, so one may be ready for
                    // the next tap.
                    loadFacebookInterstitial();
                    showRatioPanel();
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // Any reported error falls through to the AdMob step, so the ratio panel still
                    // opens by that path.
                    showRatioAdmob();
                }
            });
            fbInterstitial.show();
        } else {
            showRatioAdmob();
        }
    }

    /**
     * Second step: shows a loaded AdMob ad and opens the ratio panel when it closes. With no ad
     * loaded, the panel opens directly.
     */
    public void showRatioAdmob() {
        if (admobInterstitial.isLoaded()) {
            admobInterstitial.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    loadAdmobInterstitial();
                    showRatioPanel();
                }
            });
            admobInterstitial.show();
        } else {
            showRatioPanel();
        }
    }

    /**
     * Same Facebook-then-AdMob chain as showRatioAd, ending in showBorderPanel.
     */
    public void showBorderAd() {
        if (fbInterstitial.isAdLoaded()) {
            fbInterstitial.setAdListener(new com.facebook.ads.InterstitialAdListener() {
                @Override
                public void onAdLoaded(Ad ad) {

                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }

                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // Reload first, then open the border panel with its seekbars rebound.
                    loadFacebookInterstitial();
                    showBorderPanel();
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    showBorderAdmob();
                }
            });
            fbInterstitial.show();
        } else {
            showBorderAdmob();
        }
    }

    /**
     * AdMob step for the border panel. If no ad is loaded, the panel opens at once.
     */
    public void showBorderAdmob() {
        if (admobInterstitial.isLoaded()) {
            admobInterstitial.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    loadAdmobInterstitial();
                    showBorderPanel();
                }
            });
            admobInterstitial.show();
        } else {
            showBorderPanel();
        }
    }

    /**
     * Same ad chain, but its end arms a swap instead of opening a panel. The selected cell becomes
     * swapSource, and the next cell touch exchanges images with it.
     */
    public void showSwapAd() {
        if (fbInterstitial.isAdLoaded()) {
            fbInterstitial.setAdListener(new com.facebook.ads.InterstitialAdListener() {
                @Override
                public void onAdLoaded(Ad ad) {

                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }

                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    loadFacebookInterstitial();
                    // swapSource takes whatever selectedCell holds at dismissal. With no cell
                    // selected it stays null, and the next touch just selects a cell.
                    swapSource = selectedCell;
                    resetHighlights();
                    Toast.makeText(GridCreateActivity.this, "Touch another Imageview to swap image", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    showSwapAdmob();
                }
            });
            fbInterstitial.show();
        } else {
            showSwapAdmob();
        }
    }

    /**
     * AdMob step of the swap chain. It arms the swap after the ad closes, or immediately when no
     * ad is loaded.
     */
    public void showSwapAdmob() {
        if (admobInterstitial.isLoaded()) {
            admobInterstitial.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    loadAdmobInterstitial();
                    swapSource = selectedCell;
                    resetHighlights();
                    Toast.makeText(GridCreateActivity.this, "Touch another Imageview to swap image", Toast.LENGTH_LONG).show();
                }
            });
            admobInterstitial.show();
        } else {
            // Without any loaded ad the swap is armed right away, with the same toast.
            swapSource = selectedCell;
            resetHighlights();
            Toast.makeText(GridCreateActivity.this, "Touch another Imageview to swap image", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Same ad chain, ending in showEditPanel. That method decides whether the edit and filter
     * buttons appear.
     */
    public void showEditAd() {
        if (fbInterstitial.isAdLoaded()) {
            fbInterstitial.setAdListener(new com.facebook.ads.InterstitialAdListener() {
                @Override
                public void onAdLoaded(Ad ad) {

                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }

                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    loadFacebookInterstitial();
                    showEditPanel();
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    showEditAdmob();
                }
            });
            fbInterstitial.show();
        } else {
            showEditAdmob();
        }
    }

    /**
     * AdMob step for the edit panel. The panel opens after the ad closes, or at once when no ad is
     * loaded.
     */
    public void showEditAdmob() {
        if (admobInterstitial.isLoaded()) {
            admobInterstitial.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    loadAdmobInterstitial();
                    showEditPanel();
                }
            });
            admobInterstitial.show();
        } else {
            showEditPanel();
        }
    }

    /*
    Methods to show relevant recyclerview at the bottom
     */
    public void showRatioPanel() {
        // Clears highlights and hides every panel before highlighting this menu item. The
        // highlight must come last because hideAllPanels resets highlights itself.
        resetHighlights();
        hideAllPanels();
        ratioPanel.setBackgroundColor(getResources().getColor(R.color.selector_color));
        ratioRecycler.setVisibility(View.VISIBLE);
        // Refreshes the ratio strip every time it is shown.
        ratioAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the move, flip and zoom buttons and the filter button only when a cell is selected and
     * already holds an image. Otherwise it shows a toast and leaves every panel hidden. This keeps
     * EditClickListener and the filter strip from being reached through this menu for an empty
     * cell.
     */
    public void showEditPanel() {
        hideAllPanels();
        resetHighlights();
        editLayer.setBackgroundColor(getResources().getColor(R.color.selector_color));
        if (selectedCell != null && selectedCell.imageDrawer != null) //check if cell has selected or not, buttons below are shown acordingly
        {
            if (selectedCell.imageDrawer != null)
                editButtons.setVisibility(View.VISIBLE);
            filterButton.setVisibility(View.VISIBLE);

        } else {
            Toast.makeText(this, "Select an image first", Toast.LENGTH_LONG).show();
        }
    }

    public void showBorderPanel() {
        resetHighlights();
        hideAllPanels();
        borderLayer.setBackgroundColor(getResources().getColor(R.color.selector_color));
        // The border panel holds the margin and corner seekbars.
        borderPanel.setVisibility(View.VISIBLE);
        // Both seekbar listeners are attached again each time the panel opens.
        bindSeekListeners();
    }

    /**
     * The order of steps matters here. Views are found before listeners and adapters use them.
     * filterOptions and sampleBitmap exist before addPlaceholders fills thumbnails. The cache is
     * built before FilterLoadTask receives it, and marginSeek is found before bindSeekListeners.
     * The frame picker launched partway through returns later, and its result builds the first
     * collage.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frame_layout);
        // Both interstitials start loading now, so the first menu tap may find one ready.
        loadAdmobInterstitial();
        loadFacebookInterstitial();

        bitmapEditor = new GPUImage(this);
        System.gc();

        DisplayMetrics di = this.getResources().getDisplayMetrics();
        thumbnails = new ArrayList<>();
        screenWidth = di.widthPixels;
        screenHeight = di.heightPixels;
        borderLayer = (LinearLayout) this.findViewById(R.id.border);
        backgroundLayer = (LinearLayout) this.findViewById(R.id.background);
        collageLayers = (LinearLayout) this.findViewById(R.id.collage);
        ratioPanel = (LinearLayout) this.findViewById(R.id.ratio);
        editLayer = (LinearLayout) this.findViewById(R.id.edit);
        // Starts with no cell selected, so change image asks the user to select one first.
        selectedCell = null;
        borderPanel = (LinearLayout) this.findViewById(R.id.seekbar_galry);
        backgroundRecycler = (RecyclerView) this.findViewById(R.id.gal_background);
        ratioRecycler = (RecyclerView) this.findViewById(R.id.ratio_gal);
        editButtons = (LinearLayout) this.findViewById(R.id.edit_buttons);
        buttonRow = (LinearLayout) this.findViewById(R.id.buttons);
        ratioButton = (ImageView) this.findViewById(R.id.ratio_btn);
        ImageView layoutButton = (ImageView) this.findViewById(R.id.layout_btn);
        ImageView changeImageButton = (ImageView) this.findViewById(R.id.changeimage_btn);
        editImageButton = (ImageView) this.findViewById(R.id.editimage_btn);
        backgroundButton = (ImageView) this.findViewById(R.id.background_btn);
        borderButton = (ImageView) this.findViewById(R.id.border_btn);
        swapButton = (ImageView) this.findViewById(R.id.swap_btn);
        ImageView saveButton = (ImageView) this.findViewById(R.id.save_btn);
        ImageView horizontalFlip = (ImageView) this.findViewById(R.id.horizontal_flip);
        ImageView verticalFlip = (ImageView) this.findViewById(R.id.vertical_flip);
        ImageView moveUp = (ImageView) this.findViewById(R.id.move_up);
        ImageView moveDown = (ImageView) this.findViewById(R.id.move_down);
        ImageView moveRight = (ImageView) this.findViewById(R.id.move_right);
        ImageView moveLeft = (ImageView) this.findViewById(R.id.move_left);
        ImageView zoomIn = (ImageView) this.findViewById(R.id.zoom_in);
        ImageView zoomOut = (ImageView) this.findViewById(R.id.zoom_out);
        collageLayout = (LinearLayout) findViewById(R.id.frame);
        // Opens the frame picker straight away. collageLayout stays empty until the picker's
        // result arrives with frameRequestCode.
        startActivityForResult(new Intent(this, FrameViewActivity.class), frameRequestCode);
        firstRun = true;

        ratioButton.setOnClickListener(menuClickListener);
        layoutButton.setOnClickListener(menuClickListener);
        changeImageButton.setOnClickListener(menuClickListener);
        backgroundButton.setOnClickListener(menuClickListener);
        borderButton.setOnClickListener(menuClickListener);
        saveButton.setOnClickListener(menuClickListener);
        swapButton.setOnClickListener(menuClickListener);
        editImageButton.setOnClickListener(menuClickListener);
        horizontalFlip.setOnClickListener(editClickListener);
        verticalFlip.setOnClickListener(editClickListener);
        moveUp.setOnClickListener(editClickListener);
        moveDown.setOnClickListener(editClickListener);
        moveLeft.setOnClickListener(editClickListener);
        moveRight.setOnClickListener(editClickListener);
        zoomIn.setOnClickListener(editClickListener);
        zoomOut.setOnClickListener(editClickListener);
        shadowSwitch = (SwitchCompat) findViewById(R.id.shadow_btn);
        shadowSwitch.setOnClickListener(menuClickListener);
        // For example, a density of 2.75 turns the 8 dp margin into 22 pixels.
        density = getResources().getDisplayMetrics().density;
        Log.d("GalleryAdapter", "on create");

        backgroundPanel = (RelativeLayout) findViewById(R.id.bgLayout);
        colorView = (ColorView) findViewById(R.id.color_view);

        ratioAdapter = new ThumbAdapter(this, ratioIds, "ratio");
        ratioRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        backgroundRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        ratioRecycler.setAdapter(ratioAdapter);
        backgroundRecycler.setAdapter(new ThumbnailAdapter3(this, backgroundIds, this));

        backgroundPanel.setVisibility(View.GONE);
        ratioRecycler.setVisibility(View.GONE);

        marginSeek = (SeekBar) findViewById(R.id.seekBar2);
        colorView.setListener(this);
        frameRecycler = (RecyclerView) findViewById(R.id.frame_recyclerView);
        frameRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        frameRecycler.setAdapter(new ThumbAdapter(this, frameIcons, "frame"));


        filterRecycler = (RecyclerView) findViewById(R.id.filter_recyclerView);
        // Must run before addPlaceholders, which sizes the thumbnail list from
        // filterOptions.entries.
        filterOptions = LookupFilterFactory.createFilterList(this, new FilterCallback());

        sampleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sample);
        addPlaceholders();


        BitmapSizer sizer = new BitmapSizer();
        ByteArrayPool byteArrayPool = new ByteArrayPool<>(byte[].class);
        // A tenth of available memory, computed in long arithmetic. For example, 2,000,000,000
        // bytes available gives 200,000,000 bytes for the in-memory side.
        memoryCacheSize = (int) (10l * readMemoryInfo().availMem / 100l);

        // The cache is named by cacheKey with version 1. It holds bitmaps by reference in RAM,
        // measured by BitmapSizer, and serializes them to disk through the byte array pool.
        imageCache = new Builder<Bitmap>(cacheKey, 1)
                .enableLog()
                .useReferenceInRam(memoryCacheSize, sizer)
                .useSerializerInDisk(diskCacheSize, true, byteArrayPool, this)
                .build();
        // Runs on the shared thread pool rather than the main thread. The task receives
        // sampleBitmap and the cache built above.
        new FilterLoadTask(GridCreateActivity.this, this, sampleBitmap, imageCache).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // The adapter is given the same thumbnails list that onFilterLoaded edits, so notifying it
        // shows those edits.
        thumbAdapter = new FilterAdapter(this, thumbnails, filterOptions, this);
        filterRecycler.setAdapter(thumbAdapter);
        filterRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        filterButton = (ImageButton) findViewById(R.id.filter_btn);
        filterButton.setOnClickListener(menuClickListener);


        filterNames = new ArrayList<>();
        filterAssets = new ArrayList<>();

        // One pass-through filter seeds filterChain, so option 1 always has a group with at least
        // one member.
        defaultFilter = new GPUImageFilter();
        filterChain = new LinkedList<>();
        filterChain.add(defaultFilter);


        bindSeekListeners();


        final View backButton = findViewById(R.id.back_btn);

        // The on-screen back button follows the same panel-closing and restart steps as the system
        // back key.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


    }

    /**
     * Replaces the collage with frame layoutIndex. It clears the old cells and selection, inflates
     * and collects the new cells, and tags each cell with its index. It then refills cells from
     * keptPhotos once each has been laid out. Unlike the frame result in onActivityResult, it also
     * reapplies the shadow switch and updates the corner seekbar.
     */
    public void inflateFrameLayout(int layoutIndex) {
        cells = new ArrayList<>();
        selectedCell = null; // the old frame's cells leave the screen
        collageLayout.removeAllViews();
        inflatedFrame = (LinearLayout) GridCreateActivity.this.getLayoutInflater().inflate(frameLayoutIds[layoutIndex], null, false);
        Log.d("check", "Frame layout changed");
        collageLayout.addView(inflatedFrame);
        collageLayout.invalidate();
        collectCells(collageLayout);
        for (int i = 0; i < cells.size(); i++) {
            // The tag is the index as a string; onTouch turns it back into a cells index.
            cells.get(i).setTag("" + i);
            cells.get(i).setOnTouchCallback(GridCreateActivity.this);
        }
        // keptPhotos is built once as a field, so this branch always runs. An empty list just
        // restores nothing.
        if (keptPhotos != null) {
            // i and j step together, so photo k goes to cell k for every k below the smaller
            // count. Three kept photos in a two-cell frame leave the third unused. One kept photo
            // in a four-cell frame fills only the first cell.
            for (int i = 0, j = 0; i < cells.size() && j < keptPhotos.size(); i++, j++) {
                final int index = j;
                // Loading waits for the first global layout so the cell has its real size. The
                // listener removes itself so it runs once.
                cells.get(j).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        cells.get(index).getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        cells.get(index).loadBitmap(keptPhotos.get(index).getSourceBitmap());
                        cells.get(index).setShadow(shadowSwitch.isChecked());
                        cells.get(index).invalidate();
                        // Only the listener of the last restored cell updates the seekbar. With 2
                        // photos in 4 cells, that is index 1.
                        if (index == Math.min(cells.size(), keptPhotos.size()) - 1)
                            updateSeekMax();
                    }
                });
            }

        }
    }

    /**
     * Sets the corner seekbar's maximum to the shortest side of the smallest cell. Cells of
     * 400x300 and 200x500 give 200. A result of 0 leaves the previous maximum. It needs a
     * non-empty cells list and roundSeek already assigned by bindSeekListeners.
     */
    public void updateSeekMax() {
        int width;
        if (cells.get(0).getWidth() > cells.get(0).getHeight()) {
            width = cells.get(0).getHeight();
        } else {
            width = cells.get(0).getWidth();
        }
        for (CustomImageView cell : cells) {
            int w;
            if (cell.getWidth() > cell.getHeight())
                w = cell.getHeight();
            else
                w = cell.getWidth();
            if (width > w)
                width = w;
        }
        if (width != 0)
            roundSeek.setMax(width);
        // Progress resets to 10, which RoundSeekListener halves to a corner value of 5.
        roundSeek.setProgress(10);
    }

    //reset all menu highlights
    public void resetHighlights() {
        // All five menu items go back to white. Each menu handler then recolors only its own item.
        backgroundLayer.setBackgroundColor(Color.parseColor("#ffffff"));
        collageLayers.setBackgroundColor(Color.parseColor("#ffffff"));
        ratioPanel.setBackgroundColor(Color.parseColor("#ffffff"));
        editLayer.setBackgroundColor(Color.parseColor("#ffffff"));
        borderLayer.setBackgroundColor(Color.parseColor("#ffffff"));
    }

    //recursively traverse through all views of parent, when cell is found, add it to cells array.
    public void collectCells(LinearLayout parent) {
        // Moves the margin seekbar to 8 dp in pixels, for example 22 at density 2.75. The cells
        // found below get that same margin.
        marginSeek.setProgress((int) (density * 8));
        for (int i = 0; i < parent.getChildCount(); i++) {
            // Only LinearLayout children are descended into, so cells must sit in nested
            // LinearLayouts to be found. The depth-first order fixes each cell's index.
            if (parent.getChildAt(i) instanceof LinearLayout) {
                collectCells((LinearLayout) parent.getChildAt(i));
            } else if (parent.getChildAt(i) instanceof CustomImageView) {

                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) parent.getChildAt(i).getLayoutParams();
                // Each side gets 8 dp, so two neighbouring cells are 16 dp apart.
                params.setMargins((int) (density * 8), (int) (density * 8), (int) (density * 8), (int) (density * 8));
                parent.getChildAt(i).setLayoutParams(params);
                parent.getChildAt(i).invalidate();
                cells.add((CustomImageView) parent.getChildAt(i));
                collageLayout.invalidate();
            }
        }
    }

    /**
     * Runs the filter over workingBitmap on the GPUImage instance, keeps the result in
     * workingBitmap and hands it to the selected cell's drawer. It needs selectedCell with a
     * non-null imageDrawer, and workingBitmap set first, as onFilterSelected does.
     */
    private void applyFilter(GPUImageFilter filter) {
        bitmapEditor.setImage(workingBitmap);
        bitmapEditor.setFilter(filter);
        workingBitmap = bitmapEditor.getBitmapWithFilterApplied();
        selectedCell.imageDrawer.setBitmap(workingBitmap);
        selectedCell.invalidate();

    }

    /**
     * Handles the three screens this activity starts, told apart by request code. A non-OK result
     * only matters for the pager, or before any frame exists.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {

            // A single gallery pick replaces the image of selectedCell. onTouch or the
            // change-image button set selectedCell before opening the picker.
            if (requestCode == pickRequestCode && data != null) {
                selectedCell.loadBitmap(decodeBitmap(data.getData()));
                System.gc();
            }
            // The frame picker returned: rebuild the collage in the same steps as
            // inflateFrameLayout, but without the shadow and seekbar updates.
            if (requestCode == frameRequestCode) {

                cells = new ArrayList<>();
                collageLayout.removeAllViews();
                // The layout id comes from the static FrameGridFragment.selectedFrame, which must
                // hold a valid layout when the picker returns OK.
                inflatedFrame = (LinearLayout) GridCreateActivity.this.getLayoutInflater().inflate(FrameGridFragment.selectedFrame, null, false);
                Log.d("check", "Frame layout changed");
                collageLayout.addView(inflatedFrame);
                collageLayout.invalidate();
                collectCells(collageLayout);
                for (int i = 0; i < cells.size(); i++) {
                    cells.get(i).setTag("" + i);
                    cells.get(i).setOnTouchCallback(GridCreateActivity.this);
                }
                if (keptPhotos != null) {
                    // Photo k goes to cell k, as in inflateFrameLayout, each after its cell's
                    // first layout.
                    for (int i = 0, j = 0; i < cells.size() && j < keptPhotos.size(); i++, j++) {
                        final int index = j;
                        cells.get(j).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                cells.get(index).getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                cells.get(index).loadBitmap(keptPhotos.get(index).getSourceBitmap());
                                cells.get(index).invalidate();
                            }
                        });
                    }

                }
                // Asks the pager for the missing photos, so 4 cells and 1 kept photo request 3. On
                // the first run the pager opens even when nothing is missing, asking for every
                // cell.
                if (cells.size() > keptPhotos.size() || firstRun) {
                    Intent pickIntent = new Intent(this, ViewPagerActivity.class);
                    pickIntent.putExtra("no_of_images", cells.size() - keptPhotos.size());
                    startActivityForResult(pickIntent, viewPagerRequestCode);
                    firstRun = false;
                }
            }
            // The pager returned paths for the chosen photos.
            if (requestCode == viewPagerRequestCode && data != null) {
                String[] filePath = data.getStringArrayExtra("data");
                boolean[] idValue = data.getBooleanArrayExtra("idValue");
                for (int i = 0; i < filePath.length; i++) {
                    Uri uri = null;
                    // idValue[i] true means filePath[i] is a URI string. False means a plain file
                    // path, wrapped as a file URI. Both arrays must have the same length.
                    if (idValue[i]) {
                        uri = Uri.parse(filePath[i]);
                    } else {
                        uri = Uri.fromFile(new File(filePath[i]));
                    }
                    Bitmap bitmap = decodeBitmap(uri);
                    // A photo that fails to decode leaves its cell as it was.
                    if (bitmap != null) {
                        // Fills from the last cell backwards. With 4 cells and 3 photos, photo 0
                        // goes to cell 3 and photo 2 to cell 1, leaving cell 0 for the kept photo
                        // restored above. It needs no more paths than cells, and selectedCell ends
                        // on the last cell filled.
                        selectedCell = cells.get(cells.size() - 1 - i);
                        selectedCell.loadBitmap(bitmap);
                        selectedCell.invalidate();
                        // The seekbar maximum is recomputed only when photo index cells.size() - 1
                        // loads, that is, when the pager returned one photo for every cell.
                        if (i == cells.size() - 1)
                            updateSeekMax();

                    }
                    System.gc();
                }

            }

        } else {
            // A cancelled pager, or any cancel before a frame exists, closes the activity. A
            // cancelled single pick, or a cancelled later frame change, keeps the collage.
            if (requestCode == viewPagerRequestCode || cells == null)
                finish();

        }
    }


    /**
     * Fills a MemoryInfo from the system activity service. onCreate reads its availMem to size the
     * RAM cache.
     */
    private ActivityManager.MemoryInfo readMemoryInfo() {
        ActivityManager activityManager = (ActivityManager) getSystemService(Activity.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memInfo);
        return memInfo;
    }

    /**
     * Attaches fresh listeners to the margin and corner seekbars and assigns roundSeek, which
     * updateSeekMax needs. marginSeek must already be assigned.
     */
    protected void bindSeekListeners() {
        marginSeek.setOnSeekBarChangeListener(new MarginSeekListener());
        roundSeek = (SeekBar) findViewById(R.id.seekBar3);
        roundSeek.setOnSeekBarChangeListener(new RoundSeekListener());
    }

    /*
    applies the ratio the user selects from the ratio bar. The height is derived from the current width.
     */
    public void applyRatio(int index) {
        Log.d("ratio", "button clicked method called");
        int collageWidth = collageLayout.getWidth();
        int collageHeight = collageLayout.getHeight();
        switch (index) {
            case 0:
                collageHeight = collageWidth;
                break;

            case 1:
                collageHeight = 4 * collageWidth / 3;
                break;
            case 2:
                collageHeight = 7 * collageWidth / 5;
                break;
            case 3:
                collageHeight = 3 * collageWidth / 2;
                break;
            case 4:
                collageHeight = 5 * collageWidth / 3;
                break;
            case 5:
                collageHeight = 16 * collageWidth / 9;
                break;
            case 6:
                collageHeight = 3 * collageWidth / 4;
                break;
            case 7:
                collageHeight = 5 * collageWidth / 7;
                break;
            case 8:
                collageHeight = 2 * collageWidth / 3;
                break;
            case 9:
                collageHeight = 3 * collageWidth / 5;
                break;
            case 10:
                collageHeight = 9 * collageWidth / 16;
                break;

        }
        // New RelativeLayout params are built, so collageLayout must sit directly in a
        // RelativeLayout. Rules from its old params are replaced by the single centring rule.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(collageWidth, collageHeight);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        collageLayout.setLayoutParams(params);
    }

    //hides visible panel at bottom of activity
    protected void hideAllPanels() {
        // Hides the seven bottom panels and strips, then clears every menu highlight.
        System.gc();
        borderPanel.setVisibility(View.GONE);
        editButtons.setVisibility(View.GONE);
        filterButton.setVisibility(View.GONE);
        backgroundPanel.setVisibility(View.GONE);
        ratioRecycler.setVisibility(View.GONE);
        frameRecycler.setVisibility(View.GONE);
        filterRecycler.setVisibility(View.GONE);
        resetHighlights();


    }

    @Override
    public void onTouch(View v) {
        // Clears every highlight, then selects the touched cell by parsing its index tag.
        for (CustomImageView cell : cells) {
            cell.highlighted = false;
            cell.invalidate();
        }
        selectedCell = cells.get(Integer.parseInt("" + v.getTag()));
        selectedCell.highlighted = true;
        selectedCell.invalidate();
        if (swapSource != null) {    //if user presses swap button, touched image is swapped with image in swap source
            swapImages();
        }
        hideAllPanels();
        // An empty cell opens the gallery, and the result lands in this cell through
        // pickRequestCode. This includes a cell just emptied by swapping with an empty swap
        // source.
        if (selectedCell.imageDrawer == null) {
            Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(pickIntent, pickRequestCode);
        } else {
            Log.d("check", "image is not null");
        }
    }

    /**
     * Exchanges the two cells' CollagePhoto objects, reloads both and disarms the swap. Touching
     * the swap source itself swaps it with itself and leaves it unchanged.
     */
    private void swapImages() {
        CollagePhoto temp = selectedCell.imageDrawer;
        selectedCell.imageDrawer = swapSource.imageDrawer;
        selectedCell.reloadImage();
        swapSource.imageDrawer = temp;
        swapSource.reloadImage();
        swapSource = null;
    }

    @Override
    public void onBackPressed() {
        // Each press closes one open panel, checked in this order: ratio strip, edit buttons,
        // background panel. Only when none of these is showing does the restart dialog appear.
        if (ratioRecycler.isShown())
            ratioRecycler.setVisibility(View.GONE);
        else if (editButtons.isShown()) {
            editButtons.setVisibility(View.GONE);
        } else if (backgroundPanel.isShown())
            backgroundPanel.setVisibility(View.GONE);

        else {
            new AlertDialog.Builder(this)
                    .setTitle("Move Back")
                    .setMessage("Do you want to restart the app.?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Empties the cell and kept-photo lists, then reopens the splash
                            // screen with FLAG_ACTIVITY_CLEAR_TOP.
                            if (cells != null) {
                                cells.removeAll(cells);
                                cells.clear();
                                keptPhotos.clear();
                            }
                            Intent intent = new Intent(getApplicationContext(), Splash.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                    })
                    .setNegativeButton("No", new NegativeClickListener())
                    .show();

        }
    }

    /**
     * Clears the selection flag, drops keptPhotos and draws collageLayout into a bitmap of its
     * current size. It passes that bitmap through the static FinalActivity.capturedBitmap to
     * ModifyCollageActivity, then finishes. A zero width or height makes Bitmap.createBitmap
     * throw, so the layout must already be measured.
     */
    void saveCollage() {
        //when saved, information required during image manipulation is dicarded (eg. CollagePhoto)
        if (selectedCell != null) {
            selectedCell.highlighted = false;
            selectedCell.invalidate();
        }
        if (keptPhotos != null) {
            keptPhotos.removeAll(keptPhotos);
            keptPhotos.clear();
        }
        // ARGB_8888 uses 4 bytes per pixel, so a 1080x1440 collage takes 6,220,800 bytes.
        Bitmap bitmap = Bitmap.createBitmap(collageLayout.getWidth(), collageLayout.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Drawing the layout captures its background color or tiled image along with every cell.
        collageLayout.draw(canvas);

        FinalActivity.capturedBitmap = bitmap;

        startActivity(new Intent(this, ModifyCollageActivity.class));
        System.gc();
        finish();

    }

    /**
     * Returns the bitmap from BitmapUtils.decodeSampledBitmap, with the screen width and height as
     * the target size. The stream opened here serves a bounds-only decode and is closed before
     * returning.
     */
    Bitmap decodeBitmap(Uri uri){
        InputStream inputStream = null;
        Bitmap bitmap = null;
        try {
            inputStream = getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(inputStream, null, o);
        int width_tmp = o.outWidth, height_tmp = o.outHeight;
        bitmap = BitmapUtils.decodeSampledBitmap(this,uri,screenWidth,screenHeight);
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }
    /**
     * Applies the switch state to every cell. With no frame built yet, cells is null and nothing
     * happens.
     */
    public void setAllShadows(boolean value) {
        if (value) {
            if (cells != null) {
                for (CustomImageView cell : cells) {
                    cell.setShadow(true);
                }
            }
        } else {
            if (cells != null) {
                for (CustomImageView cell : cells) {
                    cell.setShadow(false);
                }

            }
        }
    }

    @Override
    public void onColorChanged(int color) {
        // A solid color replaces any tiled picture set by onBackgroundSelected, and the reverse
        // also holds.
        collageLayout.setBackgroundColor(color);
    }

    //Change Background
    @Override
    public void onBackgroundSelected(int position) {
        // position indexes backgroundIds, so it must lie within that array. Position 43, for
        // example, decodes background_45.
        BitmapDrawable backgroundImage = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), backgroundIds[position]));
        backgroundImage.setGravity(Gravity.CENTER);
        // REPEAT on both axes tiles a small image across the whole collage.
        backgroundImage.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        collageLayout.setBackground(backgroundImage);
        collageLayout.invalidate();
    }

    //onFilterLoaded is called when a filtered thumbnail is ready.
    @Override
    public void onFilterLoaded(Bitmap thumbnail, int pos, String filterName) {

        // A null thumbnail is ignored. A null name keeps the item's current name, which
        // placeholders do not have.
        if (thumbnail != null) {
            // Positions past the end are appended at the next free index, not at pos. With 20
            // items, pos 25 becomes item 20.
            if (pos > thumbnails.size() - 1) {
                FilterItem item = new FilterItem();
                item.setThumbnail(thumbnail);
                if (filterName != null)
                    item.setName(filterName);
                thumbnails.add(item);

            } else {
                if (filterName != null)
                    thumbnails.get(pos).setName(filterName);
                thumbnails.get(pos).setThumbnail(thumbnail);
            }
            // The whole strip is refreshed after each thumbnail.
            thumbAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFilterSaved(String assetName, String assetPath) {
        // Appends to both parallel lists together. Their shared size then shifts where lookup list
        // options start in onFilterSelected.
        filterNames.add(assetName);
        filterAssets.add(assetPath);
    }

    @Override
    public void onAllFiltersLoaded(int itemCount) {

    }

    //configure filter method based on option selected by user at bottom of image.
    @Override
    public void onFilterSelected(int option) {
        // Takes the selected cell's current bitmap as input, so a cell holding an image must be
        // selected. The filter button is only made visible in that case.
        workingBitmap = selectedCell.imageDrawer.getBitmap();

        // Option layout, in FilterLoadTask's order: 0 and 2..18 map to built-in filters (0 stays 0,
        // 2..18 become 1..17), 1 is the chain filter, then the 13 local lookup drawables, then
        // filters saved on storage, then the lookup list entries. Example with 2 saved filters:
        // 19..31 are drawables, 32 and 33 are storage filters, 34 and up are list entries from 0.
        if (option < 19) {
            if (option != 1) {

                // For example, option 5 asks FilterProvider for filter 4.
                option = option != 0 ? option - 1 : option;
                currentFilter = FilterProvider.getFilter(this, option);
                applyFilter(currentFilter);
            } else {
                // A new group is built from filterChain on each choice.
                chainFilter = new GPUImageFilterGroup(filterChain);
                applyFilter(chainFilter);
            }
        }

        else if (option >= 32 + filterNames.size()) {
            // With 2 saved filters, option 35 uses entries.get(1).
            GPUImageFilter tempLookUp = LookupFilterFactory.createFilter(this, filterOptions.entries.get(option - 32 - filterNames.size()));
            applyFilter(tempLookUp);
        }
        //from local resources
        else if (option < 32) {
            // The index runs 0..12, matching the 13 entries of lookupIds.
            Bitmap amatorkaBitmap = BitmapFactory.decodeResource(getResources(), lookupIds[option - 19]);
            // Every local drawable goes through the LOOKUP_AMATORKA type; only the lookup image
            // differs. Option 25 reads look_up7.
            GPUImageFilter tempLookUp = LookupFilterFactory.createLookupFilter(this, LookupFilterFactory.LookupType.valueOf("LOOKUP_AMATORKA"), amatorkaBitmap);
            applyFilter(tempLookUp);
        }
        //from sdcard

        else {

            // Storage filters index filterNames and filterAssets, which onFilterSaved fills before
            // each one's thumbnail is published.
            applyAssetFilter(option - 32);
        }

    }

    /**
     * Loads source.jpg from the saved filter's folder under the app folder's .filter directory on
     * external storage. It picks the lookup type from the uppercased asset string at the same
     * index.
     */
    public void applyAssetFilter(int pos) {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" +
                getResources().getString(R.string.app_folder) + "/.filter/";

        // Enum valueOf throws IllegalArgumentException when the uppercased string names no
        // LookupType constant.
        GPUImageFilter tempLookUp = LookupFilterFactory.createLookupFilter(this, LookupFilterFactory.LookupType.valueOf(filterAssets.get(pos).toUpperCase()), BitmapFactory.decodeFile(path
                + filterNames.get(pos) + "/source.jpg"));
        applyFilter(tempLookUp);
    }


    /**
     * Needs filterOptions and sampleBitmap set and thumbnails created, as onCreate does first.
     * With 10 lookup list entries it adds 29 placeholders, all sharing the same sample bitmap.
     */
    public void addPlaceholders() {
        // 1 default slot, one slot per lookup list entry, and 18 more; onFilterLoaded replaces
        // them by position and appends positions past the end as they arrive.
        for (int i = 0; i < (1 + filterOptions.entries.size() + 18); i++) {
            placeholder = new FilterItem();
            placeholder.setThumbnail(sampleBitmap);
            thumbnails.add(placeholder);
        }
    }

    /*
    Callback handed to the lookup filter list factory.
     */
    class FilterCallback implements LookupFilterFactory.LookupCallback {

    }


    /**
     * Assumes 4 bytes per pixel. A 1000x800 bitmap therefore counts as 3,200,000 bytes against the
     * RAM limit.
     */
    class BitmapSizer implements SizeOf<Bitmap> {
        @Override
        public int sizeOf(Bitmap bitmap) {
            // Bytes
            return bitmap.getHeight() * bitmap.getWidth() * 4;
        }
    }

    //listeners for configuring all seekbars
    class MarginSeekListener implements SeekBar.OnSeekBarChangeListener {
        /**
         * Gives every cell progress/2 on each side, so two neighbours end up progress apart.
         * Progress 16 yields 8 per side. Nothing happens before a frame exists.
         */
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (cells != null) {
                for (int i = 0; i < cells.size(); i++) {
                    ViewGroup.MarginLayoutParams marginLayoutParams =
                            (ViewGroup.MarginLayoutParams) cells.get(i).getLayoutParams();
                    marginLayoutParams.topMargin = progress / 2;
                    marginLayoutParams.leftMargin = progress / 2;
                    marginLayoutParams.rightMargin = progress / 2;
                    marginLayoutParams.bottomMargin = progress / 2;
                    cells.get(i).setLayoutParams(marginLayoutParams);
                    cells.get(i).invalidate();

                }
            }
            Log.d("Progress", "chnaged");
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }

    /**
     * Sets every cell's corner value to half the progress, so progress 10 gives 5. It needs cells
     * to exist.
     */
    class RoundSeekListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            for (int i = 0; i < cells.size(); i++) {
                cells.get(i).setRounded(progress / 2);
                cells.get(i).invalidate();
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }

    //listener for all menu buttons.
    class MenuClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Dispatches on the view id. Ratio, edit, swap and border go through the ad chains;
            // the other buttons act at once.
            int id = v.getId();
            if (id == R.id.ratio_btn) {
                showRatioAd();

            } else if (id == R.id.layout_btn) {
                hideAllPanels();
                resetHighlights();
                collageLayers.setBackgroundColor(getResources().
                        getColor(R.color.selector_color));
                // Clearing first means repeated taps never add a photo twice.
                keptPhotos.clear();
                frameRecycler.setVisibility(View.VISIBLE);
                // Empty cells are skipped. Cells A, empty, B keep A and B, so B moves to the
                // second cell of the next frame.
                for (int i = 0; i < cells.size(); i++) {
                    if (cells.get(i).imageDrawer != null)
                        keptPhotos.add(cells.get(i).imageDrawer);
                }
            } else if (id == R.id.editimage_btn)
                showEditAd();
            else if (id == R.id.changeimage_btn) {
                resetHighlights();
                // Without a selected cell there is nowhere to put the picked photo, so the user is
                // asked to select one.
                if (selectedCell == null) {
                    Toast.makeText(GridCreateActivity.this, "Select an image first", Toast.LENGTH_LONG).show();
                } else {
                    Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(pickIntent, pickRequestCode);
                }
            } else if (id == R.id.swap_btn)
                showSwapAd();
            else if (id == R.id.background_btn) {
                resetHighlights();
                hideAllPanels();
                backgroundLayer.setBackgroundColor(getResources().
                        getColor(R.color.selector_color));
                backgroundPanel.setVisibility(View.VISIBLE);

            } else if (id == R.id.border_btn) {
                showBorderAd();
            } else if (id == R.id.save_btn) {
                hideAllPanels();
                saveCollage();

            } else if (id == R.id.shadow_btn) {
                // The switch's new checked state is applied to every cell.
                setAllShadows(shadowSwitch.isChecked());
            } else if (id == R.id.filter_btn) {
                hideAllPanels();
                // Only the filter strip is shown; the edit buttons are hidden by hideAllPanels.
                filterRecycler.setVisibility(View.VISIBLE);
            }
        }
    }

    //used for flip, move and zoom button clicks
    class EditClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Requires selectedCell with an image, and showEditPanel only reveals these buttons in
            // that case. Moves step by 20 and zooms step by 0.1 per tap, in either direction.
            int id = v.getId();

            if (id == R.id.horizontal_flip) {
                // flipMode chooses the axis: 'h' for horizontal, 'v' for vertical.
                selectedCell.flipMode = 'h';
                selectedCell.flip();

            } else if (id == R.id.vertical_flip) {
                selectedCell.flipMode = 'v';
                selectedCell.flip();
            } else if (id == R.id.move_up) {
                selectedCell.imageDrawer.offsetY(-20);
                selectedCell.invalidate();
            } else if (id == R.id.move_down) {
                selectedCell.imageDrawer.offsetY(20);
                selectedCell.invalidate();
            } else if (id == R.id.move_left) {
                selectedCell.imageDrawer.offsetX(-20);
                selectedCell.invalidate();
            } else if (id == R.id.move_right) {
                selectedCell.imageDrawer.offsetX(20);
                selectedCell.invalidate();
            } else if (id == R.id.zoom_in) {
                selectedCell.imageDrawer.zoomBy(0.1f);
                selectedCell.invalidate();

            } else if (id == R.id.zoom_out) {
                selectedCell.imageDrawer.zoomBy(-0.1f);
                selectedCell.invalidate();

            }
        }
    }

    /**
     * Does nothing, so choosing No only closes the dialog and keeps the collage.
     */
    class NegativeClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {

        }
    }

}
