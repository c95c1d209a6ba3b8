/*
 * Shows member search results as a paged list, with swipe-to-refresh and load-more scrolling. The
 * search criteria come from several places: stored preferences at startup, the SearchFilter
 * activity's result, a sort dialog, and the search box. Each change to them starts an EventTask
 * that posts every criterion to the server. Its onPostExecute either replaces or extends
 * arr_latest_member, then calls setData, which rebuilds the adapter and scrolls to visible_item.
 * The fields page, visible_item and isFirstInstance are shared by every trigger and must be set
 * before execute(), because the task reads them only once the response arrives.
 */
package com.calmedex.meet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.IntentCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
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

public class SearchUser extends AppCompatActivity {
	Toolbar toolbar;
    SharedPreferences mPref;
    EditText search_text;
    TextView noData,sort_by;
    EditText old_email,new_email;
    Button btn_submit;
    LoadMoreListView listView;
    ArrayList<InfoDashboard> arr_latest_member;
    MemberListAdapter adapter;
    /**
     * page is the 1-based result page sent to the server, and visible_item is the row setData
     * scrolls to. Every trigger except load-more resets them to 1 and 0.
     */
    int page = 1, visible_item = 0;
    Context mContext;
    Activity mActivity;
    ProgressDialog progressDialog;
    ConnectionDetector cd;
    SwipeRefreshLayout swipe_container;
    /**
     * When true, the next successful response replaces the list. When false, as set by load-more,
     * the response is appended and a failed request rolls page back by one.
     */
    private boolean isFirstInstance = true;
    /**
     * Filter values posted to the server. They are forwarded to SearchFilter and overwritten from
     * its result. An empty string is sent as-is.
     */
    String findGender = "", 
    		looking_for = "", 
    		interest_to = "", 
    		online = "", 
    		profile_pic = "", 
    		vip = "", 
    		verified = "", 
    		new_member = "", 
    		searchByName = "";
    /**
     * age holds a "min,max" range built in setVariableData. orderBy and orderType are changed only
     * by the sort dialog.
     */
    String distance = "100", 
    		UserFrom = "", 
    		age = "", 
    		orderBy = "ASC", 
    		orderType = "";
   /**
    * This is the checked row of the sort dialog; -1 leaves no row checked the first time it opens.
    */
   int sort_by_selected_item = -1 ;
   boolean isFirstTime = true;
   
