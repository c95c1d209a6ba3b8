/*
 * Entry screen. If the preferences already mark the member as logged in, it goes straight to
 * HomeActivity. Otherwise it checks the email and password fields and internet access, then posts
 * a login request on an AsyncTask. On success, the returned User fields and the login flag are
 * written to the shared preferences and HomeActivity opens. The progress dialog is shown in
 * onClick just before the task starts and is dismissed in onPostExecute.
 */
package com.calmedex.meet;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.calmedex.meet.utills.ConnectionDetector;
import com.calmedex.meet.utills.Constant;
import com.calmedex.meet.utills.IOUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import mm.technomation.mmtext.mmtext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's start: signs the member in with email and password and stores the profile the
 * server returns in the preferences every screen reads.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    Context mContext;
    Activity mActivity;
    ProgressDialog progressDialog;
    SharedPreferences mPref;
    ConnectionDetector cd;
    EditText et_email, et_password;
    Button btn_login;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mActivity = this;
        // Named after the app, this is the same preferences file every other screen opens.
        mPref = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
        // The early return skips inflating the login layout. finish drops this screen, so Back
        // does not come back to it.
        if (mPref.getBoolean(Constant.isLogin, false)) {
            Constant.sendIntent(mContext, HomeActivity.class);
            finish();
            return;
        }
        Constant.setLanguage(mActivity, mPref);
        setContentView(R.layout.login_activity);

        cd = new ConnectionDetector(mContext);
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage(getResources().getString(R.string.please_wait));
        progressDialog.setCancelable(false);

        et_email = (EditText) findViewById(R.id.et_email);
        et_password = (EditText) findViewById(R.id.et_password);
        btn_login = (Button) findViewById(R.id.btn_login);
        btn_login.setOnClickListener(this);

        mmtext.prepareActivity(mActivity, 0, true, true);
    }

    @Override
    public void onClick(View v) {
        // The email is trimmed. The password is sent exactly as typed and is only checked for
        // being empty.
        String email = et_email.getText().toString().trim();
        // The checks run in order, and only the first failure marks its field with an error.
        if (email.length() == 0) {
            et_email.setError(getResources().getString(R.string.error_blank_email));
        } else if (!IOUtils.isValidEmail(email)) {
            et_email.setError(getResources().getString(R.string.error_not_valid_email));
        } else if (et_password.getText().length() == 0) {
            et_password.setError(getResources().getString(R.string.error_blank_password));
        } else if (cd.isConnectingToInternet()) {
            progressDialog.show();
            // These become params[0] (email) and params[1] (password) in doInBackground.
            new EventTask().execute(email, et_password.getText().toString());
        } else {
            Constant.showAlertDialog(mContext, getResources().getString(R.string.alert_no_internet), false);
        }
    }

    class EventTask extends AsyncTask<String, Void, String> {
        /**
         * If post throws, result stays empty, parsing it in onPostExecute throws JSONException,
         * and the server-error toast is shown.
         */
        String result = "";

        @Override
        protected String doInBackground(String... params) {
            String serverUrl = "https://server.example/api3/";
            Map<String, String> parameter = new HashMap<String, String>();
            parameter.put("action", "login");
            parameter.put("email", params[0]);
            parameter.put("password", params[1]);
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
            progressDialog.dismiss();
            try {
                JSONObject objJson = new JSONObject(result);
                // getString also turns a JSON boolean true into "true", so either form counts as
                // success.
                if (objJson.getString("success").equalsIgnoreCase("true")) {
                    JSONObject user = objJson.getJSONObject("data").getJSONObject("User");
                    // Every getString runs before commit is reached. A missing key throws before
                    // anything is saved, so the profile is written whole or not at all.
                    mPref.edit()
                            .putString(Constant.user_id, user.getString("id"))
                            .putString(Constant.user_name, user.getString("username"))
                            .putString(Constant.user_email, user.getString("email"))
                            .putString(Constant.gender, user.getString("gender"))
                            .putString(Constant.age, user.getString("age"))
                            .putString(Constant.city, user.getString("city"))
                            .putString(Constant.interest_to_meet, user.getString("interest_to_meet"))
                            .putString(Constant.interest_to, user.getString("interest_to"))
                            .putString(Constant.is_varified, user.getString("is_varified"))
                            .putString(Constant.varified_by, user.getString("varified_by"))
                            .putString(Constant.language, user.getString("language"))
                            .putBoolean(Constant.isLogin, true)
                            .commit();
                    // commit has already written the values synchronously, so HomeActivity can
                    // read them.
                    Constant.sendIntent(mContext, HomeActivity.class);
                    finish();
                } else {
                    // On refusal the server's own message is shown, taken from "msg".
                    Constant.showAlertDialog(mContext, objJson.getString("msg"), false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(mContext, getResources().getString(R.string.server_eroor), Toast.LENGTH_LONG).show();
            }
        }
    }
}
