/*
 * Exercises the effect store end to end, then download edge cases against a local HTTP server:
 * listing categories, downloading an effect, finding it in the PIP camera and applying it. setUp
 * makes AsyncTask work run inline on the calling thread, so a download finishes inside the call
 * that starts it. Results then wait only on looper callbacks. proxy and unproxy set and clear
 * JVM-wide http proxy properties, so every test that calls proxy must call unproxy in finally, or
 * later tests inherit the proxy. heard and listener record each progress value and each completion
 * in order.
 */
package com.solrilix.brown.pipcamera.store;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solrilix.brown.pipcamera.PIPCameraActivity;
import com.solrilix.brown.pipcamera.PipCameraTest;
import com.solrilix.brown.pipcamera.R;
import com.jfeinstein.jazzyviewpager.JazzyViewPager;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import host.Host;
import unnamed.DownloadListener;
import unnamed.EffectDownloadTask;
import unnamed.EffectItem;
import unnamed.FeaturePagerAdapter;
import unnamed.LayerRecorder;
import unnamed.ThumbnailAdapter2;

import static com.solrilix.brown.pipcamera.PipCameraTest.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {
	@Before
	public void setUp() throws Exception {
		Host.install(null);
		// Runnable::run as the executor runs each AsyncTask's background work on the thread that
		// submits it, so no pool thread is still working when the asserts run.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	static StoreActivity store() {
		// The store is opened with "pip" under the currentTitle key, and the files checked below
		// lie under the .pip folder.
		return Robolectric.buildActivity(StoreActivity.class, new Intent().putExtra(StoreActivity.currentTitle, "pip")).setup().get();
	}

	@Test
	public void listsDownloadsAndAppliesAnEffect() throws Exception {
		StoreActivity store = store();
		ListView list = store.findViewById(R.id.store_list);
		await(() -> list.getChildCount() == 2);
		View row = list.getChildAt(1);
		assertEquals("Frames", ((TextView) row.findViewById(R.id.categorytitle)).getText().toString());
		GridView grid = row.findViewById(R.id.gridLayout);
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals("CIRCLE", ((TextView) grid.getChildAt(0).findViewById(R.id.name)).getText().toString());
		assertEquals(3, grid.getChildCount()); // both rows of cells show
		assertEquals("DIAMOND", ((TextView) grid.getChildAt(2).findViewById(R.id.name)).getText().toString());

		grid.getChildAt(0).findViewById(R.id.store_download).performClick();
		View progress = store.findViewById(R.id.store_progress_layout);
		assertEquals(View.VISIBLE, progress.getVisibility());
		// The overlay must be visible right after the click and hidden once the download ends,
		// with the bar left at 100.
		await(() -> progress.getVisibility() == View.GONE);
		assertEquals(100, ((ProgressBar) store.findViewById(R.id.store_progress)).getProgress());
		assertEquals("Download complete", ShadowToast.getTextOfLatestToast());
		// The archive is extracted into a folder named store_ plus the lowercased effect name, so
		// CIRCLE lands in store_circle. The listing is sorted so its order does not matter.
		File effect = new File(Environment.getExternalStorageDirectory(), "Pip Camera/.pip/store_circle");
		String[] files = effect.list();
		Arrays.sort(files);
		assertArrayEquals(new String[]{"info.json", "mask.png", "source.png", "thumb.png"}, files);

		// The PIP camera lists it after the bundled effects.
		PIPCameraActivity camera = Robolectric.buildActivity(PIPCameraActivity.class).setup().get();
		RecyclerView effects = camera.findViewById(R.id.pip_recycler_view);
		// Three entries: the bundled effects plus the one just downloaded, which is why position 2
		// is expected to be selected below.
		await(() -> effects.getAdapter().getItemCount() == 3);

		// Tapping it again applies it: the broadcast opens the PIP camera with it selected.
		grid.getChildAt(0).findViewById(R.id.store_download).performClick();
		await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(PIPCameraActivity.class.getName(), open.getComponent().getClassName());
		LayerRecorder layers = new LayerRecorder();
		PipCameraTest.open(open, layers);
		await(() -> PIPCameraActivity.selectedPosition == 2 && layers.camera != null);
		assertEquals(600, layers.mask.bitmap.getWidth());
		assertEquals(300 * 320f / 600, layers.camera.centerX, 0.01);
	}

	@Test
	public void staysOpenWithNoInternetWhenTheServerIsDown() throws Exception {
		// The store's port is fixed and another run may serve it: a proxy that refuses (port 1) downs it for this run only.
		System.setProperty("http.nonProxyHosts", "");
		// With nonProxyHosts emptied, loopback requests no longer bypass the proxy, so the
		// refusing port 1 catches the store request.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "1");
		try {
			StoreActivity store = store();
			// The toast is awaited rather than asserted at once, because the failed request
			// reports back asynchronously.
			await(() -> "No internet Connection!!".equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(store.isFinishing());
			assertEquals(0, ((ListView) store.findViewById(R.id.store_list)).getAdapter().getCount());
		} finally {
			// Cleared in finally, so a failed assert cannot leave the refusing proxy set for later
			// tests in the same JVM.
			for (String key : PROXY) System.clearProperty(key);
		}
	}

	static final String[] PROXY = {"http.nonProxyHosts", "http.proxyHost", "http.proxyPort"};
	final List<Object> heard = new ArrayList<Object>();
	final DownloadListener listener = new DownloadListener() {
		public void onDownloadProgress(int value, boolean set) { heard.add(value); }
		public void onDownloadComplete(EffectItem done) { heard.add("complete"); }
	};

	static EffectItem effect(String name, String type, String url) {
		EffectItem e = new EffectItem();
		e.setName(name);
		e.setType(type);
		e.setDownloadUrl(url);
		e.setThumbWidth(2);
		e.setThumbHeight(1);
		return e;
	}

	/** Proxies every http request to a server that records it and answers a one-file zip with no length (chunked), or for "broken" a non-zip. */
	static HttpServer proxy(List<String> requests) throws Exception {
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(zip)) {
			z.putNextEntry(new ZipEntry("a.png"));
			z.write(new byte[5000]);
		}
		// Port 0 lets the system pick a free port. Requests still name the store's fixed port, and
		// the proxy properties route them here.
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		s.createContext("/", ex -> {
			requests.add(ex.getRequestMethod() + " " + ex.getRequestURI());
			// A response length of 0 selects chunked transfer, so clients see no Content-Length.
			ex.sendResponseHeaders(200, 0);
			// Any path containing broken gets a plain text body, which cannot be unzipped.
			ex.getResponseBody().write(ex.getRequestURI().getPath().contains("broken") ? "not a zip".getBytes() : zip.toByteArray());
			ex.close();
		});
		s.start();
		System.setProperty(PROXY[0], "");
		System.setProperty(PROXY[1], "127.0.0.1");
		System.setProperty(PROXY[2], "" + s.getAddress().getPort());
		return s;
	}

	static void unproxy(HttpServer s) {
		for (String key : PROXY) System.clearProperty(key);
		s.stop(0);
	}

	/** A sticker in the feature row downloads its archives from its name; that and an effect download complete when the server sends no length. */
	@Test
	public void downloadsWithoutLengthFromTheEffectsName() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		List<String> requests = new ArrayList<String>();
		HttpServer s = proxy(requests);
		try {
			JazzyViewPager pager = new JazzyViewPager(c, null);
			pager.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
			FeaturePagerAdapter feature = new FeaturePagerAdapter(pager, c, new ArrayList<EffectItem>(Arrays.asList(effect("sticky", "sticker", null))), listener);
			// Instantiating page 0 into a throwaway container yields the clickable feature view
			// without attaching the pager to a window.
			View page = (View) feature.instantiateItem(new FrameLayout(c), 0);
			page.findViewById(R.id.imageView_feature).performClick();
			ShadowLooper.idleMainLooper();
			// The sticker has no download URL, so both archive URLs come from its name: thumb
			// first, then source.
			assertEquals(Arrays.asList("GET http://127.0.0.1:8765/thumb/sticky/thumb.zip", "GET http://127.0.0.1:8765/source/sticky/source.zip"), requests);
			assertEquals("complete", heard.get(heard.size() - 1));
			assertTrue(new File(Environment.getExternalStorageDirectory(), "Pip Camera/.sticky/a.png").exists());

			heard.clear();
			EffectItem pip = effect("chunky", "pip", "http://127.0.0.1:8765/pip/chunky.zip");
			// setUp's overridden executor runs this inline. Idling the looper afterwards delivers
			// the queued progress and completion callbacks.
			new EffectDownloadTask(c, pip, listener, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, pip);
			ShadowLooper.idleMainLooper();
			assertEquals("complete", heard.get(heard.size() - 1));
			assertTrue(pip.downloaded);
			for (Object value : heard.subList(0, heard.size() - 1)) assertEquals(0, value); // no length, no percent
		} finally {
			unproxy(s);
		}
	}

	/** An effect whose archive fails to extract leaves the effects downloaded before it. */
	@Test
	public void failedExtractKeepsOtherEffects() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		File pip = new File(Environment.getExternalStorageDirectory(), "Pip Camera/.pip");
		File kept = new File(pip, "kept/info.json");
		kept.getParentFile().mkdirs();
		// createNewFile returning true proves the file did not exist before, so its survival shows
		// the failed extract left it alone.
		assertTrue(kept.createNewFile());
		HttpServer s = proxy(new ArrayList<String>());
		try {
			EffectItem broken = effect("broken", "pip", "http://127.0.0.1:8765/pip/broken.zip");
			new EffectDownloadTask(c, broken, listener, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, broken);
			ShadowLooper.idleMainLooper();
		} finally {
			unproxy(s);
		}
		assertFalse(heard.contains("complete"));
		assertTrue(kept.exists());
		// The broken effect is never reported complete, and its downloaded zip is not left beside
		// the other effects.
		assertFalse(new File(pip, "broken.zip").exists());
	}

	/** A grid cell handed back for another position shows, and on a tap applies, that position's effect. */
	@Test
	public void recycledGridCellShowsItsOwnEffect() {
		Context c = RuntimeEnvironment.getApplication();
		EffectItem have = effect("have", "pip", null);
		have.setDownloaded(true);
		ThumbnailAdapter2 adapter = new ThumbnailAdapter2(c, new ArrayList<EffectItem>(Arrays.asList(effect("fresh", "pip", null), have)), listener);
		GridView grid = new GridView(c);
		View cell = adapter.getView(0, null, grid);
		// The adapter reuses the cell passed as convertView, so that same view must now show
		// position 1.
		assertSame(cell, adapter.getView(1, cell, grid));
		assertEquals("have", ((TextView) cell.findViewById(R.id.name)).getText().toString());
		cell.findViewById(R.id.store_download).performClick();
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// The last broadcast carries the name of the downloaded effect at the cell's current
		// position, not the effect the cell was first built for.
		assertEquals("have", sent.get(sent.size() - 1).getStringExtra("name"));
		adapter.getView(0, cell, grid);
		assertEquals("fresh", ((TextView) cell.findViewById(R.id.name)).getText().toString());
		// Rebinding to the effect that is not downloaded restores the get drawable, so no state
		// from the previous binding remains.
		assertEquals(R.drawable.lbl_get, shadowOf(((ImageView) cell.findViewById(R.id.store_download)).getDrawable()).getCreatedFromResId());
	}
}
