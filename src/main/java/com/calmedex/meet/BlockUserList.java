/*
 * Shows the signed-in user's blocked users as a paged list loaded from the server. onCreate builds
 * the screen and, when online, starts an EventTask for page 1. A swipe refresh resets page to 1
 * and visible_item to 0, so its reply replaces the list. Scrolling to the end raises page, and
 * that reply is appended. Every EventTask reply lands in arr_latest_member, and setData then
 * rebuilds the adapter, ends the loading indicators and restores the scroll position. page,
 * visible_item and isFirstInstance are shared between the listeners and the task, and tapping a
 * row opens that user's profile.
 */
package com.calmedex.meet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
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
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.calmedex.meet.adapters.BlockUserAdapter;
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

public class BlockUserList extends AppCompatActivity {

    Context mContext;
    Toolbar toolbar;
    ProgressDialog progressDialog;
    ArrayList<InfoDashboard> arr_latest_member;
    BlockUserAdapter adapter;
    ConnectionDetector cd;
    SwipeRefreshLayout swipe_container;
    LoadMoreListView listView;
    TextView noData, title;
    /**
     * The server page to request next. It starts at 1 and is stepped back after a failed
     * load-more.
     */
    int page = 1;
    /**
     * The row passed to setSelection after each adapter rebuild.
     */
    int visible_item = 0;
    /**
     * True when the next reply must replace the list, as on the first load and on refresh. False
     * when the reply must be appended, as on load-more.
     */
    private boolean isFirstInstance = true;
    Activity mActivity;
    SharedPreferences mPref;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mActivity = this;
        // These preferences hold the user id that the task, the row click and logout read.
        mPref = getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
        Constant.setLanguage(mActivity,mPref);
        setContentView(R.layout.member_list);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(false);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.BLACK);
        }
        Constant.getOverflowMenu(mContext);
        arr_latest_member = new ArrayList<InfoDashboard>();

        cd = new ConnectionDetector(mContext);

        progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage(getResources().getString(R.string.please_wait));
        progressDialog.setCancelable(false);

        swipe_container = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipe_container.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        // Moves the refresh spinner's resting position down by the action bar height resolved from
        // the theme.
        final TypedValue typed_value = new TypedValue();
        getTheme().resolveAttribute(R.attr.actionBarSize, typed_value, true);
        swipe_container.setProgressViewOffset(false, 0, getResources().getDimensionPixelSize(typed_value.resourceId));
        noData = (TextView) findViewById(R.id.noData);
        noData.setText(getString(R.string.txt_no_block_user));
        listView = (LoadMoreListView) findViewById(R.id.listView1);
        title = (TextView) findViewById(R.id.title);

        title.setText(R.string.txt_blocked_user);

        // When offline at start, no task runs and only an alert is shown. The list stays empty
        // until a refresh succeeds.
        if (cd.isConnectingToInternet()) {
            progressDialog.show();
            new EventTask().execute();
        } else {
            String connection_alert = getResources().getString(R.string.alert_no_internet);
            Constant.showAlertDialog(mContext, connection_alert, false);
        }

        swipe_container.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (cd.isConnectingToInternet()) {
                    // Resetting both counters makes the reply load page 1 and scroll to the top.
                    visible_item = 0;
                    page = 1;
                    swipe_container.setRefreshing(true);
                    new EventTask().execute();
                    // This is set after execute(), but it still takes effect before onPostExecute,
                    // which runs later on this UI thread. The refresh reply therefore clears the
                    // list.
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
                    page++;
                    // Keeps the list position after the adapter is rebuilt. For example, with 10
                    // rows loaded, it becomes 10 - 1 = 9, the last row before
                    // the appended page.
                    visible_item = (arr_latest_member.size()) - 1;
                    isFirstInstance = false;
                    new EventTask().execute();
                } else {
                    String connection_alert = getResources().getString(R.string.alert_no_internet);
                    Constant.showAlertDialog(mContext, connection_alert, false);
                    // No task will reach setData, which is the other place that ends the load-more
                    // state, so it is ended here.
                    listView.onLoadMoreComplete();
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {
                // Sends the signed-in id, or "0" if none is stored, and the tapped row's id.
                // position indexes arr_latest_member directly.
                String userID = mPref.getString(Constant.user_id, "0");
                String publicId = arr_latest_member.get(position).id;

                OtherAsynTask.sendToOtherProfile(userID, publicId, mContext, mPref);
            }
        });
        mmtext.prepareActivity(mActivity, 0, true, true);
    }

    /**
     * Fetches one page of blocked users. If post throws, result stays "", so new JSONObject("")
     * throws JSONException and a server-error toast shows over the rows already loaded.
     */
    class EventTask extends AsyncTask<String, Void, String> {
        String success = "";
        String result = "";
        String msg = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            String serverUrl = "https://api.example/api3/";

            Map<String, String> parameter = new HashMap<String, String>();
            parameter.put("action", "blockuserList");
            parameter.put("userId", mPref.getString(Constant.user_id, "0"));
            // page is read when the task runs, so it already holds the value set by the listener
            // that started it.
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
            // setData also checks and hides the dialog, so every outcome leaves it dismissed.
            progressDialog.dismiss();
            try {
                JSONObject objJson = new JSONObject(result);
                // A missing success key throws and is handled like an unreadable reply.
                success = objJson.getString("success").toString();
                if (success.equalsIgnoreCase("true")) {
                    JSONArray latestMember = objJson.getJSONArray("data");

                    // Load-more replies keep the earlier rows, while the first load and a refresh
                    // start over.
                    if (isFirstInstance) {
                        arr_latest_member.clear();
                    }
                    for (int i = 0; i < latestMember.length(); i++) {
                        // Each element wraps its user under "User". A missing field throws and
                        // ends the loop. Rows added before that stay in the list.
                        JSONObject obj = latestMember.getJSONObject(i).getJSONObject("User");

                        InfoDashboard info_latest_member = new InfoDashboard();
                        info_latest_member.id = obj.getString("id");
                        info_latest_member.user_image = obj.getString("user_image");
                        info_latest_member.username = obj.getString("username");
                        info_latest_member.login_status = obj.getString("login_status");
                        info_latest_member.gender = obj.getString("gender");
                        info_latest_member.city = obj.getString("city");
                        arr_latest_member.add(info_latest_member);
                    }
                    setData();
                } else {
                    // optString returns "" when msg is missing, so the alert may be empty instead
                    // of the code throwing.
                    msg = objJson.optString("msg");
                    Constant.showAlertDialog(mContext, msg, false);
                    setData();
                    // Undoes the increment from onLoadMore so the next load-more asks for the same
                    // page again. For example, a failed page 3 puts page back to 2, and the next
                    // scroll requests 3. The first load and a refresh leave page at 1.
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.splash, menu);
        // Copies every menu item into an array, which is handed to mmtext.prepareMenuItem together
        // with the menu.
        MenuItem[] mi = new MenuItem[menu.size()];
        for (int i = 0; i < menu.size(); i++) {
            mi[i] = menu.getItem(i);
        }
        mmtext.prepareMenuItem(this, 0, true, true, menu, mi);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        switch (id) {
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
            // Settings and logout return directly. The other menu cases fall through to super.
            case R.id.action_settings:
                Constant.sendIntent(mContext, SettingActivity.class);
                return true;
            case R.id.action_logout:
                OtherAsynTask.Logout(mPref.getString(Constant.user_id, ""), mPref);
                // commit writes the flag synchronously, before the login screen is started.
                mPref.edit().putBoolean(Constant.isLogin, false).commit();

                Intent intent = new Intent(mContext, LoginActivity.class);
                ComponentName cn = intent.getComponent();
                // makeRestartActivityTask builds an intent that clears the current task and starts
                // LoginActivity as its root, so Back cannot return to this screen.
                Intent mainIntent = IntentCompat
                        .makeRestartActivityTask(cn);
                startActivity(mainIntent);
                return true;
            // Up navigation closes this screen, and break still passes the item on to super.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Ends any load: it finishes load-more, hides the dialog and the refresh spinner, and toggles
     * the empty view. It then builds a new adapter over the whole arr_latest_member instead of
     * updating the old one. setSelection(visible_item) restores the position: row 0 after a
     * refresh, or the last row of the previous list after load-more.
     */
    private void setData() {
        listView.onLoadMoreComplete();
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        swipe_container.setRefreshing(false);
        checkNoData();
        adapter = new BlockUserAdapter(mContext, R.layout.block_user_cell, arr_latest_member);
        listView.setAdapter(adapter);
        listView.setSelection(visible_item);
        adapter.notifyDataSetChanged();
    }

    /**
     * An empty list shows noData and hides the list, so a first reply with no rows shows the
     * no-blocked-user text. One or more rows reverse both.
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
     * Only defers to the superclass; nothing is started or released here.
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
