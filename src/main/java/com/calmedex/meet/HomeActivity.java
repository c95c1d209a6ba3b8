/*
 * Lands the member on the dashboard: applies the stored language, sets a toolbar with a black
 * status bar on newer systems, and places the dashboard fragment. The options menu merges the home
 * menu with the shared splash menu. Four items open the picture, private picture, credit and email
 * screens; every other item goes to SplashMenu and then to the default handling.
 */
package com.calmedex.meet;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.calmedex.meet.fragment.DashBoardFragment1;
import com.calmedex.meet.utills.Constant;

import mm.technomation.mmtext.mmtext;

/**
 * The screen a member lands on after logging in: the dashboard.
 */
public class HomeActivity extends AppCompatActivity {
	Context mContext;
	Activity mActivity;
	SharedPreferences mPref;
	Toolbar toolbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mActivity = this;
		mPref = getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
		// Runs before setContentView, so whatever it changes is already in place when the layout
		// inflates.
		Constant.setLanguage(mActivity, mPref);
		setContentView(R.layout.home_activity);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setStatusBarColor(Color.BLACK);
		}
		Constant.getOverflowMenu(mContext);
		// Only on first creation. After a recreation the fragment manager restores the dashboard
		// itself, and adding it again would stack a second copy.
		if (savedInstanceState == null)
			getSupportFragmentManager().beginTransaction().replace(R.id.home_content, new DashBoardFragment1()).commit();
		mmtext.prepareActivity(mActivity, 0, true, true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.home_menu, menu);
		// Both menus are inflated into the same menu, and SplashMenu then prepares the combined
		// menu.
		getMenuInflater().inflate(R.menu.splash, menu);
		SplashMenu.prepare(mActivity, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_my_pictures:
			Constant.sendIntent(mContext, PublicPictureActivity.class);
			return true;
		case R.id.action_my_private_pictures:
			Constant.sendIntent(mContext, PrivatePictureActivity.class);
			return true;
		case R.id.action_my_credits:
			Constant.sendIntent(mContext, MyCreditActivity.class);
			return true;
		case R.id.action_change_email:
			Constant.sendIntent(mContext, ChangeEmail.class);
			return true;
		default:
			// An item SplashMenu does not claim falls through to the default handling.
			return SplashMenu.onItemSelected(mActivity, mPref, item) || super.onOptionsItemSelected(item);
		}
	}
}
