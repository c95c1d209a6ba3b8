/*
 * Static helpers a screen calls after inflating R.menu.splash: prepare passes the menu and all its
 * items to mmtext.prepareMenuItem, and onItemSelected maps each item id to a screen, to finishing
 * the activity, or to logout.
 */
package com.calmedex.meet;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.IntentCompat;
import android.view.Menu;
import android.view.MenuItem;

import com.calmedex.meet.utills.Constant;
import com.calmedex.meet.utills.OtherAsynTask;

import mm.technomation.mmtext.mmtext;

/**
 * The splash overflow menu (information pages, settings, logout) for the screens written beside
 * the first ones, handled the way those handle it.
 */
public class SplashMenu {

	public static void prepare(Activity activity, Menu menu) {
		// prepareMenuItem takes the items as an array, so they are copied out of the Menu by
		// index.
		MenuItem[] items = new MenuItem[menu.size()];
		for (int i = 0; i < menu.size(); i++)
			items[i] = menu.getItem(i);
		mmtext.prepareMenuItem(activity, 0, true, true, menu, items);
	}

	/** Returns false when the item is neither Up nor one of the splash menu's. */
	public static boolean onItemSelected(Activity activity, SharedPreferences mPref, MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up closes the calling activity.
			activity.finish();
			return true;
		case R.id.action_about_meet:
			Constant.sendIntent(activity, AboutMeet.class);
			return true;
		case R.id.action_contact:
			Constant.sendIntent(activity, Contact.class);
			return true;
		case R.id.action_privacy:
			Constant.sendIntent(activity, Privacy.class);
			return true;
		case R.id.action_terms:
			Constant.sendIntent(activity, TermsAndConditions.class);
			return true;
		case R.id.action_help_meet:
			Constant.sendIntent(activity, FAQMeet.class);
			return true;
		case R.id.action_guideline:
			Constant.sendIntent(activity, GuideLines.class);
			return true;
		case R.id.action_settings:
			Constant.sendIntent(activity, SettingActivity.class);
			return true;
		case R.id.action_logout:
			// Logout sends the stored user id ("" if none) through OtherAsynTask and clears the
			// login flag with a synchronous commit. It then starts LoginActivity as the root of a
			// new task, which removes the signed-in screens from the back stack.
			OtherAsynTask.Logout(mPref.getString(Constant.user_id, ""), mPref);
			mPref.edit().putBoolean(Constant.isLogin, false).commit();
			Intent intent = new Intent(activity, LoginActivity.class);
			activity.startActivity(IntentCompat.makeRestartActivityTask(intent.getComponent()));
			return true;
		default:
			// False lets the caller pass the item on to the default handling.
			return false;
		}
	}
}
