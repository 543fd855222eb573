/*
 * Builds a picture-in-picture edit from the image named by the launching intent's "imageUri"
 * extra: one decode stays unblurred in originalBitmap and a second, blurred copy becomes the
 * square background. EffectLoadTask and FilterLoadTask run in the background and report back
 * through the EffectListener and FilterListener callbacks, which fill the lists the two
 * RecyclerView adapters show. Choosing an effect decodes the foreground at a size derived from
 * that effect and hands it to CustomImageView. The next and previous buttons switch between the
 * effect step and the filter step, tracked by isFirstStep. In the filter step, a chosen filter
 * position is applied to the foreground, the background or both by passing currentBitmap through
 * one shared GPUImage. The tick button captures the canvas layout into FinalActivity's static
 * field.
 */
package com.solrilix.brown.pipcamera;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.vincentbrison.openlibraries.android.dualcache.Builder;
import com.vincentbrison.openlibraries.android.dualcache.DualCache;
import com.vincentbrison.openlibraries.android.dualcache.SizeOf;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;

import unnamed.BitmapDecoder;
import unnamed.ByteArrayPool;
import unnamed.CoordinateLoader;
import unnamed.EffectAdapter;
import unnamed.EffectListener;
import unnamed.EffectLoadTask;
import unnamed.FilterAdapter;
import unnamed.FilterItem;
import unnamed.FilterListener;
import unnamed.FilterLoadTask;
import unnamed.FilterProvider;
import unnamed.ImageFilter;
import unnamed.ImageInfo;
import unnamed.LookupFilterFactory;

/**
 * The listener interfaces are the only route by which the background load tasks hand effects,
 * thumbnails and saved filters back to this activity.
 */
public class MainActivity extends Activity implements EffectListener,FilterListener
{

    /**
     * Request codes passed to startActivityForResult; onActivityResult tells the two gallery picks
     * apart by them.
     */
    private static final int PICK_FOREGROUND_GALLERY = 1;
    private static final int PICK_BACKGROUND_GALLERY = 2;
    /**
     * These two counts set the band edges in selectFilter. NUM_LOOKUP_IN_ASSET must match
     * lookupDrawables' length of 13, because that band indexes it with position minus
     * (NUM_GPUIMAGE + 1), giving 0 to 12.
     */
    private static final int NUM_GPUIMAGE = 18;
    private static final int NUM_LOOKUP_IN_ASSET = 13;

    ImageView prevButton,nextButton,tickButton;

    RecyclerView recyclerView;
    EffectAdapter pipAdapter;
    public ArrayList<ImageInfo> pipItems;
    private DualCache<Bitmap> imageCache;
    private String cacheKey = "Filter_Bitmap";
    /**
     * 52,428,800 bytes of disk cache are passed to the cache builder.
     */
    private int diskCacheSize = 1024 * 1024 * 50; //50MB
    /**
     * This starting value is overwritten in onCreate with 10% of available memory before the cache
     * is built.
     */
    private int memoryCacheSize = 1024 * 1024 * 10; //10mb
    private ImageView backgroundView;
    /**
     * Kept unblurred so the seek bar can re-blur from the source at a new radius instead of
     * blurring an already blurred image.
     */
    Bitmap originalBitmap;

    RadioButton bothRadio,frontRadio,backRadio;
    RadioGroup radioGroup;
    RadioGroup.OnCheckedChangeListener checkListener;
    int screenWidth,screenHeight;
    /**
     * Width scale against a 480-pixel reference; a 1080-pixel-wide screen gives 2.25. It
     * multiplies the effect sizes passed to decodeToSize.
     */
    float displayScale = 1.0f;

    /**
     * Position of the last chosen filter in the band layout used by selectFilter.
     */
    int currentIndex = 0;
    /**
     * True while the effect list is shown and false in the filter step; only the navigation
     * handlers flip it.
     */
    boolean isFirstStep = true;
    ProgressBar progressBar;
    GPUImageFilterGroup filterChain;
    RecyclerView filterRecycler;

