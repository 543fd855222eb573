package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import host.Host;
import host.StoreServer;
import jp.co.cyberagent.android.gpuimage.util.Rotation;
import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil;

import static org.junit.Assert.*;

/** The rules under the PIP camera and the store: camera placement, effects on storage, the store list, failed downloads. */
@RunWith(RobolectricTestRunner.class)
public class PipRulesTest {
	Context context = RuntimeEnvironment.getApplication();
	File pip;

	@Before
	public void setUp() throws Exception {
		Host.install(null);
		// Runs each task's background work at once on the test thread; its results are then posted
		// to the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Effects on storage are read from this folder.
		pip = new File(Environment.getExternalStorageDirectory(), "Pip Camera/.pip");
	}

	/**
	 * Bounds are top, left, bottom, right in a 480 px space, shown in a 320 px wide view: a 300 px
	 * window becomes 200 px (300 × 320 / 480).
	 */
	static PipLayer camera(int rotation, boolean flipped, float top, float left, float bottom, float right) {
		PipLayer layer = new PipLayer();
		layer.rotation = rotation;
		layer.flipped = flipped;
		layer.viewWidth = 320;
		layer.setBounds(new float[]{top, left, bottom, right}, 480);
		layer.setSize(bottom - top, right - left);
		return layer;
	}

	/**
	 * Overflow example: a 640x480 frame turned upright and 200 wide is 200 × 640 / 480 = 800/3
	 * high, so it reaches 400/3 on each side of the centre.
	 */
	@Test
	public void cameraCoversTheEffectWindow() {
		// A window over the whole picture shows a square camera frame as GPUImage shows a camera:
		// back camera turned 90, front camera turned 270 and mirrored.
		assertArrayEquals(TextureRotationUtil.getRotation(Rotation.ROTATION_90, false, false),
				camera(90, false, 0, 0, 480, 480).cameraCoordinates(480, 480), 1e-5f);
		assertArrayEquals(TextureRotationUtil.getRotation(Rotation.ROTATION_270, false, true),
				camera(270, true, 0, 0, 480, 480).cameraCoordinates(480, 480), 1e-5f);
		// A 640x480 frame turned upright (480 wide, 640 high) covers a 200 px window centred at
		// (160, 120): full width, overflowing above and below, its aspect kept.
		assertArrayEquals(new float[]{60, 120 - 400 / 3f, 260, 120 + 400 / 3f},
				camera(90, false, 90, 30, 390, 330).cameraRect(640, 480), 1e-3f);
		// Unturned, the same frame is wider than high: full height, overflowing at the sides.
		assertArrayEquals(new float[]{160 - 400 / 3f, 20, 160 + 400 / 3f, 220},
				camera(0, false, 90, 30, 390, 330).cameraRect(640, 480), 1e-3f);
	}

	// finished[0] turns true once the load finishes, with every effect handed over, and only once.
	List<ImageInfo> loadEffects(boolean[] finished) {
		final List<ImageInfo> effects = new ArrayList<ImageInfo>();
		final List<Integer> finishes = new ArrayList<Integer>();
		new EffectLoadTask(context, new EffectListener() {
			public void onEffectSelected(ImageInfo effect) {}
			public void onEffectLoaded(ImageInfo effect) { effects.add(effect); }
			public void onLoadFinished() { finishes.add(effects.size()); }
		}).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		// Delivers the posted onEffectLoaded and onLoadFinished callbacks.
		ShadowLooper.idleMainLooper();
		// True only for a single finish call that came after every effect.
		finished[0] = finishes.size() == 1 && finishes.get(0) == effects.size();
		return effects;
	}

