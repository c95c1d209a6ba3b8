/*
 * Shows a paged list of friend requests, each row keyed by the request's sent_by user, with
 * pull-to-refresh and scroll-to-load-more. onCreateView builds the views once, keeps them in
 * rootView and, when a connection exists, fetches page 1. The refresh and load-more listeners set
 * the shared page, visible_item and isFirstInstance fields before starting an EventTask. The task
 * posts the action, the stored user id and the page number, then parses the response into
 * arr_latest_member, replacing the list on a first-page load and appending to it otherwise. Every
 * outcome ends in setData, which rebuilds the adapter and scrolls to visible_item.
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
import com.calmedex.meet.adapters.FriendRequestAdapter;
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

public class FragmentRequest extends Fragment {

    View rootView;
    TextView noData;

    Context mContext;
    SharedPreferences mPref;

    ProgressDialog progressDialog;
    ProgressBar progressBar;

    ConnectionDetector cd;

    LoadMoreListView listView;
    FriendRequestAdapter adapter;
    ArrayList<InfoDashboard> arr_latest_member;
    SwipeRefreshLayout swipe_container;

    /**
     * 1-based page number sent with each request. Load-more raises it before the task starts,
     * refresh resets it to 1, and a failed load-more lowers it again.
     */
    int page = 1;
    /**
     * List position that setData scrolls to after each response: 0 after a refresh, and the last
     * loaded row before a load-more.
     */
    int visible_item = 0;

    /**
     * True means the next successful response replaces the list instead of appending to it; it
     * also decides whether a failure rolls back page. It starts true, so the first fetch from
     * onCreateView replaces the list.
     */
    private boolean isFirstInstance = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Setup runs only on the first call. Later calls reuse the same views and loaded rows, so
        // a second initial fetch is never started.
        if (rootView == null) {

            rootView = inflater.inflate(R.layout.member_list_new, container, false);

            mContext = getActivity();
            mPref = mContext.getSharedPreferences(mContext.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);

            listView = (LoadMoreListView) rootView.findViewById(R.id.listView1);
            arr_latest_member = new ArrayList<InfoDashboard>();

            cd = new ConnectionDetector(mContext);
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage(mContext.getString(R.string.please_wait));
            progressDialog.setCancelable(false);
            progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
            noData = (TextView) rootView.findViewById(R.id.noData);
            noData.setText(R.string.txt_no_request);
            swipe_container = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
            swipe_container.setColorSchemeResources(android.R.color.holo_blue_bright,
                    android.R.color.holo_green_light,
                    android.R.color.holo_orange_light,
                    android.R.color.holo_red_light);
            TypedValue tv = new TypedValue();
            getActivity().getTheme().resolveAttribute(R.attr.actionBarSize, tv, true);
            int actionBarHeight = getResources().getDimensionPixelSize(tv.resourceId);
            swipe_container.setProgressViewOffset(false, 0, actionBarHeight);

            // Without a connection no task runs, so arr_latest_member stays empty until a
            // pull-to-refresh succeeds.
            if (cd.isConnectingToInternet()) {
                progressBar.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                new EventTask().execute();
            } else {
                String msg = mContext.getString(R.string.alert_no_internet);
                Constant.showAlertDialog(getActivity(), msg, false);
            }
        } else {
            // Reuse the cached view; detach it from its previous parent first
            try {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            } catch (NullPointerException e) {
                // A cached view with no parent makes getParent() return null and the call throw;
                // there is nothing to detach then, so the exception is only logged.
                e.printStackTrace();
            }
        }

        // Runs on every call, including when the cached view is reused.
        FrameLayout frm = (FrameLayout) rootView.findViewById(R.id.main_layout);
        mmtext.prepareViewGroup(mContext, frm, 0, true, true);

        // The listeners are set again on each onCreateView call, and each call replaces the
        // listener set earlier on the same view.
        swipe_container.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (cd.isConnectingToInternet()) {
                    visible_item = 0;
                    page = 1;
                    swipe_container.setRefreshing(true);
                    new EventTask().execute();
                    // This is set after execute(), but onPostExecute runs later on this same UI
                    // thread, so it still reads true and clears the old rows before adding the new
                    // ones.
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
                    // Raised before the task starts so doInBackground sends the next page number;
                    // if the response fails, onPostExecute lowers it again.
                    page++;
                    int num_row = arr_latest_member.size();
                    // Example: with 10 rows loaded, visible_item becomes 9.
                    visible_item = num_row - 1;
                    // Makes the coming response append its rows instead of clearing the list. If
                    // the list is empty here, visible_item becomes -1.
                    isFirstInstance = false;
                    new EventTask().execute();
                } else {
                    String connection_alert = getResources().getString(R.string.alert_no_internet);
                    Constant.showAlertDialog(mContext, connection_alert, false);
                    // No task runs on this path, so setData never ends the load-more state; it is
                    // ended here instead.
                    listView.onLoadMoreComplete();
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

                String id = mPref.getString(Constant.user_id, "0");
                // position indexes straight into arr_latest_member, the list the adapter shows; id
                // holds the sent_by value from the response.
                String public_id = arr_latest_member.get(position).id;
                OtherAsynTask.sendToOtherProfile(id, public_id, mContext, mPref);

            }
        });
        return rootView;
    }

    /**
     * Runs after each response, failed or not. A new adapter is built over the same list each
     * time, and the list is then moved to visible_item.
     */
    private void setData() {
        listView.onLoadMoreComplete();

        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        swipe_container.setRefreshing(false);

        // Runs before the adapter is set: an empty list hides the list view and shows noData with
        // the no-request text.
        checkNoData();

        adapter = new FriendRequestAdapter(mContext, R.layout.friend_request_cell, arr_latest_member);
        listView.setAdapter(adapter);
        // Keeps the view near the old end after a load-more, for example row 9 when 10 rows were
        // loaded before, and at the top after a refresh.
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

    /**
     * One fetch of the current page. The execute() arguments are not used; doInBackground runs off
     * the UI thread and onPostExecute runs back on it.
     */
    class EventTask extends AsyncTask<String, Void, String> {

        String success = "";
        /**
         * Starts empty, so if the post throws IOException it stays "" and parsing it in
         * onPostExecute fails, which leads to the server-error path.
         */
        String result = "";
        String msg = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            String url = "https://dating-app.example/api3/";

            Map<String, String> parameter = new HashMap<String, String>();
            parameter.put("action", "getFriendRequest");
            parameter.put("userId", mPref.getString(Constant.user_id, "0"));
            // Sent as decimal text, for example "3".
            parameter.put("page", "" + page);

            try {
                result = Constant.post(url, parameter, mPref);
            } catch (IOException e) {
                e.printStackTrace();
            }
            Log.i("", "result=====" + result);
            return result;
        }

        @Override
        protected void onPostExecute(String params) {
            super.onPostExecute(params);

            // Hidden on every outcome; only the first load in onCreateView shows it.
            progressBar.setVisibility(View.GONE);

            JSONObject objJson;
            try {
                // Parses the field result, which holds the same text as params.
                objJson = new JSONObject(result);
                success = objJson.getString("success").toString();

                // Any value other than "true", ignoring case, goes to the else branch and shows
                // the server's message.
                if (success.equalsIgnoreCase("true")) {

                    JSONArray getLatestMember = objJson.getJSONArray("data");
                    // The list is cleared only after the response is known to be successful, so a
                    // failed refresh leaves the earlier rows on screen.
                    if (isFirstInstance) {
                        arr_latest_member.clear();
                    }
                    for (int i = 0; i < getLatestMember.length(); i++) {
                        // A missing key throws JSONException. Rows already added in this loop stay
                        // in the list.
                        JSONObject obj = getLatestMember.getJSONObject(i).getJSONObject("FriendRequest");
                        InfoDashboard info_latest_member = new InfoDashboard();

                        info_latest_member.id = obj.getString("sent_by");
                        info_latest_member.user_image = obj.getString("user_image");
                        info_latest_member.username = obj.getString("username");
                        info_latest_member.login_status = obj.getString("login_status");
                        info_latest_member.gender = obj.getString("gender");
                        info_latest_member.city = obj.getString("city");
                        info_latest_member.age = obj.getString("age");
                        // Only this list stores friendListId, in friendRelationId; the
                        // sent-request list does not read it.
                        info_latest_member.friendRelationId = obj.getString("friendListId");

                        arr_latest_member.add(info_latest_member);
                    }
                    // Called once, after all rows of the page are added.
                    setData();

                } else {
                    // optString returns "" when msg is absent, so a missing message gives an empty
                    // alert rather than an exception.
                    msg = objJson.optString("msg");
                    Constant.showAlertDialog(mContext, msg, false);
                    setData();
                    // Only a load-more rolls back. For example, if page 3 fails, page becomes 2
                    // and the next load-more asks for 3 again. After a refresh, page stays 1.
                    if (!isFirstInstance) page--;
                }

            } catch (JSONException e) {
                e.printStackTrace();
                // Reached for unparsable text, including the "" left after an IOException, or for
                // a missing key. Rows parsed before the failure stay in the list and are shown by
                // setData.
                Toast.makeText(mContext, mContext.getResources().getString(R.string.server_eroor), Toast.LENGTH_LONG).show();
                setData();
                if (!isFirstInstance) page--;
            }
        }
    }
}
