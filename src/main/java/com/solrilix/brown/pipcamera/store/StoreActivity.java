/*
 * Shows the effect categories for the store type passed in the currentTitle extra, filling the
 * list row by row as an EffectListLoader reports each category. The activity is both the row
 * listener and the download listener. onRowLoaded appends to the list that backs the
 * CategoryAdapter and refreshes it. Download progress and completion show and hide a progress
 * panel. The list and adapter are created in onCreate before the loader is started.
 */
package com.solrilix.brown.pipcamera.store;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solrilix.brown.pipcamera.R;

import java.util.ArrayList;

import unnamed.CategoryAdapter;
import unnamed.DownloadListener;
import unnamed.EffectCategory;
import unnamed.EffectItem;
import unnamed.EffectListLoader;
import unnamed.RowLoadListener;

/**
 * The effect store: lists the rows of the store type named by the currentTitle extra as they load,
 * and shows the progress of a download.
 */
public class StoreActivity extends Activity implements RowLoadListener, DownloadListener {

	/** Key of the intent extra holding the store type, e.g. "pip". */
	public static String currentTitle = "currentTitle";

	/**
	 * Backing list shared with the adapter; rows are appended in the order the loader reports
	 * them, with no check for duplicates.
	 */
	ArrayList<EffectCategory> rows = new ArrayList<EffectCategory>();
	CategoryAdapter adapter;
	View progressLayout;
	ProgressBar progressBar;
	TextView progressText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store);
		// Null if the extra is missing; it is passed to the loader as is.
		String type = getIntent().getStringExtra(currentTitle);
		progressLayout = findViewById(R.id.store_progress_layout);
		progressBar = (ProgressBar) findViewById(R.id.store_progress);
		progressText = (TextView) findViewById(R.id.store_progress_text);
		findViewById(R.id.store_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The adapter holds this same rows list, so appending to rows and notifying is enough to
		// show a new category.
		adapter = new CategoryAdapter(this, rows, this);
		((ListView) findViewById(R.id.store_list)).setAdapter(adapter);
		// Started only after the adapter is set, because onRowLoaded uses the adapter.
		new EffectListLoader(this, type, this).execute();
	}

	@Override
	public void onRowLoaded(EffectCategory category) {
		rows.add(category);
		// Refreshes the whole list after each appended row.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onDownloadProgress(int value, boolean shouldNotifySet) {
		// Shown again on each progress report, so a panel hidden by the last completion reappears
		// for the next download.
		progressLayout.setVisibility(View.VISIBLE);
		progressBar.setProgress(value);
		// The value is taken as a percentage: 42 sets the bar to 42 and the text to "Downloading
		// 42%".
		progressText.setText("Downloading " + value + "%");
	}

	@Override
	public void onDownloadComplete(EffectItem item) {
		// Hides the panel; the item itself is not used here.
		progressLayout.setVisibility(View.GONE);
		Toast.makeText(this, "Download complete", Toast.LENGTH_SHORT).show();
	}
}
