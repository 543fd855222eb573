/*
 * Runs a picture-in-picture camera screen: PipRenderer draws the live camera preview into a square
 * GLSurfaceView and blends it with a chosen effect's source and mask bitmaps, while a horizontal
 * RecyclerView holds the effects that EffectLoadTask delivers. onCreate wires the views, ads,
 * renderer and CameraController; onResume clears and reloads the effect list, queues a named saved
 * effect if one was passed, and opens the camera, which onPause releases. CoordinateLoader tasks
 * report to this activity as their EffectListener, and onEffectSelected hands an effect to
 * renderPip, which gives the renderer three PipLayer objects. A capture is requested by setting
 * PipRenderer.captureRequested, either at once or after a countdown, and the bitmap comes back
 * through onCapture and goes to FinalActivity. The gallery button shows an interstitial before
 * opening ViewPagerActivity, whose result is passed on to MainActivity.
 */
package com.solrilix.brown.pipcamera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.hardware.Camera;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solrilix.brown.pipcamera.store.StoreActivity;
import com.facebook.ads.AdSize;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.PipRenderer;
import unnamed.PipFilter;
import unnamed.CaptureListener;
import unnamed.PipLayer;
import unnamed.ImageInfo;
import unnamed.CoordinateLoader;
import unnamed.EffectLoadTask;
import unnamed.EffectListener;
import unnamed.EffectAdapter;
import unnamed.CameraHelper;

/**
 * Serves as the renderer's CaptureListener and as the EffectListener for the effect adapter and
 * the loader tasks, so every callback from them ends up in this class.
 */
public class PIPCameraActivity extends Activity implements CaptureListener, EffectListener {
    /**
     * Both statics are set to this instance in onCreate, so they hold the most recently created
     * activity.
     */
    static Activity activity;
    static EffectListener listener;
    /**
     * Index into photos of the highlighted effect. onCreate resets it to 0, scrollToSelected sets
     * it, and the switch-camera handler checks it against photos.size() before using it.
     */
    public static int selectedPosition = 0;
    EffectAdapter photoAdapter;
    ImageView timerIcon;
    TextView timerText;
    /**
     * Display width in pixels. It also becomes the surface height, which keeps the preview square,
     * and it becomes the camera layer's viewWidth.
     */
    int screenWidth;
    Animation timerAnimation;
    InterstitialAd interstitialAd;
    com.facebook.ads.AdView bannerAd;
    EffectListener adapterListener;
    private RelativeLayout flashLayout;
    /**
     * Written only by CameraController.startPreview. renderPip copies it into the camera layer.
     */
    private boolean frontCameraActive;
    private CameraController cameraController;
    private CameraHelper cameraManager;
    private PipRenderer pipRenderer;
    private TimerTask countdownTask;
    private AdView adView;
    private com.facebook.ads.InterstitialAd facebookInterstitial;
    ImageButton captureButton;
    /**
     * Timer mode from 0 to 3: 0 captures at once, while 1, 2 and 3 count down 3, 5 and 10 seconds.
     * cycleTimerMode advances it.
     */
    int timerMode;
    /**
     * Always one more than the next number to be shown, because CountdownUpdate decrements it
     * before displaying it.
     */
    int countdownSeconds;
    ArrayList<ImageInfo> photos;
    RecyclerView photoRecycler;
    CheckBox flashCheckBox;
    ImageView galleryButton;
    GLSurfaceView surfaceView;
    Handler uiHandler;
    /**
     * elapsedMillis, elapsedMinutes and elapsedSeconds are written only by ElapsedTimeUpdater,
     * measured from startTime on the uptime clock.
     */
    long elapsedMillis;
    int elapsedMinutes;
    String savedName;
    ProgressBar saveProgress;
    int elapsedSeconds;
    long startTime;
    RelativeLayout switchCamLayout;
    View.OnClickListener clickListener = new ClickHandler();
    /**
     * Value returned by CameraHelper.getDisplayOrientation for the open camera. It feeds both the
     * renderer and the camera layer.
     */
    int displayOrientation = 0;
    /**
     * Becomes true once onResume queues the saved effect named by savedName. It stops that effect
     * from being queued twice and stops onEffectLoaded from auto-applying the first effect.
     * onNewIntent clears it.
     */
    boolean pendingLoad = false;
    /**
     * Never reset once cleared, so each activity instance auto-applies at most one effect from
     * onEffectLoaded.
     */
    boolean firstLoad = true;
    boolean timerRunning = false;
    boolean singleCamera = false;
    /**
     * True between the press that starts a countdown and either a second press or the final tick.
     * While it is true, cycleTimerMode does nothing.
     */
    boolean timerArmed = false;
    public Runnable timerRunnable = new ElapsedTimeUpdater();

