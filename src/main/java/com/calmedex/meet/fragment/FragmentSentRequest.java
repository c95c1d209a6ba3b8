/*
 * Shows a paged list of friend requests, each row keyed by the request's sent_to user, with
 * pull-to-refresh and scroll-to-load-more. onCreateView builds the views once, caches them in
 * rootView and, when online, loads page 1. The refresh and load-more listeners update the shared
 * page, visible_item and isFirstInstance fields, then start an EventTask. The task posts the
 * getFriendRequestSent action with the stored user id and page, then parses the rows into
 * arr_latest_member, replacing it for a first page and appending otherwise. Every outcome ends in
 * setData, which rebuilds the adapter and restores the scroll position.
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

public class FragmentSentRequest extends Fragment {

    View rootView;
    TextView noData;

    Context mContext;
    SharedPreferences mPref;

    ProgressDialog progressDialog;
    ProgressBar progressBar;

    ConnectionDetector cd;

    LoadMoreListView listView;
    MemberListAdapter adapter;
    ArrayList<InfoDashboard> arr_latest_member;
    SwipeRefreshLayout swipe_container;

    /**
     * 1-based page number sent to the server. Load-more increments it first, refresh resets it to
     * 1, and a failed load-more decrements it back.
     */
    int page = 1;
    /**
     * Position setData scrolls to: 0 after a refresh, and the last row held before a load-more.
     */
    int visible_item = 0;

    /**
     * When true, a successful response clears the list before adding rows; when false, it appends
     * them and a failure rolls page back. It starts true for the initial load.
     */
    private boolean isFirstInstance = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call builds views and starts a fetch. Later calls keep the loaded rows
        // and reuse the same views.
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
            noData.setText(R.string.txt_no_pending_request);
            swipe_container = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
            swipe_container.setColorSchemeResources(android.R.color.holo_blue_bright,
                    android.R.color.holo_green_light,
                    android.R.color.holo_orange_light,
                    android.R.color.holo_red_light);
            TypedValue tv = new TypedValue();
            getActivity().getTheme().resolveAttribute(R.attr.actionBarSize, tv, true);
            int actionBarHeight = getResources().getDimensionPixelSize(tv.resourceId);
            swipe_container.setProgressViewOffset(false, 0, actionBarHeight);

            // When offline, no task starts and the list stays empty until a refresh succeeds.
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
                // getParent() is null when the cached view is not attached anywhere, so the call
                // throws; nothing needs detaching then, so this is only logged.
                e.printStackTrace();
            }
        }

        // Applied on every call, including for the reused view.
        FrameLayout frm = (FrameLayout) rootView.findViewById(R.id.main_layout);
        mmtext.prepareViewGroup(mContext, frm, 0, true, true);

        // Set on every onCreateView call; each call replaces the listener set before on the same
        // view.
        swipe_container.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (cd.isConnectingToInternet()) {
                    visible_item = 0;
                    page = 1;
                    swipe_container.setRefreshing(true);
                    new EventTask().execute();
                    // Although set after execute(), this runs before onPostExecute, which is
                    // posted to the same UI thread, so the response still clears the old rows.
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
                    // Incremented first so the background request carries the next page; a failed
                    // response takes it back down.
                    page++;
                    int num_row = arr_latest_member.size();
                    // Example: with 10 rows loaded, visible_item becomes 9.
                    visible_item = num_row - 1;
                    // The coming response appends its rows. With no rows loaded, visible_item is
                    // -1 here.
                    isFirstInstance = false;
                    new EventTask().execute();
                } else {
                    String connection_alert = getResources().getString(R.string.alert_no_internet);
                    Constant.showAlertDialog(mContext, connection_alert, false);
                    // No task follows on this path, so the load-more state is ended here rather
                    // than in setData.
                    listView.onLoadMoreComplete();
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

                String id = mPref.getString(Constant.user_id, "0");
                // The click position indexes directly into arr_latest_member; id is the sent_to
                // value parsed from the response.
                String public_id = arr_latest_member.get(position).id;
                OtherAsynTask.sendToOtherProfile(id, public_id, mContext, mPref);

            }
        });
        return rootView;
    }

    /**
     * Called after each response, failed or not. It builds a fresh adapter over the same list
     * each time, then moves the list to visible_item.
     */
    private void setData() {
        listView.onLoadMoreComplete();

        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        swipe_container.setRefreshing(false);

        // Done before the adapter is set: with no rows, noData shows the no-pending-request text
        // and the list is hidden.
        checkNoData();

        adapter = new MemberListAdapter(mContext, R.layout.layout_cell, arr_latest_member);
        listView.setAdapter(adapter);
        // After a load-more this keeps the old last row in view, for example row 9 of 10; after a
        // refresh it is the top.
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
     * Loads the current page once; execute() arguments are ignored. doInBackground runs off the UI
     * thread and onPostExecute runs on it.
     */
    class EventTask extends AsyncTask<String, Void, String> {

        String success = "";
        /**
         * Stays "" when the post throws IOException; parsing that text then fails and takes the
         * server-error path.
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
            parameter.put("action", "getFriendRequestSent");
            parameter.put("userId", mPref.getString(Constant.user_id, "0"));
            // page is sent as text, for example "2".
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

            // Hidden whatever the outcome; only the initial load shows it.
            progressBar.setVisibility(View.GONE);

            JSONObject objJson;
            try {
                // Parses the result field, which holds the same text as params.
                objJson = new JSONObject(result);
                success = objJson.getString("success").toString();

                // Only "true", in any case, is a success; everything else shows the server's
                // message.
                if (success.equalsIgnoreCase("true")) {

                    JSONArray getLatestMember = objJson.getJSONArray("data");
                    // Cleared only once the response has succeeded, so a failed refresh keeps the
                    // earlier rows.
                    if (isFirstInstance) {
                        arr_latest_member.clear();
                    }
                    for (int i = 0; i < getLatestMember.length(); i++) {
                        // A missing key throws JSONException. Rows already added in this loop stay
                        // in the list.
                        JSONObject obj = getLatestMember.getJSONObject(i).getJSONObject("FriendRequest");
                        InfoDashboard info_latest_member = new InfoDashboard();

                        // sent_to becomes the row id that a tap sends to the profile screen.
                        info_latest_member.id = obj.getString("sent_to");
                        info_latest_member.user_image = obj.getString("user_image");
                        info_latest_member.username = obj.getString("username");
                        info_latest_member.login_status = obj.getString("login_status");
                        info_latest_member.gender = obj.getString("gender");
                        info_latest_member.city = obj.getString("city");
                        info_latest_member.age = obj.getString("age");

                        arr_latest_member.add(info_latest_member);
                    }
                    // Called once, after all of the page's rows are added.
                    setData();

                } else {
                    // optString gives "" when msg is missing, so the alert can be empty but does
                    // not throw.
                    msg = objJson.optString("msg");
                    Constant.showAlertDialog(mContext, msg, false);
                    setData();
                    // Rollback applies only to load-more: page 4 failing sets it to 3, so the next
                    // load-more requests 4 again.
                    if (!isFirstInstance) page--;
                }

            } catch (JSONException e) {
                e.printStackTrace();
                // Covers unparsable text, including the "" left by an IOException, and missing
                // keys. Rows already added stay and are displayed by setData.
                Toast.makeText(mContext, mContext.getResources().getString(R.string.server_eroor), Toast.LENGTH_LONG).show();
                setData();
                if (!isFirstInstance) page--;
            }
        }
    }
}
