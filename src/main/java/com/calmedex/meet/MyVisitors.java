/*
 * Loads pages of visitor records from the server with EventTask and shows them in a load-more
 * list. onCreate fetches page 1. Pull-to-refresh resets page, visible_item and isFirstInstance so
 * the next reply replaces the list. Load-more advances page and clears isFirstInstance so the
 * reply is appended. Those three fields are the state the listeners share with the task. Each
 * reply ends in setData, which rebuilds the adapter over arr_list and ends the dialog, refresh and
 * load-more indicators.
 */
package com.calmedex.meet;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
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

/**
 * The members who opened the user's profile, newest visit first, each with the time of the visit
 * ("x ago"). Paged with load-more, refreshed by pull.
 */
public class MyVisitors extends AppCompatActivity {
	Context mContext;
	Activity mActivity;
	SharedPreferences mPref;
	ConnectionDetector cd;
	ProgressDialog progressDialog;
	SwipeRefreshLayout swipe_container;
	LoadMoreListView listView;
	TextView noData;
	/**
	 * Every visitor loaded so far, across pages; a row position in the list is an index into it.
	 */
	ArrayList<InfoDashboard> arr_list = new ArrayList<InfoDashboard>();
	/**
	 * 1-based page sent to the server, raised before a load-more request and lowered again when
	 * that request fails.
	 */
	int page = 1;
	/**
	 * Row setData scrolls to: 0 after the first load or a refresh, the last row of the old list
	 * after load-more.
	 */
	int visible_item = 0;
	/**
	 * True when the next reply replaces arr_list (first load or refresh), false when it is
	 * appended (load-more).
	 */
	private boolean isFirstInstance = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mActivity = this;
		// setLanguage runs before setContentView so the layout is inflated with the stored locale.
		mPref = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
		Constant.setLanguage(mActivity, mPref);
		setContentView(R.layout.member_list);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setStatusBarColor(Color.BLACK);
		}
		Constant.getOverflowMenu(mContext);
		cd = new ConnectionDetector(mContext);
		progressDialog = new ProgressDialog(mContext);
		progressDialog.setMessage(getResources().getString(R.string.please_wait));
		progressDialog.setCancelable(false);

		swipe_container = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		// Moves the refresh spinner down by the theme's action bar height so it appears below the
		// Toolbar instead of behind it.
		TypedValue typed_value = new TypedValue();
		getTheme().resolveAttribute(R.attr.actionBarSize, typed_value, true);
		swipe_container.setProgressViewOffset(false, 0, getResources().getDimensionPixelSize(typed_value.resourceId));
		noData = (TextView) findViewById(R.id.noData);
		noData.setText(R.string.txt_no_visitors);
		listView = (LoadMoreListView) findViewById(R.id.listView1);
		((TextView) findViewById(R.id.title)).setText(R.string.txt_my_visitors);
		mmtext.prepareActivity(mActivity, 0, true, true);

		// Only the first load uses the blocking dialog; offline, an alert is shown and nothing is
		// fetched.
		if (cd.isConnectingToInternet()) {
			progressDialog.show();
			new EventTask().execute();
		} else {
			Constant.showAlertDialog(mContext, getResources().getString(R.string.alert_no_internet), false);
		}

		swipe_container.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (cd.isConnectingToInternet()) {
					// A refresh restarts from page 1 and replaces the list, so all three shared
					// fields go back to their first-load values.
					visible_item = 0;
					page = 1;
					isFirstInstance = true;
					swipe_container.setRefreshing(true);
					new EventTask().execute();
				} else {
					swipe_container.setRefreshing(false);
					Constant.showAlertDialog(mContext, getResources().getString(R.string.alert_no_internet), false);
				}
			}
		});

		listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				if (cd.isConnectingToInternet()) {
					// Example: with 20 rows and page 1, this asks for page 2 and keeps row 19 in
					// view once the new rows are appended.
					page++;
					visible_item = arr_list.size() - 1;
					isFirstInstance = false;
					new EventTask().execute();
				} else {
					Constant.showAlertDialog(mContext, getResources().getString(R.string.alert_no_internet), false);
					// No task runs here, so setData will not be reached to end the load-more
					// state; it is ended directly.
					listView.onLoadMoreComplete();
				}
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Passes the stored user id ("0" when none is stored) and the tapped visitor's id,
				// found by row position in arr_list.
				OtherAsynTask.sendToOtherProfile(mPref.getString(Constant.user_id, "0"), arr_list.get(position).id, mContext, mPref);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.splash, menu);
		SplashMenu.prepare(mActivity, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Falls back to the default handling when the item is not one SplashMenu handles.
		return SplashMenu.onItemSelected(mActivity, mPref, item) || super.onOptionsItemSelected(item);
	}

	/**
	 * Common end of every reply. It builds a new adapter each time, so a replaced list and an
	 * appended list both show in full. setSelection then restores the scroll position chosen by
	 * the listener.
	 */
	private void setData() {
		listView.onLoadMoreComplete();
		if (progressDialog.isShowing())
			progressDialog.dismiss();
		swipe_container.setRefreshing(false);
		noData.setVisibility(arr_list.size() == 0 ? View.VISIBLE : View.GONE);
		listView.setVisibility(arr_list.size() == 0 ? View.GONE : View.VISIBLE);
		listView.setAdapter(new MemberListAdapter(mContext, R.layout.layout_cell, arr_list));
		listView.setSelection(visible_item);
	}

	/**
	 * Posts the myVisitors action for the current page and merges the reply into arr_list
	 * according to isFirstInstance.
	 */
	class EventTask extends AsyncTask<String, Void, String> {
		/**
		 * Stays "" when the post throws, which makes the JSON parse below fail and end in the
		 * catch.
		 */
		String result = "";

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> parameter = new HashMap<String, String>();
			parameter.put("action", "myVisitors");
			parameter.put("userId", mPref.getString(Constant.user_id, "0"));
			parameter.put("page", "" + page);
			try {
				result = Constant.post("https://server.example/api3/", parameter, mPref);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String params) {
			// For refresh and load-more the dialog was never shown; dismiss still runs before
			// parsing.
			progressDialog.dismiss();
			try {
				// Both an empty result and a reply without "success" throw JSONException and go to
				// the catch.
				JSONObject objJson = new JSONObject(result);
				if (objJson.getString("success").equalsIgnoreCase("true")) {
					JSONArray data = objJson.getJSONArray("data");
					// The clear happens only after a successful reply, so a failed refresh keeps
					// the rows already shown.
					if (isFirstInstance)
						arr_list.clear();
					for (int i = 0; i < data.length(); i++) {
						// Each element wraps its fields in a "User" object; a missing key throws
						// and goes to the catch.
						JSONObject obj = data.getJSONObject(i).getJSONObject("User");
						InfoDashboard info = new InfoDashboard();
						info.id = obj.getString("id");
						info.user_image = obj.getString("user_image");
						info.username = obj.getString("username");
						info.login_status = obj.getString("login_status");
						info.gender = obj.getString("gender");
						info.dob = obj.getString("dob");
						info.city = obj.getString("city");
						info.age = obj.getString("age");
						info.visited_on = obj.getString("visited_on");
						arr_list.add(info);
					}
					setData();
				} else {
					// optString gives an empty message when the reply has no "msg".
					Constant.showAlertDialog(mContext, objJson.optString("msg"), false);
					setData();
					// Example: a load-more for page 3 that fails sets page back to 2, so the next
					// load-more asks for page 3 again. A failed first load or refresh leaves page
					// at 1.
					if (!isFirstInstance) page--;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(mContext, getResources().getString(R.string.server_eroor), Toast.LENGTH_LONG).show();
				setData();
				if (!isFirstInstance) page--;
			}
		}
	}
}