	@Test
	public void effectsOnStorage() throws Exception {
		// No effect folder, then an empty one: the bundled effects alone, and the load finishes.
		boolean[] finished = {false};
		// Two effects come bundled with the app.
		assertEquals(2, loadEffects(finished).size());
		assertTrue(finished[0]);
		assertTrue(pip.mkdirs());
		assertEquals(2, loadEffects(finished).size());
		// A folder's thumb.jpg wins over thumb.png; paths are absolute and marked as files.
		new File(pip, "a").mkdir();
		new File(pip, "b").mkdir();
		// Only b has a thumb file; a still gets the thumb.png path, which is not checked for
		// existence.
		new File(pip, "b/thumb.jpg").createNewFile();
		// Reset so a true left over from an earlier load cannot pass this one.
		finished[0] = false;
		List<ImageInfo> effects = loadEffects(finished);
		assertEquals(4, effects.size());
		assertTrue(finished[0]);
		// Storage effects follow the two bundled ones.
		for (ImageInfo effect : effects.subList(2, 4)) {
			assertTrue(effect.fromStorage);
			assertEquals(pip + "/" + effect.name + (effect.name.equals("b") ? "/thumb.jpg" : "/thumb.png"), effect.getThumbPath());
		}
		// No info.json: the coordinates stay unset instead of failing.
		ImageInfo missing = new CoordinateLoader(context, null).readCoordinates(effects.get(2));
		assertEquals(0, missing.getWidth());
		// The coordinates of a bundled effect do load.
		assertEquals(300, new CoordinateLoader(context, null).readCoordinates(effects.get(0)).getWidth());
	}

	List<EffectCategory> parse(String json) {
		final List<EffectCategory> rows = new ArrayList<EffectCategory>();
		new EffectListLoader(context, "pip", new RowLoadListener() {
			public void onRowLoaded(EffectCategory category) { rows.add(category); }
		}).parseJson(json);
		// Lets any rows posted to the main looper arrive before they are counted.
		ShadowLooper.idleMainLooper();
		return rows;
	}

	@Test
	public void storeListParsing() {
		// An existing folder marks the effect of the same name as downloaded and clears its URL.
		new File(pip, "have").mkdirs();
		String effect = "{\"name\":\"%s\",\"path\":\"http://x/%1$s.zip\",\"thumb\":{\"thumb_url\":\"t\",\"thumb_width\":2,\"thumb_height\":1}}";
		List<EffectCategory> rows = parse("{\"pip\":[{\"name\":\"Row\",\"no_of_Columns\":2,\"template_type\":\"grid\",\"effect\":["
				+ String.format(effect, "have") + "," + String.format(effect, "new") + "]},{\"name\":\"Broken\"},{\"name\":\"Late\",\"no_of_Columns\":1,\"template_type\":\"grid\",\"effect\":[]}]}");
		// A row missing a key ends the list; the rows before it stay.
		assertEquals(1, rows.size());
		EffectItem have = rows.get(0).getEffects().get(0), fresh = rows.get(0).getEffects().get(1);
		assertTrue(have.downloaded);
		assertNull(have.getDownloadUrl());
		assertFalse(fresh.downloaded);
		assertEquals("http://x/new.zip", fresh.getDownloadUrl());
		assertEquals("pip", have.getType());
		assertEquals(2, fresh.getThumbWidth());
		// Another store type, or no list at all: no rows.
		assertEquals(0, parse("{\"sticker\":[]}").size());
		assertEquals(0, parse("not json").size());
	}

	@Test
	public void failedDownloadLeavesNoEffect() {
		EffectItem item = new EffectItem();
		item.setName("gone");
		item.setType("pip");
		item.setDownloadUrl(StoreServer.BASE + "/pip/gone.zip");
		final List<Object> heard = new ArrayList<Object>();
		new EffectDownloadTask(context, item, new DownloadListener() {
			public void onDownloadProgress(int value, boolean set) { heard.add(value); }
			public void onDownloadComplete(EffectItem done) { heard.add(done); }
		}, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, item);
		ShadowLooper.idleMainLooper();
		// A failed download gives exactly one callback.
		assertEquals(1, heard.size());
		assertFalse(item.downloaded);
		assertFalse(new File(pip, "gone.zip").exists() || new File(pip, "gone").exists());
	}
}
