/*
 * Lists chat partners the server reports as online and lets the user open or delete a conversation
 * with one of them. onCreateView builds the view once and starts EventTask, which posts
 * getChatUsers with type online and keeps only entries whose show_status is "1". Every outcome of
 * EventTask ends in setData, which binds a new ChatAdapter over arr_latest_member. A tap opens
 * ConversationActivity for that partner. A long press leads through two dialogs to DeleteChat,
 * which posts deleteAllChat and, on success, drops the row at deletePosition. Both tasks change
 * arr_latest_member only in onPostExecute, on the UI thread.
 */
package com.calmedex.meet.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

import com.calmedex.meet.ConversationActivity;
import com.calmedex.meet.R;
import com.calmedex.meet.adapters.ChatAdapter;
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

public class FragmentOnline extends Fragment {
	View rootView;
	ArrayList<InfoDashboard> arr_latest_member;
	LoadMoreListView listView;
	Context mContext;
	SharedPreferences mPref;
	ConnectionDetector cd;
	int page = 1;
	int visible_item = 0;
	ChatAdapter adapter;
	ProgressDialog progressDialog;
	ProgressBar progressBar;
	SwipeRefreshLayout swipe_container;
	/**
	 * When true, a successful load clears arr_latest_member first, so the reply replaces the list;
	 * this class only ever sets it to true.
	 */
	private boolean isFirstInstance = true;
	TextView noData;
	/**
	 * Row index saved when a delete is confirmed and read back by DeleteChat when the server
	 * replies; the non-cancelable progress dialog shown during the request keeps the user from
	 * starting a second delete meanwhile.
	 */
	int deletePosition = 0;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The view is inflated and the first load started only on the first call; later calls
		// reuse rootView and the rows already loaded.
		if (rootView == null) {

			rootView = inflater.inflate(R.layout.member_list_new, container, false);
			mContext = getActivity();
			mPref = mContext.getSharedPreferences(mContext.getResources()
					.getString(R.string.app_name),
					Context.MODE_PRIVATE);
			listView = (LoadMoreListView) rootView.findViewById(R.id.listView1);
			arr_latest_member = new ArrayList<InfoDashboard>();
			cd = new ConnectionDetector(mContext);
			progressDialog = new ProgressDialog(mContext);
			progressDialog.setMessage(mContext.getString(R.string.please_wait));
			progressDialog.setCancelable(false);
			progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
			noData = (TextView) rootView.findViewById(R.id.noData);
			noData.setText(R.string.txt_no_online);
			swipe_container = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
			swipe_container.setColorSchemeResources(android.R.color.holo_blue_bright,
					android.R.color.holo_green_light,
					android.R.color.holo_orange_light,
					android.R.color.holo_red_light);

			// Offset the refresh indicator by the action bar height
			final TypedValue tv = new TypedValue();
			getActivity().getTheme().resolveAttribute(R.attr.actionBarSize, tv, true);
			swipe_container
					.setProgressViewOffset(false, 0, this.getResources()
							.getDimensionPixelSize(tv.resourceId));

			// Without a connection no task starts; only an alert is shown until the user pulls to
			// refresh.
			if(cd.isConnectingToInternet())
			{	
				progressBar.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				new EventTask().execute();		
				
			}
			else 
			{
				String message = mContext.getString(R.string.alert_no_internet);
				Constant.showAlertDialog(getActivity(), message, false);
			}
		}
		else 
		{
			// Reuse the already inflated view; detach it from its old parent
			try {
				((ViewGroup) rootView.getParent()).removeView(rootView);
			} catch (NullPointerException e) {
				// getParent() is null when the cached view is not attached, which lands here and
				// is only logged.
				e.printStackTrace();
			}
		}
		// Runs on every call, including with a reused rootView, and the cast requires the layout's
		// main_layout view to be a FrameLayout.
		mmtext.prepareViewGroup(mContext, (FrameLayout) rootView.findViewById(R.id.main_layout) ,0,true,true);

