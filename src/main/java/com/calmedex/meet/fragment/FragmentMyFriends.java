/*
 * Shows the signed-in user's friends as a paged list and lets a long press switch a friend's
 * private-gallery setting. onCreateView, pull-to-refresh and scroll-to-end each start an
 * EventTask, which sends the page number, parses the JSON reply into arr_latest_member on the UI
 * thread and calls setData to rebuild the adapter. A long press offers a single enable or disable
 * entry based on the row's private_gallery_status. Choosing it records the row in GlobalPosition
 * and runs EnableDisableGallery, which flips that row's status in place on success. Tapping a row
 * passes the friend's id to OtherAsynTask.sendToOtherProfile.
 */
package com.calmedex.meet.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.calmedex.meet.R;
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

public class FragmentMyFriends extends Fragment {
	Context mContext;
	/**
	 * Kept across onCreateView calls, so the inflated layout and loaded rows are reused rather
	 * than rebuilt when the view is requested again.
	 */
	View rootView;	
	LoadMoreListView listView;	
	SharedPreferences mPref;
	/**
	 * Rows shown by the list. EventTask replaces or extends it, EnableDisableGallery edits one
	 * entry, and every adapter is built over this same list.
	 */
	ArrayList<InfoDashboard> arr_latest_member;
	MemberListAdapter adapter;
	ConnectionDetector cd;
	/**
	 * page is the 1-based page number sent with each list request; visible_item is the row setData
	 * scrolls to after it rebuilds the adapter.
	 */
	int page = 1,visible_item = 0;
	ProgressDialog progressDialog;
	SwipeRefreshLayout swipe_container;
	/**
	 * True for the first load and for refreshes, where the result replaces the list; false for
	 * load-more, where rows are appended and a failed request rolls page back.
	 */
	private boolean isFirstInstance = true;
	TextView noData;
	ProgressBar progressBar;
	/**
	 * Row index chosen in the long-press menu, read back by EnableDisableGallery.onPostExecute to
	 * find the row to update; a later choice overwrites it.
	 */
	int GlobalPosition = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Only the first call inflates and wires the views and fires the initial request; later
		// calls reuse the cached view.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.member_list_new, container,
					false);
		
			mContext=getActivity();
			mPref = mContext.getSharedPreferences(mContext.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
			listView = (LoadMoreListView)rootView.findViewById(R.id.listView1);
			
			arr_latest_member = new ArrayList<InfoDashboard>();
			
			cd=new ConnectionDetector(mContext);
			// Shown only while the gallery request runs; setData also dismisses it if it is still
			// showing.
			progressDialog=new ProgressDialog(mContext);
			progressDialog.setMessage(mContext.getString(R.string.please_wait));
			progressDialog.setCancelable(false);
			
			progressBar = (ProgressBar)rootView.findViewById(R.id.progressBar);
			
			noData = (TextView)rootView.findViewById(R.id.noData);
			noData.setText(R.string.txt_no_friends);
			swipe_container = (SwipeRefreshLayout)rootView.findViewById(R.id.swipe_container);
			swipe_container.setColorSchemeResources(android.R.color.holo_blue_bright,
					android.R.color.holo_green_light,
					android.R.color.holo_orange_light,
					android.R.color.holo_red_light);
			
			TypedValue typed_value = new TypedValue();
			getActivity().getTheme().resolveAttribute(R.attr.actionBarSize,	typed_value, true);
			
			// Ends the pull spinner's travel one action-bar height down, using the theme's
			// actionBarSize attribute.
			swipe_container.setProgressViewOffset(false, 0,	getResources().getDimensionPixelSize(typed_value.resourceId));

			if (cd.isConnectingToInternet()) {
				// The progress bar stands in for the list until the first reply arrives;
				// onPostExecute hides it and checkNoData picks the list or the empty text.
				progressBar.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);			
				new EventTask().execute();
			} else {
				String message = mContext.getString(R.string.alert_no_internet);
				Constant.showAlertDialog(getActivity(), message, false);				
			}
	    } else {
	        // Reuse the existing view; detach it from its previous parent first
	        try {
	            ((ViewGroup)rootView.getParent()).removeView(rootView);
	        } catch (NullPointerException e) {
	            e.printStackTrace();
	        }
	    }
		
		// Runs on every call, for a fresh view and for a reused one alike.
		mmtext.prepareViewGroup(mContext, (FrameLayout)rootView.findViewById(R.id.main_layout), 0, true, true);
		
		swipe_container.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {			
			@Override
			public void onRefresh() {
				if (cd.isConnectingToInternet()) {
					// A refresh restarts from page 1 and returns to the top once the data arrives.
					visible_item = 0; page = 1;
					swipe_container.setRefreshing(true);
					new EventTask().execute();					
					// Setting the flag after execute() still takes effect before the result is
					// handled, because onPostExecute runs later on this same UI thread.
					isFirstInstance = true;
				}else{
					swipe_container.setRefreshing(false);
					String connection_alert = getResources().getString(R.string.alert_no_internet);
					Constant.showAlertDialog(mContext, connection_alert, false);					
				}
			}
		});
		
		listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				if (cd.isConnectingToInternet()){
					page++;
					// Stores the row to scroll back to after the reload. For example, with 10 rows
					// loaded, it becomes 10 - 1 = 9.
					visible_item = arr_latest_member.size() - 1;
					isFirstInstance = false;
					new EventTask().execute();
				}else{
					String connection_alert = getResources().getString(R.string.alert_no_internet);
					Constant.showAlertDialog(mContext, connection_alert, false);
					// Ends the load-more cycle here, since no EventTask will reach setData to do
					// it.
					listView.onLoadMoreComplete();	
				}			
			}
		});
		
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					final int position, long arg3) {
			
				String enable = "Enable Private Gallery";
				String disable = "Disable Private Gallery";
				
				CharSequence[] items;
				
				// A status of "0" offers enabling and any other value offers disabling. The menu
				// holds one entry, so the click handler's item is always 0.
				if(arr_latest_member.get(position).private_gallery_status.equalsIgnoreCase("0"))
					items = new CharSequence[] { enable };
				else
					items = new CharSequence[] { disable };
				
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle(R.string.app_name);				
				
				builder.setItems(items, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int item) {	
						
						// Recorded here because the task's result arrives later and must know
						// which row to update.
						GlobalPosition = position;
						progressDialog.show();
						// Passes the friend's id as params[0]; the dialog stays up until
						// onPostExecute dismisses it.
						new EnableDisableGallery().execute(arr_latest_member.get(position).id);
					}
				});
				builder.show();
				// Returning true consumes the long press, so the ordinary item click does not also
				// fire.
				return true;
			}
		});
	
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,	int position, long arg3) {						
				String userID = mPref.getString(Constant.user_id, "0");
				String publicId = arr_latest_member.get(position).id;
				OtherAsynTask.sendToOtherProfile(userID, publicId, mContext, mPref);
			}
		});
		return rootView;
	}

	private void setData() {		
		// Ends the load-more cycle, dismisses the dialog and stops the refresh spinner, so each of
		// EventTask's outcomes clears its loading indicators through this one call.
		listView.onLoadMoreComplete();		
		if(progressDialog.isShowing())
			progressDialog.dismiss();
		
		swipe_container.setRefreshing(false);
		
		checkNoData();
		
		// Each call builds a new adapter over the same list, and the list then shows from its top.
		// setSelection moves to visible_item: row 9 after a load-more that began with 10 rows, or
		// row 0 after a refresh.
		adapter = new MemberListAdapter(mContext, R.layout.layout_cell, arr_latest_member);
		listView.setAdapter(adapter);			
		listView.setSelection(visible_item);
		adapter.notifyDataSetChanged();
	}

	private void checkNoData(){
		// An empty list, which includes a failed first load, hides the list and shows the
		// no-friends text instead.
		if (arr_latest_member.size() == 0) {
			noData.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}else{
			noData.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}
	
	class EnableDisableGallery  extends AsyncTask<String, Void, String>{
		String success="", msg="", result="";
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String serverUrl = "https://app.example/api3/";
			
			Map<String,String> parameter = new HashMap<String, String>();
			// The request carries this same action whichever menu label was shown; the local flag
			// is flipped only after the server reports success.
			parameter.put("action", "enablePrivateGallery");
			parameter.put("userId", mPref.getString(Constant.user_id, "0"));
			parameter.put("friendId", ""+params[0]);
			
			try {
				result = Constant.post(serverUrl, parameter, mPref);
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			Log.i("","result====="+result);
			return result;
		}

		@Override
		protected void onPostExecute(String params) {
			super.onPostExecute(params);
			// Dismissed first, so the dialog closes whether the reply parses or not.
			progressDialog.dismiss();
			
			try {
				JSONObject objJson = new JSONObject(result);
				success = objJson.getString("success").toString();

				if (success.equalsIgnoreCase("true")) {					
					InfoDashboard info = arr_latest_member.get(GlobalPosition);					
					// Flips "0" to "1" and any other value to "0", so the next long press on this
					// row offers the opposite entry.
					info.private_gallery_status = arr_latest_member.get(GlobalPosition).private_gallery_status.equalsIgnoreCase("0")?"1":"0";
											
					// Removing and re-inserting at GlobalPosition puts the same object back at the
					// same index, so row order is unchanged.
					arr_latest_member.remove(GlobalPosition);
					arr_latest_member.add(GlobalPosition, info);
					
					// Only notifies the current adapter, unlike setData, which builds a new one.
					adapter.notifyDataSetChanged();
				}else{					
					// On failure, and on a parse error below, the row's status is left unchanged.
					msg = objJson.optString("msg");
					Constant.showAlertDialog(mContext, msg, false);
				}						
			}catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(mContext, mContext.getResources().getString(R.string.server_eroor),Toast.LENGTH_LONG).show();
			}
		}	
	}
	
	class EventTask  extends AsyncTask<String, Void, String>{
		/**
		 * Per-task fields. If the request throws, result stays empty, and the JSON parse in
		 * onPostExecute then fails into the catch.
		 */
		String success="", msg="", result="";
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String serverUrl = "https://app.example/api3/";
			
			Map<String,String> parameter = new HashMap<String, String>();
			parameter.put("action", "getFriendList");
			parameter.put("userId", mPref.getString(Constant.user_id, "0"));
			// page is read when the task runs, so it reflects the increment or reset done just
			// before execute().
			parameter.put("page", ""+page);
			
			try {
				result = Constant.post(serverUrl, parameter, mPref);
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			Log.i("","result====="+result);
			return result;
		}

		@Override
		protected void onPostExecute(String params) {
			super.onPostExecute(params);
			progressBar.setVisibility(View.GONE);	
			
			try {
				JSONObject objJson = new JSONObject(result);
				success = objJson.getString("success").toString();

				if (success.equalsIgnoreCase("true")) {
					JSONArray latestMember = objJson.getJSONArray("data");					
					
					if (isFirstInstance) {
						arr_latest_member.clear();
					}
						
					for (int i = 0; i < latestMember.length(); i++) {
						// Each data element must wrap its member in a "User" object with every key
						// below present. One missing key ends the loop and goes to the catch,
						// keeping the rows added so far.
						JSONObject obj = latestMember.getJSONObject(i).getJSONObject("User");
						
						InfoDashboard info_latest_member = new InfoDashboard();
						info_latest_member.id = obj.getString("id");
						info_latest_member.user_image = obj.getString("user_image");
						info_latest_member.username = obj.getString("username");						
						info_latest_member.login_status = obj.getString("login_status");
						info_latest_member.gender = obj.getString("gender");
						info_latest_member.city = obj.getString("city");
						info_latest_member.age = obj.getString("age");
						// Read here because the long-press menu and EnableDisableGallery both
						// depend on it for each row.
						info_latest_member.private_gallery_status = obj.getString("private_gallery_status");
						
						arr_latest_member.add(info_latest_member);
					}
					setData();					
				}else{					
					msg = objJson.optString("msg");
					Constant.showAlertDialog(mContext, msg, false);
					setData();
					// Undoes the increment from onLoadMore so the next scroll asks for the same
					// page: a failed page 3 sets page back to 2, and the retry requests 3.
					if (!isFirstInstance) page--;
				}						
			}catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(mContext, mContext.getResources().getString(R.string.server_eroor),Toast.LENGTH_LONG).show();
				setData();
				// The same rollback applies when the reply cannot be parsed, including the empty
				// result left by an IOException.
				if (!isFirstInstance) page--;
			}
		}	
	}
}
