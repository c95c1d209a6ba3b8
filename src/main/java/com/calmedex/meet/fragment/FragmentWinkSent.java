/*
 * Shows the winks the signed-in user has sent as a paged list from the server, with
 * pull-to-refresh and load-more. onCreateView inflates and wires the view once and requests page
 * 1, and later calls reuse the same view and data. A swipe resets to page 1 and a load-more raises
 * page; both start an EventTask, which posts the "winkSent" action with the stored user id and
 * page number. The task then parses the "data" array into InfoDashboard rows and calls setData,
 * which replaces the adapter and restores the scroll position. The flag isFirstInstance, which the
 * listeners set, tells the task whether to clear the rows or to add to them.
 */
package com.calmedex.meet.fragment;

import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.calmedex.meet.R;
import com.calmedex.meet.adapters.WeenkAdapter;
import com.calmedex.meet.info.InfoDashboard;
import com.calmedex.meet.utills.ConnectionDetector;
import com.calmedex.meet.utills.Constant;
import com.calmedex.meet.utills.LoadMoreListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import mm.technomation.mmtext.mmtext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentWinkSent extends Fragment{
	SharedPreferences mPref;
	ConnectionDetector cd;
	ProgressDialog  progressDialog;
	View rootView;
	Context mContext;
	LoadMoreListView listView;
	ArrayList<InfoDashboard> arr_latest_member;
	WeenkAdapter adapter;
	TextView noData;
	ProgressBar progressBar;
	/**
	 * Page number sent with the next request; it is raised by load-more and lowered again if that
	 * page fails to load.
	 */
	int page = 1;
	SwipeRefreshLayout swipe_container;
	/**
	 * Index passed to setSelection after each rebuild.
	 */
	int visible_item = 0;
	/**
	 * When true, a successful response replaces the rows; when false, it extends them.
	 */
	private boolean isFirstInstance = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Everything below is set up only on the first call; a recreated view reuses the same
		// rows, page and widgets.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.member_list_new, container,
					false);
			mContext = getActivity();
			mPref = mContext.getSharedPreferences(mContext.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
			listView = (LoadMoreListView) rootView.findViewById(R.id.listView1);
			arr_latest_member = new ArrayList<InfoDashboard>();
			cd = new ConnectionDetector(mContext);
			progressDialog = new ProgressDialog(mContext);
			progressDialog.setMessage(mContext.getString(R.string.please_wait));
			progressDialog.setCancelable(false);
			progressBar = (ProgressBar)rootView.findViewById(R.id.progressBar);
			noData = (TextView)rootView.findViewById(R.id.noData);
			noData.setText(R.string.txt_no_winks);
			swipe_container = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
			swipe_container.setColorSchemeResources(android.R.color.holo_blue_bright,
					android.R.color.holo_green_light,
					android.R.color.holo_orange_light,
					android.R.color.holo_red_light);


			// The spinner offset is the action bar height from the theme, so the refresh indicator
			// appears below the bar.
			TypedValue typed_value = new TypedValue();
			getActivity().getTheme().resolveAttribute(
					R.attr.actionBarSize, typed_value, true);
			swipe_container.setProgressViewOffset(false, 0, getResources()
					.getDimensionPixelSize(typed_value.resourceId));


			// Without a connection the first load is never started, so the list keeps its initial
			// visibility and no empty text is shown until a refresh succeeds.
			if(cd.isConnectingToInternet()){
				progressBar.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				new EventTask().execute();
			}else{
				String message = mContext.getString(R.string.alert_no_internet);
        Constant.showAlertDialog(getActivity(), message, false);
			}			
		} else {
			// Detaches the reused view from its previous container before it is returned; a null
			// parent throws, and that is caught.
			try {
				((ViewGroup) rootView.getParent()).removeView(rootView);
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
		mmtext.prepareViewGroup(mContext, (FrameLayout) rootView.findViewById(R.id.main_layout) , 0 , true , true);
		// Listeners are set on every call, replacing the ones from the earlier view setup.
		swipe_container.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (cd.isConnectingToInternet()) {
					visible_item = 0;
					page = 1;
					swipe_container.setRefreshing(true);
					new EventTask().execute();
					// onPostExecute reads this later on the main thread, so assigning it after
					// execute is still in time.
					isFirstInstance = true;
				} else {
					swipe_container.setRefreshing(false);
					String connection_alert = getResources().getString(
							R.string.alert_no_internet);
					Constant.showAlertDialog(mContext, connection_alert,
							false);
				}
			}
		});
		listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				if (cd.isConnectingToInternet()) {
					page++;
					// Scroll target for the next rebuild: with 10 rows loaded it becomes 9,
					// the last row shown before the new page.
					visible_item = arr_latest_member.size() - 1;
					isFirstInstance = false;
					new EventTask().execute();
				} else {
					String connection_alert = getResources().getString(R.string.alert_no_internet);
					Constant.showAlertDialog(mContext, connection_alert, false);
					// Stops the load-more indicator here, because no task runs to stop it.
					listView.onLoadMoreComplete();
				}
			}
		});
		return rootView;
	}

	/**
	 * Called after each response, failed or not; it ends both spinners, then rebuilds the adapter, so
	 * the list jumps back to visible_item.
	 */
	private void setData(){
		listView.onLoadMoreComplete();
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		swipe_container.setRefreshing(false);
		checkNoData();
		adapter = new WeenkAdapter(mContext,R.layout.my_wink_cell,arr_latest_member);
		listView.setAdapter(adapter);
		// Applied after the new adapter is set, since setting the adapter resets the scroll
		// position.
		listView.setSelection(visible_item);
		adapter.notifyDataSetChanged();
	}

	private void checkNoData() {
		if(arr_latest_member.size()==0){
			noData.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}else{
			noData.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}
	
	class EventTask extends AsyncTask<String, Void, String>{

		String success = "";
		/**
		 * Left empty when the post fails, so onPostExecute's JSON parse throws and the error toast
		 * and setData follow.
		 */
		String result = "";
		String msg = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String serverUrl = "https://dating-service.example/api3/";
			Map<String,String> parameter = new HashMap<>();
			parameter.put("action", "winkSent");
			// Sends "0" as the user id when none is stored in preferences.
			parameter.put("userId",mPref.getString(Constant.user_id, "0"));
			parameter.put("page",page+"");
			try {
				result = Constant.post(serverUrl, parameter,mPref);
			} catch (IOException e) {
				e.printStackTrace();
			}
			Log.i("", "result====="+result);
			return result;
		}

		@Override
		protected void onPostExecute(String params) {
			super.onPostExecute(params);
			progressBar.setVisibility(View.GONE);
			try {
				JSONObject objJson = new JSONObject(result);
				success = objJson.getString("success").toString();
				if (success.equalsIgnoreCase("true")){
					JSONArray latestMember = objJson.getJSONArray("data");
					// Replacing the rows happens only on success, so a failed refresh leaves the
					// previous list in place.
					if (isFirstInstance) {
						arr_latest_member.clear();
					}	
					for(int i =0; i<latestMember.length();i++){
						// Each item's fields are read from a nested "KissSent" object, and any
						// missing key throws JSONException partway through the loop.
						JSONObject obj = latestMember.getJSONObject(i).getJSONObject("KissSent");
            InfoDashboard info_latest_member = new InfoDashboard();
						// Sent rows take their id from "user_id" rather than "sender_id".
						info_latest_member.id = obj.getString("user_id");
						info_latest_member.user_image = obj.getString("user_image");
						info_latest_member.kiss_url = obj.getString("kiss_url");
						info_latest_member.is_varified = obj.getString("is_varified");
						info_latest_member.gender = obj.getString("gender");
						info_latest_member.varified_by = obj.getString("varified_by");
						info_latest_member.title = obj.getString("title");
						info_latest_member.sent = obj.getString("sent");
            info_latest_member.image_name_full = obj.getString("kiss_url_full");
						// A missing key throws mid-loop; rows added before it stay in the list.
						arr_latest_member.add(info_latest_member);
					}
					setData();
				} else {
					msg = objJson.optString("msg");
					Constant.showAlertDialog(mContext, msg, false);
					setData();
					// For load-more only, page goes back one so the same page is requested on the
					// next scroll; on a first load or refresh it stays at 1.
					if (!isFirstInstance) page--;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(mContext, mContext.getResources().getString(R.string.server_eroor), Toast.LENGTH_LONG).show();
				setData();
				if (!isFirstInstance) page--;
			}
		}
	}
}
