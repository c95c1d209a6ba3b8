/*
 * Shows a paged, pull-to-refresh list of the members who liked the current user, fetched by
 * posting action "likedMe" to the server. onCreateView builds the view once and starts the first
 * EventTask. The refresh listener resets page to 1, and the load-more listener increments it; each
 * task posts that page in the background, then parses the "data" array into arr_latest_member on
 * the main thread. The shared fields page, visible_item and isFirstInstance tell onPostExecute
 * whether to clear or append, and tell setData where to scroll. Tapping a row opens that member's
 * profile through OtherAsynTask.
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

public class FragmentLikedMe extends Fragment {
	View rootView;
	Context mContext;
	ConnectionDetector cd;
	SharedPreferences mPref;
	ProgressDialog progressDialog;
	ProgressBar progressBar;

	LoadMoreListView listView;
	MemberListAdapter adapter;
	ArrayList<InfoDashboard> arr_latest_member;

	/**
	 * 1-based page number sent with each request; onPostExecute lowers it again when a load-more
	 * response fails.
	 */
	int page = 1;
	/**
	 * Row that setData scrolls to after rebuilding the adapter; it is 0 after a refresh.
	 */
	int visible_item = 0;
	TextView noData;
	/**
	 * True means the next response replaces the list; false means it is appended to the rows
	 * already shown.
	 */
	private boolean isFirstInstance = true;
	SwipeRefreshLayout swipe_container;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept and reused when the fragment is shown again, so the loaded
		// rows survive and no new first request is made.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.member_list_new, container,
					false);
			mContext = getActivity();
			// Preferences file named by the app_name string; it supplies user_id for requests and
			// taps and is also handed to Constant.post.
			mPref = mContext.getSharedPreferences(mContext.getResources()
					.getString(R.string.app_name), Context.MODE_PRIVATE);
			listView = (LoadMoreListView) rootView
					.findViewById(R.id.listView1);

			arr_latest_member = new ArrayList<InfoDashboard>();
			cd = new ConnectionDetector(mContext);
			progressDialog = new ProgressDialog(mContext);
			progressDialog.setMessage(mContext.getString(R.string.please_wait));
			progressDialog.setCancelable(false);
			progressBar = (ProgressBar) rootView
					.findViewById(R.id.progressBar);
			noData = (TextView) rootView.findViewById(R.id.noData);
			noData.setText(R.string.txt_no_likes);
			swipe_container = (SwipeRefreshLayout) rootView
					.findViewById(R.id.swipe_container);
			// Set loading indicator colors before setting listener.
			swipe_container.setColorSchemeResources(
					android.R.color.holo_blue_bright,
					android.R.color.holo_green_light,
					android.R.color.holo_orange_light,
					android.R.color.holo_red_light);
			// Resolves the theme's action bar height so the refresh spinner's end position is
			// offset by that many pixels from the top.
			TypedValue typed_value = new TypedValue();
			getActivity().getTheme().resolveAttribute(R.attr.actionBarSize,
					typed_value, true);
			swipe_container.setProgressViewOffset(false, 0, getResources()
					.getDimensionPixelSize(typed_value.resourceId));

			// Only the first load shows the full-screen progress bar and hides the list;
			// onPostExecute hides the bar, and checkNoData then shows either the list or noData.
			if (cd.isConnectingToInternet()) {
				progressBar.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				new EventTask().execute();
			} else {
				String message = mContext.getString(R.string.alert_no_internet);
				Constant.showAlertDialog(getActivity(), message, false);
			}
		} else {
			// A reused rootView may still be attached to its previous container and must be
			// detached before it is returned; if it has no parent, getParent() is null and the
			// NullPointerException is caught.
			try {
				((ViewGroup) rootView.getParent()).removeView(rootView);
			} catch (NullPointerException e) {
				e.printStackTrace();
			}

		}
		mmtext.prepareViewGroup(mContext, (FrameLayout) rootView.findViewById(R.id.main_layout), 0, true, true);
		// ////////////Refresh
		// Listener//////////////////////////////////////////////////
		swipe_container
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// isFirstInstance is set after execute(), but onPostExecute runs later on
						// this same main thread, so it still sees true and clears the old rows.
						if (cd.isConnectingToInternet()) {
							visible_item = 0;
							page = 1;
							swipe_container.setRefreshing(true);
							new EventTask().execute();
							isFirstInstance = true;

						} else {
							swipe_container.setRefreshing(false);
							String connection_alert = getResources()
									.getString(R.string.alert_no_internet);
							Constant.showAlertDialog(mContext,
									connection_alert, false);
						}
					}
				});
		// /////////Load
		// More///////////////////////////////////////////////////////
		listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				if (cd.isConnectingToInternet()) {
					// For example, after a first page of 10 rows, visible_item is 10 - 1 = 9,
					// so setData scrolls to the last row seen before the append.
					page++;
					visible_item = arr_latest_member.size() - 1;
					isFirstInstance = false;
					new EventTask().execute();
				} else {
					String connection_alert = getResources().getString(
							R.string.alert_no_internet);
					Constant.showAlertDialog(mContext, connection_alert, false);
					// No task runs in this branch, so setData never ends the load-more state; this
					// call ends it instead.
					listView.onLoadMoreComplete();
				}
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				String userID = mPref.getString(Constant.user_id, "0");
				// The clicked position indexes arr_latest_member directly, the same list the
				// adapter shows.
				String publicId = arr_latest_member.get(position).id;
				OtherAsynTask.sendToOtherProfile(userID, publicId, mContext,
						mPref);
			}

		});

		return rootView;
	}

	/**
	 * Called after every response, whether it succeeded or failed. It ends the load-more state,
	 * stops the spinner, toggles the empty view, and replaces the adapter with a new one over the
	 * whole list. It then scrolls to visible_item so that an append leaves the reader near the
	 * last row they saw.
	 */
	private void setData() {
		listView.onLoadMoreComplete();
		if (progressDialog.isShowing())
			progressDialog.dismiss();

		swipe_container.setRefreshing(false);
		checkNoData();
		adapter = new MemberListAdapter(mContext, R.layout.layout_cell,
				arr_latest_member);
		listView.setAdapter(adapter);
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

	// ==================================================================================
	// Event Task
	class EventTask extends AsyncTask<String, Void, String> {
		/**
		 * If Constant.post throws IOException, result stays "", new JSONObject("") throws
		 * JSONException, and the server-error toast path runs.
		 */
		String success, result, msg;

		EventTask() {
			success = "";
			result = "";
			msg = "";
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String serverUrl = "https://dating-app.example/api3/";
			Map<String, String> parameter = new HashMap<>();
			parameter.put("action", "likedMe");
			parameter.put("userId", mPref.getString(Constant.user_id, "0"));
			// page is read on the background thread when the task runs, after the listener has
			// already changed it.
			parameter.put("page", "" + page);
			try {
				result = Constant.post(serverUrl, parameter, mPref);
			} catch (IOException e) {
				e.printStackTrace();
			}
			Log.i("", "result=====" + result);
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
					// A first load or a refresh replaces the list; a load-more keeps the existing
					// rows and adds after them.
					if (isFirstInstance)
						arr_latest_member.clear();

					for (int i = 0; i < latestMember.length(); i++) {
						// A missing key throws, but rows added before it stay in the list.
						JSONObject obj = latestMember.getJSONObject(i)
								.getJSONObject("Like");
						InfoDashboard info_latest_member = new InfoDashboard();
						// liked_by is the member who gave the like, and it becomes the publicId
						// sent when the row is tapped.
						info_latest_member.id = obj.getString("liked_by");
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
					// optString yields an empty string when "msg" is absent, so the alert may show
					// no text.
					msg = objJson.optString("msg");
					Constant.showAlertDialog(mContext, msg, false);
					setData();
					// Undoes the increment made in onLoadMore; for example, a failed page 3 sets
					// page back to 2, so the next load-more requests page 3 again. After a failed
					// refresh, page stays 1.
					if (!isFirstInstance) page--;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(mContext,
						mContext.getResources().getString(R.string.server_eroor),
						Toast.LENGTH_LONG).show();
				setData();
				if (!isFirstInstance) page--;
			}
		}
	}

}
