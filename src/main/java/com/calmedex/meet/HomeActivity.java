package com.calmedex.meet;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.IntentCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.calmedex.meet.utills.Constant;
import com.calmedex.meet.utills.OtherAsynTask;

import mm.technomation.mmtext.mmtext;

/**
 * The screen a member lands on after logging in.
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
		Constant.setLanguage(mActivity, mPref);
		setContentView(R.layout.home_activity);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		if (Build.VERSION.SDK_INT >= 21) {
			getWindow().setStatusBarColor(Color.BLACK);
		}
		Constant.getOverflowMenu(mContext);
		mmtext.prepareActivity(mActivity, 0, true, true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.home_menu, menu);
		getMenuInflater().inflate(R.menu.splash, menu);
		MenuItem[] items = new MenuItem[menu.size()];
		for (int i = 0; i < menu.size(); i++)
			items[i] = menu.getItem(i);
		mmtext.prepareMenuItem(this, 0, true, true, menu, items);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_about_meet:
			Constant.sendIntent(mContext, AboutMeet.class);
			break;
		case R.id.action_contact:
			Constant.sendIntent(mContext, Contact.class);
			break;
		case R.id.action_privacy:
			Constant.sendIntent(mContext, Privacy.class);
			break;
		case R.id.action_terms:
			Constant.sendIntent(mContext, TermsAndConditions.class);
			break;
		case R.id.action_help_meet:
			Constant.sendIntent(mContext, FAQMeet.class);
			break;
		case R.id.action_guideline:
			Constant.sendIntent(mContext, GuideLines.class);
			break;
		case R.id.action_settings:
			Constant.sendIntent(mContext, SettingActivity.class);
			return true;
		case R.id.action_my_pictures:
			Constant.sendIntent(mContext, PublicPictureActivity.class);
			return true;
		case R.id.action_my_private_pictures:
			Constant.sendIntent(mContext, PrivatePictureActivity.class);
			return true;
		case R.id.action_logout:
			OtherAsynTask.Logout(mPref.getString(Constant.user_id, ""), mPref);
			mPref.edit().putBoolean(Constant.isLogin, false).commit();
			Intent intent = new Intent(mContext, LoginActivity.class);
			ComponentName cn = intent.getComponent();
			startActivity(IntentCompat.makeRestartActivityTask(cn));
			return true;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