    @Override
    public void onDestroy() {
        // The ad views are released here. adView comes from findViewById, and the null checks
        // guard each one.
        if (this.adView != null) {
            this.adView.destroy();
        }
        if (this.bannerAd != null) {
            this.bannerAd.destroy();
        }
        if (this.facebookInterstitial != null) {
            this.facebookInterstitial.destroy();
        }
        super.onDestroy();
    }

    /**
     * Builds a fresh InterstitialAd on each call. Calling it after every close means the next
     * gallery press can have a loaded ad.
     */
    public void loadInterstitialAd() {
        this.interstitialAd = new InterstitialAd(this);
        this.interstitialAd.setAdUnitId(getString(R.string.interestial));
        this.interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public void loadFacebookInterstitial() {
        this.facebookInterstitial = new com.facebook.ads.InterstitialAd(this, getString(R.string.fb_int3));
        this.facebookInterstitial.loadAd();
    }

    /**
     * Tries the Facebook interstitial first, then the AdMob one, then no ad. Every path ends by
     * starting ViewPagerActivity with request code 11, the code onActivityResult checks. The
     * listener is attached only when an ad is already loaded.
     */
    public void showGalleryAd() {
        if (this.facebookInterstitial.isAdLoaded()) {
            this.facebookInterstitial.setAdListener(new com.facebook.ads.InterstitialAdListener() {
                @Override
                public void onAdLoaded(com.facebook.ads.Ad ad) {
                }

                @Override
                public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {
                    // If the Facebook ad fails while showing, control falls through to the AdMob
                    // path, which still opens the gallery.
                    PIPCameraActivity.this.showAdmobInterstitial();
                }

                @Override
                public void onAdClicked(com.facebook.ads.Ad ad) {
                }

                @Override
                public void onLoggingImpression(com.facebook.ads.Ad ad) {
                }

                @Override
                public void onInterstitialDisplayed(com.facebook.ads.Ad ad) {
                }

                @Override
                public void onInterstitialDismissed(com.facebook.ads.Ad ad) {
                    // The next ad is requested before the gallery opens, so a later press can use
                    // it.
                    PIPCameraActivity.this.loadFacebookInterstitial();
                    PIPCameraActivity.this.startActivityForResult(new Intent(PIPCameraActivity.this, ViewPagerActivity.class), 11);
                }
            });
            this.facebookInterstitial.show();
            return;
        }
        showAdmobInterstitial();
    }

    public void showAdmobInterstitial() {
        // When the AdMob ad is not loaded either, the else branch opens the gallery without any
        // ad.
        if (this.interstitialAd.isLoaded()) {
            this.interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    // Replaces the closed ad, which cannot be shown again, before the gallery is
                    // opened.
                    PIPCameraActivity.this.loadInterstitialAd();
                    PIPCameraActivity.this.startActivityForResult(new Intent(PIPCameraActivity.this, ViewPagerActivity.class), 11);
                }
            });
            this.interstitialAd.show();
        } else {
            startActivityForResult(new Intent(this, ViewPagerActivity.class), 11);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Only views, ads, the renderer and the camera objects are set up here. The camera itself
        // is opened in onResume.
        setContentView(R.layout.activity_pipcamera);
        this.adView = (AdView) findViewById(R.id.adView);
        loadInterstitialAd();
        this.bannerAd = new com.facebook.ads.AdView(this, getResources().getString(R.string.fb_ban1), AdSize.BANNER_HEIGHT_50);
        ((LinearLayout) findViewById(R.id.banner_container)).addView(this.bannerAd);
        this.bannerAd.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onAdLoaded(com.facebook.ads.Ad ad) {
                // When the Facebook banner loads, it replaces the AdMob banner.
                PIPCameraActivity.this.adView.setVisibility(View.GONE);
                PIPCameraActivity.this.bannerAd.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {
                // Fall back to the AdMob banner when the Facebook banner fails
                PIPCameraActivity.this.adView.setVisibility(View.VISIBLE);
                PIPCameraActivity.this.bannerAd.setVisibility(View.GONE);
                PIPCameraActivity.this.adView.loadAd(new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build());
            }

            @Override
            public void onAdClicked(com.facebook.ads.Ad ad) {
            }

            @Override
            public void onLoggingImpression(com.facebook.ads.Ad ad) {
            }
        });
        this.bannerAd.loadAd();
        loadFacebookInterstitial();
        // Kept in a field so ClickHandler can hand this activity to a CoordinateLoader as its
        // listener.
        this.adapterListener = this;
        selectedPosition = 0;
        this.saveProgress = (ProgressBar) findViewById(R.id.save_progress);
        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        Point point = new Point();
        defaultDisplay.getSize(point);
        activity = this;
        this.screenWidth = point.x;
        this.surfaceView = (GLSurfaceView) findViewById(R.id.surfaceView);
        this.pipRenderer = new PipRenderer(this);
        // The renderer is bound to the surface before a filter, capture listener or camera is
        // given to it.
        this.pipRenderer.setGLSurfaceView(this.surfaceView);
        listener = this;
        this.uiHandler = new Handler();
        // Setting the height to the screen width gives a square preview area, which matches
        // viewWidth in renderPip.
        this.surfaceView.getLayoutParams().height = this.screenWidth;
        this.timerText = (TextView) findViewById(R.id.timertext);
        this.timerIcon = (ImageView) findViewById(R.id.timer);
        this.timerIcon.setOnClickListener(this.clickListener);
        PipFilter pipEffect = new PipFilter();
        this.pipRenderer.setFilter(pipEffect);
        this.cameraManager = new CameraHelper(this);
        this.cameraController = new CameraController();
        this.photos = new ArrayList<>();
        this.switchCamLayout = (RelativeLayout) findViewById(R.id.switch_cam_lay);
        this.switchCamLayout.setOnClickListener(this.clickListener);
        // setupCameraSwitch may set singleCamera, which openCamera reads in onResume, so it has to
        // run here, before the first camera open.
        setupCameraSwitch(this.switchCamLayout);
        this.flashLayout = (RelativeLayout) findViewById(R.id.flash_lay);
        this.flashLayout.setOnClickListener(this.clickListener);
        this.flashCheckBox = (CheckBox) findViewById(R.id.flash);
        this.captureButton = (ImageButton) findViewById(R.id.capture_button);
        this.captureButton.setOnClickListener(this.clickListener);
        // Captured bitmaps come back to onCapture through this registration.
        this.pipRenderer.setCaptureListener(this);
        // This adapter is only a starting point. onEffectLoaded replaces it with a new one for
        // each effect that arrives.
        this.photoAdapter = new EffectAdapter(this, this.photos, this);
        this.photoRecycler = (RecyclerView) findViewById(R.id.pip_recycler_view);
        this.photoRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        this.photoRecycler.setAdapter(this.photoAdapter);
        this.galleryButton = (ImageView) findViewById(R.id.gallery_pick);
        this.galleryButton.setOnClickListener(this.clickListener);
        findViewById(R.id.more_button).setOnClickListener(this.clickListener);
        // Name of a saved effect to preselect. When the extra is absent it is null, and onResume
        // then queues nothing extra.
        this.savedName = getIntent().getStringExtra("name");
    }

    void setupCameraSwitch(RelativeLayout relativeLayout) {
        int numberOfCameras = Camera.getNumberOfCameras();
        // With zero cameras nothing changes. With several, the switch control is shown. With one
        // camera it is hidden (INVISIBLE if back-facing, GONE if front-facing) and singleCamera
        // is set either way.
        if (numberOfCameras > 0) {
            if (numberOfCameras > 1) {
                relativeLayout.setVisibility(View.VISIBLE);
                return;
            }
            relativeLayout.setVisibility(View.INVISIBLE);
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            // With exactly one camera, that camera is at index 0.
            Camera.getCameraInfo(0, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                this.singleCamera = true;
                relativeLayout.setVisibility(View.GONE);
            } else if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                this.singleCamera = true;
                relativeLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Sends each click to one action according to the clicked view's id. Ids not listed are
     * ignored.
     */
    class ClickHandler implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.capture_button) {
                PIPCameraActivity.this.toggleCapture();
            } else if (id == R.id.flash_lay) {
                // The flash setting is read only in startPreview, so toggling the checkbox reopens
                // the camera to apply it, at the same index.
                PIPCameraActivity.this.flashCheckBox.setChecked(!PIPCameraActivity.this.flashCheckBox.isChecked());
                PIPCameraActivity.this.cameraController.stopCamera();
                PIPCameraActivity.this.cameraController.openCamera();
                if (PIPCameraActivity.this.flashCheckBox.isChecked()) {
                    Toast.makeText(PIPCameraActivity.this, "Flash On", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(PIPCameraActivity.this, "Flash Off", Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.switch_cam_lay) {
                PIPCameraActivity.this.cameraController.switchCamera();
                // Once the camera switches, rotation and mirroring change, so the selected
                // effect's coordinates are reloaded, once the effect list holds it.
                if (PIPCameraActivity.selectedPosition < PIPCameraActivity.this.photos.size()) {
                    // Coordinates are reloaded for the effect at selectedPosition, and the results
                    // come back to this activity through adapterListener.
                    new CoordinateLoader(PIPCameraActivity.this, PIPCameraActivity.this.adapterListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, PIPCameraActivity.this.photos.get(PIPCameraActivity.selectedPosition));
                }
            } else if (id == R.id.timer) {
                PIPCameraActivity.this.cycleTimerMode();
            } else if (id == R.id.gallery_pick) {
                PIPCameraActivity.this.showGalleryAd();
            } else if (id == R.id.more_button) {
                Intent intent = new Intent(PIPCameraActivity.this, StoreActivity.class);
                intent.putExtra(StoreActivity.currentTitle, "pip");
                // An existing StoreActivity instance is brought forward instead of a new one being
                // created.
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                // startActivityIfNeeded starts StoreActivity only if it is not the activity
                // already on top.
                PIPCameraActivity.this.startActivityIfNeeded(intent, 0);
            }
        }
    }

    /**
     * Owns the open Camera and its index. Every open goes through startPreview and every release
     * goes through releaseCamera, which nulls the field, so stopping twice in a row is harmless.
     */
    class CameraController {
        private Camera camera;
        private int cameraIndex;

        /**
         * Starts on index 1; openCamera replaces this with 0 whenever singleCamera is set.
         */
        private CameraController() {
            this.cameraIndex = 1;
        }

        public void openCamera() {
            if (PIPCameraActivity.this.singleCamera) {
                this.cameraIndex = 0;
            }
            startPreview(this.cameraIndex);
        }

        public void stopCamera() {
            releaseCamera();
        }

        public void switchCamera() {
            releaseCamera();
            // The index wraps around the camera count. With two cameras it goes 1 to 0, then 0 to
            // 1.
            this.cameraIndex = (this.cameraIndex + 1) % PIPCameraActivity.this.cameraManager.getCameraCount();
            startPreview(this.cameraIndex);
        }

        /**
         * Returns true only when the device lists FLASH_MODE_ON, and only then enables the flash
         * control. A null list and a list without "on" both return false, and startPreview then
         * disables the control.
         */
        private boolean configureFlash(Camera.Parameters parameters) {
            List<String> supportedFlashModes = parameters.getSupportedFlashModes();
            if (supportedFlashModes != null) {
                for (String mode : supportedFlashModes) {
                    if (Camera.Parameters.FLASH_MODE_ON.equals(mode)) {
                        PIPCameraActivity.this.flashLayout.setEnabled(true);
                        PIPCameraActivity.this.flashLayout.setClickable(true);
                        return true;
                    }
                }
                return false;
            }
            return false;
        }

        private void startPreview(int index) {
            boolean frontFacing = true;
            this.camera = tryOpenCamera(index);
            if (this.camera == null) {
                Toast.makeText(PIPCameraActivity.this, "Camera Already in Use", Toast.LENGTH_LONG).show();
                return;
            }
            Camera.Parameters parameters = this.camera.getParameters();
            // Continuous picture focus is set only when the device lists it; otherwise the default
            // focus mode stays.
            if (parameters.getSupportedFocusModes() != null && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            if (!configureFlash(parameters)) {
                PIPCameraActivity.this.flashLayout.setEnabled(false);
                PIPCameraActivity.this.flashLayout.setClickable(false);
            } else if (PIPCameraActivity.this.flashCheckBox.isChecked()) {
                // Torch rather than "on" keeps the light on continuously, so it is lit for a frame
                // grabbed from the live preview instead of firing only for a still capture; a
                // device that lists no torch gets "on", since setParameters rejects an unlisted mode.
                parameters.setFlashMode(parameters.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_TORCH) ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_ON);
            } else {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            }
            this.camera.setParameters(parameters);
            // The preview size is read back after setParameters, so the renderer gets the size the
            // camera actually uses.
            PIPCameraActivity.this.pipRenderer.cameraRenderer.setPreviewSize(this.camera.getParameters().getPreviewSize());
            PIPCameraActivity.this.displayOrientation = PIPCameraActivity.this.cameraManager.getDisplayOrientation(PIPCameraActivity.this, this.cameraIndex);
            CameraHelper.CameraDetails cameraDetails = new CameraHelper.CameraDetails();
            // index and cameraIndex hold the same value here, because both callers pass
            // cameraIndex.
            PIPCameraActivity.this.cameraManager.fillCameraInfo(index, cameraDetails);
            // frontCameraActive is true only for a front-facing camera; the renderer uses it to
            // mirror the image.
            if (cameraDetails.facing != Camera.CameraInfo.CAMERA_FACING_FRONT) {
                frontFacing = false;
            }
            PIPCameraActivity.this.frontCameraActive = frontFacing;
            PIPCameraActivity.this.pipRenderer.cameraRenderer.flipped = PIPCameraActivity.this.frontCameraActive;
            PIPCameraActivity.this.pipRenderer.setUpCamera(this.camera, PIPCameraActivity.this.displayOrientation, PIPCameraActivity.this.frontCameraActive, false);
        }

        /**
         * Any exception from opening the camera becomes null, which startPreview reports with a
         * toast and then stops.
         */
        private Camera tryOpenCamera(int index) {
            try {
                return PIPCameraActivity.this.cameraManager.openCamera(index);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        private void releaseCamera() {
            if (this.camera != null) {
                // The preview callback is cleared before release, so no more frames are delivered
                // to the camera being released.
                this.camera.setPreviewCallback(null);
                this.camera.release();
                this.camera = null;
            }
        }
    }

    /**
     * Only stores the count and builds the task; the caller schedules it. The extra second is used
     * up by the decrement that happens before the first display.
     */
    public void startCountdown(int seconds) {
        this.countdownSeconds = seconds + 1;
        this.countdownTask = new CountdownTask();
    }

    /**
     * A null bitmap is ignored, and the save progress bar then stays visible. The bitmap reaches
     * FinalActivity through its static field, not through the intent.
     */
    @Override
    public void onCapture(Bitmap bitmap) {
        if (bitmap != null) {
            FinalActivity.capturedBitmap = bitmap;
            // runOnUiThread makes sure the progress bar is hidden on the UI thread, whichever
            // thread calls onCapture.
            runOnUiThread(new HideProgressRunnable());
            Intent intent = new Intent(this, FinalActivity.class);
            intent.putExtra("isImage", true);
            // An existing FinalActivity instance, and anything above it, is reused instead of
            // another being stacked.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Uri uri;
        // Handles only a successful (RESULT_OK) gallery result with data; the first entry of
        // idValue decides whether data[0] is a URI string or a file path.
        if (resultCode == RESULT_OK && requestCode == 11 && data != null) {
            String[] paths = data.getStringArrayExtra("data");
            // This expects both extras to be present and non-empty. For example, a true first flag
            // turns paths[0] into a URI with Uri.parse, while false treats paths[0] as a file path
            // and wraps it with Uri.fromFile.
            if (data.getBooleanArrayExtra("idValue")[0]) {
                uri = Uri.parse(paths[0]);
            } else {
                uri = Uri.fromFile(new File(paths[0]));
            }
            // MainActivity receives the chosen image as the string extra "imageUri".
            Intent intent = new Intent(this, MainActivity.class);
            if (uri != null) {
                intent.putExtra("imageUri", uri.toString());
            }
            startActivity(intent);
        }
    }

    class HideProgressRunnable implements Runnable {
        @Override
        public void run() {
            PIPCameraActivity.this.saveProgress.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused instance takes the new saved-effect name. Clearing pendingLoad lets the
        // onResume that follows queue it.
        this.savedName = intent.getStringExtra("name");
        this.pendingLoad = false;
    }

    @Override
    protected void onResume() {
        if (this.adView != null) {
            this.adView.resume();
        }
        // The list is emptied before each reload, so effects delivered again through
        // onEffectLoaded do not pile up as duplicates across resumes.
        this.photos.clear();
        this.photoAdapter.notifyDataSetChanged();
        new EffectLoadTask(this, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // Queued only once per name: pendingLoad stays true until onNewIntent brings a new one.
        if (this.savedName != null && !this.pendingLoad) {
            this.pendingLoad = true;
            ImageInfo imageInfo = new ImageInfo();
            imageInfo.fromStorage = true;
            // A saved effect lives in its own folder under external storage, containing mask.png,
            // source.png, thumb.png and info.json; fromStorage = true makes renderPip decode these as
            // files instead of app assets.
            String effectDir = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/" + getResources().getString(R.string.app_folder) + "/.pip/" + this.savedName;
            imageInfo.setMaskPath(effectDir + "/mask.png");
            imageInfo.setSourcePath(effectDir + "/source.png");
            imageInfo.setThumbPath(effectDir + "/thumb.png");
            imageInfo.setInfoPath(effectDir + "/info.json");
            // Loads the saved effect's coordinates. Its callbacks come back to this activity like
            // those of any other effect.
            new CoordinateLoader(this, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imageInfo);
        }
        // The camera is opened on every resume and released in onPause, so it is held only while
        // the activity is in the foreground.
        this.cameraController.openCamera();
        super.onResume();
        if (this.adView != null) {
            this.adView.resume();
        }
    }

    @Override
    protected void onPause() {
        // The camera is released first, before the ad views are handled.
        this.cameraController.stopCamera();
        if (this.bannerAd != null) {
            this.bannerAd.destroy();
        }
        if (this.adView != null) {
            this.adView.pause();
        }
        super.onPause();
    }

    public void toggleCapture() {
        // timerArmed flips on every press in timer modes, so the first press starts the
        // countdown and the second cancels it; mode 0 and a finished countdown leave it false, so
        // cycleTimerMode allows a mode change again.
        this.timerArmed = !this.timerArmed;
        // In timer modes, a countdown press schedules CountdownTask on a new Timer, ticking every
        // 1000 ms with no initial delay. Mode 0 sets the capture flag at once and shows the save
        // progress bar.
        switch (this.timerMode) {
            case 0:
                this.timerArmed = false;
                PipRenderer.captureRequested = true;
                this.saveProgress.setVisibility(View.VISIBLE);
                return;
            case 1:
                if (this.timerArmed) {
                    Timer timer = new Timer();
                    startCountdown(3);
                    timer.schedule(this.countdownTask, 0L, 1000L);
                    return;
                }
                // A second press cancels the countdown: it clears the shown number and stops the
                // task if one exists.
                this.timerText.setText("");
                if (this.countdownTask != null) {
                    this.countdownTask.cancel();
                }
                this.timerRunning = false;
                return;
            case 2:
                if (this.timerArmed) {
                    Timer timer = new Timer();
                    startCountdown(5);
                    timer.schedule(this.countdownTask, 0L, 1000L);
                    return;
                }
                this.timerText.setText("");
                if (this.countdownTask != null) {
                    this.countdownTask.cancel();
                }
                return;
            case 3:
                if (this.timerArmed) {
                    Timer timer = new Timer();
                    startCountdown(10);
                    timer.schedule(this.countdownTask, 0L, 1000L);
                    return;
                }
                this.timerText.setText("");
                if (this.countdownTask != null) {
                    this.countdownTask.cancel();
                }
                return;
            default:
                return;
        }
    }

    /**
     * Runs only while no countdown is armed. The mode cycles 0, 1, 2, 3, 0. For each timer mode,
     * countdownSeconds is preset to the shown number plus one, the same offset that startCountdown
     * uses.
     */
    public void cycleTimerMode() {
        if (!this.timerArmed) {
            this.timerMode = (this.timerMode + 1) % 4;
            switch (this.timerMode) {
                case 0:
                    this.countdownSeconds = 0;
                    this.timerText.setText("");
                    this.timerIcon.setImageResource(R.drawable.pip_timer_drawable);
                    return;
                case 1:
                    this.countdownSeconds = 4;
                    this.timerAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_out);
                    this.timerText.startAnimation(this.timerAnimation);
                    this.timerText.setText("3");
                    this.timerIcon.setImageResource(R.drawable.pip_seconds_3);
                    return;
                case 2:
                    this.countdownSeconds = 6;
                    this.timerAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_out);
                    this.timerText.startAnimation(this.timerAnimation);
                    this.timerText.setText("5");
                    this.timerIcon.setImageResource(R.drawable.pip_seconds_5);
                    return;
                case 3:
                    this.countdownSeconds = 11;
                    this.timerAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_out);
                    this.timerText.startAnimation(this.timerAnimation);
                    this.timerText.setText("10");
                    this.timerIcon.setImageResource(R.drawable.pip_seconds_10);
                    return;
                default:
                    return;
            }
        }
    }

    @Override
    public void onEffectLoaded(ImageInfo imageInfo) {
        // Each arriving effect is appended, and a new adapter is built over the whole list, so the
        // strip reflects every effect loaded so far.
        this.photos.add(imageInfo);
        this.photoAdapter = new EffectAdapter(this, this.photos, this);
        this.photoRecycler.setAdapter(this.photoAdapter);
        this.photoAdapter.notifyDataSetChanged();
        // The first effect to arrive gets its coordinates loaded automatically, unless a saved
        // effect is already queued and will be selected instead.
        if (this.firstLoad && !this.pendingLoad) {
            new CoordinateLoader(this, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imageInfo);
            this.firstLoad = false;
        }
    }

    @Override
    public void onEffectSelected(ImageInfo imageInfo) {
        renderPip(imageInfo);
    }

    @Override
    public void onLoadFinished() {
        // Scrolling happens only when a saved effect was queued, so scrollToSelected can try to
        // find it.
        if (this.pendingLoad) {
            scrollToSelected();
        }
    }

    /**
     * Looks up savedName without regard to case; for example, "Frame1" matches an effect named
     * "frame1". On a match the position is stored and savedName is cleared. Without a match,
     * savedName is kept and the strip scrolls to the current selectedPosition.
     */
    public void scrollToSelected() {
        if (this.savedName != null) {
            for (ImageInfo imageInfo : this.photos) {
                if (imageInfo.name != null && imageInfo.name.equalsIgnoreCase(this.savedName)) {
                    selectedPosition = this.photos.indexOf(imageInfo);
                    this.photoAdapter.notifyDataSetChanged();
                    this.savedName = null;
                    this.photoRecycler.scrollToPosition(selectedPosition);
                    return;
                }
            }
        }
        this.photoRecycler.scrollToPosition(selectedPosition);
    }

    public void renderPip(ImageInfo imageInfo) {
        Bitmap sourceBitmap;
        Bitmap maskBitmap;
        // fromStorage selects file-system paths (saved effects) over bundled asset paths. A missing
        // or undecodable file yields null, and such an effect is not applied.
        if (imageInfo.fromStorage) {
            sourceBitmap = decodeFileBitmap(imageInfo.getSourcePath());
            maskBitmap = decodeFileBitmap(imageInfo.getMaskPath());
        } else {
            sourceBitmap = loadAssetBitmap(imageInfo.getSourcePath());
            maskBitmap = loadAssetBitmap(imageInfo.getMaskPath());
        }
        if (sourceBitmap == null || maskBitmap == null) {
            return;
        }
        PipLayer sourceLayer = new PipLayer();
        PipLayer maskLayer = new PipLayer();
        PipLayer cameraLayer = new PipLayer();
        cameraLayer.isCamera = true;
        sourceLayer.setBitmap(sourceBitmap);
        // The bounds are packed as top, left, bottom, right. setBounds receives them together with
        // the mask width.
        float[] bounds = {imageInfo.top, imageInfo.left, imageInfo.bottom, imageInfo.right};
        // The camera layer takes its rotation and mirroring from the camera opened most recently
        // by startPreview.
        cameraLayer.rotation = this.displayOrientation;
        cameraLayer.flipped = this.frontCameraActive;
        cameraLayer.viewWidth = this.screenWidth;
        cameraLayer.setBounds(bounds, maskBitmap.getWidth());
        cameraLayer.setSize(imageInfo.getHeight(), imageInfo.getWidth());
        // The camera renderer's rotation is kept in step with the camera layer's rotation.
        this.pipRenderer.cameraRenderer.rotation = this.displayOrientation;
        maskLayer.setBitmap(maskBitmap);
        maskLayer.isMask = true;
        this.pipRenderer.setLayers(sourceLayer, maskLayer, cameraLayer);
    }

    /**
     * The name is a path inside the app's assets. try-with-resources closes the stream, and an
     * IOException yields null, which renderPip treats as a missing effect.
     */
    public Bitmap loadAssetBitmap(String fileName) {
        try (InputStream in = getAssets().open(fileName)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    public Bitmap decodeFileBitmap(String path) {
        // BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded.
        return BitmapFactory.decodeFile(path);
    }

    @Override
    public void onBackPressed() {
        // If a Splash instance is already in the task, CLEAR_TOP finishes the activities above it,
        // this one included, instead of adding another Splash.
        startActivity(new Intent(this, Splash.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    /**
     * Runs on the Timer's thread once per second. Each tick is posted through uiHandler, created
     * on the main thread in onCreate, so the countdown views change only on the UI thread.
     */
    class CountdownTask extends TimerTask {
        @Override
        public void run() {
            PIPCameraActivity.this.uiHandler.post(new CountdownTick());
        }

        class CountdownTick implements Runnable {
            @Override
            public void run() {
                PIPCameraActivity.this.runOnUiThread(new CountdownUpdate());
            }

            class CountdownUpdate implements Runnable {
                @Override
                public void run() {
                    // Pre-decrements before display, so countdownSeconds = seconds + 1 = 4 for a
                    // 3-second timer shows 3, 2, 1 on successive ticks and hits 0 on the fourth
                    // tick, which requests the capture and clears the text instead of showing 0.
                    PIPCameraActivity.this.timerText.setText("" + (PIPCameraActivity.this.countdownSeconds = PIPCameraActivity.this.countdownSeconds - 1));
                    if (PIPCameraActivity.this.countdownSeconds == 0) {
                        PIPCameraActivity.this.timerText.setText("");
                        PipRenderer.captureRequested = true;
                        PIPCameraActivity.this.saveProgress.setVisibility(View.VISIBLE);
                        // The task is cancelled and dropped, and timerArmed is cleared, so the
                        // next press starts a new countdown rather than cancelling one.
                        PIPCameraActivity.this.countdownTask.cancel();
                        PIPCameraActivity.this.countdownTask = null;
                        PIPCameraActivity.this.timerArmed = false;
                    }
                }
            }
        }
    }

    /**
     * Splits the uptime since startTime into whole minutes and leftover seconds. For example,
     * 125000 ms gives 125 s, which becomes 2 minutes and 5 seconds.
     */
    class ElapsedTimeUpdater implements Runnable {
        @Override
        public void run() {
            PIPCameraActivity.this.elapsedMillis = SystemClock.uptimeMillis() - PIPCameraActivity.this.startTime;
            PIPCameraActivity.this.elapsedSeconds = (int) (PIPCameraActivity.this.elapsedMillis / 1000);
            PIPCameraActivity.this.elapsedMinutes = PIPCameraActivity.this.elapsedSeconds / 60;
            PIPCameraActivity.this.elapsedSeconds %= 60;
            // Reposts itself to uiHandler with no delay, so once started it keeps running again
            // and again.
            PIPCameraActivity.this.uiHandler.postDelayed(this, 0L);
        }
    }
}
