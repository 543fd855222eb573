/*
 * Result screen after a capture. It shows a captured image, or no preview for a video, stores the
 * media under the app folder on external storage, and lets the user share or delete it. Intent
 * extras set the mode: isImage chooses image or video, isSaved marks a file already stored at the
 * path extra, and isBack chooses whether leaving goes to MyCreation or Splash. Unsaved media is
 * written on each onResume and then shared through shareMedia or removed through deleteAndExit.
 * Leaving runs through onBackPressed, which frees the bitmaps and tries a Facebook interstitial,
 * then an AdMob one, before starting the next screen; the banner slot falls back from Facebook to
 * AdMob the same way.
 */
package com.solrilix.brown.pipcamera;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

import unnamed.PlayStoreLinks;
import unnamed.RecordedVideo;

public class FinalActivity extends FragmentActivity {
	/**
	 * relativePath is shown to the user and, for saved media, holds the full path from the intent;
	 * saveDir plus fileName is the file that is written, scanned and deleted.
	 */
	String relativePath, saveDir, fileName;
	private com.facebook.ads.InterstitialAd fbInterstitialAd;
	/**
	 * Static hand-off of the captured image from the previous screen; read in onCreate, then
	 * recycled and cleared in onBackPressed.
	 */
	public static Bitmap capturedBitmap;
	Bitmap finalBitmap;
	ImageView imageView;
	Intent shareIntent;
	String shareUrl;
	PlayStoreLinks playStoreLinks;
	LinearLayout deleteButton, shareContainer, instagramButton, whatsappButton,
			facebookButton, moreOptionsButton;
	InterstitialAd interstitialAd;
	private AdView adView;
	com.facebook.ads.AdView bannerAd;
	/**
	 * 1, 2 and 3 pick a fixed share app, 5 picks the system chooser, and -1 means none yet.
	 */
	int shareTarget = -1;
	View.OnClickListener clickListener = new ClickHandler();
	boolean isImage = false, isSaved = false, isBack = false;
	String mediaType;
	static int launchCount = 0;

	/**
	 * Replaces the Facebook interstitial with a fresh instance and starts loading it; called again
	 * after each dismissal.
	 */
	public void loadFbInterstitial() {

		fbInterstitialAd = new com.facebook.ads.InterstitialAd(this, getString(R.string.fb_int5));
		fbInterstitialAd.loadAd();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must be requested before setContentView.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_video_player);
		super.onCreate(savedInstanceState);

		adView = (AdView) findViewById(R.id.adView);
		loadAdmobInterstitial();
		bannerAd = new com.facebook.ads.AdView(this,
				getResources().getString(R.string.fb_ban3),
				AdSize.BANNER_HEIGHT_50);