		swipe_container.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				if(cd.isConnectingToInternet()){
					visible_item = 0;
					page = 1;
					swipe_container.setRefreshing(true);
					new EventTask().execute();		
					// Takes effect before the reply is handled, since onPostExecute cannot run on
					// the UI thread until this callback returns.
					isFirstInstance = true;	
				}else {
					swipe_container.setRefreshing(false);
					String connection_alert = getResources().getString(R.string.alert_no_internet);
					Constant.showAlertDialog(mContext, connection_alert, false);
				}
			}
		});


		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// The extras are read from the row at position; ConversationActivity receives them
				// under the keys friendId, user_name, user_image and user_gender.
				Intent chat_intent = new Intent(mContext, ConversationActivity.class);
				chat_intent.putExtra("friendId", arr_latest_member.get(position).id);
				chat_intent.putExtra("user_name", arr_latest_member.get(position).username);
				chat_intent.putExtra("user_image", arr_latest_member.get(position).user_image);
				chat_intent.putExtra("user_gender", arr_latest_member.get(position).gender);
				startActivity(chat_intent);
			}
		});
		
		// Returning true consumes the long press, so the tap listener does not also open the
		// conversation.
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
				// The first dialog offers a single action, so its listener ignores which item was
				// picked and goes straight to a confirmation.
				final CharSequence[] items = {
						getString(R.string.txt_delete_conversation)
				};
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

				builder.setTitle(R.string.app_name);
				builder.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						String messgae = FragmentOnline.this.getString(R.string.alert_delete);
						String yes = FragmentOnline.this.getResources()
								.getString(R.string.ok);
						String no = getString(R.string.cancel);
						AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
						alert.setMessage(messgae);
						alert.setPositiveButton(yes,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
														int which) {
										// position comes from the long press; it is stored before
										// the request so DeleteChat removes the row whose id was
										// sent.
										deletePosition = position;
										progressDialog.show();
										new DeleteChat().execute(arr_latest_member.get(position).id);
									}
								});
						// A null listener on the negative button just closes the dialog.
						alert.setNegativeButton(no, null);
						alert.show();
					}
				});
				builder.show();
				return true;
			}
		});

		return rootView;

	}


	/**
	 * Runs after each load, failed or not. It rebuilds the adapter and restores the scroll position
	 * from visible_item.
	 */
	private void setData(){
		// Tells the load-more list that loading finished, even when nothing was added.
		listView.onLoadMoreComplete();

		if(progressDialog.isShowing())
			progressDialog.dismiss();

		swipe_container.setRefreshing(false);
		checkNoData();
		// A new ChatAdapter is bound on every load; DeleteChat later updates this same instance
		// instead of building another.
		adapter = new ChatAdapter(mContext, R.layout.layout_cell, arr_latest_member);
		listView.setAdapter(adapter);
		// Scrolls to visible_item, which a refresh resets to row 0.
		listView.setSelection(visible_item);
		adapter.notifyDataSetChanged();

		
	}


	/**
	 * Also called after a delete, so removing the last row switches to the empty-state text.
	 */
	private void checkNoData() {
		if(arr_latest_member.size() == 0){
			noData.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}else {
			noData.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}	
	}


	/**
	 * Fetches the online chat partners off the UI thread; success, result and msg hold the parts
	 * of the last reply.
	 */
	class EventTask extends AsyncTask <String, Void, String>
	{
		String success="";
		String result="";
		String msg="";

		protected void onPreExecute() {
			super.onPreExecute();			

		};
		protected String doInBackground(String... arg0) {

			String serverUrl = "https://dating-service.example/api3/";

			Map<String, String> parameter = new HashMap<String, String> ();
			parameter.put("action", "getChatUsers");
			parameter.put("userId", mPref.getString(Constant.user_id,"0"));
			// Sends type=online with the action; which users come back is decided by the server's
			// reply.
			parameter.put("type", "online");

			try {
				// On an IOException result stays "", which makes the parse in onPostExecute throw
				// and show the server-error toast.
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
				JSONObject objJson = new JSONObject( result );
				success = objJson.getString("success").toString();		

				if(success.equalsIgnoreCase("true"))
				{	
					JSONArray latestMember = objJson.getJSONArray("data");	
					if(isFirstInstance)
						arr_latest_member.clear();

					for (int i=0;i<latestMember.length();i++)
					{

						// A missing key throws, which keeps the rows added so far.
						JSONObject obj = latestMember.getJSONObject(i).getJSONObject("User");
						// Entries whose show_status is not "1" are skipped, so 5 entries with two
						// set to "0" give 3 rows; a missing key throws and ends the loop.
						if(obj.getString("show_status").equals("1")) {
							InfoDashboard info_latest_member = new InfoDashboard();

							info_latest_member.id=obj.getString("id");
							info_latest_member.user_image=obj.getString("user_image");
							info_latest_member.username=obj.getString("username");
							info_latest_member.login_status=obj.getString("login_status");
							info_latest_member.gender=obj.getString("gender");
							info_latest_member.isFromChat=true;
							// age is filled from the dob field, unread_message is kept for the
							// chat row, and isFromChat marks the entry as coming from this list.
							info_latest_member.age=obj.getString("dob");
							info_latest_member.unread_message=obj.getString("unread_message");
							arr_latest_member.add(info_latest_member);
						}

					}

					setData();

				}
				else
				{
					// optString gives "" when msg is absent; setData still runs so the indicators
					// stop and the list is rebound.
					msg = objJson.optString("msg");
					Constant.showAlertDialog(mContext, msg, false);				
					setData();
				}			
			}
			catch (JSONException e) {
				// Reached on malformed JSON, a missing key or an empty result; rows added before
				// the failure stay and are shown by setData.
				e.printStackTrace();
				Toast.makeText(mContext, mContext.getResources()
						.getString(R.string.server_eroor), Toast.LENGTH_LONG)
				.show();
				setData();
			}
		}
	}


	/**
	 * Deletes every message exchanged with one partner, whose id is the task's only argument.
	 */
	class DeleteChat extends AsyncTask <String, Void, String>
	{
		String success="";
		String result="";
		String msg="";

		protected void onPreExecute() {
			super.onPreExecute();
		};

		protected String doInBackground(String... params) {

			String serverUrl = "https://dating-service.example/api3/";

			Map<String, String> parameter = new HashMap<String, String> ();
			parameter.put("action", "deleteAllChat");
			parameter.put("userId", mPref.getString(Constant.user_id,"0"));
			// params[0] is the friend id passed to execute() from the long-press confirmation.
			parameter.put("friendId", params[0]+"");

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
			// Dismissed first so the blocking dialog closes on success, refusal and parse failure
			// alike.
			progressDialog.dismiss();

			try {
				JSONObject objJson = new JSONObject( result );
				success = objJson.getString("success").toString();

				if(success.equalsIgnoreCase("true"))
				{	
					// Removes the row at deletePosition and notifies the existing adapter rather
					// than rebuilding it; checkNoData then shows the empty text if that was the
					// last row.
					arr_latest_member.remove(deletePosition);
					adapter.notifyDataSetChanged();
					checkNoData();
				}
				else
				{
					// On a refusal the row stays in the list and the server's msg, possibly blank,
					// is shown.
					msg = objJson.optString("msg");
					Constant.showAlertDialog(mContext, msg, false);
				}
			} catch (JSONException e) {
				// On a malformed reply the row stays in the list and only a toast appears.
				e.printStackTrace();
				Toast.makeText(mContext, mContext.getResources()
						.getString(R.string.server_eroor), Toast.LENGTH_LONG)
						.show();
			}
		}
	}

}
