/*
 * Loads the member's credit transactions once, on creation, if the device is online. EventTask
 * posts creditHistory with the stored user id. onPostExecute unwraps each CreditHistory entry into
 * an InfoDashboard holding created, credits and purchase_type. It then sets a new list adapter and
 * shows noData when the list is empty. The overflow menu is the shared splash menu, handled by
 * SplashMenu.
 */
package com.calmedex.meet;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calmedex.meet.adapters.MyCreditTransactionAdapter;
import com.calmedex.meet.info.InfoDashboard;
import com.calmedex.meet.utills.ConnectionDetector;
import com.calmedex.meet.utills.Constant;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import mm.technomation.mmtext.mmtext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The member's credit transactions (creditHistory), newest first: purchases and winks sent.
 */
public class MyCreditTransactionHistory extends AppCompatActivity {
	Context mContext;
	Activity mActivity;
	SharedPreferences mPref;
	ConnectionDetector cd;
	ProgressDialog progressDialog;
	ListView listView;
	TextView noData;
	/**
	 * The list's rows, refilled by each successful answer.
	 */
	ArrayList<InfoDashboard> arr_list = new ArrayList<InfoDashboard>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mActivity = this;
		mPref = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
		Constant.setLanguage(mActivity, mPref);
		setContentView(R.layout.credit_history);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle(R.string.txt_transaction_history);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setStatusBarColor(Color.BLACK);
		}
		Constant.getOverflowMenu(mContext);
		cd = new ConnectionDetector(mContext);
		progressDialog = new ProgressDialog(mContext);
		progressDialog.setMessage(getResources().getString(R.string.please_wait));
		progressDialog.setCancelable(false);
		listView = (ListView) findViewById(R.id.listView1);
		noData = (TextView) findViewById(R.id.noData);
		mmtext.prepareActivity(mActivity, 0, true, true);

		if (cd.isConnectingToInternet()) {
			// The dialog cannot be cancelled, so the screen stays blocked until onPostExecute
			// dismisses it.
			progressDialog.show();
			new EventTask().execute();
		} else {
			Constant.showAlertDialog(mContext, getResources().getString(R.string.alert_no_internet), false);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.splash, menu);
		SplashMenu.prepare(mActivity, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return SplashMenu.onItemSelected(mActivity, mPref, item) || super.onOptionsItemSelected(item);
	}

	class EventTask extends AsyncTask<String, Void, String> {
		String result = "";

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> parameter = new HashMap<String, String>();
			parameter.put("action", "creditHistory");
			// The id that LoginActivity saved, or an empty string if there is none.
			parameter.put("userId", mPref.getString(Constant.user_id, ""));
			try {
				result = Constant.post("https://server.example/api3/", parameter, mPref);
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
				if (objJson.getString("success").equalsIgnoreCase("true")) {
					// Cleared only on success, so a refused request leaves any earlier rows in
					// place.
					arr_list.clear();
					JSONArray dataArray = objJson.getJSONArray("data");
					for (int i = 0; i < dataArray.length(); i++) {
						// Each array element wraps its record under "CreditHistory".
						JSONObject obj = dataArray.getJSONObject(i).getJSONObject("CreditHistory");
						InfoDashboard info = new InfoDashboard();
						info.created = obj.getString("created");
						info.credits = obj.getString("credits");
						info.purchase_type = obj.getString("purchase_type");
						arr_list.add(info);
					}
					// Example: an empty "data" array shows noData above an empty list.
					noData.setVisibility(arr_list.size() == 0 ? View.VISIBLE : View.GONE);
					// A new adapter is built each time over the refilled list.
					listView.setAdapter(new MyCreditTransactionAdapter(mContext, R.layout.my_credit_transaction_cell, arr_list));
				} else {
					// Here the error text is read from "data", not "msg" as at login.
					Constant.showAlertDialog(mContext, objJson.getString("data"), false);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// A missing field or an unreadable reply ends in this toast.
				Toast.makeText(mContext, getResources().getString(R.string.server_eroor), Toast.LENGTH_LONG).show();
			}
		}
	}
}
