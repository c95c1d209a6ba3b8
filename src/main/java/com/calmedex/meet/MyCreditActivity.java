/*
 * Shows a list of credit entries fetched from the server under a header. The header holds the
 * stored balance and links to invite friends, verify identity, upgrade to VIP and view transaction
 * history. onCreate inflates the header into the list, and initializeVariable wires its text views
 * and colours the second half of three labels. Each onResume posts the "credit" action with the
 * stored user id. EventTask parses each entry's Credit object into arr_list, and setData binds a
 * new adapter. The balance text comes from preferences, not from this response.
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
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calmedex.meet.adapters.MyCreditActivityAdapter;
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

public class MyCreditActivity extends AppCompatActivity implements android.view.View.OnClickListener {

	Context mContext;
	Activity mActivity;

	ConnectionDetector cd;
	SharedPreferences mPref;
	Toolbar toolbar;

	ListView listView;
	ViewGroup header_view;
	MyCreditActivityAdapter adapter;
	ArrayList<InfoDashboard> arr_list;
	ProgressDialog progressDialog;

	/**
	 * Header views; they are looked up from header_view rather than the activity layout because
	 * they live inside the list header.
	 */
	TextView invite_friends, verify_identitiy,upgrade_vip,total_credits,view_transaction_history;

	/**
	 * Scratch values reused for each of the three coloured labels in initializeVariable; each
	 * label overwrites them.
	 */
	Spannable s;
	int start,end;

	@SuppressLint("NewApi") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mActivity = this;
		mPref = getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
		Constant.setLanguage(mActivity, mPref);
		setContentView(R.layout.my_credit_activity);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		progressDialog = new ProgressDialog(mContext);
		progressDialog.setMessage(getResources().getString(R.string.please_wait));
		progressDialog.setCancelable(false);

		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) 
		{
			getWindow().setStatusBarColor(Color.BLACK);
		}
		
		Constant.getOverflowMenu(mContext);

		cd = new ConnectionDetector(mContext);
		listView = (ListView) findViewById(R.id.listView1);

		LayoutInflater inflater = getLayoutInflater();
		// Inflated with listView as parent but not attached, so the header gets the list's layout
		// params. Passing false as isSelectable stops the header from acting as a selectable row,
		// while its own views still receive click listeners.
		header_view = (ViewGroup)inflater.inflate(R.layout.my_credit_header, listView, false);
		listView.addHeaderView(header_view, null, false);

		// Must run after the header is inflated, since every view it looks up lives in
		// header_view.
		initializeVariable();
	}

	private void initializeVariable() {

		arr_list = new ArrayList<InfoDashboard>();
		invite_friends = (TextView)header_view.findViewById(R.id.invite_friends);
		verify_identitiy = (TextView)header_view.findViewById(R.id.verifiy_identitiy);
		upgrade_vip = (TextView)header_view.findViewById(R.id.upgrade_vip);
		total_credits = (TextView)header_view.findViewById(R.id.total_credits);
		view_transaction_history = (TextView)header_view.findViewById(R.id.view_transaction_history);

		// The balance defaults to "0" when no count is stored; EventTask does not change this
		// text.
		total_credits.setText(mPref.getString(Constant.creadit_count, "0"));

		invite_friends.setOnClickListener(this);
		verify_identitiy.setOnClickListener(this);
		upgrade_vip.setOnClickListener(this);
		view_transaction_history.setOnClickListener(this);

		String txt_invite_your = getString(R.string.txt_invite_your);
		String txt_Invite_your = getString(R.string.txt_Invite_your);

		String txt_become_verified = getString(R.string.txt_become_verified);
		String txt_verifiy_your = getString(R.string.txt_verifiy_your);

		String txt_upgrade_to = getString(R.string.txt_upgrade_to);
		String txt_upgrade_to_vip = getString(R.string.txt_upgrade_to_vip);
		
		/************************************
		 * Invite friends
		 ***********************************/
		invite_friends.setText(txt_invite_your+txt_Invite_your, TextView.BufferType.SPANNABLE);
		// The cast holds because the text was set with BufferType.SPANNABLE. The span runs from
		// the end of the first string to the end of the second: with 11 and 7 characters, start is
		// 11 and end is 18. SPAN_EXCLUSIVE_EXCLUSIVE keeps the colour from spreading to text
		// inserted at either edge.
		s = (Spannable)invite_friends.getText();
		start = txt_invite_your.length();
		end = start + txt_Invite_your.length();
		s.setSpan(new ForegroundColorSpan(Constant.tabs_indicator_color), start, end , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		/************************************
		 * verify Identity 
		 ***********************************/		
		verify_identitiy.setText(txt_become_verified+txt_verifiy_your, TextView.BufferType.SPANNABLE);
		// Same split as above: only the second string of the label is coloured.
		s = (Spannable)verify_identitiy.getText();
		start = txt_become_verified.length();
		end = start + txt_verifiy_your.length();
		s.setSpan(new ForegroundColorSpan(Constant.tabs_indicator_color), start, end , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		/************************************
		 * VIP
		 ***********************************/		
		upgrade_vip.setText(txt_upgrade_to+txt_upgrade_to_vip, TextView.BufferType.SPANNABLE);
		// Same split again, colouring the VIP part of the label.
		s = (Spannable)upgrade_vip.getText();
		start = txt_upgrade_to.length();
		end = start + txt_upgrade_to_vip.length();
		s.setSpan(new ForegroundColorSpan(Constant.tabs_indicator_color), start, end , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		mmtext.prepareActivity(mActivity, 0, true, true);
		mmtext.prepareViewGroup(mContext, header_view, 0, true, true);

	}

	/**
	 * The request runs on every resume, not only once in onCreate, so the list reloads when the
	 * user returns from any screen the header opens.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(cd.isConnectingToInternet()){
			progressDialog.show();
			new EventTask().execute();
		}
		else{
			String connection_alert = getResources().getString(R.string.alert_no_internet);
			Constant.showAlertDialog(mContext, connection_alert, false);
		}
	}
	
	@Override
	protected void onDestroy() {
		// Dismissing here keeps the dialog from outliving the activity if it is destroyed while a
		// request is still running.
		progressDialog.dismiss();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.splash, menu);
		MenuItem[] items = new MenuItem[menu.size()];
		for(int i = 0 ; i < menu.size(); i++)
			items[i] = menu.getItem(i);
		mmtext.prepareMenuItem(this, 0, true, true, menu, items);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		
		switch (id) {
		case android.R.id.home:
			finish();
			break;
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
			// Settings and logout return without calling super; the other handled items break and
			// reach super.
			return true;
		case R.id.action_logout:
			OtherAsynTask.Logout(mPref.getString(Constant.user_id, ""), mPref);
			// The login flag is cleared, and LoginActivity is started as the root of a new task so
			// the back stack is dropped.
			mPref.edit().putBoolean(Constant.isLogin, false).commit();
			Intent intent = new Intent(mContext, LoginActivity.class);
			ComponentName cn = intent.getComponent();
			Intent mainIntent = IntentCompat.makeRestartActivityTask(cn);
			startActivity(mainIntent);
			
			return true;
		default:
			break;
		}


		return super.onOptionsItemSelected(item);
	}

	/**
	 * Builds a new adapter over arr_list each time. The header stays because it was added to the
	 * ListView, not to the adapter.
	 */
	private void setData(){
		adapter=new MyCreditActivityAdapter(mContext, R.layout.my_credit_activity_cell, arr_list);
		listView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		// One listener serves all four header links, dispatched by view id; any other id is
		// ignored.
		switch (v.getId()) {
		case R.id.invite_friends:
			Constant.sendIntent(mContext, InviteFriends.class);
			break;
			
		case R.id.verifiy_identitiy:
			Constant.sendIntent(mContext, VerifyIdentity.class);
			break;
			
		case R.id.upgrade_vip:
			Constant.sendIntent(mContext, VIPActivity.class);
			break;
			
		case R.id.view_transaction_history:
			Constant.sendIntent(mContext, MyCreditTransactionHistory.class);
			break;
			
		default:
			break;
		}
	}
	
	class EventTask extends AsyncTask<String, Void, String> {

		String success="";
		String result="";
		String data="";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... params) {
			String serverUrl = "https://app-server.example/api3/";

			Map<String, String> parameter = new HashMap<String, String>();
			// The action is fixed to "credit"; the user id defaults to an empty string when none
			// is stored.
			parameter.put("action", "credit");
			parameter.put("userId", mPref.getString(Constant.user_id, ""));
			try {
				result = Constant.post(serverUrl, parameter, mPref);
			} catch (IOException e) {
				e.printStackTrace();
			}
			Log.i("", "result====="+result);
			return result;
		}
		@Override
		protected void onPostExecute(String params) {
			super.onPostExecute(params);

			progressDialog.dismiss();
			try
			{
				// On IOException result stays empty, so this line throws JSONException and the
				// error toast is shown. That path does not call setData, so the list keeps its
				// previous adapter.
				JSONObject objJson=new JSONObject(result);
				success=objJson.getString("success").toString();

				// The setData after this if runs whatever the reply says. A reply that is not
				// "true" (any case) therefore rebinds the existing rows with no message.
				if(success.equalsIgnoreCase("true")){

					// Cleared on each successful reply, so repeated resumes replace the rows
					// instead of appending.
					arr_list.clear();
					JSONArray dataArray=objJson.getJSONArray("data");

					for(int i=0; i < dataArray.length(); i++){

						// Each element must hold a Credit object with id, credits and rate. A
						// missing key throws and jumps to the error toast, leaving arr_list partly
						// filled.
						JSONObject obj=dataArray.getJSONObject(i).getJSONObject("Credit");
						InfoDashboard info=new InfoDashboard();
						info.id=obj.getString("id");
						info.credits=obj.getString("credits");
						info.rate=obj.getString("rate");
						arr_list.add(info);
					}
					setData();
				}
				setData();

			}
			catch(JSONException e)
			{
				e.printStackTrace();
				Toast.makeText(mContext, getResources().getString(R.string.server_eroor), Toast.LENGTH_LONG).show();
			}

		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
