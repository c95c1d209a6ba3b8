/*
 * Shows a pull-to-refresh list of the members returned by the latest-member server action, and
 * opens a member's profile on tap. The first onCreateView builds and caches the view tree and
 * starts an EventTask when online. Every call wires the refresh and click listeners. The task's
 * reply is parsed on the main thread into arr_latest_member, and setData rebuilds the adapter and
 * picks the list or the empty text. With no load-more listener, isFirstInstance is never cleared,
 * so each successful reply replaces all the rows.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentLatestMember extends Fragment {
    View rootView;
    MemberListAdapter adapter;
    Context mContext;
    LoadMoreListView listView;
    /**
     * Shared by the adapter and the click handler. Positions line up because setData builds the
     * adapter straight over this list.
     */
    ArrayList<InfoDashboard> arr_latest_member;
    SharedPreferences mPref;
    ConnectionDetector cd;
    TextView noData;
    /**
     * Reset on refresh. page is not part of this request, and visible_item stays 0, so setData
     * always returns to the first row.
     */
    int page = 1, visible_item = 0;
    /**
     * While true, a good reply empties the list before filling it. This class never sets it to
     * false.
     */
    private boolean isFirstInstance = true;
    ProgressDialog progressDialog;
    ProgressBar progressBar;
    SwipeRefreshLayout swipe_container;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The views are inflated only once. Later calls return the same tree, which keeps the
        // loaded rows.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.member_list_new, container,
                    false);
            mContext = getActivity();
            // This preferences file, named by the app_name string, holds the user id read under
            // Constant.user_id by the request and the click handler.
            mPref = mContext.getSharedPreferences(mContext.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);

            listView = (LoadMoreListView) rootView.findViewById(R.id.listView1);

            arr_latest_member = new ArrayList<InfoDashboard>();
            cd = new ConnectionDetector(mContext);
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage(mContext.getString(R.string.please_wait));
            progressDialog.setCancelable(false);

            progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
            noData = (TextView) rootView.findViewById(R.id.noData);
            noData.setText(R.string.txt_no_likes);

            swipe_container = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
            swipe_container.setColorSchemeResources(android.R.color.holo_blue_bright,
                    android.R.color.holo_green_light, android.R.color.holo_orange_light,
                    android.R.color.holo_red_light);

            // Converts the theme's action bar size to pixels and sets it as the refresh spinner's
            // end offset.
            TypedValue typed_value = new TypedValue();
            getActivity().getTheme().resolveAttribute(R.attr.actionBarSize, typed_value, true);
            swipe_container.setProgressViewOffset(false, 0,
                    getResources().getDimensionPixelSize(typed_value.resourceId));

            // The first load hides the list behind the spinner until the reply is handled.
            // Offline, only an alert is shown and no task starts.
            if (cd.isConnectingToInternet()) {
                progressBar.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                new EventTask().execute();
            } else {
                String message = mContext.getString(R.string.alert_no_internet);
                Constant.showAlertDialog(getActivity(), message, false);
            }

        } else {
            // The cached rootView must leave the earlier container before it is returned, since a
            // view can have only one parent. A null parent makes this throw, which is caught and
            // logged.
            try {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        // implement setOnRefreshListener event on SwipeRefreshLayout
        swipe_container.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Offline, the refresh spinner is stopped here because no task will call setData
                // to stop it.
                if (cd.isConnectingToInternet()) {
                    visible_item = 0;
                    page = 1;
                    swipe_container.setRefreshing(true);
                    new EventTask().execute();
                    // Safe to set after execute(), because onPostExecute runs on the main thread
                    // only after this handler returns.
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
                // Uses "0" when no user id is stored.
                String userID = mPref.getString(Constant.user_id, "0");
                // Uses the row position as a direct index, which holds because the adapter wraps
                // this same list.
                String publicId = arr_latest_member.get(position).id;

                OtherAsynTask.sendToOtherProfile(userID, publicId, mContext, mPref);
            }
        });

        return rootView;
    }


    /**
     * Runs after every reply to reset the load-more, dialog and refresh state. A new adapter is
     * created each time. setAdapter moves the scroll to the top, so setSelection follows it.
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
        listView.setSelection(visible_item);
        adapter.notifyDataSetChanged();

    }


    /**
     * With no rows held, the noData text replaces the list. A failed first load ends here too.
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
     * One request per instance. Sending happens on a worker thread, and parsing and view updates
     * happen in onPostExecute on the main thread.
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
            parameter.put("action", Constant.action_latest_member);
            parameter.put("userId", mPref.getString(Constant.user_id, "0"));
            try {
                // When an IOException is thrown, result stays an empty string. Parsing that
                // throws, so a network failure shows the server-error toast.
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
            try {
                // Hidden as the first step inside the try, before parsing, so the spinner goes
                // away for every reply, including one that cannot be parsed.
                progressBar.setVisibility(View.GONE);

                JSONObject objJson = new JSONObject(result);
                success = objJson.getString("success").toString();
                // getString coerces a JSON boolean to text, so both true and "true" pass, in any
                // case. A missing success key jumps to the catch.
                if (success.equalsIgnoreCase("true")) {
                    JSONArray arr_test_list = objJson.getJSONArray("data");
                    if (isFirstInstance == true) {
                        arr_latest_member.clear();
                    }
                    for (int i = 0; i < arr_test_list.length(); i++) {
                        JSONObject obj = arr_test_list.getJSONObject(i);
                        InfoDashboard info_latest_member = new InfoDashboard();
                        // Every key read here must be present. A missing key throws mid-loop,
                        // keeping the rows added so far.
                        info_latest_member.id = obj.getString("id");
                        info_latest_member.user_image = obj
                                .getString("user_image");
                        info_latest_member.username = obj
                                .getString("username");
                        info_latest_member.login_status = obj
                                .getString("login_status");
                        info_latest_member.gender = obj
                                .getString("gender");
                        info_latest_member.dob = obj.getString("dob");
                        info_latest_member.city = obj.getString("city");
                        info_latest_member.age = obj.getString("age");
                        arr_latest_member.add(info_latest_member);
                    }

                    setData();

                } else {
                    // optString returns an empty string when msg is absent. The earlier rows are
                    // kept, so setData shows them again.
                    msg = objJson.optString("msg");
                    Constant.showAlertDialog(mContext, msg, false);
                    setData();
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
                Toast.makeText(
                        mContext,
                        mContext.getResources().getString(R.string.server_eroor),
                        Toast.LENGTH_LONG).show();
                // Still redraws, so the refresh spinner stops and the empty text appears if no
                // rows were loaded before.
                setData();

            }

        }
    }

}
