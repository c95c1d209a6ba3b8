/*
 * Shows and edits a member's notification, chat and privacy settings that are stored on a server.
 * On creation the screen loads its layout and enables the chat and privacy rows only when the
 * stored verification value is "2". When a connection is available, a background task then fetches
 * the current settings and fills each switch. Listeners are attached to the switches only after
 * that fill, so each later user toggle sends one setting name and a 0/1 status in a request of its
 * own. The options menu either opens information screens or logs out by clearing the stored login
 * flag and restarting the task at the login screen.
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
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.calmedex.meet.utills.ConnectionDetector;
import com.calmedex.meet.utills.Constant;
import com.calmedex.meet.utills.OtherAsynTask;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import mm.technomation.mmtext.mmtext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the check-change listener for every settings switch, so one onCheckedChanged method
 * handles all toggles.
 */
public class SettingActivity extends ActionBarActivity implements CompoundButton.OnCheckedChangeListener{

	/**
	 * Both fields point at this activity: mContext goes to dialogs, intents and tasks, and
	 * mActivity goes to the language and text helpers.
	 */
	Context mContext;
	Activity mActivity;
	/**
	 * Private preferences file named after the app name string, which supplies the user id, the
	 * verification value and the login flag.
	 */
	SharedPreferences mPref;
	ConnectionDetector cd;
	Toolbar toolbar;

	/**
	 * Created once in onCreate, shown before the settings fetch and dismissed when the fetch
	 * returns; it is not cancelable, so the user waits for the fetch to finish.
	 */
	ProgressDialog progressDialog;
	Switch EMAIL_MSG,EMAIL_VISITOR,EMAIL_LIKE,EMAIL_FAVORITE,EMAIL_WINK,EMAIL_ADD_FRIEND,APP_MSG,
			APP_VISITOR,APP_LIKE,APP_FAVORITE,APP_WINK,APP_ADD_FRIEND,CHAT_PHOTO,CHAT_VERIFIED,
			CHAT_VIP_STATUS,CHAT_PROFILE,PRIVACY_ONLINE_STATUS,PRIVACY_PHOTO,PRIVACY_VERIFIED,
			PRIVACY_VIP_STATUS,PRIVACY_PROFILE,PRIVACY_VISITORS_PROFILE,PRIVACY_WATERMARK,
			EMAIL_NEWSLETTER,DEACTIVE_ACCOUNT;
	TextView block_list;
	LinearLayout chat_layout,privacy_layout;
	/**
	 * Holds the values last read from the server, each parsed from a string; privacy_watermark
	 * holds the inverted value that its switch shows.
	 */
	int email_msg,email_visitor,email_like,email_favorite,email_wink,email_add_friend,app_msg,
	app_visitor,app_like,app_favorite,app_wink,app_add_friend,chat_photo,chat_verified,
	chat_vip_status,chat_profile,privacy_online_status,privacy_photo,privacy_verified,
	privacy_vip_status,privacy_profile,privacy_visitors_profile,privacy_watermark,
	deactive_account,blocked_user,email_newsletter;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext=this;
		mActivity=this;
		
		mPref=getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
		// Runs before setContentView, so whatever setLanguage changes is in place when the layout
		// is inflated.
		Constant.setLanguage(mActivity, mPref);
		setContentView(R.layout.setting_page);
		
