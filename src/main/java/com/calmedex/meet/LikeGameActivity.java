/*
 * A swipe-card screen for liking or passing on other users. On creation, if a connection is
 * reported, EventTask fetches a likeGame batch and appends each returned user to arr_list. setData
 * then turns the list into CardModel cards in a shared adapter on the CardContainer. Each like or
 * dislike, by swipe or by button, removes the head of arr_list. A like also posts the head's id
 * through likeUnlike. checkNoData switches between the card view and the empty view, and fetches
 * another batch when the list empties and the last reported total_count is above 20.
 */
package com.calmedex.meet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.IntentCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.andtinder.model.CardModel;
import com.andtinder.model.Orientations;
import com.andtinder.view.CardContainer;
import com.andtinder.view.SimpleCardStackAdapter;
import com.calmedex.meet.info.InfoDashboard;
import com.calmedex.meet.utills.ConnectionDetector;
import com.calmedex.meet.utills.Constant;
import com.calmedex.meet.utills.OtherAsynTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import mm.technomation.mmtext.mmtext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LikeGameActivity extends AppCompatActivity{

    Context mContext;
    Activity mActivity;
    SharedPreferences mPref;
    Toolbar toolbar;
    ProgressDialog progressDialog;
    ConnectionDetector cd;
    Button btn_submit;
    EditText old_email,new_email;
    /**
     * Pending users in server order. Dismiss callbacks always act on index 0 and remove it, and
     * each successful fetch appends to the end.
     */
    ArrayList<InfoDashboard> arr_list;

    private CardContainer mCardContainer;
    ImageView btn_like,btn_unlike;
    int position = 0;
    CardModel cardModel;
    /**
     * Created once and only ever added to; setData adds a card for every user in arr_list.
     */
    SimpleCardStackAdapter adapter;
    TextView noData;
    int mNextAdapterPosition = 1;
    /**
     * Total reported by the last successful likeGame reply. It stays 0 until then, so checkNoData
     * never fetches again before a first success.
     */
    int total_count = 0;

    @SuppressLint("NewApi")
    @Override
        protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        mActivity = this;
        mPref = getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
        Constant.setLanguage(mActivity, mPref);

        setContentView(R.layout.like_game_activity);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage(getResources().getString(R.string.please_wait));
        progressDialog.setCancelable(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        cd = new ConnectionDetector(mContext);

        initializeVariable();

    }

    private void initializeVariable()
    {
        mCardContainer	= (CardContainer)findViewById(R.id.layoutview);
        arr_list = new ArrayList<InfoDashboard>();
        btn_like = (ImageView)findViewById(R.id.btn_like);
        btn_unlike = (ImageView)findViewById(R.id.btn_unlike);
        noData = (TextView)findViewById(R.id.noData);
        adapter = new SimpleCardStackAdapter(this);

        // The first batch is requested only when a connection is reported; otherwise no request is
        // made here, and no later call retries it.
        if (cd.isConnectingToInternet()) {
            progressDialog.show();
            new EventTask().execute();
        }

        btn_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // These guards skip the container call once arr_list is empty, for example after
                // the last card was dismissed.
                if(arr_list.size() > 0) {
                    mCardContainer.like();
                }
            }
        });
        btn_unlike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(arr_list.size() > 0) {
                    mCardContainer.dislike();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.splash, menu);
        MenuItem[] items = new MenuItem[menu.size()];
        for (int i = 0; i < menu.size(); i++) {
            items[i] = menu.getItem(i);
        }
        mmtext.prepareMenuItem(this, 0, true, true,menu, items);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        switch (id) {
            case android.R.id.home: {
                finish();
                break;
            }
            case R.id.action_about_meet: {
                Constant.sendIntent(mContext, AboutMeet.class);
                break;
            }
            case R.id.action_contact: {
                Constant.sendIntent(mContext, Contact.class);
                break;
            }
            case R.id.action_privacy: {
                Constant.sendIntent(mContext, Privacy.class);
                break;
            }
            case R.id.action_terms: {
                Constant.sendIntent(mContext, TermsAndConditions.class);
                break;
            }
            case R.id.action_help_meet: {
                Constant.sendIntent(mContext, FAQMeet.class);
                break;
            }case R.id.action_guideline: {
                Constant.sendIntent(mContext, GuideLines.class);
                break;
            }case R.id.action_settings: {
                Constant.sendIntent(mContext, SettingActivity.class);
                return  true;
            }
            case R.id.action_logout:{
                OtherAsynTask.Logout(mPref.getString(Constant.user_id,""),mPref);
                mPref.edit().putBoolean(Constant.isLogin, false).commit();
                Intent intent = new Intent(mContext, LoginActivity.class);
                ComponentName cn = intent.getComponent();
                Intent mainIntent = IntentCompat.makeRestartActivityTask(cn);
                startActivity(mainIntent);
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Called after each successful fetch. It updates the empty/card view visibility, then builds
     * one card per pending user and attaches dismiss handlers that keep arr_list in step with the
     * stack.
     */
    private void setData()
    {
        checkNoData();

        // With zero users the loop is skipped; only checkNoData's view switch, and possibly a new
        // fetch, happen.
        if(arr_list.size() > 0)
        {
            Log.i("","array list size========="+arr_list.size());

            if(progressDialog.isShowing())
                progressDialog.dismiss();

            mCardContainer.setOrientation(Orientations.Orientation.Disordered);

            // Walks the list from last to first, so index 0 is the last card added. Example with
            // users A, B, C at indexes 0 to 2: cards are added in the order C, B, A.
            for(int i=arr_list.size()-1;i>=0;i--)
            {
                String id = arr_list.get(i).id;
                String username = arr_list.get(i).username;
                String login_status = arr_list.get(i).login_status;
                String gender = arr_list.get(i).gender;
                String dob = arr_list.get(i).dob;
                String city = arr_list.get(i).city;
                String age = arr_list.get(i).age;
                String user_image = arr_list.get(i).user_image;



                cardModel = new CardModel(id,username,login_status,gender,dob,city,age,user_image);

                adapter.add(cardModel);
                // The same adapter is set on the container again after each add.
                mCardContainer.setAdapter(adapter);
                cardModel.setOnClickListener(new CardModel.OnClickListener() {
                    @Override
                    public void OnClickListener() {
                        Log.i("Swipeable Cards", "I am pressing the card");
                    }
                });

                cardModel.setOnCardDimissedListener(new CardModel.OnCardDimissedListener() {
                    @Override
                    public void onLike() {
                        // The head's id is sent to likeUnlike before the head is removed. The
                        // LIKED toast shows even if the list was already empty.
                        if(arr_list.size() >0) {
                            likeUnlike(arr_list.get(0).id);
                            arr_list.remove(0);
                            Log.i("","array list size======"+arr_list.size());
                            checkNoData();
                        }
                        Toast.makeText(mContext,"LIKED",1500).show();

                    }

                    @Override
                    public void onDislike() {

                        // Dislike only drops the head of the list; nothing is sent to the server.
                        if(arr_list.size() >0) {
                            arr_list.remove(0);
                            Log.i("","array list size======"+arr_list.size());
                            checkNoData();
                        }



                    }

                });

            }

        }

        mmtext.prepareActivity(mActivity, 0, true, true);

    }

    /**
     * Shows the empty view and hides the cards when arr_list is empty, otherwise the reverse. It
     * runs from setData and after each dismissal.
     */
    private void checkNoData() {
        if(arr_list.size()==0) {
            noData.setVisibility(View.VISIBLE);
            mCardContainer.setVisibility(View.GONE);
            // Load the next batch once the stack runs out and more users exist
            if(total_count > 20) {
                // Example: with total_count 35, a new likeGame request starts once the list
                // empties; with 20 or less, the empty view stays. Because setData calls this
                // first, an empty batch with total_count above 20 also requests again at once.
                if (cd.isConnectingToInternet()) {
                    progressDialog.show();
                    new EventTask().execute();
                }
            }
        }else{
            noData.setVisibility(View.GONE);
            mCardContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Posts a userLike action pairing the logged-in user's id with the liked user's id as
     * publicId. An alert appears only when the reply's success is not true.
     */
    public void likeUnlike(final String user_id) {
        AsyncTask<Void, Void, String> updateTask = new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                String result = "";
                String serverUrl = "https://app.example/api3/";
                Map<String, String> parameter = new HashMap<String, String>();
                parameter.put("action", "userLike");
                parameter.put("userId",mPref.getString(Constant.user_id,""));
                parameter.put("publicId",user_id);

                try {
                    result = Constant.post(serverUrl, parameter,mPref);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Log.i("", " result=====" + result);
                return result;
            }

            @Override
            protected void onPostExecute(String result) {

                try {
                    JSONObject objJson = new JSONObject(result);

                    String success = objJson.getString("success").toString();
                    // data is read before success is checked, so a reply without data lands in the
                    // catch even when success is true.
                    String data = objJson.getString("data").toString();
                    if (!success.equalsIgnoreCase("true")) {
                        // On failure, the server's data field is shown as the alert text.
                        Constant.showAlertDialog(mContext, data, false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, getResources().getString(R.string.server_eroor), Toast.LENGTH_LONG).show();
                }
            }
        };
        // The three null Void arguments are ignored by doInBackground.
        updateTask.execute(new Void[]{null, null, null});
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }




    /**
     * Fetches one batch of candidate users and, on success, appends them to arr_list and rebuilds
     * the cards through setData.
     */
    class EventTask extends AsyncTask<String, Void, String> {

        String success = "", result = "", msg = "";


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {

            String serverUrl = "https://app.example/api3/";
            Map<String, String> parameter = new HashMap<String, String>();
            // The request carries only the action and the stored user id; a missing id is sent as
            // an empty string.
            parameter.put("action", "likeGame");
            parameter.put("userId",mPref.getString(Constant.user_id,""));

            try {
                // If post throws IOException, result keeps its initial value and is handed to the
                // parser in onPostExecute.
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
            // Dismissed unconditionally before parsing, so every path below, including errors,
            // leaves no dialog showing.
            progressDialog.dismiss();

            try {
                JSONObject objJson = new JSONObject(result);
                success = objJson.getString("success").toString();

                if(success.equalsIgnoreCase("true")) {
                    // total_count arrives as a string and is parsed to int; it drives the refetch
                    // rule in checkNoData.
                    total_count = Integer.parseInt(objJson.getString("total_count"));
                    JSONArray latestMember = objJson.getJSONArray("data");
                    for (int i = 0; i < latestMember.length(); i++) {
                        // Each array element wraps its user fields in a User object; a missing
                        // field throws JSONException and stops the loop.
                        JSONObject obj = latestMember.getJSONObject(i).getJSONObject("User");

                        InfoDashboard info_latest_member = new InfoDashboard();
                        info_latest_member.id = obj.getString("id");
                        info_latest_member.user_image = obj.getString("user_image");
                        info_latest_member.username = obj.getString("username");
                        info_latest_member.login_status = obj.getString("login_status");
                        info_latest_member.gender = obj.getString("gender");
                        info_latest_member.dob = obj.getString("dob");
                        info_latest_member.city = obj.getString("city");
                        info_latest_member.age = obj.getString("age");
                        // Users are appended, so any entries still pending from an earlier batch
                        // stay ahead of the new ones.
                        arr_list.add(info_latest_member);
                        System.out.println("info latest meber"+info_latest_member.user_image);
                    }
                    // setData runs once, after the whole batch has been added.
                    setData();
                }else{
                    // optString does not throw when msg is absent, unlike the getString calls
                    // above.
                    msg = objJson.optString("msg");
                    Constant.showAlertDialog(mContext, msg, false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Unparsable text or a missing key ends here with the generic server-error toast;
                // users added before the failure stay in arr_list without setData running.
                Toast.makeText(mContext, getResources().getString(R.string.server_eroor), Toast.LENGTH_LONG).show();
            }

        }
    }
}
