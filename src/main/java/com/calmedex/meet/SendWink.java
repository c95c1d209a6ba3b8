/*
 * Shows a target user's profile header (name and age, city, gender-styled name and avatar, online
 * status) from intent extras, above a grid of winks loaded from the server with the current credit
 * balance. onCreate builds two image-loading option sets, reads the extras and calls
 * initializeVariable. initializeVariable binds the views and, when online, starts EventTask.
 * EventTask fills arr_list with InfoDashboard entries and calls setAdapter to attach a
 * SendWinkAdapter to the grid. The public sendWink posts a WinkSend for publicId with a given
 * kissId and rewrites current_balance from the response. progressDialog, mPref, publicId,
 * total_credit and current_balance are shared between the load and send paths.
 */
package com.calmedex.meet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.IntentCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calmedex.meet.adapters.SendWinkAdapter;
import com.calmedex.meet.info.InfoDashboard;
import com.calmedex.meet.utills.ConnectionDetector;
import com.calmedex.meet.utills.Constant;
import com.calmedex.meet.utills.OtherAsynTask;
import com.calmedex.meet.utills.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import mm.technomation.mmtext.mmtext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendWink extends AppCompatActivity {

    Context mContext;
    Activity mActivity;
    ConnectionDetector cd;
    Toolbar toolbar;
    SharedPreferences mPref;
    ProgressDialog progressDialog;
    TextView UserName;TextView userCity;
    RoundedImageView mm_image;
    ImageView mm_status;
    /**
     * The two option sets differ only in the placeholder drawable shown while loading, for an
     * empty URI or on failure. Both cache in memory and on disk and decode as RGB_565, which uses
     * 2 bytes per pixel instead of 4.
     */
    DisplayImageOptions options_male,options_female;
    GridView gridView;
    SendWinkAdapter adapter;
    /**
     * Rebuilt by EventTask; the same list instance is handed to the adapter.
     */
    ArrayList<InfoDashboard> arr_list;
    TextView current_balance;
    /**
     * Latest balance string from the server: total_credits after loading and credit_count after a
     * send.
     */
    String total_credit;
    String user_name="",user_age="";
    String user_city="",user_gender="";
    String user_image="";
    /**
     * login_status comes from the "status" extra; publicId identifies the wink recipient.
     */
    String login_status="",publicId="";

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mActivity = this;
        mPref = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
        Constant.setLanguage(mActivity, mPref);
        setContentView(R.layout.send_wink);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage(getResources().getString(R.string.please_wait));
        progressDialog.setCancelable(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            getWindow().setStatusBarColor(Color.BLACK);
        }
        Constant.getOverflowMenu(mContext);
        options_male = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_user_male) // resource or
                // drawable
                .showImageForEmptyUri(R.drawable.default_user_male) // resource or
                // drawable
                .showImageOnFail(R.drawable.default_user_male) // resource or drawable
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        options_female = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_user_female) // resource or
                // drawable
                .showImageForEmptyUri(R.drawable.default_user_female) // resource or
                // drawable
                .showImageOnFail(R.drawable.default_user_female) // resource or drawable
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        // All of these string extras must be supplied; user_gender and login_status are
        // dereferenced in initializeVariable.
        Bundle bundle = getIntent().getExtras();
        user_age = bundle.getString("user_age");
        user_city = bundle.getString("user_city");
        user_gender = bundle.getString("user_gender");
        user_name = bundle.getString("user_name");
        publicId = bundle.getString("publicId");
        user_image =bundle.getString("user_image");
        login_status =bundle.getString("status");
        arr_list = new ArrayList<InfoDashboard>();
        cd = new ConnectionDetector(mContext);
        initializeVariable();
    }

    private void initializeVariable() {
        gridView = (GridView) findViewById(R.id.gridview);
        UserName = (TextView) findViewById(R.id.user_name);
        userCity = (TextView) findViewById(R.id.user_city);
        current_balance=(TextView)findViewById(R.id.current_balance);
        mm_image = (RoundedImageView) findViewById(R.id.mm_image);
        mm_status=(ImageView)findViewById(R.id.mm_login_status);
        // Header reads name, comma, age; for example, user_name X and user_age 27 display as "X,
        // 27".
        UserName.setText(user_name+", "+user_age);
        getString(R.string.txt_years);
        userCity.setText(user_city);
        // Only "1" (any case) selects the male color, icon and placeholder; any other value,
        // including empty, selects the female style.
        if(user_gender.equalsIgnoreCase("1"))
        {
            UserName.setTextColor(getResources().getColor(R.color.submit_btn_color));
            UserName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.male_user, 0, 0, 0);
            ImageLoader.getInstance().displayImage(user_image,mm_image,options_male);
        }
        else
        {
            UserName.setTextColor(getResources().getColor(R.color.btn_background_color));
            UserName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.female_user, 0, 0, 0);
            ImageLoader.getInstance().displayImage(user_image,mm_image,options_female);
        }
        // "true" or "1", in any case, shows the online icon; every other value shows the invisible
        // one.
        if(login_status.equalsIgnoreCase("true")||login_status.equalsIgnoreCase("1"))
            mm_status.setImageResource(R.drawable.presence_online);
        else
            mm_status.setImageResource(R.drawable.presence_invisible);
        mmtext.prepareActivity(mActivity,0, true, true);

        // The wink list loads immediately; when offline, the grid stays empty and the balance
        // keeps its layout text.
        if (cd.isConnectingToInternet()) {
            progressDialog.show();
            new EventTask().execute();
        } else {
            String message = mContext
                    .getString(R.string.alert_no_internet);
            Constant.showAlertDialog(mContext, message, false);
        }

        // Opens FullImageView with a one-element images array at position 0, so only this avatar
        // is browsable.
        mm_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String images_arr[]={user_image};
                Intent intent =new Intent(mContext,FullImageView.class);
                intent.putExtra("images",images_arr);
                intent.putExtra("position",0);
                startActivity(intent);
            }
        });

    }

    /**
     * Same menu setup as the other screens: items copied in order for mmtext.prepareMenuItem, and
     * true shows the menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.splash, menu);
        MenuItem[] items = new MenuItem[menu.size()];
        for (int i = 0; i < menu.size(); i++)
            items[i] = menu.getItem(i);
        mmtext.prepareMenuItem(this,0,true,true,menu,items);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Settings and logout return true directly; the other cases reach super after acting, and
        // home finishes the activity.
        switch (id){
            case R.id.action_about_meet:
                Constant.sendIntent(mContext,AboutMeet.class);
                break;
            case R.id.action_contact:
                Constant.sendIntent(mContext, Contact.class);
                break;
            case R.id.action_privacy:
                Constant.sendIntent(mContext,Privacy.class);
                break;
            case R.id.action_terms:
                Constant.sendIntent(mContext,TermsAndConditions.class);
                break;
            case R.id.action_help_meet:
                Constant.sendIntent(mContext,FAQMeet.class);
                break;
            case R.id.action_guideline:
                Constant.sendIntent(mContext,GuideLines.class);
                break;
            case R.id.action_settings:
                Constant.sendIntent(mContext,SettingActivity.class);
                return true;
            case android.R.id.home:
                finish();
                break;
            case R.id.action_logout:
                // The login flag is committed synchronously before LoginActivity restarts the
                // task, clearing this screen from the back stack.
                OtherAsynTask.Logout(mPref.getString(Constant.user_id,""),mPref);
                mPref.edit().putBoolean(Constant.isLogin,false).commit();
                Intent refresh = new Intent(mContext, LoginActivity.class);
                ComponentName cn = refresh.getComponent();
                refresh = IntentCompat.makeRestartActivityTask(cn);
                startActivity(refresh);
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Fetches the wink catalogue for the current user; only userId is sent with getWinkList.
     */
    class EventTask extends AsyncTask<String, Void, String> {
        String success = "", result = "", msg = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String serverUrl = "https://api.dating.example/api3/";
            Map<String, String> parameter = new HashMap<String, String>();
            parameter.put("action", "getWinkList");
            parameter.put("userId", mPref.getString(Constant.user_id, ""));
            try {
                // If the post throws, result stays "" and onPostExecute fails to parse it, showing
                // the server-error toast.
                result = Constant.post(serverUrl, parameter, mPref);

            } catch (IOException e1) {
                e1.printStackTrace();
            }
            Log.i("", "result=====" + result);
            return result;
        }

        @Override
        protected void onPostExecute(String params) {
            super.onPostExecute(params);
            // Dismissed before any branching, so every outcome clears the dialog.
            progressDialog.dismiss();
            JSONObject objJson;
            try {
                objJson = new JSONObject(result);
                success = objJson.getString("success").toString();
                // Only "true" (any case) loads the list; any other value shows the response's
                // "msg", or an empty string when that key is absent.
                if (success.equalsIgnoreCase("true")) {
                    // Cleared before refilling, so a repeated load does not duplicate cells.
                    arr_list.clear();
                    total_credit=objJson.getString("total_credits");
                    String credits=getResources().getString(R.string.txt_credits);
                    // Appends to whatever text current_balance already holds, for example the
                    // layout label followed by " 50 " and the credits word.
                    current_balance.append(" "+total_credit+" "+credits);
                    JSONArray data = objJson.getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        // Each data element wraps its fields in a "Kiss" object; a missing key
                        // throws JSONException mid-loop, so setAdapter is skipped and the toast
                        // appears.
                        JSONObject obj=data.getJSONObject(i).getJSONObject("Kiss");
                        InfoDashboard info=new InfoDashboard();
                        info.id = obj.getString("id");
                        info.credits = obj.getString("credits");
                        info.picture_path = obj.getString("image_name");
                        info.title = obj.getString("title");
                        info.image_name_full = obj.getString("image_name_full");
                        arr_list.add(info);
                    }
                    // Called once, after the whole array has parsed.
                    setAdapter();
                } else
                    Constant.showAlertDialog(mContext,objJson.optString("msg"),false);
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(mContext,getResources().getString(R.string.server_eroor),Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Builds a fresh adapter over arr_list with the send_wink_cell layout and attaches it to the
     * grid.
     */
    private void setAdapter()
    {
        adapter = new SendWinkAdapter(mContext,R.layout.send_wink_cell, arr_list);
        gridView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Sends one wink to publicId; kissId is passed to the server unchanged. It can be called from
     * outside this class, since it is public.
     */
    public void sendWink(final String kissId)
    {
        AsyncTask<Void, Void, String> AsyncT = new AsyncTask<Void, Void, String>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Shown in onPreExecute, which runs on the UI thread before the background work.
                progressDialog.show();
            }

            @Override
            protected String doInBackground(Void... arg0) {
                // Starts empty, so a failed post reaches onPostExecute as "" and lands in the
                // JSONException toast.
                String result="";
                String serverUrl = "https://api.dating.example/api3/";
                Map<String, String> parameter = new HashMap<String, String>();
                parameter.put("action", "WinkSend");
                parameter.put("userId", mPref.getString(Constant.user_id, ""));
                parameter.put("publicId", publicId);
                parameter.put("kissId",kissId);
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
                progressDialog.dismiss();
                JSONObject objJson;
                try
                {
                    objJson = new JSONObject(result);
                    // "data" is read before "success" so both outcomes show the server's message;
                    // if "data" is missing, even a successful send ends in the toast.
                    String msg= objJson.getString("data");
                    if(objJson.getString("success").equalsIgnoreCase("true"))
                    {
                        // On success, the whole label is rebuilt with setText, replacing the text
                        // appended during loading: txt_current_balance, a space, credit_count (for
                        // example "45"), a space, then txt_credits.
                        total_credit=objJson.getString("credit_count");
                        String txt_current_balance=getResources().getString(R.string.txt_current_balance);
                        String credits=getResources().getString(R.string.txt_credits);
                        current_balance.setText(txt_current_balance+" "+total_credit+" "+credits);
                    }
                    Constant.showAlertDialog(mContext,msg,false);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, getResources().getString(R.string.server_eroor), Toast.LENGTH_LONG).show();
                }
            }
        };
        // The null varargs are unused because doInBackground ignores its parameters.
        AsyncT.execute(null, null, null);
    }
    /**
     * Lifecycle overrides that only delegate to super.
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    public void onStop() {
        super.onStop();
    }

}