		toolbar=(Toolbar)findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		
		progressDialog=new ProgressDialog(mContext);
		progressDialog.setMessage(getResources().getString(R.string.please_wait));
		progressDialog.setCancelable(false);

		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		
		// setStatusBarColor exists only from Lollipop on, so older devices keep their default
		// status bar.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            getWindow().setStatusBarColor(Color.BLACK);
        }
		Constant.getOverflowMenu(this);

		cd=new ConnectionDetector(mContext);
		// Comes last because it uses the connection detector and the preferences set up above.
		initializeVariable();
		
	}//end onCreate
	
	
	private void initializeVariable(){
		
		block_list=(TextView)findViewById(R.id.block_list);
		
		chat_layout=(LinearLayout)findViewById(R.id.chat_layout);
		privacy_layout=(LinearLayout)findViewById(R.id.privacy_layout);
		
		EMAIL_MSG=(Switch)findViewById(R.id.email_msg);
		EMAIL_VISITOR=(Switch)findViewById(R.id.email_visitor);
		EMAIL_LIKE=(Switch)findViewById(R.id.email_like);
		EMAIL_FAVORITE=(Switch)findViewById(R.id.email_favorite);
		EMAIL_WINK=(Switch)findViewById(R.id.email_wink);
		EMAIL_ADD_FRIEND=(Switch)findViewById(R.id.email_add_friend);
		APP_MSG=(Switch)findViewById(R.id.app_msg);
		APP_VISITOR=(Switch)findViewById(R.id.app_visitor);
		APP_LIKE=(Switch)findViewById(R.id.app_like);
		APP_FAVORITE=(Switch)findViewById(R.id.app_favorite);
		APP_WINK=(Switch)findViewById(R.id.app_wink);
		APP_ADD_FRIEND=(Switch)findViewById(R.id.app_add_friend);
		CHAT_PHOTO=(Switch)findViewById(R.id.chat_photo);
		CHAT_VERIFIED=(Switch)findViewById(R.id.chat_verified);
		CHAT_VIP_STATUS=(Switch)findViewById(R.id.chat_vip_status);
		CHAT_PROFILE=(Switch)findViewById(R.id.chat_profile);
		PRIVACY_ONLINE_STATUS=(Switch)findViewById(R.id.privacy_online_status);
		PRIVACY_PHOTO=(Switch)findViewById(R.id.privacy_photo);
		PRIVACY_VERIFIED=(Switch)findViewById(R.id.privacy_verified);
		PRIVACY_VIP_STATUS=(Switch)findViewById(R.id.privacy_vip_status);
		PRIVACY_PROFILE=(Switch)findViewById(R.id.privacy_profile);
		PRIVACY_VISITORS_PROFILE=(Switch)findViewById(R.id.privacy_visitors_profile);
		PRIVACY_WATERMARK=(Switch)findViewById(R.id.privacy_watermark);
		EMAIL_NEWSLETTER=(Switch)findViewById(R.id.email_newsletter);		
		DEACTIVE_ACCOUNT=(Switch)findViewById(R.id.deactive_account);
		
		mmtext.prepareActivity(mActivity,0,true,true);
		
		// A missing value reads as "", so only a stored "2" enables the rows. Only direct children
		// of each layout are toggled, because setEnabled does not recurse into nested views.
		if (mPref.getString(Constant.varified_by,"").equals("2")) {

			Log.i("", "user is vip");
			for (int i = 0; i < chat_layout.getChildCount(); i++) {
			    View child = chat_layout.getChildAt(i);
			    child.setEnabled(true);
			}
			
			for (int i = 0; i < privacy_layout.getChildCount(); i++) {
			    View child = privacy_layout.getChildAt(i);
			    child.setEnabled(true);
			}
			
		
		} else{
			
			for (int i = 0; i < chat_layout.getChildCount(); i++) {
			    View child = chat_layout.getChildAt(i);
			    child.setEnabled(false);
			}
			
			for (int i = 0; i < privacy_layout.getChildCount(); i++) {
			    View child = privacy_layout.getChildAt(i);
			    child.setEnabled(false);
			}
			
		}
				
		 // When offline, no fetch runs, so applyListner is never called and toggling a switch
		 // sends nothing to the server.
		 if (cd.isConnectingToInternet()) {			
			progressDialog.show();
			new EventTask().execute();

		 } else {
			 
			String message=mContext.getString(R.string.alert_no_internet);
			Constant.showAlertDialog(mContext,message,false);			
			
		 }//end else -- connection detection
		 
		 
		 block_list.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					
					// Opens the blocked-user list screen; that screen does not use this one's
					// switch state.
					Constant.sendIntent(mContext, BlockUserList.class);
									
				}
			});// end block_list listner
		
	}//end init Variable

	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.splash, menu);
		MenuItem action_settings=menu.findItem(R.id.action_settings);
		// The settings item is hidden because this screen is already the settings screen.
		action_settings.setVisible(false);
		
		// Copies the items in menu order into an array, because mmtext.prepareMenuItem takes the
		// menu and its items together.
		MenuItem[] itms=new MenuItem[menu.size()];
		for (int i = 0; i < menu.size(); i++) {
			itms[i]=menu.getItem(i);
		}
		mmtext.prepareMenuItem(this,0,true,true,menu,itms);
		return true;
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		boolean returnVal=true;
		
		// Cases that break go on to super.onOptionsItemSelected and return its answer, while the
		// settings and logout cases return true directly.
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

		case R.id.action_settings:
			Constant.sendIntent(mContext, SettingActivity.class);
			return returnVal;

		case android.R.id.home:
			finish();
			break;

		case R.id.action_logout:

			// The logout call comes first, then commit writes isLogin as false synchronously, so
			// the flag is stored before the login screen starts.
			OtherAsynTask.Logout(mPref.getString(Constant.user_id, ""), mPref);
			SharedPreferences.Editor edt = mPref.edit();
			edt.putBoolean(Constant.isLogin, false).commit();

			Intent intent = new Intent(mContext, LoginActivity.class);
			ComponentName component = intent.getComponent();
			// The restart intent clears the current task and starts LoginActivity as its root, so
			// pressing back cannot return to this screen.
			Intent mainIntent = IntentCompat.makeRestartActivityTask(component);
			startActivity(mainIntent);

			return returnVal;

		default:
			break;
		}
		returnVal=super.onOptionsItemSelected(item);
		return returnVal;

	}

	
	
	/**
	 * Runs only after onPostExecute has set every switch. If listeners were attached earlier, any
	 * setData call that changed a switch would fire onCheckedChanged and send the loaded value
	 * back to the server.
	 */
	private void applyListner() {
		
		EMAIL_MSG.setOnCheckedChangeListener(this);
		EMAIL_VISITOR.setOnCheckedChangeListener(this);
		EMAIL_LIKE.setOnCheckedChangeListener(this);
		EMAIL_FAVORITE.setOnCheckedChangeListener(this);
		EMAIL_WINK.setOnCheckedChangeListener(this);
		EMAIL_ADD_FRIEND.setOnCheckedChangeListener(this);
		APP_MSG.setOnCheckedChangeListener(this);
		APP_VISITOR.setOnCheckedChangeListener(this);
		APP_LIKE.setOnCheckedChangeListener(this);
		APP_FAVORITE.setOnCheckedChangeListener(this);
		APP_WINK.setOnCheckedChangeListener(this);
		APP_ADD_FRIEND.setOnCheckedChangeListener(this);
		CHAT_PHOTO.setOnCheckedChangeListener(this);
		CHAT_VERIFIED.setOnCheckedChangeListener(this);
		CHAT_VIP_STATUS.setOnCheckedChangeListener(this);
		CHAT_PROFILE.setOnCheckedChangeListener(this);
		PRIVACY_ONLINE_STATUS.setOnCheckedChangeListener(this);
		PRIVACY_PHOTO.setOnCheckedChangeListener(this);
		PRIVACY_VERIFIED.setOnCheckedChangeListener(this);
		PRIVACY_VIP_STATUS.setOnCheckedChangeListener(this);
		PRIVACY_PROFILE.setOnCheckedChangeListener(this);
		PRIVACY_VISITORS_PROFILE.setOnCheckedChangeListener(this);
		PRIVACY_WATERMARK.setOnCheckedChangeListener(this);
		EMAIL_NEWSLETTER.setOnCheckedChangeListener(this);		
		DEACTIVE_ACCOUNT.setOnCheckedChangeListener(this);
		
	}
	
	/**
	 * Any nonzero value checks the switch, so 1, 2 and -1 all show as on and only 0 shows as off.
	 */
	private void setData(Switch mSwitch,int mValue){
		if (mValue==0) {
			mSwitch.setChecked(false);
		} else {
			mSwitch.setChecked(true);
		}
	}
	
	/**
	 * Fetches every setting for the stored user id with one getUserSetting post. The result stays
	 * "" when the post fails.
	 */
	class EventTask extends AsyncTask<String, Void, String> {

		String success = "";
		String result="";
		String msg="";
		@Override
		protected void onPreExecute() {
			super.onPreExecute();		
		}
		@Override
		protected String doInBackground(String... params) {
			
			String serverURL="https://api-host.example/api3/";
			
			Map<String, String> parameter = new HashMap<String, String>();
			parameter.put("action", "getUserSetting");
			parameter.put("userId", mPref.getString(Constant.user_id, ""));
			
			try {
				 
				// On an IOException the result stays "". In that case new JSONObject("") throws a
				// JSONException in onPostExecute, which shows the server-error toast.
				result=Constant.post(serverURL, parameter,mPref);
				
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			return result;
		}//end doinbg
		
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			// Dismissed before parsing, so the dialog closes on every outcome, including a JSON
			// failure.
			progressDialog.dismiss();
			try {
				
 					JSONObject objJson = new JSONObject(result);
					success = objJson.getString("success").toString();
					
					
				if(success.equalsIgnoreCase("true")){		
					
					// The settings sit under data, then UserSetting. Each one is read as a string
					// and parsed to an int.
					JSONObject obj = objJson.getJSONObject("data").getJSONObject("UserSetting");

					email_msg=Integer.parseInt(obj.getString("email_msg"));
					email_visitor=Integer.parseInt(obj.getString("email_visitor"));
					email_like=Integer.parseInt(obj.getString("email_like"));
					email_favorite=Integer.parseInt(obj.getString("email_favorite"));
					email_wink=Integer.parseInt(obj.getString("email_wink"));
					email_add_friend=Integer.parseInt(obj.getString("email_add_friend"));
					app_msg=Integer.parseInt(obj.getString("app_msg"));
					app_visitor=Integer.parseInt(obj.getString("app_visitor"));
					app_like=Integer.parseInt(obj.getString("app_like"));
					app_favorite=Integer.parseInt(obj.getString("app_favorite"));
					app_wink=Integer.parseInt(obj.getString("app_wink"));
					app_add_friend=Integer.parseInt(obj.getString("app_add_friend"));
					chat_photo=Integer.parseInt(obj.getString("chat_photo"));
					chat_verified=Integer.parseInt(obj.getString("chat_verified"));
					chat_vip_status=Integer.parseInt(obj.getString("chat_vip_status"));
					chat_profile=Integer.parseInt(obj.getString("chat_profile"));
					privacy_online_status=Integer.parseInt(obj.getString("privacy_online_status"));
					privacy_photo=Integer.parseInt(obj.getString("privacy_photo"));
					privacy_verified=Integer.parseInt(obj.getString("privacy_verified"));
					privacy_vip_status=Integer.parseInt(obj.getString("privacy_vip_status"));
					privacy_profile=Integer.parseInt(obj.getString("privacy_profile"));
					privacy_visitors_profile=Integer.parseInt(obj.getString("privacy_visitors_profile"));
					
					privacy_watermark=Integer.parseInt(obj.getString("privacy_watermark"));
					
					email_newsletter=Integer.parseInt(obj.getString("email_newsletter"));					
					deactive_account=Integer.parseInt(obj.getString("deactive_account"));
					blocked_user=Integer.parseInt(obj.getString("blocked_user"));
					
					
					// the watermark switch shows the inverse of the stored value
					if(privacy_watermark==0){
						// Only 0 and 1 are swapped; any other number passes through unchanged, and
						// setData then shows it as checked.
						privacy_watermark=1;
					}else if(privacy_watermark==1){
						privacy_watermark=0;
					}
					

					setData(EMAIL_MSG, email_msg);
					setData(EMAIL_VISITOR, email_visitor);
					setData(EMAIL_LIKE, email_like);
					setData(EMAIL_FAVORITE, email_favorite);
					setData(EMAIL_WINK, email_wink);
					setData(EMAIL_ADD_FRIEND, email_add_friend);
					setData(APP_MSG, app_msg);
					setData(APP_VISITOR, app_visitor);
					setData(APP_LIKE, app_like);
					setData(APP_FAVORITE, app_favorite);
					setData(APP_WINK, app_wink);
					setData(APP_ADD_FRIEND, app_add_friend);
					setData(CHAT_PHOTO, chat_photo);
					setData(CHAT_VERIFIED, chat_verified);
					setData(CHAT_VIP_STATUS, chat_vip_status);
					setData(CHAT_PROFILE, chat_profile);
					setData(PRIVACY_ONLINE_STATUS, privacy_online_status);
					setData(PRIVACY_PHOTO, privacy_photo);
					setData(PRIVACY_VERIFIED, privacy_verified);
					setData(PRIVACY_VIP_STATUS, privacy_vip_status);
					setData(PRIVACY_PROFILE, privacy_profile);
					setData(PRIVACY_VISITORS_PROFILE, privacy_visitors_profile);
					setData(PRIVACY_WATERMARK, privacy_watermark);					
					setData(EMAIL_NEWSLETTER, email_newsletter);
					setData(DEACTIVE_ACCOUNT, deactive_account);	
					
					// Listeners are attached only on this success path. A refused or unparsable
					// reply leaves the switches unlinked to the server.
					applyListner();
	
				}else{
					 // optString yields "" when the reply has no msg key, so the alert can show
					 // empty text.
					 msg = objJson.optString("msg");
					 Constant.showAlertDialog(mContext, msg, false);
					
				}
				
				
			} catch (JSONException e) {
		         e.printStackTrace();
		         Toast.makeText(mContext,getResources().getString(R.string.server_eroor), Toast.LENGTH_LONG).show();
		        
		     }
			
		}//end postexcute
		
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {

		// Logs the switch tag and its new state for each toggle.
		Log.i("", "tag======" + buttonView.getTag() + "   " + isChecked);
		int mVal=0;
		// The watermark switch maps checked to 0 and unchecked to 1, mirroring the inversion in
		// EventTask, while every other switch sends 1 when checked. For example, turning watermark
		// on sends status 0, and turning APP_LIKE on sends status 1.
		if (buttonView.getId()==R.id.privacy_watermark) {
			if (isChecked) {
				mVal=0;
			}else{
				mVal=1;
			}
		}else{
			
			if (isChecked) {
				mVal=1;
			}else{
				mVal=0;
			}
		}
		// The switch's tag text becomes the name parameter of the request, so the tag is what
		// identifies the setting to the server.
		updateSetiings(buttonView.getTag().toString(), mVal);

	}
	
	
	/**
	 * Each toggle starts its own request carrying the setting name and a 0/1 status. A refusal
	 * shows the server's data text and a failed request the server-error toast; the switch keeps
	 * its new position either way.
	 */
	public void updateSetiings(final String tag,final int mValue) {
		// Each call creates a new anonymous task without a progress dialog, so several quick
		// toggles can have requests in flight at the same time.
		new AsyncTask<Void, Void, String>() {
			
			@Override
			protected String doInBackground(Void... arg0) {
			
				String response="";
				String serverURL = "https://api-host.example/api3/";
				
				Map<String, String> parameter = new HashMap<String, String>();
				parameter.put("action", "setUserSetting");
				parameter.put("userId", mPref.getString(Constant.user_id, ""));
				parameter.put("name", tag);
				parameter.put("status", mValue+"");
				try {
					
					// An IOException leaves the response as "", which then fails JSON parsing in
					// onPostExecute.
					response = Constant.post(serverURL, parameter,mPref);
					
				} catch (IOException e) {
					e.printStackTrace();
				}

				Log.i("", " result=====" + response);
				return response;
			}//end doInBg


			@Override
			protected void onPostExecute(String result) {
				
				try {
	
					JSONObject objJson = new JSONObject(result);
					// data is read before success is checked, so a reply without a data key
					// reaches the toast branch even when success is true.
					String data = objJson.getString("data");
					if (!objJson.getString("success").equalsIgnoreCase("true"))
						Constant.showAlertDialog(mContext, data, false);
					
				} catch (JSONException e) {
		            e.printStackTrace();
		            Toast.makeText(mContext,getResources().getString(R.string.server_eroor), Toast.LENGTH_LONG).show();
		        }
			
			}
		}.execute(null, null, null);

	}

	
	/**
	 * onStart and onStop only defer to the superclass and add no behaviour.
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