		LinearLayout adContainer = (LinearLayout) findViewById(R.id.banner_container);
		adContainer.addView(bannerAd);
		bannerAd.setAdListener(new com.facebook.ads.AdListener() {
			@Override
			public void onError(Ad ad, AdError adError) {
				// A failed Facebook banner hides itself and loads the AdMob banner in its place;
				// onAdLoaded below does the reverse.
				FinalActivity.this.adView.setVisibility(View.VISIBLE);
				FinalActivity.this.bannerAd.setVisibility(View.GONE);
				FinalActivity.this.adView.loadAd(new AdRequest.Builder()
					.addTestDevice("YOUR_TEST_DEVICE_ID")
					.build());

			}


			@Override
			public void onAdLoaded(Ad ad) {
				FinalActivity.this.adView.setVisibility(View.GONE);
				FinalActivity.this.bannerAd.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAdClicked(Ad ad) {
			}

			@Override
			public void onLoggingImpression(Ad ad) {
			}
		});
		bannerAd.loadAd();

        loadFbInterstitial();
		launchCount++;
		Log.d("FinalActivity", "onCreate");
		this.shareUrl = ("https://play.google.com/store/apps/details?id=" + getPackageName());
		this.shareIntent = new Intent();
		Intent intent = getIntent();
		this.shareContainer = ((LinearLayout) findViewById(R.id.shareContainer));
		this.isImage = intent.getBooleanExtra("isImage", false);
		this.isSaved = intent.getBooleanExtra("isSaved", false);
		this.isBack = intent.getBooleanExtra("isBack", false);
		this.imageView = ((ImageView) findViewById(R.id.finalimagev));

		if (isImage) {
			this.imageView.setVisibility(View.VISIBLE);
			// For saved media saveDir is the whole file path and fileName is empty, so saveDir +
			// fileName still names the file wherever the two are joined.
			if (this.isSaved) {
				this.relativePath = getIntent().getStringExtra("path");
				Uri uri = Uri.fromFile(new File(this.relativePath));
				this.saveDir = this.relativePath;
				this.fileName = "";
				this.imageView.setImageURI(uri);
			} else {
				this.relativePath = ("/" + getResources().getString(R.string.app_folder) + "/Images/");
				this.saveDir = (Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
						+ getResources().getString(R.string.app_folder) + "/Images/");
				// The timestamp name is fixed here, so every later save in onResume writes the
				// same file.
				this.fileName = System.currentTimeMillis() + ".png";
				this.mediaType = "Image";
				this.imageView.setImageBitmap(capturedBitmap);
			}
			// finalBitmap is the bitmap saveMedia writes; both image branches take it from
			// capturedBitmap.
			this.finalBitmap = capturedBitmap;
			this.mediaType = "Image";
		} else {
			// Videos get no preview; saveMedia copies the recording from RecordedVideo.path into
			// saveDir.
			this.imageView.setVisibility(View.GONE);
			this.saveDir = (Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
					+ getResources().getString(R.string.app_folder) + "/Videos/");
			this.fileName = (System.currentTimeMillis() + ".mp4");
			this.relativePath = ("/" + getResources().getString(R.string.app_folder) + "/Videos/");
			this.mediaType = "Video";
		}

		this.whatsappButton = ((LinearLayout) findViewById(R.id.whatsapp));
		this.whatsappButton.setOnClickListener(this.clickListener);
		this.facebookButton = ((LinearLayout) findViewById(R.id.facebook));
		this.facebookButton.setOnClickListener(this.clickListener);
		this.instagramButton = ((LinearLayout) findViewById(R.id.instagram));
		this.instagramButton.setOnClickListener(this.clickListener);
		this.deleteButton = ((LinearLayout) findViewById(R.id.delete));
		this.deleteButton.setOnClickListener(this.clickListener);
		this.moreOptionsButton = ((LinearLayout) findViewById(R.id.moreptions));
		this.moreOptionsButton.setOnClickListener(this.clickListener);
		// Buttons for missing apps are dimmed but stay clickable; clicking them shows a toast
		// instead of sharing.
		if (!isAppInstalled(3)) {
			this.facebookButton.setAlpha(0.4F);
		}
		if (!isAppInstalled(2)) {
			this.instagramButton.setAlpha(0.4F);
		}
		if (!isAppInstalled(1)) {
			this.whatsappButton.setAlpha(0.4F);
		}
		this.playStoreLinks = new PlayStoreLinks(this);
		findViewById(R.id.back).setOnClickListener(this.clickListener);
	}

	/**
	 * The file is deleted only if it exists, but the toast and the back flow run either way;
	 * scanMedia lets the media store notice the removal, and finish closes this screen after
	 * onBackPressed has started the ad flow.
	 */
	public void deleteAndExit(String path) {
		File file = new File(path);
		if (file.exists()) {
			file.delete();
			scanMedia(file);
		}
		Toast.makeText(this, "File successfully deleted.", Toast.LENGTH_SHORT)
				.show();
		onBackPressed();
		finish();
	}





