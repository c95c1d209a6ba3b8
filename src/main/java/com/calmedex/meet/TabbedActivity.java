/*
 * A base activity whose subclasses pass a title, tab-title resources and fragment classes through
 * the constructor. onCreate sets up the Toolbar, then a ViewPager whose FragmentPagerAdapter
 * creates each tab's fragment by reflection, with a PagerSlidingTabStrip showing the titles. The
 * options menu is the shared splash menu.
 */
package com.calmedex.meet;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.astuetz.PagerSlidingTabStrip;
import com.calmedex.meet.utills.Constant;

import mm.technomation.mmtext.mmtext;

/**
 * A screen of list tabs under a Toolbar, like OtherUserProfile's. Each subclass names its title,
 * its tab titles and the fragment of each tab.
 */
public class TabbedActivity extends AppCompatActivity {
	Context mContext;
	Activity mActivity;
	SharedPreferences mPref;
	ViewPager pager;
	PagerSlidingTabStrip tabs;
	/**
	 * tabTitles[i] labels fragments[i]; the tab count comes from fragments, so tabTitles needs at
	 * least as many entries or getPageTitle throws.
	 */
	private final int title;
	private final int[] tabTitles;
	private final Class<?>[] fragments;

	/**
	 * Called from each subclass's no-argument constructor, which Android uses to create the
	 * activity.
	 */
	protected TabbedActivity(int title, int[] tabTitles, Class<?>... fragments) {
		this.title = title;
		this.tabTitles = tabTitles;
		this.fragments = fragments;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mActivity = this;
		mPref = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
		Constant.setLanguage(mActivity, mPref);
		setContentView(R.layout.tabbed_activity);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle(title);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setStatusBarColor(Color.BLACK);
		}
		Constant.getOverflowMenu(mContext);

		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		tabs.setShouldExpand(true);
		tabs.setIndicatorColor(Constant.tabs_indicator_color);
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public CharSequence getPageTitle(int position) {
				return getString(tabTitles[position]);
			}

			@Override
			public int getCount() {
				return fragments.length;
			}

			@Override
			public Fragment getItem(int position) {
				try {
					// Each class needs a public no-argument constructor. A reflection failure is
					// rethrown unchecked, so the app crashes instead of returning no fragment.
					return (Fragment) fragments[position].newInstance();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		// Attached after the adapter is set, because the strip reads the tab count and titles from
		// it.
		tabs.setViewPager(pager);
		mmtext.prepareActivity(mActivity, 0, true, true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.splash, menu);
		SplashMenu.prepare(mActivity, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return SplashMenu.onItemSelected(mActivity, mPref, item) || super.onOptionsItemSelected(item);
	}
}
