/*
 * A screen for inviting a friend by email. Tapping submit runs three checks in order: the field
 * must not be blank, a connection must be reported, and the address must pass
 * IOUtils.isValidEmail. Only then is the progress dialog shown and EventTask started. EventTask
 * posts a sendInvitationByEmail action with the user's stored email and id and the friend's
 * address. On the main thread it parses the reply, shows the server's msg and clears the field
 * when success is true. The toolbar menu opens the shared info screens or logs the user out.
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
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.calmedex.meet.utills.ConnectionDetector;
import com.calmedex.meet.utills.Constant;
import com.calmedex.meet.utills.IOUtils;
import com.calmedex.meet.utills.OtherAsynTask;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import mm.technomation.mmtext.mmtext;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteFriends extends AppCompatActivity{

    Context mContext;
    Activity mActivity;
    SharedPreferences mPref;
    Toolbar toolbar;
    /**
     * Non-cancelable dialog shown just before EventTask starts and dismissed in its onPostExecute,
     * so it covers the whole request.
     */
    ProgressDialog progressDialog;
    /**
     * Checked on every submit that passes the blank test; when it reports no connection, no
     * request is sent.
     */
    ConnectionDetector cd;

    Button btn_submit;
    EditText et_email;

    /**
     * Lint's NewApi warning is suppressed here; setStatusBarColor below is guarded by an explicit
     * SDK check instead.
     */
    @SuppressLint("NewApi")
    @Override
        protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        mActivity = this;
        // Preferences come from a file named after the app_name string in private mode. The
        // user id and email read later are stored in it.
        mPref = getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
        Constant.setLanguage(mActivity, mPref);

        setContentView(R.layout.invite_friends);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // setStatusBarColor exists only from Lollipop (API 21), so earlier versions keep the
        // theme's status bar color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.BLACK);
        }

        Constant.getOverflowMenu(mContext);

        progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage(getResources().getString(R.string.please_wait));
        progressDialog.setCancelable(false);


        cd = new ConnectionDetector(mContext);
        // Runs after the dialog and detector are created, because the submit listener uses both.
        initializeVariable();

    }

    /**
     * Binds the email field and submit button and attaches the click handler that validates input
     * and starts EventTask.
     */
    private void initializeVariable()
    {
        et_email = (EditText)findViewById(R.id.et_email);
        btn_submit = (Button)findViewById(R.id.btn_submit);

        mmtext.prepareActivity(mActivity, 0, true, true);

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Example: an empty field gets the blank-email error, "abc" while online gets the
                // invalid-email error, and any input while offline gets the no-internet alert.
                if (TextUtils.isEmpty(et_email.getText().toString())) {
                    String email_error = getResources().getString(R.string.error_blank_email);
                    et_email.setError(email_error);
                }
                else {
                    if (cd.isConnectingToInternet()) {

                        // Format is checked only after connectivity, so offline users see the
                        // network alert even for a malformed address.
                        if (IOUtils.isValidEmail(et_email.getText().toString())) {
                            progressDialog.show();
                            // Nothing is passed to execute; the task reads the address from the
                            // field itself when it runs.
                            new EventTask().execute();
                        }else{

                            String email_error = mContext.getString(R.string.error_not_valid_email);
                            et_email.setError(email_error);
                        }
                    } else {
                        String connection_alert = getResources().getString(R.string.alert_no_internet);
                        Constant.showAlertDialog(mContext, connection_alert, false);
                    }
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.splash, menu);
        // mmtext.prepareMenuItem takes the items as an array alongside the menu, so they are
        // copied out by index.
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


        // Items that break here still reach super.onOptionsItemSelected, whose value is returned;
        // settings and logout return true directly.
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
                // Logout hands the stored user id to OtherAsynTask.Logout, then clears the login
                // flag with commit, which writes synchronously before the login screen starts.
                OtherAsynTask.Logout(mPref.getString(Constant.user_id,""),mPref);
                mPref.edit().putBoolean(Constant.isLogin, false).commit();
                Intent intent = new Intent(mContext, LoginActivity.class);
                ComponentName cn = intent.getComponent();
                // makeRestartActivityTask starts LoginActivity as the root of a fresh task,
                // clearing the existing back stack so Back cannot return here.
                Intent mainIntent = IntentCompat.makeRestartActivityTask(cn);
                startActivity(mainIntent);
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }




    class EventTask extends AsyncTask<String, Void, String> {

        /**
         * Per-task copies of the reply's success flag, raw text and message; result is filled in
         * doInBackground and read again in onPostExecute.
         */
        String success = "", result = "", msg = "";


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {

            String serverUrl = "https://app.example/api3/";
            Map<String, String> parameter = new HashMap<String, String>();
            parameter.put("action", "sendInvitationByEmail");
            // Sender email and id come from preferences; a missing key sends an empty string.
            parameter.put("email", mPref.getString(Constant.user_email,""));
            parameter.put("userId", mPref.getString(Constant.user_id,""));
            parameter.put("friendEmail", et_email.getText().toString());

            try {
                // If post throws IOException, the trace is printed and result keeps its initial
                // value, which then goes to the parser in onPostExecute.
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
            if (progressDialog.isShowing())
                progressDialog.dismiss();

            try {
                // Parses the result field rather than the params argument; both hold the same
                // string because doInBackground returns result.
                JSONObject objJson = new JSONObject(result);
                success = objJson.getString("success").toString();

                // msg is read before success is checked, so a reply without msg goes to the catch
                // even when success is false.
                msg = objJson.getString("msg").toString();

                // Case-insensitive, so "true" and "TRUE" both count; any other value shows nothing
                // and leaves the typed address in place.
                if(success.equalsIgnoreCase("true")) {

                    Constant.showAlertDialog(mContext, msg, false);
                    et_email.setText("");
                }

            } catch (JSONException e) {
                // Any JSONException, from unparsable text or a missing success or msg key, ends in
                // the generic server-error toast.
                e.printStackTrace();
                Toast.makeText(mContext, getResources().getString(R.string.server_eroor), Toast.LENGTH_LONG).show();
            }

        }

    }
}
