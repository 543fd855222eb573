/*
 * Drives the PIP camera screen under Robolectric. setUp writes a downloaded effect to external
 * storage, starts the activity with a LayerRecorder attached to its PipRenderer, and waits until
 * three effects are listed and a camera layer has been recorded. Each test then clicks views and
 * reads the recorded layers, the shadow camera, toasts and started intents. setUp makes AsyncTasks
 * run inline. await alternates main-looper idling with short sleeps until a condition holds.
 * Private fields such as pipRenderer and cameraController are reached by reflection through get.
 */
package com.solrilix.brown.pipcamera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.solrilix.brown.pipcamera.store.StoreActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import host.Host;
import unnamed.CaptureListener;
import unnamed.LayerRecorder;
import unnamed.PipRenderer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PipCameraTest {
	/**
	 * Set afresh by setUp for each test.
	 */
	PIPCameraActivity activity;
	/**
	 * Tests set its camera to null before an action and then wait for it to be non-null again,
	 * which shows that new layers were applied.
	 */
	LayerRecorder layers = new LayerRecorder();

	@Before
	public void setUp() throws Exception {
		Host.install(null);
		// Each AsyncTask runs on the thread that executes it, so background loading finishes
		// inside the call that starts it; switchesCameraAndFlash later replaces this executor with
		// a queue.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// captureRequested is static, so a capture flagged in an earlier test would otherwise
		// satisfy the await in the timer test at once.
		PipRenderer.captureRequested = false;
		// A downloaded effect: a 600 px mask whose window spans 120..300 across (top..bottom) and 60..540 down.
		File dir = new File(Environment.getExternalStorageDirectory(), "Pip Camera/.pip/mine");
		// Written before the activity opens, so the downloaded effect is on disk when the list
		// loads.
		dir.mkdirs();
		png(new File(dir, "mask.png"), 600, Color.WHITE);
		png(new File(dir, "source.png"), 600, Color.RED);
		png(new File(dir, "thumb.png"), 60, Color.RED);
		try (FileOutputStream out = new FileOutputStream(new File(dir, "info.json"))) {
			out.write("{\"coordinate\":{\"left\":60,\"top\":120,\"right\":540,\"bottom\":300}}".getBytes());
		}
		activity = open(null, layers);
		// Waits for both the list of three effects (two bundled, one downloaded) and the first
		// layers, since applying them can finish on a later looper turn.
		await(() -> activity.photos.size() == 3 && layers.camera != null);
	}

	/** Starts the PIP camera with a renderer filter that keeps the layers it is given. */
	public static PIPCameraActivity open(Intent intent, LayerRecorder layers) throws Exception {
		// Building with create alone lets the filter be set before start and resume, so layers
		// applied during start-up are recorded too.
		ActivityController<PIPCameraActivity> c = Robolectric.buildActivity(PIPCameraActivity.class, intent).create();
		((PipRenderer) get(c.get(), "pipRenderer")).setFilter(layers);
		return c.start().postCreate(null).resume().visible().get();
	}

	/**
	 * Polls for up to 30 s of wall-clock time, and each pass advances the main looper by 20 ms and
	 * then sleeps 10 ms. The final assertTrue checks the condition once more, so a timeout fails
	 * the test instead of returning quietly.
	 */
	public static void await(BooleanSupplier done) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	/**
	 * Writes a size-by-size PNG of one colour; PNG is lossless, so the colour reads back
	 * unchanged.
	 */
	static void png(File file, int size, int color) throws Exception {
		Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/**
	 * Reads a field by name, ignoring access checks; getDeclaredField looks only at the object's
	 * own class, so a field declared in a superclass throws NoSuchFieldException.
	 */
	static Object get(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	@Test
	public void listsEffectsAndSelectingOneSetsTheLayers() throws Exception {
		// Bundled effects first, then the downloaded one; the first is applied by itself
		// (effect1: window 90..390 of a 480 px mask, drawn 320 px wide).
		assertEquals("effect1/info.json", activity.photos.get(0).getInfoPath());
		assertEquals("effect2/info.json", activity.photos.get(1).getInfoPath());
		assertEquals("mine", activity.photos.get(2).name);
		assertEquals(480, layers.source.bitmap.getWidth());
		assertTrue(layers.mask.isMask && layers.camera.isCamera);
		// Worked: the scale is 320/480 = 2/3; the centre (90 + 390) / 2 = 240, times 2/3, gives
		// 160; the width 390 - 90 = 300, times 2/3, gives 200.
		assertEquals(160, layers.camera.centerX, 0.01);
		assertEquals(200, layers.camera.width, 0.01);

		RecyclerView list = activity.photoRecycler;
		// Scrolling and waiting makes the list bind a holder for position 2, which may start off
		// screen.
		list.scrollToPosition(2);
		await(() -> list.findViewHolderForAdapterPosition(2) != null);
		// Cleared so the await below passes only once the downloaded effect's layers arrive.
		layers.camera = null;
		list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.thumb_image).performClick();
		await(() -> layers.camera != null);
		assertEquals(2, PIPCameraActivity.selectedPosition);
		assertEquals(Color.RED, layers.source.bitmap.getPixel(5, 5));
		assertEquals(600, layers.mask.bitmap.getWidth());
		// Worked: s = 320/600 ≈ 0.533. Centre x is (120 + 300) / 2 = 210, giving 112, and centre y
		// is (60 + 540) / 2 = 300, giving 160. Width 180 gives 96 and height 480 gives 256.
		float s = 320f / 600;
		assertEquals(210 * s, layers.camera.centerX, 0.01);
		assertEquals(300 * s, layers.camera.centerY, 0.01);
		assertEquals(180 * s, layers.camera.width, 0.01);
		assertEquals(480 * s, layers.camera.height, 0.01);
	}

	@Test
	public void effectWithoutItsMaskIsNotApplied() throws Exception {
		// The downloaded effect's mask is gone: selecting it keeps the effect shown.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "Pip Camera/.pip/mine/mask.png").delete());
		// Called directly, not through the list; the mask stays at the 480 px width of the first
		// effect, so nothing new was applied.
		activity.onEffectSelected(activity.photos.get(2));
		assertEquals(480, layers.mask.bitmap.getWidth());
	}

	@Test
	public void switchesCameraAndFlash() throws Exception {
		// Opens the front camera (index 1), mirrored; the switch opens the back one and reapplies the effect.
		PipRenderer renderer = (PipRenderer) get(activity, "pipRenderer");
		// The front camera is held before the switch so that its release can be checked
		// afterwards.
		Camera front = (Camera) get(get(activity, "cameraController"), "camera");
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertTrue(renderer.cameraRenderer.flipped && layers.camera.flipped);
		layers.camera = null;
		activity.switchCamLayout.performClick();
		await(() -> layers.camera != null);
		// After the switch the back camera, index 0, is open and the front one is released.
		// Neither renderer nor layer is mirrored, and the camera layer turns by 90.
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		assertTrue(shadowOf(front).isReleased());
		assertFalse(renderer.cameraRenderer.flipped || layers.camera.flipped);
		assertEquals(90, layers.camera.rotation);
		// Switching before the effect list has loaded switches the camera alone.
		List<Runnable> later = new ArrayList<Runnable>();
		// AsyncTasks are now only queued and never run, so the fresh activity's effect list stays
		// empty; this executor stays in place for the rest of the test.
		ShadowPausedAsyncTask.overrideExecutor(later::add);
		PIPCameraActivity fresh = open(null, new LayerRecorder());
		fresh.switchCamLayout.performClick();
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		assertTrue(fresh.photos.isEmpty());

		// Each tap toggles the flash and reports it in a toast. The mode is read from whatever
		// camera the controller holds now, fetched again each time.
		View flash = activity.findViewById(R.id.flash_lay);
		flash.performClick();
		assertEquals("Flash On", ShadowToast.getTextOfLatestToast());
		// The host's cameras list the flash modes auto, on and off, but no torch.
		assertEquals("on", ((Camera) get(get(activity, "cameraController"), "camera")).getParameters().getFlashMode());
		flash.performClick();
		assertEquals("Flash Off", ShadowToast.getTextOfLatestToast());
		assertEquals("off", ((Camera) get(get(activity, "cameraController"), "camera")).getParameters().getFlashMode());
	}

	@Test
	public void timerCountsDownAndTheCaptureGoesToFinal() throws Exception {
		// Four taps go through the timer modes and wrap round: 3, 5, 10, then none, shown as empty
		// text.
		String shown = "";
		for (int i = 0; i < 4; i++) {
			activity.timerIcon.performClick();
			shown += activity.timerText.getText() + ",";
		}
		assertEquals("3,5,10,,", shown);
		// One more tap selects 3 before the capture.
		activity.timerIcon.performClick();
		activity.captureButton.performClick();
		// Waits for the countdown to end and the renderer to be asked for a frame.
		await(() -> PipRenderer.captureRequested);
		assertEquals("", activity.timerText.getText().toString());
		assertEquals(View.VISIBLE, activity.saveProgress.getVisibility());
		// After the countdown, and after a capture without timer (mode 0 after 10 s), a tap changes the timer.
		activity.timerIcon.performClick();
		assertEquals("5", activity.timerText.getText().toString());
		// Two taps go to 10 and then none, so this capture runs without a timer.
		activity.timerIcon.performClick();
		activity.timerIcon.performClick();
		activity.captureButton.performClick();
		activity.timerIcon.performClick();
		assertEquals("3", activity.timerText.getText().toString());

		// The frame as GL reads it back: RGBA, bottom row first.
		ByteBuffer frame = ByteBuffer.wrap(new byte[]{0x10, 0x20, 0x30, (byte) 0xFF, 0x40, 0x50, 0x60, (byte) 0xFF});
		((CaptureListener) get(get(activity, "pipRenderer"), "captureListener")).onCapture(PipRenderer.toBitmap(frame, 1, 2));
		// Runs the work posted to the main looper; after that the progress is hidden and
		// FinalActivity has been started.
		ShadowLooper.idleMainLooper();
		assertEquals(View.GONE, activity.saveProgress.getVisibility());
		Intent next = shadowOf(activity).getNextStartedActivity();
		// The started intent is replayed into a real FinalActivity to check the picture it shows.
		FinalActivity done = Robolectric.buildActivity(FinalActivity.class, next).setup().get();
		Bitmap picture = ((BitmapDrawable) ((ImageView) done.findViewById(R.id.finalimagev)).getDrawable()).getBitmap();
		assertEquals(0xFF405060, picture.getPixel(0, 0));
		assertEquals(0xFF102030, picture.getPixel(0, 1));
	}

	@Test
	public void galleryAndStoreButtons() throws Exception {
		activity.galleryButton.performClick();
		ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(ViewPagerActivity.class.getName(), gallery.intent.getComponent().getClassName());
		// The picked photo goes on to the PIP editor.
		shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent()
				.putExtra("data", new String[]{"/sdcard/a.jpg"}).putExtra("idValue", new boolean[]{false}));
		// The single picked path comes back as a file URI string in the imageUri extra.
		assertEquals(Uri.fromFile(new File("/sdcard/a.jpg")).toString(), shadowOf(activity).getNextStartedActivity().getStringExtra("imageUri"));

		// The more button opens StoreActivity with currentTitle set to pip.
		activity.findViewById(R.id.more_button).performClick();
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(StoreActivity.class.getName(), store.getComponent().getClassName());
		assertEquals("pip", store.getStringExtra(StoreActivity.currentTitle));
	}
}
