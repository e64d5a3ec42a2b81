/*
 * Shows the guide pages in a ViewPager backed by SplashPagerAdapter, and reports page changes to a
 * GuidePageChangeListener built with this activity.
 */
package com.soldetra.soldetra.ui.guides;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.soldetra.u9disk.R;
import com.soldetra.soldetra.ui.MyBaseFragmentActivity;
import com.soldetra.soldetra.ui.splash.SplashPagerAdapter;

public class GuidesActivity extends MyBaseFragmentActivity{
	ViewPager pager;
	SplashPagerAdapter adapter;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guides_page);
		initViews();
	}

	private void initViews() {
		pager = (ViewPager) findViewById(R.id.splashPager);
		pager.setVisibility(View.VISIBLE);

		adapter = new SplashPagerAdapter(this);
		pager.setAdapter(adapter);
		// Keeps up to three pages on each side of the current one built, so swiping between nearby
		// guide pages does not rebuild them.
		pager.setOffscreenPageLimit(3);
		pager.addOnPageChangeListener(new GuidePageChangeListener(this));
	}

	@Override
	public void onDestroy() {
		System.gc();
		super.onDestroy();
	}
}
