/*
 * Shows only the partners returned by the "getChatUsers" action with type "chat", with the same
 * open and delete behaviour as the full list. onCreateView inflates and wires the view once,
 * caches it for later calls, and starts an EventTask load if a connection exists; pull-to-refresh
 * repeats the load. EventTask fetches in the background, then on the main thread rebuilds
 * arr_latest_member from rows whose show_status is "1" and calls setData. A long press asks for
 * confirmation, stores the row index in deletePosition and runs DeleteChat, which drops that row
 * when the server reports success.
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

/**
 * The listeners, both AsyncTask inner classes and setData all share these fields, above all
 * arr_latest_member and the adapter built over it.
 */
public class FragmentChats extends Fragment{

    View rootView;
    LoadMoreListView listView;
    ChatAdapter adapter;
    Context mContext;
    SharedPreferences mPref;
    /**
     * Rows on screen, indexed directly by list position in the click and long-click listeners.
     */
    ArrayList<InfoDashboard> arr_latest_member;
    int page=1;
    /**
     * Row that setSelection scrolls to after each load; a refresh resets it to 0.
     */
    int visible_item = 0;
    ProgressBar progressBar;
    ConnectionDetector cd;
    ProgressDialog progressDialog;
    SwipeRefreshLayout swipe_container;
    TextView noData;

    /**
     * While true, each successful load clears the rows first, so results replace the list instead
     * of being appended; a refresh sets it to true again.
     */
    private boolean isFirstInstance = true;
    /**
     * Set just before DeleteChat runs so its result handler knows which row to remove.
     */
    int deletePosition = 0;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates and wires the view; the automatic load therefore happens
        // once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.member_list_new, container, false);
            mContext = getActivity();

            mPref = mContext.getSharedPreferences(mContext.getResources().
                    getString(R.string.app_name), Context.MODE_PRIVATE);


            listView= (LoadMoreListView) rootView.findViewById(R.id.listView1);
            arr_latest_member = new ArrayList<InfoDashboard>();
            cd=new ConnectionDetector(mContext);

            // Non-cancelable, so it stays up until DeleteChat or setData dismisses it.
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage(mContext.getString(R.string.please_wait));
            progressDialog.setCancelable(false);

            progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
            noData = (TextView) rootView.findViewById(R.id.noData);
            noData.setText(R.string.txt_no_chats);

