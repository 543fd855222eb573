/*
 * Hosts a ViewPager whose pages come from FramePagerAdapter, with a circle indicator for the
 * current page, and adds the activity_main options menu.
 */
package com.rentavo.grid.collage;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Menu;

import com.solrilix.brown.pipcamera.R;
import com.viewpagerindicator.CirclePageIndicator;

import unnamed.FramePagerAdapter;

public class FrameViewActivity extends FragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pager_view);
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new FramePagerAdapter(getSupportFragmentManager()));
		CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		// The adapter is set first so that the indicator finds it on the pager when bound.
		indicator.setViewPager(pager);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}
}
