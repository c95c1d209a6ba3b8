/*
 * Fetches the membership plans and the membership history with two EventTasks started in onCreate.
 * Each task is told apart by the action string it is given, and the replies fill the plans and
 * history lists. PurchaseMembershipPlan takes a plan id and posts the purchase through
 * PurchaseTask; a successful reply starts another history EventTask. Both task classes show the
 * shared progress dialog before posting and dismiss it when the reply arrives.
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

import com.calmedex.meet.adapters.VIPAdapter;
import com.calmedex.meet.adapters.VIPTransactionAdapter;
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
 * The VIP membership plans, each with its purchase button (VIPAdapter), above the member's
 * membership history (VIPTransactionAdapter).
 */
public class VIPActivity extends AppCompatActivity {
	Context mContext;
	Activity mActivity;
	SharedPreferences mPref;
	ConnectionDetector cd;
	ProgressDialog progressDialog;
	ListView plans, history;
	TextView noData;
	/**
	 * Each list is cleared and refilled when its reply arrives, never appended to.
	 */
	ArrayList<InfoDashboard> plan_list = new ArrayList<InfoDashboard>();
	ArrayList<InfoDashboard> history_list = new ArrayList<InfoDashboard>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mActivity = this;
		mPref = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
		Constant.setLanguage(mActivity, mPref);
		setContentView(R.layout.vip_activity);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle(R.string.txt_vip_membership);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setStatusBarColor(Color.BLACK);
		}
		Constant.getOverflowMenu(mContext);
		cd = new ConnectionDetector(mContext);
		progressDialog = new ProgressDialog(mContext);
		progressDialog.setMessage(getResources().getString(R.string.please_wait));
		progressDialog.setCancelable(false);
		plans = (ListView) findViewById(R.id.plans);
		history = (ListView) findViewById(R.id.history);
		noData = (TextView) findViewById(R.id.noData);
		mmtext.prepareActivity(mActivity, 0, true, true);

		// Two separate tasks for the two actions; each one's onPostExecute fills only its own
		// list.
		if (cd.isConnectingToInternet()) {
			new EventTask().execute("getMembershipPlans");
			new EventTask().execute("getMembershipHistory");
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

	/** Buys a plan through the server's billing and shows its answer. */
	public void PurchaseMembershipPlan(String planId) {
		new PurchaseTask().execute(planId);
	}

	/** Loads the plans or the history, by the action given. */
	class EventTask extends AsyncTask<String, Void, String> {
		String action = "";
		String result = "";

		@Override
		protected void onPreExecute() {
			progressDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			// The action must be passed to execute; it also chooses which list onPostExecute
			// fills.
			action = params[0];
			Map<String, String> parameter = new HashMap<String, String>();
			parameter.put("action", action);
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
				// On failure the server's message is read from "data", and both lists are left as
				// they were.
				if (!objJson.getString("success").equalsIgnoreCase("true")) {
					Constant.showAlertDialog(mContext, objJson.getString("data"), false);
					return;
				}
				JSONArray dataArray = objJson.getJSONArray("data");
				// Any action other than getMembershipPlans, including the reload after a purchase,
				// is parsed as history.
				if (action.equals("getMembershipPlans")) {
					plan_list.clear();
					for (int i = 0; i < dataArray.length(); i++) {
						// Each plan is wrapped in a "MembershipPlan" object; a missing key throws
						// and ends in the server-error toast.
						JSONObject obj = dataArray.getJSONObject(i).getJSONObject("MembershipPlan");
						InfoDashboard info = new InfoDashboard();
						info.id = obj.getString("id");
						info.plan_title = obj.getString("plan_title");
						info.bm_plan_title = obj.getString("bm_plan_title");
						info.description = obj.getString("description");
						info.bm_description = obj.getString("bm_description");
						info.plan_price = obj.getString("plan_price");
						info.plan_duration = obj.getString("plan_duration");
						info.free_credits = obj.getString("free_credits");
						plan_list.add(info);
					}
					plans.setAdapter(new VIPAdapter(mContext, R.layout.vip_activity_cell, plan_list));
				} else {
					history_list.clear();
					for (int i = 0; i < dataArray.length(); i++) {
						JSONObject obj = dataArray.getJSONObject(i).getJSONObject("MembershipHistory");
						InfoDashboard info = new InfoDashboard();
						info.created = obj.getString("created");
						info.plan_title = obj.getString("plan_title");
						info.rate = obj.getString("rate");
						info.plan_duration = obj.getString("plan_duration");
						history_list.add(info);
					}
					// noData follows only the history list; an empty plan list shows no message.
					noData.setVisibility(history_list.size() == 0 ? View.VISIBLE : View.GONE);
					history.setAdapter(new VIPTransactionAdapter(mContext, R.layout.vip_transaction_cell, history_list));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(mContext, getResources().getString(R.string.server_eroor), Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Posts the purchase and shows the answer. A paid purchase reloads the history.
	 */
	class PurchaseTask extends AsyncTask<String, Void, String> {
		String result = "";

		@Override
		protected void onPreExecute() {
			progressDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> parameter = new HashMap<String, String>();
			parameter.put("action", "purchaseMembershipPlan");
			parameter.put("userId", mPref.getString(Constant.user_id, ""));
			parameter.put("planId", params[0]);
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
				// "data" is read before success is checked, so a reply without it ends in the
				// toast even when it succeeded.
				String msg = objJson.getString("data");
				if (objJson.getString("success").equalsIgnoreCase("true"))
					new EventTask().execute("getMembershipHistory");
				// The server's message is shown for both a successful and a refused purchase.
				Constant.showAlertDialog(mContext, msg, false);
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(mContext, getResources().getString(R.string.server_eroor), Toast.LENGTH_LONG).show();
			}
		}
	}
}