            swipe_container = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
            swipe_container.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                    android.R.color.holo_orange_light, android.R.color.holo_red_light);
            // Offsets the refresh spinner by the theme's action bar height so it appears below the
            // bar.
            TypedValue typed_value = new TypedValue();
            getActivity().getTheme().resolveAttribute(R.attr.actionBarSize, typed_value, true);
            swipe_container.setProgressViewOffset(false, 0, getResources().getDimensionPixelSize(typed_value.resourceId));

            // Until setData runs, the progress bar replaces the list. Offline, only an alert
            // appears and the list stays empty until a refresh succeeds.
            if(cd.isConnectingToInternet()){
                progressBar.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                new EventTask().execute();

            }else{
                String message=mContext.getString(R.string.alert_no_internet);
                Constant.showAlertDialog(getActivity(),message,false);
            }
        } else {
            // Reuse the cached view; detach it from its previous parent first
            try {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }catch (NullPointerException e){
                // Removing from a null parent throws NullPointerException when the cached view is
                // not attached anywhere; it is logged and ignored.
                e.printStackTrace();
            }
        }

        // Needs main_layout to be a FrameLayout; runs on every call, cached view included.
        mmtext.prepareViewGroup(mContext, (FrameLayout)rootView.findViewById(R.id.main_layout), 0, true, true);

        // Set again on each onCreateView; the new listener replaces the previous one.
        swipe_container.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (cd.isConnectingToInternet()) {
                    visible_item = 0;
                    page = 1;
                    swipe_container.setRefreshing(true);
                    new EventTask().execute();
                    // Takes effect before the result is handled, since onPostExecute runs on the
                    // main thread after this handler returns.
                    isFirstInstance = true;

                } else {
                    // No task runs here, so the spinner must be stopped directly.
                    swipe_container.setRefreshing(false);
                    String connection_alert = getResources().getString(R.string.alert_no_internet);
                    Constant.showAlertDialog(mContext, connection_alert, false);
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {
                Intent intent = new Intent(mContext, ConversationActivity.class);
                // Extras carry the partner's id, name, image and gender from the row at this
                // position to ConversationActivity.
                intent.putExtra("friendId", arr_latest_member.get(position).id);
                intent.putExtra("user_name", arr_latest_member.get(position).username);
                intent.putExtra("user_image", arr_latest_member.get(position).user_image);
                intent.putExtra("user_gender", arr_latest_member.get(position).gender);
                startActivity(intent);
            }

        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
                // One menu entry opens a second, confirmation dialog; only its positive button
                // deletes.
                final CharSequence[] items = {getString(R.string.txt_delete_conversation)};
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(R.string.app_name);
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {

                        final String messgae = getString(R.string.alert_delete);
                        String yes = getResources().getString(R.string.ok);
                        String no = getString(R.string.cancel);

                        AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
                        alert.setMessage(messgae);
                        alert.setPositiveButton(yes, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deletePosition = position;
                                progressDialog.show();
                                // The partner id is read on the main thread and passed as the
                                // task's only parameter.
                                new DeleteChat().execute(arr_latest_member.get(position).id);
                            }
                        });

                        alert.setNegativeButton(no, null);
                        alert.show();
                    }
                });
                builder.show();
                // true consumes the long press, so no click fires afterwards.
                return true;
            }
        });
        return rootView;
    }


    /**
     * Called after every EventTask outcome to end the load-more state, the dialog and the refresh
     * spinner. A new ChatAdapter is created over arr_latest_member each time, then the list
     * scrolls to visible_item.
     */
    private void setData() {

        listView.onLoadMoreComplete();
        if (progressDialog.isShowing()){
            progressDialog.dismiss();
        }

        swipe_container.setRefreshing(false);

        checkNoData();

        adapter = new ChatAdapter(mContext, R.layout.layout_cell, arr_latest_member);
        listView.setAdapter(adapter);
        listView.setSelection(visible_item);
        adapter.notifyDataSetChanged();

    }

    /**
     * Switches to the empty text when no rows remain, for example after deleting the last
     * conversation.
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
     * Deletes all messages with one partner; pass exactly one argument, the partner id, and set
     * deletePosition first.
     */
    class DeleteChat extends AsyncTask<String, Void, String> {
        String success = "", result = "";
        String msg = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String serverUrl = "https://chatserver.example/api3/";
            Map<String, String> parameter = new HashMap<String, String>();
            parameter.put("action", "deleteAllChat");
            // Falls back to "0" as the user id when preferences hold none.
            parameter.put("userId", mPref.getString(Constant.user_id, "0"));
            parameter.put("friendId", ""+params[0]);

            try {
                // If the post throws IOException, result remains "" and the JSON parse below fails
                // into the toast branch.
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

            progressDialog.dismiss();

            try {
                JSONObject objJson = new JSONObject(result);
                // A missing "success" key throws JSONException; the comparison ignores case.
                success = objJson.getString("success").toString();

                if (success.equalsIgnoreCase("true")) {

                    // Removes by index, so deletePosition must still name the same partner as when
                    // the delete was confirmed.
                    arr_latest_member.remove(deletePosition);
                    // Uses the adapter from the latest setData call, then checkNoData handles the
                    // case where no rows are left.
                    adapter.notifyDataSetChanged();
                    checkNoData();

                } else {
                    msg = objJson.optString("msg");
                    Constant.showAlertDialog(mContext, msg, false);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(mContext,
                        mContext.getResources().getString(R.string.server_eroor),
                        Toast.LENGTH_LONG).show();
            }

        }

    }


    /**
     * Loads only partners of type "chat"; arguments to execute are ignored.
     */
    class EventTask extends AsyncTask<String, Void, String> {
        String success="", result="";
        String msg="";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String serverUrl = "https://chatserver.example/api3/";
            Map<String, String> parameter = new HashMap<String, String>();
            parameter.put("action","getChatUsers");
            parameter.put("userId", mPref.getString(Constant.user_id, "0"));
            parameter.put("type", "chat");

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
            // Hidden before parsing so the progress bar disappears even if the response cannot be
            // parsed.
            progressBar.setVisibility(View.GONE);

            try{

                JSONObject objJson = new JSONObject(result);
                success = objJson.getString("success").toString();
                // "success" must be present or JSONException sends control to the toast branch;
                // "true" matches in any case.
                if(success.equalsIgnoreCase("true")){

                    JSONArray latestMember = objJson.getJSONArray("data");

                    if(isFirstInstance){
                        arr_latest_member.clear();
                    }

                    for (int i = 0; i < latestMember.length(); i++) {

                        // Each entry must wrap its fields in a "User" object. A missing key throws
                        // JSONException and shows the server-error toast.
                        JSONObject obj = latestMember.getJSONObject(i).getJSONObject("User");
                        // Entries whose show_status is not exactly "1" are skipped: an array of
                        // four entries with one "0" gives three rows.
                        if ((obj.getString("show_status")).equals("1")) {
                            InfoDashboard info_latest_member=new InfoDashboard();
                            info_latest_member.id=obj.getString("id");
                            info_latest_member.user_image=obj.getString("user_image");
                            info_latest_member.username=obj.getString("username");
                            info_latest_member.login_status=obj.getString("login_status");
                            info_latest_member.gender=obj.getString("gender");
                            info_latest_member.isFromChat = true;
                            // "dob" is copied as received into age.
                            info_latest_member.age = obj.getString("dob");
                            info_latest_member.unread_message = obj.getString("unread_message");

                            arr_latest_member.add(info_latest_member);
                        }
                    }

                    setData();

                }else{

                    // An absent "msg" yields an empty alert; setData still stops the spinner and
                    // shows the current rows.
                    msg = objJson.optString("msg");
                    Constant.showAlertDialog(mContext, msg, false);
                    setData();

                }

            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(mContext,
                        mContext.getResources().getString(R.string.server_eroor),
                        Toast.LENGTH_LONG).show();
                // Rows added before the failing entry stay, on a list that may already be cleared,
                // and setData shows them.
                setData();
            }

        }

    }

}
