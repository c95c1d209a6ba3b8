/*
 * Shows a paged list of members from the iLiked server action, with pull-to-refresh, load-more on
 * scroll, and a tap that opens a member's profile. onCreateView builds the view tree once and
 * starts the first EventTask. It also wires the load-more, refresh and click listeners. Each
 * EventTask sends the current page number. On the main thread it either appends the parsed rows to
 * arr_latest_member or, when isFirstInstance is true, replaces them, then calls setData to rebuild
 * the adapter. Load-more raises page and clears isFirstInstance. Refresh resets page to 1 and sets
 * the flag again. A failed load-more lowers page back.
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

public class FragmentILiked extends Fragment {
    View rootView;
    MemberListAdapter adapter;
    Context mContext;
    LoadMoreListView listView;
    ArrayList<InfoDashboard> arr_latest_member;
    SharedPreferences mPref;
    ConnectionDetector cd;
    TextView noData;
    /**
     * page is the number sent to the server. visible_item is the row setData scrolls to after a
     * rebuild.
     */
    int page = 1, visible_item = 0;
    /**
     * True for the first load and for refresh, so the reply replaces the list. False after a
     * load-more, so the rows are appended.
     */
    private boolean isFirstInstance = true;
    ProgressDialog progressDialog;
    ProgressBar progressBar;
    SwipeRefreshLayout swipe_container;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The views are built only on the first call. Later calls reuse the cached tree, so the
        // loaded pages, page counter and scroll target carry over.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.member_list_new, container,
                    false);
            mContext = getActivity();
            mPref = mContext.getSharedPreferences(mContext.getResources().getString(R.string.app_name),
                    Context.MODE_PRIVATE);
            listView = (LoadMoreListView) rootView.findViewById(R.id.listView1);

            arr_latest_member = new ArrayList<InfoDashboard>();
            cd = new ConnectionDetector(mContext);
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage(mContext.getString(R.string.please_wait));
            progressDialog.setCancelable(false);

            progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
            noData = (TextView) rootView.findViewById(R.id.noData);
            noData.setText(R.string.txt_no_likes);

            // Fires when the list asks for more rows. Offline, onLoadMoreComplete is called here
            // because no task will reach setData to call it.
            listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    if (cd.isConnectingToInternet()) {
                        // The page is raised before the request. If that page fails, onPostExecute
                        // lowers it again, so the next load-more asks for the same page. Example:
                        // page 2 fails, page returns to 1, and the next scroll asks for 2 again.
                        page++;
                        // Keeps the scroll near the old end after the rebuild. Example: 20 rows
                        // loaded gives 20 - 1 = 19. A second load with 40 rows gives 39.
                        visible_item = arr_latest_member.size() - 1;
                        // Set before execute so that onPostExecute appends rather than clears.
                        isFirstInstance = false;
                        new EventTask().execute();
                    } else {
                        String connection_alert = getResources().getString(R.string.alert_no_internet);
                        Constant.showAlertDialog(mContext, connection_alert, false);
                        listView.onLoadMoreComplete();

                    }
                }
            });

            swipe_container = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
            swipe_container.setColorSchemeResources(android.R.color.holo_blue_bright,
                    android.R.color.holo_green_light, android.R.color.holo_orange_light,
                    android.R.color.holo_red_light);

            TypedValue typed_value = new TypedValue();
            // Turns the theme's action bar size into pixels and uses it as the refresh spinner's
            // end offset.
            getActivity().getTheme().resolveAttribute(R.attr.actionBarSize, typed_value, true);
            swipe_container.setProgressViewOffset(false, 0,
                    getResources().getDimensionPixelSize(typed_value.resourceId));

            // On the first load the spinner shows and the list stays hidden until the reply
            // arrives. Offline, only the alert appears and no task runs.
            if (cd.isConnectingToInternet()) {
                progressBar.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                new EventTask().execute();
            } else {
                String message = mContext.getString(R.string.alert_no_internet);
                Constant.showAlertDialog(getActivity(), message, false);
            }

        } else {
            // A reused rootView is still attached to the earlier container and must be detached
            // before it is returned, since a view can have only one parent. With no parent, the
            // null from getParent() makes the call throw, which is caught and logged.
            try {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        // Runs on every onCreateView, not only when the view is first built, so the cached
        // main_layout frame is passed to it again each time the view is reused.
        mmtext.prepareViewGroup(mContext, (FrameLayout) rootView.findViewById(R.id.main_layout),
                0, true, true);

        // implement setOnRefreshListener event on SwipeRefreshLayout
        swipe_container.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Refresh resets to page 1 and the first row. Offline, the spinner is stopped here
                // because no task will run setData.
                if (cd.isConnectingToInternet()) {
                    visible_item = 0;
                    page = 1;
                    swipe_container.setRefreshing(true);
                    new EventTask().execute();
                    // Setting this after execute() is still in time, because onPostExecute runs
                    // later on the main thread, after this handler returns.
                    isFirstInstance = true;
                } else {
                    swipe_container.setRefreshing(false);
                    String connection_alert = getResources().getString(R.string.alert_no_internet);
                    Constant.showAlertDialog(mContext, connection_alert, false);
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    final int position, long id) {
                // Falls back to "0" when no user id is stored.
                String userID = mPref.getString(Constant.user_id, "0");
                // A row position indexes the list directly, because setData builds the adapter
                // over this same list.
                String publicId = arr_latest_member.get(position).id;

                OtherAsynTask.sendToOtherProfile(userID, publicId, mContext, mPref);
            }
        });

        return rootView;
    }


    /**
     * Called after every reply, including failures, so the load-more footer state, the refresh
     * spinner and the dialog are always reset. A fresh adapter is built each time. Because
     * setAdapter resets the scroll, setSelection must follow it.
     */
    private void setData() {
        listView.onLoadMoreComplete();
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        swipe_container.setRefreshing(false);

        checkNoData();

        adapter = new MemberListAdapter(mContext, R.layout.layout_cell, arr_latest_member);
        listView.setAdapter(adapter);
        // After a load-more, visible_item points at the last row shown before the new page, so the
        // list stays near where the user scrolled instead of jumping to the top.
        listView.setSelection(visible_item);
        adapter.notifyDataSetChanged();

    }


    /**
     * Swaps the list for the noData text when no rows are held. This includes a first load that
     * failed.
     */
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
     * Each instance makes one request. The worker thread only builds and sends it, and all parsing
     * and view changes happen in onPostExecute on the main thread.
     */
    class EventTask extends AsyncTask<String, Void, String> {
        String success = "", result = "", msg = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... uri) {
            String serverUrl = "https://dating-api.example/api3/";
            Map<String, String> parameter = new HashMap<String, String>();
            parameter.put("action", "iLiked");
            // The page goes as text, so page 3 is sent as "3".
            parameter.put("page", "" + page);
            parameter.put("userId", mPref.getString(Constant.user_id, "0"));
            try {
                // On IOException, result stays an empty string. Parsing it then throws, which
                // leads to the server-error toast and the page rollback.
                result = Constant.post(serverUrl, parameter, mPref);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Logs the raw response under an empty tag.
            Log.i("", "result=====" + result);
            return result;
        }

        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);
            progressBar.setVisibility(View.GONE);

            try {
                JSONObject objJson = new JSONObject(result);
                success = objJson.getString("success").toString();
                // getString turns a JSON boolean into text, so both true and "true" match, in any
                // case. A missing success key throws into the catch.
                if (success.equalsIgnoreCase("true")) {
                    JSONArray arr_test_list = objJson.getJSONArray("data");
                    // Old rows are dropped only once a good reply for a first load or refresh
                    // arrives, so a failed refresh keeps what was on screen.
                    if (isFirstInstance == true) {
                        arr_latest_member.clear();
                    }
                    for (int i = 0; i < arr_test_list.length(); i++) {
                        JSONObject likeEntry = arr_test_list.getJSONObject(i);
                        // Each entry wraps the member fields in a Like object. A missing Like key
                        // throws into the catch. Inside it, the profile id comes from user_id
                        // rather than id, and no dob is read.
                        JSONObject obj = likeEntry.getJSONObject("Like");
                        InfoDashboard info_latest_member = new InfoDashboard();
                        // Every key read here must be present. A missing one throws mid-loop,
                        // keeping rows added so far.
                        info_latest_member.id = obj.getString("user_id");
                        info_latest_member.user_image = obj
                                .getString("user_image");
                        info_latest_member.username = obj
                                .getString("username");
                        info_latest_member.login_status = obj
                                .getString("login_status");
                        info_latest_member.gender = obj
                                .getString("gender");
                        info_latest_member.city = obj.getString("city");
                        info_latest_member.age = obj.getString("age");
                        arr_latest_member.add(info_latest_member);
                    }

                    // An empty data array adds nothing. page stays raised, so the next load-more
                    // asks for the page after it.
                    setData();

                } else {
                    // optString gives an empty string when msg is absent.
                    msg = objJson.optString("msg");
                    Constant.showAlertDialog(mContext, msg, false);
                    setData();
                    // Rolls back only a failed load-more page. A first load or refresh stays at
                    // page 1.
                    if (!isFirstInstance) page--;
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
                Toast.makeText(
                        mContext,
                        mContext.getResources().getString(R.string.server_eroor),
                        Toast.LENGTH_LONG).show();
                setData();
                // Same rollback for an unreadable reply, so a retry asks for the same page again.
                if (!isFirstInstance) page--;

            }

        }
    }
}
