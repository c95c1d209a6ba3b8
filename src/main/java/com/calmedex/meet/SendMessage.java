/*
 * Sends a free-text message to the user named by the publicId extra. The isFromMessage extra
 * decides whether the message goes out as a chat request or as an abuse report. onCreate loads
 * preferences, applies the language, builds the toolbar and a non-cancelable progress dialog,
 * reads the extras, then calls initializeVariable to set the header and wire the submit button. On
 * submit, the code checks connectivity and that the text is not empty, shows the dialog, and
 * starts EventTask or SendReportAbuse. Each task posts to the server off the UI thread, then
 * dismisses the shared dialog, clears et_message and shows the server's "data" text.
 */
package com.calmedex.meet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calmedex.meet.utills.ConnectionDetector;
import com.calmedex.meet.utills.Constant;
import com.calmedex.meet.utills.OtherAsynTask;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import mm.technomation.mmtext.mmtext;

import org.apache.commons.lang.StringEscapeUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SendMessage extends AppCompatActivity {
    /**
     * mContext and mActivity both refer to this activity, so anonymous listeners and inner tasks
     * can reach it without qualifying.
     */
    Context mContext;
    Activity mActivity;
    Toolbar toolbar;
    SharedPreferences mPref;
    TextView textView1, textView3;
    EditText et_message;
    Button btn_submit;
    /**
     * Target user id from the extras; chat requests send it as publicId, abuse reports send it as
     * reportuserId.
     */
    String publicId = "";
    /**
     * Shared by both tasks: the submit handler shows it before execute and each onPostExecute
     * dismisses it.
     */
    ProgressDialog progressDialog;
    ConnectionDetector cd;
	/**
	 * True means chat-request mode and false means report-abuse mode; onCreate sets it before
	 * initializeVariable reads it.
	 */
	boolean isFromMessage = false;

    @Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        mContext = this;
        mActivity = this;
        // Preferences file named after the app_name string; supplies user_id, the verification
        // flags and the login flag used below.
        mPref = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
	   	// Applied before setContentView so the inflated layout picks up the chosen locale's
	   	// strings.
	   	Constant.setLanguage(mActivity, mPref);
        setContentView(R.layout.send_message);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage(getResources().getString(R.string.please_wait));
        progressDialog.setCancelable(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // setStatusBarColor exists only from API 21 (Lollipop), hence the version check and the
        // NewApi suppression on onCreate.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
        	getWindow().setStatusBarColor(Color.BLACK);
        }
        Constant.getOverflowMenu(mContext);
        // Callers must pass extras; getBoolean yields false for a missing isFromMessage, which
        // selects report-abuse mode.
        Bundle bundle = getIntent().getExtras();
        publicId = bundle.getString("publicId");
		isFromMessage = bundle.getBoolean("isFromMessage");
		cd = new ConnectionDetector(mContext);
        // Must run after isFromMessage and cd are assigned, because it reads both.
        initializeVariable();
    }

    private void initializeVariable() {
        textView1 = (TextView) findViewById(R.id.textView1);
		textView3 = (TextView) findViewById(R.id.textView3);
        if(isFromMessage)
		{
			textView1.setText(getString(R.string.txt_chat_request));
			textView3.setVisibility(View.VISIBLE);
			Bundle bundle = getIntent().getExtras();
			// chat_request is the number of requests already used, passed as a string; an empty
			// string leaves it 0, and non-numeric text throws NumberFormatException.
			int chat_request = 0;
			if (!bundle.getString("chat_request").equals(""))
				chat_request = Integer.parseInt(bundle.getString("chat_request"));
			// Three cases follow: verified with varified_by "2" replaces the counter text with the
			// unlimited message; verified by any other method shows 20 minus used; unverified
			// shows 10 minus used. For example, unverified with chat_request "3" appends " 7" to
			// the layout text.
			String is_varified = mPref.getString(Constant.is_varified, "");
			String varified_by = mPref.getString(Constant.varified_by, "");
			// remaining chat requests depend on the verification type
			if(is_varified.equals("1") && varified_by.equals("2"))
				textView3.setText(getString(R.string.txt_unlimited_chat));
			else if(is_varified.equals("1") && !varified_by.equals("2"))
				textView3.append(" " + (20 - chat_request));
			else
				textView3.append(" " + (10 - chat_request));
		} else {
			textView1.setText(getString(R.string.txt_report_abuse));
			// GONE rather than INVISIBLE, so the counter takes no space in report mode.
			textView3.setVisibility(View.GONE);
		}        
		et_message = (EditText) findViewById(R.id.et_message);
        btn_submit = (Button) findViewById(R.id.btn_submit);
		mmtext.prepareActivity(mActivity,0, true, true);
        btn_submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Connectivity is checked first; when offline, an alert is shown and nothing is
				// sent.
				if(cd.isConnectingToInternet())
				{
					// Empty text is ignored silently, with no dialog and no request; text made
					// only of spaces still passes.
					if(!et_message.getText().toString().equals(""))
					{
						// Shown before execute so it covers the whole request; the task's
						// onPostExecute dismisses it on every path.
						progressDialog.show();
						if(isFromMessage)
							new EventTask().execute();
	            		else
	            			new SendReportAbuse().execute();
					}
				}
				else
				{										
					 String connection_alert = getResources().getString(R.string.alert_no_internet);
					 Constant.showAlertDialog(mContext, connection_alert, false);
				}
			}
		});
    }
        /**
         * Inflates the splash menu and copies its items into an array in menu order for
         * mmtext.prepareMenuItem; returning true displays the menu.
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

            // Most items open a screen through Constant.sendIntent and then reach super; home
            // finishes this activity.
            switch (id){
                case R.id.action_about_meet:
                    Constant.sendIntent(mContext,AboutMeet.class);
                    break;
                case R.id.action_contact:
                    Constant.sendIntent(mContext,Contact.class);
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
                // Settings and logout return without calling super. The other items fall
                // through to super.onOptionsItemSelected.
                case R.id.action_settings:
                    Constant.sendIntent(mContext,SettingActivity.class);
                    return true;
                case android.R.id.home:
                    finish();
                    break;
                case R.id.action_logout:
                    // Logs out with the stored user_id, then commits isLogin false synchronously
                    // before the restart, so LoginActivity starts in a new task with the flag
                    // already cleared and Back cannot return here.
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
     * Lifecycle overrides that only delegate to super.
     */
    @Override
	 public void onStart() {
	    super.onStart();
	}
	public void onStop() 
	{
        super.onStop();
	}
	
	/**
	 * Posts a sendChatRequest. The success, result and msg fields start as empty strings; if the
	 * post throws, result stays empty, the JSON parse fails and the server-error toast appears.
	 */
	class EventTask extends AsyncTask<String, Void, String>
	{   		
		String success = "",result = "",msg="";
		 @Override
	        protected void onPreExecute() {
	            super.onPreExecute();
	        }
		@Override
		protected String doInBackground(String... params) {
	    	String serverUrl = "https://api.dating.example/api3/";
	    	Map<String, String> parameter = new HashMap<String, String>();
			parameter.put("action", "sendChatRequest");
			parameter.put("userId", mPref.getString(Constant.user_id,""));
			parameter.put("publicId", publicId);
			// escapeJava turns quotes, backslashes, line breaks and non-ASCII characters into Java
			// escape sequences; for example, a line break is sent as backslash followed by n.
			parameter.put("message", StringEscapeUtils.escapeJava(et_message.getText().toString()));			
	    	try {
				// Constant.post also receives the preferences; an IOException is printed and
				// leaves result unchanged.
				result = Constant.post(serverUrl, parameter,mPref);

			} catch (IOException e1) {
				e1.printStackTrace();
			}
	    	Log.i("","result====="+ result);
			return result;
		}
		
	    @Override
	    protected void onPostExecute(String params) {
	        super.onPostExecute(params);
			// Dismissed before parsing, so both the success path and the JSONException path clear
			// the dialog.
			progressDialog.dismiss();
			JSONObject objJson;
            try
            {
				objJson = new JSONObject(result);
                // getString throws JSONException if "success" or "data" is missing, which routes
                // to the toast below.
                success = objJson.getString("success").toString();
				msg = objJson.getString("data").toString();
				// The input is cleared only when both keys parsed.
				et_message.setText("");
				AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
				alert.setTitle(mContext.getResources().getString(R.string.app_name));
				alert.setCancelable(false);
				alert.setMessage(msg);
				// The alert cannot be cancelled, so OK is the only way out; it closes the dialog
				// and finishes the activity, returning to the previous screen.
				alert.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						SendMessage.this.finish();
					}
				});
				alert.show();
            }catch (JSONException e)
            {
                e.printStackTrace();
                // On a parse failure the activity stays open and the typed text is kept, so the
                // user can retry.
                Toast.makeText(mContext,getResources().getString(R.string.server_eroor),Toast.LENGTH_LONG).show();
            }
	    }
	}

    /**
     * Same request and response flow as EventTask, but sends action sendReportAbuse with the raw
     * text under ReportAbusemessage.
     */
    class SendReportAbuse extends AsyncTask<String, Void, String>
    {
        String success = "",result = "",msg="";
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(String... params) {
            String serverUrl = "https://api.dating.example/api3/";
            Map<String, String> parameter = new HashMap<String, String>();
            parameter.put("action", "sendReportAbuse");
            parameter.put("userId", mPref.getString(Constant.user_id,""));
            parameter.put("reportuserId", publicId);
            parameter.put("ReportAbusemessage", et_message.getText().toString());
            try {
                result = Constant.post(serverUrl, parameter,mPref);

            } catch (IOException e1) {
                e1.printStackTrace();
            }
            Log.i("","result====="+ result);
            return result;
        }

        @Override
        protected void onPostExecute(String params) {
            super.onPostExecute(params);
            progressDialog.dismiss();
            JSONObject objJson;
            try
            {
                objJson = new JSONObject(result);
                success = objJson.getString("success").toString();
                msg = objJson.getString("data").toString();
                et_message.setText("");
                // Unlike the chat request, this leaves the activity open after the alert.
                Constant.showAlertDialog(mContext,msg,false);
            }catch (JSONException e)
            {
                e.printStackTrace();
                Toast.makeText(mContext,getResources().getString(R.string.server_eroor),Toast.LENGTH_LONG).show();
            }
        }
    }
}