    LookupFilterFactory.LookupFilterList lookupFilters;
    FilterAdapter thumbnailAdapter;
    public ArrayList<FilterItem> thumbnails;
    FilterItem tempThumbnail;

    RelativeLayout filterLayout,blurLayout,canvasLayout;

    /**
     * Lookup images for filter positions 19 to 31; position 19 uses the first entry.
     */
    int[] lookupDrawables = new int[]{
            R.drawable.look_up1, R.drawable.look_up2,R.drawable.look_up3, R.drawable.look_up4,R.drawable.look_up5,
            R.drawable.look_up6, R.drawable.look_up7,R.drawable.look_up8, R.drawable.look_up9,R.drawable.look_up10,
            R.drawable.look_up11,R.drawable.look_up12,R.drawable.look_up13
    };

    /**
     * The pass-through filter is the only member of filterList, which becomes the filter group for
     * position 1.
     */
    GPUImageFilter passThroughFilter;
    List<GPUImageFilter> filterList;
    /**
     * A single GPUImage is reused by runFilter for every filter run.
     */
    GPUImage filterProcessor;

    /**
     * filterFolders and filterNames are parallel: onFilterSaved appends to both together, so index
     * i of each describes the same saved filter.
     */
    public ArrayList<String> filterFolders;
    public ArrayList<String> filterNames;

