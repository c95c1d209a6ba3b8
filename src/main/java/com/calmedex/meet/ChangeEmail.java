/*
 * Lets the signed-in user replace the account email. The old address comes from preferences. Each
 * edit of the new field checks its format locally and, if the address is well formed, starts an
 * EmailValidation request that asks the server whether the address is taken and sets isValidEmail.
 * The submit button starts EventTask only when the new address differs from the old one and
 * isValidEmail is true. On a successful reply the new address is saved to preferences and moved
 * into the old field.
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
import android.text.Editable;
import android.text.TextWatcher;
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

public class ChangeEmail extends AppCompatActivity {
    Context mContext;
    ProgressDialog progressDialog;
    Activity mActivity;
    SharedPreferences mPref;
    ConnectionDetector cd;
    EditText old_email, new_email;
    Button btn_submit;
    /**
     * Set to false on every edit; only the EmailValidation response for a well-formed address
     * sets it to true.
     */
    boolean isValidEmail = false;
    Toolbar toolbar;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mActivity = this;
        mPref = getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
        Constant.setLanguage(mActivity, mPref);
        setContentView(R.layout.change_email);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage(getResources().getString(R.string.please_wait));
        progressDialog.setCancelable(false);

        getSupportActionBar().setDisplayShowTitleEnabled(false);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.BLACK);
        }
        Constant.getOverflowMenu(mContext);
        cd = new ConnectionDetector(mContext);

        initializeVariable();
    }

    private void initializeVariable() {

        old_email = (EditText) findViewById(R.id.old_email);
        new_email = (EditText) findViewById(R.id.new_email);
        // The old field is filled from the stored address, so submit compares against the address
        // that was last saved.
        old_email.setText(mPref.getString(Constant.user_email, ""));
        btn_submit = (Button) findViewById(R.id.btn_submit);

        mmtext.prepareActivity(mActivity, 0, true, true);
        new_email.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {

                // Runs on every change. Neither branch leaves isValidEmail true, so submit waits
                // for the server's answer.
                if (IOUtils.isValidEmail(s.toString())) {
                    isValidEmail = false;
                    // The text is passed as the task parameter, so the request checks the address
                    // as it was at this keystroke.
                    new EmailValidation().execute(s.toString());
                } else {
                    isValidEmail = false;
                    String email_error = mContext.getString(R.string.error_not_valid_email);
                    // Malformed text gets an inline error, and no request is sent.
                    new_email.setError(email_error);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        btn_submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (old_email.getText().toString().equals(new_email.getText().toString())) {
                    Constant.showAlertDialog(mContext, getString(R.string.txt_new_email_error), false);
                } else {
                    // This is true only after EmailValidation has accepted an address and no edit
                    // has happened since.
                    if (isValidEmail) {
                        progressDialog.show();
                        new EventTask().execute();
                    } else {
                        String email_error = mContext.getString(R.string.error_not_valid_email);
                        new_email.setError(email_error);
                    }
                }
            }
        });

    }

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
            parameter.put("action", "changeEmail");
            // The user id defaults to "" when none is stored.
            parameter.put("data[User][id]", mPref.getString(Constant.user_id, ""));
            parameter.put("data[User][new_email]", new_email.getText().toString());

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
            // The dialog is hidden before parsing, so it also goes away when the reply cannot be
            // read.
            progressDialog.dismiss();
            try {
                JSONObject objJson = new JSONObject(result);
                success = objJson.getString("success").toString();
                // Both success and msg must be present. A missing key throws, and only the
                // server-error toast shows.
                msg = objJson.getString("msg").toString();

                if (success.equalsIgnoreCase("true")) {
                    Constant.showAlertDialog(mContext, msg, false);
                    // commit writes the new address synchronously, so the preferences are updated
                    // before the fields are.
                    mPref.edit().putString(Constant.user_email, new_email.getText().toString()).commit();
                    old_email.setText(new_email.getText().toString());
                    // Clearing the field fires the TextWatcher, which resets isValidEmail to
                    // false. A further submit therefore needs new text and a new check.
                    new_email.setText("");
                } else {
                    Constant.showAlertDialog(mContext, msg, false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(mContext, getResources().getString(R.string.server_eroor), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Asks the server whether params[0] is already in use and records the answer in isValidEmail
     * and in the field's error.
     */
    class EmailValidation extends AsyncTask<String, Void, String> {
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
            parameter.put("action", "checkEmailExits");
            // params[0] is the text passed in from onTextChanged.
            parameter.put("userEmail", params[0]);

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
            try {
                JSONObject objJson = new JSONObject(result);
                success = objJson.getString("success").toString();

                // A reply whose success is not "true" leaves isValidEmail false and shows nothing.
                if (success.equalsIgnoreCase("true")) {
                    // data "false" means the address is already taken. Any other value accepts the
                    // address and clears the error.
                    if (objJson.getString("data").equalsIgnoreCase("false")) {
                        isValidEmail = false;
                        String error = mContext.getString(R.string.error_email_already_exist);
                        new_email.setError(error);
                    } else {
                        isValidEmail = true;
                        new_email.setError(null);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(mContext, getResources().getString(R.string.server_eroor), Toast.LENGTH_LONG).show();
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
            // Settings and logout return true at once. The other cases reach super after the
            // switch.
            case R.id.action_settings:
                Constant.sendIntent(mContext, SettingActivity.class);
                return true;
            case R.id.action_logout:
                // The stored user id, or "" if none is stored, goes to the logout call, and then
                // isLogin is committed as false.
                OtherAsynTask.Logout(mPref.getString(Constant.user_id, ""), mPref);
                mPref.edit().putBoolean(Constant.isLogin, false).commit();

                Intent intent = new Intent(mContext, LoginActivity.class);
                ComponentName cn = intent.getComponent();
                // The restart-task intent clears the back stack, so LoginActivity becomes the only
                // screen.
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