	/**
	 * Each call builds a new AdMob interstitial and starts loading it; showAdmobAdThenNext calls
	 * this again once an ad is closed.
	 */
	public void loadAdmobInterstitial() {


		interstitialAd = new InterstitialAd(FinalActivity.this);
		interstitialAd.setAdUnitId(getString(R.string.interestial));
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);
	}

	@Override
	public void onPause() {
		if (this.adView != null) {
			this.adView.pause();
		}
		super.onPause();
	}

	/**
	 * Copies the whole source with one channel transfer; both streams are closed on every path.
	 */
	public void copyFile(File srcFile, File destFile) throws IOException {
		try (FileInputStream in = new FileInputStream(srcFile);
				FileOutputStream out = new FileOutputStream(destFile)) {
			FileChannel srcChannel = in.getChannel();
			FileChannel destChannel = out.getChannel();
			srcChannel.transferTo(0L, srcChannel.size(), destChannel);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}

	@Override
	protected void onResume() {
		TextView pathText = (TextView) findViewById(R.id.pathtext);
		// Saved media shows the path from the fixed folder name that the code searches for onward.
		if (this.isSaved) {
			pathText.setText("Saved Path:" + "/" + this.relativePath.substring(this.relativePath
					.indexOf("Pip Camera")));

		} else {
			// Each resume writes the media again to saveDir + fileName, so the same file is
			// overwritten rather than duplicated.
			saveMedia(true);
			// onResume runs again after sharing; append the file name only once
			if (!this.relativePath.endsWith(this.fileName)) {
				this.relativePath += this.fileName;
			}

			pathText.setText("Saved Path:" + "/" + this.relativePath);

		}
		super.onResume();
		if (this.adView != null) {
			this.adView.resume();
		}

	}

	public void scanMedia(File file) {
		// From Ice Cream Sandwich on, only this file is scanned; older versions get a
		// media-mounted broadcast for the whole external storage root.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			MediaScannerConnection.scanFile(FinalActivity.this,
					new String[] { file.getAbsolutePath().toString() }, null,
					new ScanCompletedListener());
		} else {
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri
					.parse("file://" + Environment.getExternalStorageDirectory())));
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	private void setShareTarget(int target) {
		this.shareTarget = target;
	}

	private void shareMedia() {
		this.shareIntent.setAction(Intent.ACTION_SEND);
		this.shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.title));
		this.shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.message) + " "
				+ getString(R.string.app_name) + "\n" + this.shareUrl);

		// EXTRA_STREAM points at the stored file: relativePath for saved media, saveDir + fileName
		// otherwise.
		if (isSaved)
			this.shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(this.relativePath)));
		else
			this.shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(this.saveDir + this.fileName)));

		this.shareIntent.setType(this.isImage ? "image/*" : "video/*");
		// Only the fixed targets get a package; target 5 leaves it open for the chooser.
		if (this.shareTarget != 5) {
			setSharePackage();
		}
		this.shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// The chooser keeps this screen open; a direct share finishes it even when starting the
		// target failed.
		if (this.shareTarget == 5) {
			startActivity(Intent.createChooser(this.shareIntent, "send"));

		} else {
			try {
				startActivity(this.shareIntent);
			} catch (Exception e) {
			}
			finish();
		}
	}

	/**
	 * Codes 1 to 3 map to the same package names that setSharePackage uses, and any other code
	 * leaves the name null; the result is true only when the package manager returns info for the
	 * app.
	 */
	public boolean isAppInstalled(int target) {

		String appPackageName = null;
		switch (target) {
		case 1:
			appPackageName = "com.whatsapp";
			break;
		case 2:
			appPackageName = "com.instagram.android";
			break;
		case 3:
			appPackageName = "com.facebook.katana";
			break;
		default:
			break;
		}
		boolean installed = false;
		try {
			if (getPackageManager().getApplicationInfo(appPackageName, 0) != null) {
				installed = true;
			}

		} catch (PackageManager.NameNotFoundException e) {
		}
		return installed;
	}

	public void saveMedia(Boolean paramBoolean) {

		// Nothing is written unless external storage is mounted; a missing folder tree is created
		// first.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File file = new File(this.saveDir);

			if (!file.exists()) {
				file.mkdirs();
			}
			if (isImage) {
				// After back the bitmap is freed; opening the file then would empty the saved image.
				if (this.finalBitmap == null) {
					return;
				}
				try {
					Log.d("FinalActivity","image path: " + new File(this.saveDir + this.fileName).getAbsolutePath());
					FileOutputStream out = new FileOutputStream(this.saveDir + this.fileName);

					this.finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
					out.flush();
					out.close();
					// Reached only after the PNG was written and closed; GalleryScanner shows its
					// toast once the scan ends.
					scanImageToGallery();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				try {
					// The recording is copied, not moved; onDestroy deletes the original at
					// RecordedVideo.path.
					copyFile(new File(RecordedVideo.path),new File(this.saveDir + this.fileName));
				} catch (IOException e) {
					e.printStackTrace();
				}

			}

		}

	}


	private void scanImageToGallery() {
		// The scanner connects in its own constructor, and the rest happens in its callbacks.
		new GalleryScanner();
	}

	@Override
	protected void onDestroy() {
		// The temporary recording is removed whenever this screen is destroyed, in image mode too
		// if the file exists.
		File file = new File(RecordedVideo.path);
		if (file.exists()) {
			file.delete();
		}
		if (this.adView != null) {
			this.adView.destroy();
		}
		if (this.bannerAd != null) {
			this.bannerAd.destroy();
		}
		if (this.fbInterstitialAd != null) {
			this.fbInterstitialAd.destroy();
		}
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onDestroy();
	}

	/**
	 * Targets outside 1 to 3 leave the intent without a package.
	 */
	private void setSharePackage() {
		switch (this.shareTarget) {
		case 1:
			this.shareIntent.setPackage("com.whatsapp");
			break;
		case 2:
			this.shareIntent.setPackage("com.instagram.android");
			break;
		case 3:
			this.shareIntent.setPackage("com.facebook.katana");
			break;
		default:
			return;
		}

	}

	class GalleryScanner implements MediaScannerConnection.MediaScannerConnectionClient {
		MediaScannerConnection scanner;

		GalleryScanner() {
			// Scanning can start only in onMediaScannerConnected, once this connection is up.
			scanner = new MediaScannerConnection(getApplicationContext(), this);
			scanner.connect();
		}

		@Override
		public void onMediaScannerConnected() {
			// Scans the PNG that saveMedia wrote, joined from the activity's current saveDir and
			// fileName.
			this.scanner.scanFile(FinalActivity.this.saveDir + FinalActivity.this.fileName, "image/png");
		}

		@Override
		public void onScanCompleted(String path, Uri uri) {
			// Disconnects after the single scan; each save opens a new connection.
			this.scanner.disconnect();
			// This runs on the scanner's thread; the toast is shown on the main thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(FinalActivity.this, "Image saved to Gallery", Toast.LENGTH_SHORT)
							.show();
				}
			});
		}
	}

	class ScanCompletedListener implements MediaScannerConnection.OnScanCompletedListener {
		@Override
		public void onScanCompleted(String path, Uri uri) {
		}

	}

	class ClickHandler implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {

			case R.id.back:
				onBackPressed();
				return;
			// Each share button checks the install again at click time instead of relying on the
			// dimming done in onCreate.
			case R.id.whatsapp:
				FinalActivity.this.setShareTarget(1);
				if (FinalActivity.this.isAppInstalled(FinalActivity.this.shareTarget)) {
					FinalActivity.this.shareMedia();
				} else {
					Toast.makeText(FinalActivity.this, "WhatsApp has not been Installed", Toast.LENGTH_LONG).show();
				}
				return;
			case R.id.instagram:
				FinalActivity.this.setShareTarget(2);
				if (FinalActivity.this.isAppInstalled(FinalActivity.this.shareTarget)) {
					FinalActivity.this.shareMedia();
				} else {
					Toast.makeText(FinalActivity.this, "INSTAGRAM has not been Installed", Toast.LENGTH_LONG).show();
				}
				return;
			case R.id.facebook:
				FinalActivity.this.setShareTarget(3);
				if (FinalActivity.this.isAppInstalled(FinalActivity.this.shareTarget)) {
					FinalActivity.this.shareMedia();
				} else {
					Toast.makeText(FinalActivity.this, "Facebook has not been Installed", Toast.LENGTH_LONG).show();
				}
				return;
			case R.id.moreptions:
				// More options always shares through the chooser, with no install check.
				FinalActivity.this.setShareTarget(5);
				FinalActivity.this.shareMedia();
				return;
			case R.id.delete:
				new AlertDialog.Builder(FinalActivity.this, R.style.MyAlertDialogStyle).setTitle("Alert")
						.setMessage("Do you to delete this " + FinalActivity.this.mediaType + " ?")
						.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// Saved media deletes the path from the intent; otherwise the file
								// this screen wrote is deleted.
								if (FinalActivity.this.isSaved) {
									FinalActivity.this.deleteAndExit(FinalActivity.this.getIntent().getStringExtra("path"));
								} else {
									FinalActivity.this.deleteAndExit(FinalActivity.this.saveDir + FinalActivity.this.fileName);
								}
							}
						}).setNegativeButton("No", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
				return;
			}

		}
	}

	/**
	 * Both bitmaps are recycled before leaving, so the view lets go of them first;
	 * capturedBitmap is static and cleared for every user of it.
	 */
	@Override
	public void onBackPressed() {
		this.imageView.setImageDrawable(null);
		if (this.finalBitmap != null) {
			this.finalBitmap.recycle();
			this.finalBitmap = null;
		}
		if (this.capturedBitmap != null) {
			this.capturedBitmap.recycle();
			this.capturedBitmap = null;
		}

		// Instead of the default back behaviour, leaving goes through the ad flow, which starts
		// the next screen.
		showFbAdThenNext();

	}

	public void showFbAdThenNext() {
		// A loaded Facebook ad is shown first and navigation waits for its dismissal; an error
		// from it, or no loaded ad, falls through to the AdMob path.
		if (fbInterstitialAd.isAdLoaded()) {

			fbInterstitialAd.setAdListener(new InterstitialAdListener() {

				@Override
				public void onInterstitialDisplayed(Ad ad) {
				}

				@Override
				public void onInterstitialDismissed(Ad ad) {
					// A fresh ad is requested before navigating; isBack picks MyCreation or
					// Splash, both started with CLEAR_TOP and NEW_TASK.
					FinalActivity.this.loadFbInterstitial();
					if (FinalActivity.this.isBack) {
						FinalActivity.this.startActivity(new Intent(
								FinalActivity.this, MyCreation.class)
								.setFlags(
										Intent.FLAG_ACTIVITY_CLEAR_TOP)
								.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
										| Intent.FLAG_ACTIVITY_NEW_TASK));
					} else {
						FinalActivity.this
								.startActivity(new Intent(
										FinalActivity.this,
										Splash.class)
										.setFlags(
												Intent.FLAG_ACTIVITY_CLEAR_TOP)
										.addFlags(
												Intent.FLAG_ACTIVITY_CLEAR_TOP
														| Intent.FLAG_ACTIVITY_NEW_TASK));
					}
				}

				@Override
				public void onError(Ad ad, AdError adError) {
					FinalActivity.this.showAdmobAdThenNext();
				}

				@Override
				public void onAdLoaded(Ad ad) {
				}

				@Override
				public void onAdClicked(Ad ad) {
				}

				@Override
				public void onLoggingImpression(Ad ad) {
				}


			});

			fbInterstitialAd.show();

		} else {
			showAdmobAdThenNext();
		}

	}

	public void showAdmobAdThenNext() {
		// A loaded AdMob ad holds navigation until it is closed; with none loaded, the next screen
		// starts at once.
		if (interstitialAd.isLoaded()) {


			interstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdClosed() {
					super.onAdClosed();


					// load new ad

					FinalActivity.this.loadAdmobInterstitial();

					if (FinalActivity.this.isBack) {

						FinalActivity.this
								.startActivity(
										new Intent(FinalActivity.this,
												MyCreation.class)
												.setFlags(
														Intent.FLAG_ACTIVITY_CLEAR_TOP)
												.addFlags(
														Intent.FLAG_ACTIVITY_CLEAR_TOP
																| Intent.FLAG_ACTIVITY_NEW_TASK));
					} else {

						FinalActivity.this
								.startActivity(new Intent(
										FinalActivity.this,
										Splash.class)
										.setFlags(
												Intent.FLAG_ACTIVITY_CLEAR_TOP)
										.addFlags(
												Intent.FLAG_ACTIVITY_CLEAR_TOP
														| Intent.FLAG_ACTIVITY_NEW_TASK));
					}
				}

			});

			interstitialAd.show();


		} else {
			// The same target choice as after an ad: MyCreation when isBack is set, Splash
			// otherwise.
			if (FinalActivity.this.isBack) {

				FinalActivity.this
						.startActivity(
								new Intent(FinalActivity.this,
										MyCreation.class)
										.setFlags(
												Intent.FLAG_ACTIVITY_CLEAR_TOP)
										.addFlags(
												Intent.FLAG_ACTIVITY_CLEAR_TOP
														| Intent.FLAG_ACTIVITY_NEW_TASK));
			} else {

				FinalActivity.this
						.startActivity(new Intent(FinalActivity.this,
								Splash.class)
								.setFlags(
										Intent.FLAG_ACTIVITY_CLEAR_TOP)
								.addFlags(
										Intent.FLAG_ACTIVITY_CLEAR_TOP
												| Intent.FLAG_ACTIVITY_NEW_TASK));
			}
		}

	}

}
