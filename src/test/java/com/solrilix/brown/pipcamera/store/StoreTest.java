package com.solrilix.brown.pipcamera.store;

import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solrilix.brown.pipcamera.PIPCameraActivity;
import com.solrilix.brown.pipcamera.PipCameraTest;
import com.solrilix.brown.pipcamera.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import host.Host;
import unnamed.LayerRecorder;

import static com.solrilix.brown.pipcamera.PipCameraTest.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {
	@Before
	public void setUp() throws Exception {
		Host.install(null);
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	static StoreActivity store() {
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
		await(() -> progress.getVisibility() == View.GONE);
		assertEquals(100, ((ProgressBar) store.findViewById(R.id.store_progress)).getProgress());
		assertEquals("Download complete", ShadowToast.getTextOfLatestToast());
		File effect = new File(Environment.getExternalStorageDirectory(), "Pip Camera/.pip/store_circle");
		String[] files = effect.list();
		Arrays.sort(files);
		assertArrayEquals(new String[]{"info.json", "mask.png", "source.png", "thumb.png"}, files);

		// The PIP camera lists it after the bundled effects.
		PIPCameraActivity camera = Robolectric.buildActivity(PIPCameraActivity.class).setup().get();
		RecyclerView effects = camera.findViewById(R.id.pip_recycler_view);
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
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "1");
		try {
			StoreActivity store = store();
			await(() -> "No internet Connection!!".equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(store.isFinishing());
			assertEquals(0, ((ListView) store.findViewById(R.id.store_list)).getAdapter().getCount());
		} finally {
			for (String key : new String[]{"http.nonProxyHosts", "http.proxyHost", "http.proxyPort"}) System.clearProperty(key);
		}
	}
}
