/*
 * Shows a list of members fetched from the server for the action passed in the launching intent,
 * and opens a member's profile when a row is tapped. onCreate reads the action and title from the
 * intent extras, then starts EventTask if a connection is present, and swipe-to-refresh starts the
 * same task again. EventTask posts the action and the stored user id, parses each entry's User
 * object into InfoDashboard rows in arr_latest_member, and calls setData. setData stops the
 * loading indicators, toggles the empty-state text and binds a fresh adapter. That one list is
 * shared by the task, the adapter and the click handler.
 */
package com.calmedex.meet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.IntentCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.calmedex.meet.adapters.MemberListAdapter;
import com.calmedex.meet.info.InfoDashboard;
import com.calmedex.meet.utills.ConnectionDetector;
import com.calmedex.meet.utills.Constant;
import com.calmedex.meet.utills.LoadMoreListView;
import com.calmedex.meet.utills.OtherAsynTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import mm.technomation.mmtext.mmtext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberList extends ActionBarActivity{

	Context mContext;
	Activity mActivity;
	Toolbar toolbar;
	ProgressDialog progressDialog;
	ConnectionDetector cd;
	/**
	 * Server action name taken from the "action" intent extra in onCreate and sent unchanged by
	 * EventTask.
	 */
	String action="";
	SharedPreferences mPref;

	/**
	 * Rows shown by the list, filled by EventTask.onPostExecute on the main thread and read by
	 * position in the click handler, so list positions must match indices here.
	 */
	ArrayList<InfoDashboard> arr_latest_member;
	int page = 1;
	/**
	 * List position that setData scrolls to after binding a new adapter; a refresh sets it to 0 so
	 * the list returns to the top.
	 */
	int visible_item = 0;
	/**
	 * When true, EventTask clears arr_latest_member before adding the parsed rows, so a response
	 * replaces the list instead of appending to it. It starts true and is set true again on each
	 * refresh.
	 */
	private boolean isFirstInstance = true;
	LoadMoreListView listView;
	TextView noData;
	MemberListAdapter adapter;
	SwipeRefreshLayout swipe_container;
	TextView title;

	@SuppressLint("NewApi") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mActivity = this;

		mPref = getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
		// The language is set before setContentView, so whatever it changes is already in place
		// when the layout inflates.
		Constant.setLanguage(mActivity , mPref);
		setContentView(R.layout.member_list);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		// setStatusBarColor exists only from API 21, hence the version check and the NewApi
		// suppression on this method.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) 
		{
			getWindow().setStatusBarColor(Color.BLACK);
		}
		
		Constant.getOverflowMenu(mContext);

		arr_latest_member=new ArrayList<>();
		cd=new ConnectionDetector(mContext);

		progressDialog=new ProgressDialog(mContext);
		progressDialog.setMessage(getResources().getString(R.string.please_wait));
		progressDialog.setCancelable(false);

		swipe_container=(SwipeRefreshLayout)findViewById(R.id.swipe_container);
		swipe_container.setColorSchemeResources(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light, 
				android.R.color.holo_orange_light, 
				android.R.color.holo_red_light);
		// The theme's actionBarSize attribute is resolved to a dimension resource and read in
		// pixels. That value offsets the refresh spinner so it appears below the toolbar.
		TypedValue typed_value = new TypedValue();
		getTheme().resolveAttribute(R.attr.actionBarSize, typed_value, true);
		swipe_container.setProgressViewOffset(false, 0, getResources().getDimensionPixelSize(typed_value.resourceId));

		noData=(TextView)findViewById(R.id.noData);
		noData.setText(R.string.txt_no_member);
		listView=(LoadMoreListView)findViewById(R.id.listView1);

		// getExtras returns null when the launching intent has no extras, and the next line would
		// then throw, so callers must pass both "action" and "name".
		Bundle bundle=getIntent().getExtras();
		action=bundle.getString("action");

		title=(TextView)findViewById(R.id.title);
		title.setText(bundle.getString("name"));
		
		mmtext.prepareActivity(mActivity, 0, true, true);
		
		// Without a connection no request is made and no adapter is set, so the list stays empty
		// until a swipe-to-refresh succeeds.
		if(cd.isConnectingToInternet()){
			progressDialog.show();
			new EventTask().execute();
		}
		else{
			String connection_alert=getResources().getString(R.string.alert_no_internet);
			Constant.showAlertDialog(mContext, connection_alert, false);
		}

		swipe_container.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				if(cd.isConnectingToInternet()){
					// A refresh starts over: it scrolls back to the top and resets the page to 1.
					visible_item=0;
					page=1;
					// The swipe spinner replaces the progress dialog for refreshes; setData turns
					// it off when the task finishes.
					swipe_container.setRefreshing(true);
					new EventTask().execute();
					// Setting the flag after execute still works: onPostExecute reads it on the
					// main thread, which cannot run until this handler returns.
					isFirstInstance=true;
				}
				else{
					swipe_container.setRefreshing(false);
					String connection_alert=getResources().getString(R.string.alert_no_internet);
					Constant.showAlertDialog(mContext, connection_alert, false);
				}
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// The viewer's id defaults to "0" when none is stored. position indexes
				// arr_latest_member directly, matching the adapter that setData builds from the
				// same list.
				String userID = mPref.getString(Constant.user_id, "0");
				String publicId = arr_latest_member.get(position).id;

				OtherAsynTask.sendToOtherProfile(userID, publicId, mContext, mPref);
			}
		});
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.splash, menu);
		// Every inflated item is collected into an array and passed to prepareMenuItem together
		// with the menu.
		MenuItem[] items = new MenuItem[menu.size()];
		for(int i = 0 ; i < menu.size(); i++)
			items[i] = menu.getItem(i);
		mmtext.prepareMenuItem(this, 0, true, true, menu, items);
		return true;
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		
		switch (id) {
		case android.R.id.home:
			finish();
			break;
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
			// Settings and logout return without calling super. The other handled items break
			// and fall through to super.
			return true;
		case R.id.action_logout:
			OtherAsynTask.Logout(mPref.getString(Constant.user_id, ""), mPref);
			// The login flag is cleared after the server logout call. makeRestartActivityTask then
			// starts LoginActivity as the root of a new task, which clears the back stack so Back
			// cannot return here.
			mPref.edit().putBoolean(Constant.isLogin, false).commit();
			Intent intent = new Intent(mContext, LoginActivity.class);
			ComponentName cn = intent.getComponent();
			Intent mainIntent = IntentCompat.makeRestartActivityTask(cn);
			startActivity(mainIntent);
			return true;
		default:
			break;
		}


		return super.onOptionsItemSelected(item);
	}

	/**
	 * Called after every response: success, server failure or parse error. It completes the
	 * load-more state and hides both the dialog and the swipe spinner. A new adapter resets the
	 * scroll position, so setSelection restores visible_item after binding.
	 */
	private void setData(){

		listView.onLoadMoreComplete();
		if(progressDialog.isShowing())
			progressDialog.dismiss();
		swipe_container.setRefreshing(false);
		checkNoData();

		adapter=new MemberListAdapter(mContext, R.layout.layout_cell, arr_latest_member);
		listView.setAdapter(adapter);
		listView.setSelection(visible_item);
		adapter.notifyDataSetChanged();
	}

	private void checkNoData(){

		if(arr_latest_member.size()==0){
			noData.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}
		else{
			noData.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}


	/**
	 * Loads the member list off the main thread. result carries the raw response from
	 * doInBackground to onPostExecute.
	 */
	class EventTask extends AsyncTask<String, Void, String> {

		String success="";
		String result="";
		String msg="";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String serverUrl = "https://app-server.example/api3/";

			Map<String, String> parameter = new HashMap<String, String>();
			parameter.put("action", action);
			parameter.put("userId", mPref.getString(Constant.user_id, "0"));

			// On IOException result keeps its empty default, so parsing fails in onPostExecute and
			// the server error toast is shown.
			try {
				result = Constant.post(serverUrl, parameter, mPref);
			} catch (IOException e) {
				e.printStackTrace();
			}

			Log.i("", "result====="+result);
			return result;
		}

		@Override
		protected void onPostExecute(String params) {
			super.onPostExecute(params);

			progressDialog.dismiss();
			try
			{
				// Parses the field result rather than the params argument; both hold the string
				// returned by doInBackground.
				JSONObject objJson=new JSONObject(result);
				success=objJson.getString("success").toString();
				// Only "true", in any letter case, counts as success. Any other value shows the
				// server's msg in an alert and rebinds the current rows.
				if(success.equalsIgnoreCase("true")){
					JSONArray latestMember=objJson.getJSONArray("data");
					if(isFirstInstance){
						arr_latest_member.clear();
					}

					for(int i=0; i < latestMember.length(); i++){

						// Each element must contain a User object with all eight fields. A missing
						// one throws JSONException, and rows added before it stay in the list when
						// the error toast appears.
						JSONObject obj=latestMember.getJSONObject(i).getJSONObject("User");
						InfoDashboard info_latest_member=new InfoDashboard();
						info_latest_member.id=obj.getString("id");
						info_latest_member.user_image=obj.getString("user_image");
						info_latest_member.username=obj.getString("username");
						info_latest_member.login_status=obj.getString("login_status");
						info_latest_member.gender=obj.getString("gender");
						info_latest_member.dob=obj.getString("dob");
						info_latest_member.city=obj.getString("city");
						info_latest_member.age=obj.getString("age");
						arr_latest_member.add(info_latest_member);
					}

					setData();
					Log.i("", "arr_latest_member==="+arr_latest_member.size());
				}
				else{
					msg=objJson.optString("msg");
					Constant.showAlertDialog(mContext, msg, false);
					setData();
				}
			}
			catch(JSONException e)
			{
				e.printStackTrace();
				Toast.makeText(mContext, getResources().getString(R.string.server_eroor), Toast.LENGTH_LONG).show();
				setData();
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