    /**
     * currentBitmap is the input and the output of runFilter; callers set it to a source bitmap
     * before each run and read the result from it afterwards.
     */
    Bitmap foregroundBitmap,blurredBitmap,currentBitmap;
    private Bitmap sampleBitmap;
    /**
     * Source of every foreground decode; it starts as the intent extra and is replaced by a
     * foreground gallery pick.
     */
    Uri imageUri;
    ImageInfo selectedPip;
    CustomImageView foregroundView;
    float scaleX,scaleY;
    /**
     * Written as a side effect by decodeScaledBitmap and decodeToSize, which then read EXIF data
     * from it.
     */
    private String imagePath;
    SeekBar blurSeekBar;
    ImageFilter currentFilter;
    ImageButton galleryButton;
    /**
     * One listener serves both the next and the previous button and tells them apart by view id.
     */
    View.OnClickListener clickListener  = new StepClickListener();

    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);setContentView(R.layout.activity_main);
        filterProcessor = new GPUImage(MainActivity.this);
        // The orientation is fixed before the display metrics below are read, and every size scale
        // is derived from those metrics.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        filterLayout = (RelativeLayout)findViewById(R.id.filterlayout);
        blurLayout = (RelativeLayout)findViewById(R.id.blurLayout);
        canvasLayout = (RelativeLayout)findViewById(R.id.canvas_layout);
        backgroundView = (ImageView)findViewById(R.id.background);
        foregroundView = (CustomImageView)findViewById(R.id.forground);
        nextButton = (ImageView)findViewById(R.id.next_btn);
        prevButton = (ImageView)findViewById(R.id.prev_btn);
        galleryButton = (ImageButton)findViewById(R.id.gallery_button);
        tickButton = (ImageView)findViewById(R.id.tick_btn);
        bothRadio = (RadioButton)findViewById(R.id.radioBoth);
        frontRadio = (RadioButton)findViewById(R.id.radioFront);
        backRadio = (RadioButton)findViewById(R.id.radioBack);
        radioGroup = (RadioGroup)findViewById(R.id.radioGroup);
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        thumbnails = new ArrayList<FilterItem>();
        nextButton.setOnClickListener(clickListener);
        prevButton.setOnClickListener(clickListener);
        progressBar.setVisibility(View.INVISIBLE);
        // The launching intent must carry an "imageUri" string extra; every decode below starts
        // from it.
        imageUri = Uri.parse(getIntent().getStringExtra("imageUri"));

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        // For example, a 720-pixel-wide screen gives 1.5.
        displayScale = screenWidth*1f / 480f;
        //assuming bitmap of width 480 had been provided

        blurredBitmap = decodeScaledBitmap(imageUri);
        originalBitmap = decodeScaledBitmap(imageUri);//copy to use it after blurring and applying filter
        // Radius 15 for the first background; RenderScript's intrinsic blur accepts radii above 0
        // and up to 25.
        blurredBitmap = blurBitmap(this,blurredBitmap,15f);

        // Both image views share one params object, so each becomes a screenWidth-sized square
        // stacked on the other.
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams)backgroundView.getLayoutParams();
        param.width = screenWidth;
        param.height = screenWidth;
        // These scales use a 480x800 reference; a 1080x1920 screen gives 2.25 and 2.4.
        scaleX = screenWidth*1f/ 480f;
        scaleY = screenHeight*1f/800f;
        foregroundView.setViewSize(scaleX,scaleY);
        backgroundView.setLayoutParams(param);
        foregroundView.setLayoutParams(param);
        // Changing the radio choice does nothing by itself; onFilterSelected reads the checked
        // state only when a filter is picked.
        checkListener = new NoOpCheckListener();
        //These are hidden by default...
        radioGroup.setVisibility(View.INVISIBLE);
        filterLayout.setVisibility(View.GONE);
        galleryButton.setOnClickListener(new GalleryClickListener());
        tickButton.setOnClickListener(new ShareClickListener());

        filterFolders = new ArrayList();
        filterNames = new ArrayList();
        radioGroup.setOnCheckedChangeListener(checkListener);
        blurSeekBar = (SeekBar)findViewById(R.id.blurseekBar);
        blurSeekBar.setOnSeekBarChangeListener(new BlurSeekBarListener());
        pipItems = new ArrayList<>();
        pipAdapter = new EffectAdapter(this,pipItems,this);
        recyclerView = (RecyclerView)findViewById(R.id.my_recycler_view);
        recyclerView.setAdapter(pipAdapter);
        filterRecycler = (RecyclerView)findViewById(R.id.pip_filter);
        // lookupFilters has to exist before initThumbnails and the FilterAdapter, since both read
        // it.
        lookupFilters = LookupFilterFactory.createFilterList(this,new LookupCallback());
        // The RAM cache uses this to weigh each bitmap.
        SizeOf<Bitmap> sizer = new BitmapSizeCalculator();
        //using demo image as sample for storing filter
        sampleBitmap = BitmapFactory.decodeResource(this.getResources(),R.drawable.sample);
        thumbnailAdapter = new FilterAdapter(this,thumbnails,lookupFilters,this);
        filterRecycler.setAdapter(thumbnailAdapter);
        passThroughFilter =new GPUImageFilter();
        filterList = new LinkedList<>();
        filterList.add(passThroughFilter);
        ByteArrayPool byteArrayPool = new ByteArrayPool<>(byte[].class);

        // This must run after sampleBitmap and lookupFilters are set, because it sizes the
        // placeholder list from the entries and fills every slot with the sample image.
        initThumbnails();
        // Effects arrive later, one at a time, through onEffectLoaded.
        new EffectLoadTask(this,MainActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        ActivityManager.MemoryInfo memoryInfo = getMemoryInfo();
        // For example, 2,147,483,648 bytes available gives a cache of 214,748,364 bytes.
        memoryCacheSize = (int) (memoryInfo.availMem* 10 / 100);//memory cache size as 10% of available RAM
        // The cache must be built before this point, because FilterLoadTask below receives it.
        imageCache =new Builder<Bitmap>(cacheKey,1)
                .enableLog()
                .useReferenceInRam(memoryCacheSize,sizer)
                .useSerializerInDisk(diskCacheSize,true,byteArrayPool,MainActivity.this)
                .build();
        // Thumbnails are rendered from the sample image and come back through onFilterLoaded and
        // onFilterSaved.
        new FilterLoadTask(MainActivity.this,this,sampleBitmap,imageCache).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // Puts the screen into the effect step, with the same visibility set that onBackPressed
        // and the previous button restore.
        recyclerView.setVisibility(View.VISIBLE);galleryButton.setVisibility(View.VISIBLE);radioGroup.setVisibility(View.INVISIBLE);
        tickButton.setVisibility(View.INVISIBLE);nextButton.setVisibility(View.VISIBLE);
    }


    /**
     * Returns a MemoryInfo filled by ActivityManager; its availMem is in bytes.
     */
    private ActivityManager.MemoryInfo getMemoryInfo() {
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memInfo);return memInfo;
    }
    public void initThumbnails(){
        // One placeholder thumbnail is made per lookup filter, plus NUM_GPUIMAGE and one more slot.
        // onFilterLoaded later overwrites these by position.
        for(int i = 0;i< lookupFilters.entries.size()+ NUM_GPUIMAGE+1;i++)
        {
            // Each slot gets its own FilterItem, so later per-position updates change only that
            // slot. With 10 lookup entries, the loop makes 29 placeholders.
            tempThumbnail = new FilterItem();
            tempThumbnail.setThumbnail(sampleBitmap);
            thumbnails.add(tempThumbnail);
        }


    }

    private void showImageSourceDialog() {
        final CharSequence[] items = { "Replace foreground image", "Replace background image", "Cancel" };
        // The choice is matched by label text, so the strings in items and the equals checks below
        // must stay identical.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);builder.setTitle("Select image");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals("Replace foreground image")) {
                    Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    // The picked image comes back in onActivityResult under
                    // PICK_FOREGROUND_GALLERY.
                    startActivityForResult(intent, PICK_FOREGROUND_GALLERY);
                } else if (items[item].equals("Replace background image")) {
                    Intent intent =new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, PICK_BACKGROUND_GALLERY);
                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }
    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one with no data Intent, changes nothing.
        if (resultCode == RESULT_OK && data != null)
        {
            switch (requestCode)
            {
                // Storing the Uri means a later applyPipItem also decodes the newly picked
                // foreground; before any effect is selected, that is all there is to do.
                case PICK_FOREGROUND_GALLERY:imageUri = data.getData();
                    if(selectedPip != null)loadForegroundImage(selectedPip, imageUri);break;
                // The background branch resolves the file path from the MediaStore DATA column.
                case PICK_BACKGROUND_GALLERY:Uri selectedImageUri = data.getData();
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    Cursor cursor = getContentResolver().query(
                            selectedImageUri,filePathColumn, null, null, null);
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    String picturePath = cursor.getString(columnIndex);
                    cursor.close();
                    Bitmap newImage = BitmapFactory.decodeFile(picturePath);
                    // The new background is decoded unblurred, and originalBitmap refers to this
                    // same bitmap, so it stays unblurred until the seek bar is released above 4,
                    // which blurs from it.
                    blurredBitmap = decodeScaledBitmap(selectedImageUri);
                    originalBitmap = blurredBitmap;
                    backgroundView.setImageBitmap(blurredBitmap);
                    break;
            }
        }
    }
    /**
     * The effect's height goes in as the width argument and its width as the height argument. For
     * an unrotated image decodeToSize swaps them back: a 300x400 effect at scale 2.25 arrives as
     * 900 and 675 and becomes width 675, height 900.
     */
    public void loadForegroundImage(ImageInfo pipItem,Uri path){
        foregroundBitmap = decodeToSize(path,(int)(pipItem.getHeight()*displayScale),(int)(pipItem.getWidth()*displayScale));
        foregroundView.loadPhoto(pipItem, foregroundBitmap);
    }
    /**
     * Decodes the current imageUri for the effect, loads it into the foreground view and shows the
     * current blurredBitmap again as the background, so any filtered background on screen is
     * replaced.
     */
    public void applyPipItem(ImageInfo pipItem){
        foregroundBitmap = decodeToSize(imageUri,(int)(pipItem.getHeight()*displayScale),(int)(pipItem.getHeight()*displayScale));
        //width is taken as height here
        foregroundView.loadPhoto(pipItem, foregroundBitmap);
        backgroundView.setImageBitmap(blurredBitmap);
    }
    /**
     * Resolves a file path for EXIF data, reads the image bounds, picks a target size from the
     * screen size and decodes at that size through BitmapDecoder, then turns the result upright
     * according to the EXIF orientation.
     */
    Bitmap decodeScaledBitmap(Uri uri)
    {
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(uri,  filePathColumn, null, null, null);
        // When the resolver returns no cursor, the Uri's own path is taken as the file path.
        if(cursor == null){imagePath = uri.getPath();}
        else
        {
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            imagePath = cursor.getString(columnIndex);cursor.close();
        }
        int orientation = 0;
        try
        {
            ExifInterface exif = new ExifInterface(imagePath);
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        InputStream imageStream = null;
        try {imageStream = getContentResolver().openInputStream(uri);}
        catch (FileNotFoundException e) {e.printStackTrace();}
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, this call fills only outWidth and outHeight and decodes no
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(imageStream, null, options);
        int outWidth = options.outWidth;
        int outHeight = options.outHeight;
        int targetWidth, targetHeight;
        // Landscape: a 4000x3000 image on a 1080x1920 screen gives ratio 0.27 and a target of
        // 1080x810. A landscape image narrower than the screen instead takes the screen size times
        // the ratio: 800x600 gives ratio 1.35 and a target of 1458x2592.
        if(outWidth > outHeight)
        {
            float ratio = screenWidth * 1.0f / outWidth;
            if(outWidth > screenWidth){targetWidth = (int)(outWidth*ratio);targetHeight = (int)(outHeight*ratio);}
            else{targetWidth = (int)(screenWidth*ratio);targetHeight = (int)(screenHeight*ratio);}
        }
        else
        {
            // Portrait and square images scale by height: 3000x4000 on a 1920-pixel-high screen
            // gives ratio 0.48 and a target of 1440x1920.
            float ratio = screenHeight * 1.0f / outHeight;
            if(outHeight > screenHeight){targetWidth = (int)(outWidth*ratio);targetHeight = (int)(outHeight*ratio);}
            else{targetWidth = (int)(screenWidth*ratio);targetHeight = (int)(screenHeight*ratio);}
        }
        Bitmap bitmap = BitmapDecoder.decodeSampledBitmap(this, uri,targetWidth,targetHeight );
        // The stream was opened only to read the bounds; BitmapDecoder receives the Uri rather
        // than this stream.
        if(imageStream != null)try {imageStream.close();} catch (IOException e) {e.printStackTrace();}
        try
        {

            ExifInterface exif = new ExifInterface(imagePath);
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            // Other EXIF values, such as flips and transposes, leave the bitmap as it was decoded.
            switch(orientation) {
                case ExifInterface.ORIENTATION_NORMAL:
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    bitmap = rotateBitmap(bitmap, 90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    bitmap = rotateBitmap(bitmap, 270);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    bitmap = rotateBitmap(bitmap, 180);
                    break;
                default:
                    break;
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Decodes the image so its stored aspect ratio is kept and one side matches the requested
     * size, then turns it upright by EXIF. The width and height arguments are swapped for
     * unrotated images first.
     */
    Bitmap decodeToSize(Uri imageUri,int width,int height)
    {
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(imageUri,  filePathColumn, null, null, null);
        if(cursor==null){imagePath = imageUri.getPath();}
        else
        {
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            imagePath = cursor.getString(columnIndex);cursor.close();
        }
        int orientation = 0;
        try
        {

            ExifInterface exif = new ExifInterface(imagePath);

            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Images stored sideways (90 or 270) keep the arguments as they are, because the
            // rotation at the end turns the scaled result upright; every other orientation swaps
            // them. An EXIF read failure also swaps, as if the image were unrotated.
            switch(orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                case ExifInterface.ORIENTATION_ROTATE_270:
                    break;
                default:int temp = height;height = width;width = temp;
                    break;
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            int temp = height;
            height = width;
            width = temp;
        }
        InputStream imageStream = null;
        try {imageStream = getContentResolver().openInputStream(imageUri);}
        catch (FileNotFoundException e) {e.printStackTrace();}
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(imageStream, null, options);
        if(imageStream != null)try {imageStream.close();} catch (IOException e) {e.printStackTrace();}
        // After this line height gives the output width and width the output height. With width
        // 675, height 900 and a 3000x4000 source: ratio 0.75, ratio1 1.333, so width becomes 1200
        // and the result is 900x1200, keeping 0.75.
        float ratio = options.outWidth / (1.0f *options.outHeight);float ratio1 = (float)height/(width* 1.0f);if(ratio1 > ratio){width = (int) (height/ratio);}else {height = (int) (width * ratio);}
        Bitmap bitmap = BitmapDecoder.decodeSampledBitmap(this, imageUri,height,width );
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, height, width, true);
        try
        {
            ExifInterface exif = new ExifInterface(imagePath);
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch(orientation) {
                case ExifInterface.ORIENTATION_NORMAL:
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    scaledBitmap = rotateBitmap(scaledBitmap, 90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    scaledBitmap = rotateBitmap(scaledBitmap, 270);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    scaledBitmap = rotateBitmap(scaledBitmap, 180);
                    break;
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return scaledBitmap;
    }

    /**
     * Returns a rotated, filtered copy, or null if that copy cannot be allocated.
     */
    private Bitmap rotateBitmap(Bitmap bitmap, float degrees)
    {
        Matrix matrix = new Matrix();matrix.postRotate(degrees);Bitmap returnBitmap = null;
        try {returnBitmap= Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);}
        catch (OutOfMemoryError er){er.printStackTrace();}
        return returnBitmap;
    }
    @Override
    public void onEffectLoaded(ImageInfo effect)
    {
        // The check comes before the add, so the coordinates are loaded only for the first effect
        // delivered.
        if(pipItems.size() ==0){ //load the coordinates for the first item only

            CoordinateLoader loader = new CoordinateLoader(this,MainActivity.this);
            loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,effect);

        }

        pipItems.add(effect);
        pipAdapter.setEffects(pipItems);
        pipAdapter.notifyDataSetChanged();
    }
    @Override
    public void onEffectSelected(ImageInfo effect)
    {

        // The effect is remembered so a later foreground gallery pick can be decoded to its size.
        selectedPip = effect;
        applyPipItem(selectedPip);

    }
    @Override
    public void onLoadFinished() {
    }
    @Override
    public void onFilterLoaded(Bitmap bitmap,int position,String name) {
        FilterItem filterItem;
        // A null bitmap is ignored and leaves the thumbnail list unchanged.
        if(bitmap!=null)
        {
            // Positions past the placeholders are appended; the name is set there only when it is
            // not null. An existing slot takes the name as given, null included.
            if(position > thumbnails.size()-1)
            {
                filterItem = new FilterItem();
                if(name!=null){ filterItem.name = name; }
                filterItem.setThumbnail(bitmap);
                thumbnails.add(filterItem);
            }
            else
            {
                thumbnails.get(position).setThumbnail(bitmap);
                thumbnails.get(position).setName(name);
            }
            thumbnailAdapter.notifyDataSetChanged();
        }}
    @Override
    public void onFilterSaved(String folderName,String configName) {
        // The order of these calls sets the index that selectLookupFilter later receives, which is
        // the filter position minus 32.
        filterFolders.add(folderName);
        filterNames.add(configName);
    }
    @Override
    public void onFilterSelected(int position)
    {
        // Each target is filtered from its own unfiltered source, foregroundBitmap or
        // blurredBitmap, so picking a new filter replaces the earlier one instead of stacking on
        // it. With both checked, currentBitmap ends as the filtered background.
        if(bothRadio.isChecked() || frontRadio.isChecked())
        {
            currentBitmap = foregroundBitmap;selectFilter(position);
            foregroundView.renderer.setBitmap(currentBitmap);
            foregroundView.invalidate();
        }
        if(bothRadio.isChecked() || backRadio.isChecked())
        {
            currentBitmap = blurredBitmap;selectFilter(position);
            backgroundView.setImageBitmap(currentBitmap);
        }
        currentIndex = position;
    }

    /**
     * The caller must set currentBitmap to the source before calling; the filtered result is left
     * in currentBitmap.
     */
    public void selectFilter(int position)
    {
        currentIndex = position;//store the current selected index
        // Positions map onto four consecutive bands: 0..NUM_GPUIMAGE are the FilterProvider
        // filters, then NUM_LOOKUP_IN_ASSET drawable lookups, then
        // FilterLoadTask.storedFilterCount saved filters, then lookupFilters.entries. The
        // thumbnail list is built in the same order.
        if(position < NUM_GPUIMAGE +1)
        {
            // Position 1 runs a GPUImageFilterGroup over filterList, which holds only the pass-through
            // filter, so FilterProvider index 0 is reachable from position 0 and positions above 1
            // shift down by one. For example, position 5 asks for FilterProvider filter 4.
            if(position == 1)
            {
                filterChain = new GPUImageFilterGroup(filterList);
                runFilter(filterChain);
            }
            else
            {
                if(position ==0)
                {
                    currentFilter = FilterProvider.getFilter(MainActivity.this,position);
                }
                else{
                    currentFilter = FilterProvider.getFilter(MainActivity.this,position-1);
                }
                runFilter(currentFilter);
            }
        }
        else if(NUM_GPUIMAGE< position && position <=NUM_GPUIMAGE +NUM_LOOKUP_IN_ASSET)
        {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), lookupDrawables[position-(NUM_GPUIMAGE +1)]);
            runFilter(LookupFilterFactory.createLookupFilter(this,LookupFilterFactory.LookupType.valueOf("LOOKUP_AMATORKA"),bitmap));
        }
        else if(NUM_GPUIMAGE +NUM_LOOKUP_IN_ASSET<position && position<=NUM_GPUIMAGE +NUM_LOOKUP_IN_ASSET+FilterLoadTask.storedFilterCount){
            selectLookupFilter(position-NUM_GPUIMAGE -NUM_LOOKUP_IN_ASSET-1);
        }
        else {
            // Every position past the saved filters indexes lookupFilters.entries. Position 32 +
            // storedFilterCount is entry 0.
            LookupFilterFactory.LookupType lookup = lookupFilters.entries.get(position-(NUM_GPUIMAGE +NUM_LOOKUP_IN_ASSET+FilterLoadTask.storedFilterCount+1));
            runFilter(LookupFilterFactory.createFilter(this,lookup));
        }
    }
    /**
     * Replaces currentBitmap with a newly rendered bitmap; the source bitmap itself is not
     * changed.
     */
    private void runFilter(GPUImageFilter filter){
        filterProcessor.setImage(currentBitmap);
        filterProcessor.setFilter(filter);
        currentBitmap = filterProcessor.getBitmapWithFilterApplied();

    }

    /**
     * Loads the saved filter's source.jpg from the app folder's .filter directory. The config
     * name, upper-cased, must match a LookupType constant, or valueOf throws
     * IllegalArgumentException.
     */
    public void selectLookupFilter(int position){
        String name = filterNames.get(position);
        String fileName = filterFolders.get(position);
        Bitmap parameter  =  BitmapFactory.decodeFile((Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+getResources().getString(R.string.app_folder)+"/.filter/"+fileName+"/source.jpg"));
        runFilter(LookupFilterFactory.createLookupFilter(this,LookupFilterFactory.LookupType.valueOf(name.toUpperCase()),parameter));
    }
    @Override public void onAllFiltersLoaded(int length) {}
    /**
     * In the effect step, the list is visible and back falls through to the default behaviour; in
     * the filter step it returns to the effect step and sets isFirstStep back.
     */
    @Override
    public void onBackPressed() {if(recyclerView.getVisibility() ==View.VISIBLE)super.onBackPressed();
        if(filterLayout.getVisibility() ==View.VISIBLE){recyclerView.setVisibility(View.VISIBLE);galleryButton.setVisibility(View.VISIBLE);
        radioGroup.setVisibility(View.INVISIBLE);tickButton.setVisibility(View.INVISIBLE);nextButton.setVisibility(View.VISIBLE);
        filterLayout.setVisibility(View.GONE);blurLayout.setVisibility(View.VISIBLE);isFirstStep = true;}
    }
    /**
     * Blurs into a new ARGB_8888 bitmap of the same size, leaving the input untouched. A
     * RenderScript context is created and destroyed on every call, and blurRatio must be above 0
     * and at most 25.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static Bitmap blurBitmap(Context context, Bitmap bitmap, float blurRatio)
    {
        Bitmap blurredOutputBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        RenderScript rs  = RenderScript.create(context);
        ScriptIntrinsicBlur blurScript  = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        Allocation input     = Allocation.createFromBitmap(rs, bitmap);
        Allocation output    = Allocation.createFromBitmap(rs, blurredOutputBitmap);
        blurScript.setRadius(blurRatio);
        blurScript.setInput(input);
        blurScript.forEach(output);
        output.copyTo(blurredOutputBitmap);
        rs.destroy();
        return blurredOutputBitmap;
    }
    //Click listeners
    class StepClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            int viewId= v.getId();
            // Next acts only in the effect step. Previous leaves the filter step, or in the effect
            // step passes on to onBackPressed.
            if(viewId == R.id.next_btn){
                if(isFirstStep)
                {
                    recyclerView.setVisibility(View.INVISIBLE);blurLayout.setVisibility(View.GONE);galleryButton.setVisibility(View.INVISIBLE);
                    filterLayout.setVisibility(View.VISIBLE);radioGroup.setVisibility(View.VISIBLE);tickButton.setVisibility(View.VISIBLE);
                    nextButton.setVisibility(View.INVISIBLE);isFirstStep = !isFirstStep;}}
            else if(viewId ==R.id.prev_btn){if(!isFirstStep)
            {
                recyclerView.setVisibility(View.VISIBLE);galleryButton.setVisibility(View.VISIBLE);radioGroup.setVisibility(View.INVISIBLE);
                filterLayout.setVisibility(View.GONE);blurLayout.setVisibility(View.VISIBLE);
                tickButton.setVisibility(View.INVISIBLE);nextButton.setVisibility(View.VISIBLE);
                isFirstStep = !isFirstStep;}
            else{onBackPressed();}}
        }
    }

    /**
     * This listener is empty; the radio choice is read only in onFilterSelected.
     */
    class NoOpCheckListener implements RadioGroup.OnCheckedChangeListener
    {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {}
    }

    /**
     * Passed to LookupFilterFactory.createFilterList and adds no members of its own.
     */
    class LookupCallback implements LookupFilterFactory.LookupCallback
    {

    }
    class BitmapSizeCalculator implements SizeOf<Bitmap>
    {
        @Override
        public int sizeOf(Bitmap data) {return data.getHeight() * data.getWidth() * 4;}
    }
    public Bitmap exportedBitmap;
    class ShareClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v){canvasLayout.setDrawingCacheEnabled(true);
            canvasLayout.buildDrawingCache();exportedBitmap =  Bitmap.createBitmap(canvasLayout.getDrawingCache());
            FinalActivity.capturedBitmap = exportedBitmap;
            Intent intent = new Intent(MainActivity.this, FinalActivity.class);intent.putExtra("isImage",true);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);MainActivity.this.startActivity(intent);
        }
    }
    class GalleryClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v){showImageSourceDialog();}
    }
    class BlurSeekBarListener implements SeekBar.OnSeekBarChangeListener
    {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {}
        @Override
        public void onStopTrackingTouch(SeekBar seekBar)
        {
            // The blur is redone only when the thumb is released, and only above progress 4. The
            // radius is progress divided by 4, so 40 gives 10, and it always starts from
            // originalBitmap, so radii never build on each other.
            if(seekBar.getProgress() >4)
            {
                try
                {
                    // Before blurring, the unblurred bitmap is written as a full-quality PNG named
                    // image.png at the root of external storage.
                    FileOutputStream out = new FileOutputStream(new File(Environment
                            .getExternalStorageDirectory().getAbsolutePath() + "/image.png"));
                    originalBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);out.close();
                }
                catch (IOException e){e.printStackTrace();}
                blurredBitmap = blurBitmap(MainActivity.this, originalBitmap,
                        seekBar.getProgress()* 1.0f / 4.0f);
                backgroundView.setImageBitmap(blurredBitmap);
            }
        }
    }
}