	@SuppressLint("NewApi") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mActivity = this;
		mPref = getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
		Constant.setLanguage(mActivity, mPref);
		setContentView(R.layout.search_user);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) 
			 getWindow().setStatusBarColor(Color.BLACK);
        
        Constant.getOverflowMenu(mContext);
		mPref = getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
		arr_latest_member = new ArrayList<InfoDashboard>();
		cd = new ConnectionDetector(mContext);
		progressDialog = new ProgressDialog(mContext);
		progressDialog.setMessage(getResources().getString(R.string.please_wait));
		progressDialog.setCancelable(false);
		swipe_container = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		swipe_container.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
		TypedValue typed_value = new TypedValue();
		// Resolves the action bar height so the refresh spinner appears below the toolbar rather
		// than under it.
		getTheme().resolveAttribute(R.attr.actionBarSize, typed_value, true);
		swipe_container.setProgressViewOffset(false, 0, getResources().getDimensionPixelSize(typed_value.resourceId));
		noData = (TextView) findViewById(R.id.noData);
		noData.setText(R.string.txt_no_result_found);
		
		search_text = (EditText) findViewById(R.id.search_text);
		listView = (LoadMoreListView) findViewById(R.id.listView1);
		sort_by = (TextView) findViewById(R.id.sort_by);
		
		// Filter fields must be filled from preferences before the first EventTask below, which
		// reads them in the background.
		setVariableData();
		mmtext.prepareActivity(mActivity, 0, true, true);
		// With no connection, nothing is loaded and only the alert appears. The swipe and
		// load-more handlers repeat this check.
		if (cd.isConnectingToInternet()) {
			progressDialog.show();
			new EventTask().execute();
		} else {
			String connection_alert = getResources().getString(R.string.alert_no_internet);
			Constant.showAlertDialog(mContext, connection_alert, false);
		}
		swipe_container.setOnRefreshListener(
				new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						if (cd.isConnectingToInternet()) {
							// A refresh returns to the first page and replaces the list
							// (isFirstInstance true). The flag is set after execute(), which is
							// early enough because the task reads it only in onPostExecute.
							visible_item = 0;
							page = 1;
							swipe_container.setRefreshing(true);
							new EventTask().execute();
							isFirstInstance = true;
						} else {
							swipe_container.setRefreshing(false);
							String connection_alert = getResources().getString(R.string.alert_no_internet);
							Constant.showAlertDialog(mContext, connection_alert, false);
						}
					}
				});

		listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				if (cd.isConnectingToInternet()) {
					page = page + 1;
					// Keeps the list scrolled near the end of what was already shown, since
					// setData swaps in a new adapter. With 20 rows, this gives 19.
					visible_item = arr_latest_member.size() - 1;
					isFirstInstance = false;
					new EventTask().execute();
				} else {
					String connection_alert = getResources().getString(R.string.alert_no_internet);
					Constant.showAlertDialog(mContext, connection_alert, false);
					listView.onLoadMoreComplete();
				}
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				// Clicks index arr_latest_member directly, which matches the adapter because
				// setData always builds the adapter over this same list.
				String userID = mPref.getString(Constant.user_id, "0");
				String publicId = arr_latest_member.get(arg2).id;
				OtherAsynTask.sendToOtherProfile(userID, publicId, mContext, mPref);
			}
		});
		search_text.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Every keystroke starts a new search from page 1 that replaces the list, and
				// reads the current box text in doInBackground. No connection check or progress
				// dialog is used here.
				page = 1; visible_item = 0; isFirstInstance = true;
				new EventTask().execute();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		
	sort_by.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Each choice closes the dialog and reloads page 1 under the new order.
				final CharSequence[] items = getResources().getStringArray(R.array.sort_array);
				
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle(R.string.txt_sort_by);
				builder.setSingleChoiceItems(items, sort_by_selected_item, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int pos) {
						
						// Any selection flips the direction, including picking the same row again.
						// So choosing "username" twice switches from ASC to DESC and back.
						if (orderBy.equalsIgnoreCase("ASC"))
							orderBy = "DESC";
						else
							orderBy = "ASC";
						
						// Remembered so the dialog reopens with this row checked.
						sort_by_selected_item = pos;
					 dialog.dismiss();	
						
						switch (pos) {
						case -1:
							orderType = "" ;
							break;
							
						case 0:
							orderType = "last_login";
							break;
							
						case 1:
							orderType = "username";
							break;
							
						// The "created" sort always forces DESC, overriding the toggle above.
						case 2:
							orderType = "created";
							orderBy = "DESC";
							break;

						default:
							break;
						}
					  // Unlike the search box, a sort change shows the blocking progress dialog.
					  // setData dismisses it when the response arrives.
					  progressDialog.show();	
					  page = 1; visible_item = 0; isFirstInstance = true;
					  new EventTask().execute();
					}
				});
				builder.show();
			  }
			});
	}

	/**
	 * Builds the default criteria from the logged-in user's stored profile. looking_for is "1"
	 * only when the stored gender is "1" and "2" otherwise, including when no gender is stored.
	 */
	private void setVariableData() {
		if (mPref.getString(Constant.gender, "").equals("1")) 
				looking_for = "1";
		else 
			looking_for = "2";

		findGender = mPref.getString(Constant.interest_to_meet, "");
		interest_to = mPref.getString(Constant.interest_to, "");
		UserFrom = mPref.getString(Constant.city, "");
		
		// The age range is the stored age plus or minus 10, clamped to 18..100. For age 25 this
		// gives 15 raised to 18 and 35, so "18,35"; for age 95 it gives 85 and 105 capped to 100,
		// so "85,100".
		int age = Integer.parseInt(mPref.getString(Constant.age, "0"));
		
		int range_min = 0 , range_max = 0;
		
		if (((age-10) < 18))
			 range_min = 18 ;
		else
			range_min = (age - 10);
		
		if (((age+10) > 100))
			 range_max = 100 ;
		else
			range_max = (age + 10);
		
		// Stored as a comma-separated string because it is posted and passed to SearchFilter in
		// that form.
		this.age = range_min + "," + range_max;
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.search_menu, menu);
		// The menu items are collected into an array because mmtext.prepareMenuItem takes both the
		// menu and its items.
		MenuItem[] menu_item = new MenuItem[menu.size()];

		for (int iMenu = 0; iMenu < menu.size(); iMenu++) {
			menu_item[iMenu] = menu.getItem(iMenu);
		}

		// The text is prepared first, then the filter item gets its icon and is forced into the
		// bar permanently.
		mmtext.prepareMenuItem(this, 0, true, true,
				menu, menu_item);
		MenuItem menuSearch = menu.findItem(R.id.action_filter);
		menuSearch.setIcon(R.drawable.filter);
		menuSearch.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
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
			return true;

		// Logout clears the login flag, then makeRestartActivityTask starts LoginActivity as the
		// root of a fresh task, so the back button cannot return to this screen.
		case R.id.action_logout:
			OtherAsynTask.Logout(mPref.getString(Constant.user_id, ""), mPref);
			mPref.edit().putBoolean(Constant.isLogin, false).commit();
			Intent mStartActivity = new Intent(mContext, LoginActivity.class);
			ComponentName cn = mStartActivity.getComponent();
			Intent mainIntent = IntentCompat.makeRestartActivityTask(cn);
			startActivity(mainIntent);
			return true;
			
		// Every current criterion is sent so SearchFilter can show it. The request code 1 is what
		// onActivityResult checks for.
		case R.id.action_filter:
			
			  Bundle bundle = new Bundle();
			  bundle.putString("findGender", findGender);
			  bundle.putString("looking_for", looking_for);
			  bundle.putString("interest_to", interest_to);
			  bundle.putString("online", online);
			  bundle.putString("profile_pic", profile_pic);
			  bundle.putString("vip", vip);
			  bundle.putString("verified", verified);
			  bundle.putString("new_member", new_member);
			  bundle.putString("distance", distance);
			  bundle.putString("UserFrom", UserFrom);
			  bundle.putString("age", age);
			  bundle.putBoolean("isFirstTime", isFirstTime);
			  
			  Intent intent = new Intent(mContext,SearchFilter.class);
			  intent.putExtras(bundle);
			  startActivityForResult(intent, 1); // to send data back.	
			  
			break;
		default:
			break;
		}
		// Settings and logout return early. Every other item, including the filter and home, also
		// reaches the superclass handler.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Runs after every response, success or failure, to end the load-more spinner, progress dialog
	 * and refresh indicator.
	 */
	private void setData() {
		listView.onLoadMoreComplete();
		if (progressDialog.isShowing())
			progressDialog.dismiss();
		swipe_container.setRefreshing(false);
		checkNoData();
		adapter = new MemberListAdapter(mContext,
				R.layout.layout_cell, arr_latest_member);
		listView.setAdapter(adapter);
		// A new adapter resets the scroll, so the saved position is restored here: row 0 after a
		// fresh search, or near the old end after load-more.
		listView.setSelection(visible_item);
		adapter.notifyDataSetChanged();
	}

	private void checkNoData() {
		if (arr_latest_member.size() == 0) {
			noData.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} else {
			noData.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onActivityResult(int reqCode,int resCode,Intent data){
		   // Any other code or a cancelled filter leaves the criteria unchanged.
		   if (reqCode == 1 && resCode == RESULT_OK) {
			   Bundle bundle = data.getExtras();
			   Log.i("", "i am in onactivity result");
			   
			   // Each key falls back to the current value, so keys missing from the result keep
			   // the old value.
			   findGender = bundle.getString("findGender", findGender);
			   looking_for = bundle.getString("looking_for", looking_for);
			   interest_to = bundle.getString("interest_to", interest_to);
			   online = bundle.getString("online", online);
			   profile_pic = bundle.getString("profile_pic", profile_pic);
			   vip = bundle.getString("vip", vip);
			   verified = bundle.getString("verified", verified);
			   new_member = bundle.getString("new_member", new_member);
			   distance = bundle.getString("distance", distance);
			   UserFrom = bundle.getString("UserFrom", UserFrom);
			   age = bundle.getString("age", age);
			   // Unlike the strings above, a missing isFirstTime key yields false instead of
			   // keeping the old value.
			   isFirstTime = bundle.getBoolean("isFirstTime");
			   page = 1;
			   visible_item =0;
			   isFirstInstance = true;
			   
			   progressDialog.show();
			   new EventTask().execute();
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
	
	/**
	 * Posts the search, then parses it on the UI thread. doInBackground stores the response in
	 * result, and onPostExecute reads that field rather than its argument.
	 */
	class EventTask extends AsyncTask<String, Void, String> {

		String success = "", result = "", msg = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
		}

		@Override
		protected String doInBackground(String... params) {

			// Removes the space after commas in the city, so "Yangon, Myanmar" is posted as
			// "Yangon,Myanmar".
			String city = UserFrom.replace(", ", ",");
			String serverUrl = "https://app.example/api3/";

			Map<String, String> parameter = new HashMap<String, String>();
			parameter.put("action", "userSearch");
			parameter.put("userId", mPref.getString(Constant.user_id, "0"));
			parameter.put("page", "" + page);
			parameter.put("findGender", findGender);
			parameter.put("looking_for", looking_for);
			parameter.put("interest_to", interest_to);
			parameter.put("online", online);
			parameter.put("profile_pic", profile_pic);
			parameter.put("verified", verified);
			parameter.put("vip", vip);
			parameter.put("new_member", new_member);
			parameter.put("searchByName", search_text.getText().toString());
			parameter.put("distance", distance);
			parameter.put("UserFrom", city);
			parameter.put("age", age);
			parameter.put("orderBy", orderBy);
			parameter.put("orderType", orderType);
			
			// On an IOException, result stays "". That makes the JSON parse below fail and show
			// the server error toast.
			try {
				result = Constant.post(serverUrl, parameter, mPref);
			} catch (IOException e) {
				e.printStackTrace();
			}
			Log.i("", "result=====" + result);
			return result;
		}

		@Override
		protected void onPostExecute(String value) {
			super.onPostExecute(value);
			if (progressDialog.isShowing())
				progressDialog.dismiss();
			try {
				// Expects an object whose "success" is the string "true" and whose "data" is an
				// array of entries.
				JSONObject objJson = new JSONObject(result);
				success = objJson.getString("success").toString();
				if (success.equalsIgnoreCase("true")) {
					JSONArray latestMember = objJson.getJSONArray("data");
					// The list is cleared only after the response arrives, so the old rows stay
					// visible during the request.
					if (isFirstInstance) {
						arr_latest_member.clear();
					}

					for (int i = 0; i < latestMember.length(); i++) {
						// Each array element wraps its fields in a "User" object. A missing key
						// throws and skips the rest of the page; the rows added before it stay.
						JSONObject obj = latestMember.getJSONObject(i).getJSONObject("User");
						InfoDashboard info_latest_member = new InfoDashboard();
						info_latest_member.id = obj.getString("id");
						info_latest_member.user_image = obj.getString("user_image");
						info_latest_member.username = obj.getString("username");
						info_latest_member.login_status = obj.getString("login_status");
						info_latest_member.gender = obj.getString("gender");
						info_latest_member.city = obj.getString("city");
						info_latest_member.age = obj.getString("age");
						arr_latest_member.add(info_latest_member);
					}
					setData();
				} else {
					// A failure message from the server is shown, and setData still runs so the
					// loading indicators stop.
					msg = objJson.optString("msg");
					Constant.showAlertDialog(mContext, msg, false);
					setData();
					// A failed load-more undoes its increment. If page 3 fails, page returns to 2
					// and the next scroll asks for page 3 again.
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
