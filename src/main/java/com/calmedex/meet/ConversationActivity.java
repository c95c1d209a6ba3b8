/*
 * Shows a chat thread with one friend whose id, name, image and gender arrive as intent extras,
 * and keeps it in step with a server through AsyncTasks that each post an action to the same
 * endpoint via Constant.post. GetPreviousMessage reloads the whole thread into array_list,
 * rebuilds the adapter and updates the header and read label. SendMessage adds the typed text as a
 * local row first, then posts it and reloads on success, while DeleteChat removes one row only
 * after the server confirms. While the activity is resumed, a broadcast receiver appends incoming
 * messages from this friend or raises a notification for other senders, and a timer polls the read
 * status.
 */
package com.calmedex.meet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.IntentCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calmedex.meet.adapters.ConversationAdapter;
import com.calmedex.meet.info.InfoDashboard;
import com.calmedex.meet.utills.ConnectionDetector;
import com.calmedex.meet.utills.Constant;
import com.calmedex.meet.utills.OtherAsynTask;
import com.calmedex.meet.utills.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import mm.technomation.mmtext.mmtext;

import org.apache.commons.lang.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConversationActivity extends AppCompatActivity {
	TextView noData, mm_name, chat_status;
	RoundedImageView mm_image;
	ImageButton mm_login_status;
	ListView listView;
	/**
	 * Shared by every task and the receiver; each adapter wraps this same list, so changing it and
	 * then notifying the adapter refreshes the ListView.
	 */
	ArrayList<InfoDashboard> array_list;
	EditText et_message;
	Button send_btn;
	ProgressDialog progressDialog;
	int page = 1;
	String friendId = "", conversationId = "";
	Context mContext;
	ConnectionDetector cd;
	ConversationAdapter adapter;
	LinearLayout layout_header;
	SwipeRefreshLayout swipe_container;
	/**
	 * Written by GetPreviousMessage from the user's own messages and by CheckReadtStatus, then
	 * shown by setReadStatus as "read" or "waiting".
	 */
	boolean isMessageRead = false;
	/**
	 * Set to the long-pressed row when the delete is confirmed and read back in
	 * DeleteChat.onPostExecute, which removes that index once the server agrees.
	 */
	int deletePosition = 0;
	SharedPreferences mPref;
	private Toolbar toolbar;
	/**
	 * A gender of "1" selects the male placeholder, colour and icon; any other value selects the
	 * female ones.
	 */
	String user_name, user_gender = "1";
	DisplayImageOptions options_male, options_female;
	Activity mActivity;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mActivity = this;

		// These preferences supply the logged-in user id and login flag used throughout; the
		// language is applied before setContentView so the inflated layout picks it up.
		mPref = getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
		Constant.setLanguage(mActivity, mPref);
		setContentView(R.layout.conversation_activity);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		// Enable the Up button
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setStatusBarColor(Color.BLACK);
		}
		Constant.getOverflowMenu(mContext);

		noData = (TextView) findViewById(R.id.noData);
		mm_image = (RoundedImageView) findViewById(R.id.mm_image);
		mm_name = (TextView) findViewById(R.id.mm_name);

		// Both option sets show the same gendered placeholder while loading, for an empty URI and
		// on failure; RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888.
		options_male = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_user_male).showImageForEmptyUri(R.drawable.default_user_male).showImageOnFail(R.drawable.default_user_male).imageScaleType(ImageScaleType.NONE).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		options_female = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_user_female).showImageForEmptyUri(R.drawable.default_user_female).showImageOnFail(R.drawable.default_user_female).imageScaleType(ImageScaleType.NONE).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		swipe_container = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		swipe_container.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);

		TypedValue typed_value = new TypedValue();
		// Resolves the action bar height so the refresh spinner ends its pull below the toolbar
		// rather than under it.
		getTheme().resolveAttribute(R.attr.actionBarSize, typed_value, true);
		swipe_container.setProgressViewOffset(false, 0, getResources().getDimensionPixelSize(typed_value.resourceId));
		listView = (ListView) findViewById(R.id.listView);
		et_message = (EditText) findViewById(R.id.et_message);
		send_btn = (Button) findViewById(R.id.send_message_btn);
		chat_status = (TextView) findViewById(R.id.chat_status);
		mm_login_status = (ImageButton) findViewById(R.id.mm_login_status);
		layout_header = (LinearLayout) findViewById(R.id.layout_header);

		array_list = new ArrayList<InfoDashboard>();
		cd = new ConnectionDetector(mContext);
		progressDialog = new ProgressDialog(mContext);
		progressDialog.setCancelable(false);
		progressDialog.setMessage(getResources().getString(R.string.please_wait));
		Bundle bundle = getIntent().getExtras();

		// friendId keys every server request and decides which broadcasts belong to this chat;
		// user_gender falls back to "1" when the extra is absent.
		friendId = bundle.getString("friendId");
		user_name = bundle.getString("user_name");
		String user_image = bundle.getString("user_image");
		user_gender = bundle.getString("user_gender", "1");
		Log.i("", "user gender======" + user_gender);
		// An exception from the image loader is only logged, so the rest of setup still runs.
		try {
			if (user_gender.equalsIgnoreCase("1")) {
				ImageLoader.getInstance().displayImage(user_image, mm_image, options_male);
			} else {
				ImageLoader.getInstance().displayImage(user_image, mm_image, options_female);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		mmtext.prepareActivity(mActivity, 0, true, true);
		if (cd.isConnectingToInternet()) {
			// The blocking dialog shown here is dismissed at the end of
			// GetPreviousMessage.onPostExecute, on both success and parse failure.
			progressDialog.show();
			new GetPreviousMessage().execute();
		} else {
			String connection_alert = getResources().getString(R.string.alert_no_internet);
			Constant.showAlertDialog(mContext, connection_alert, false);

		}
		et_message.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only Enter on key-down sends; sendMessage always returns true, so that key is
				// consumed while other keys return false and reach the EditText.
				return (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) ? sendMessage() : false;
			}
		});

		send_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				sendMessage();
			}
		});

		swipe_container.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				if (cd.isConnectingToInternet()) {
					// A swipe reloads without the dialog; GetPreviousMessage clears the spinner
					// whatever the response.
					new GetPreviousMessage().execute();
				} else {
					swipe_container.setRefreshing(false);
					String connection_alert = getResources().getString(R.string.alert_no_internet);
					Constant.showAlertDialog(mContext, connection_alert, false);
				}

			}
		});

		layout_header.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Falls back to "0" as the user id when none is stored.
				String userID = mPref.getString(Constant.user_id, "0");
				OtherAsynTask.sendToOtherProfile(userID, friendId, mContext, mPref);
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
				// One action is offered; picking it opens a confirmation, and only OK records the
				// position and starts DeleteChat with that row's messageId.
				final CharSequence[] items = { getString(R.string.txt_delete_conversation) };

				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle(R.string.app_name);
				builder.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {

						String messgae = getString(R.string.alert_delete);
						String yes = getResources().getString(R.string.ok);
						String no = getString(R.string.cancel);

						AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
						alert.setMessage(messgae);
						alert.setPositiveButton(yes, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								deletePosition = position;
								progressDialog.show();
								new DeleteChat().execute(array_list.get(position).messageId);
							}
						});

						alert.setNegativeButton(no, null);
						alert.show();
					}
				});
				builder.show();
				return false;
			}
		});
	}

	/**
	 * Created in onResume through startTimer and cancelled in onPause, onStop and onDestroy.
	 */
	Timer timer;
	TimerTask timerTask;
	/**
	 * Created on the main thread, so runnables posted to it run on the UI thread, where
	 * CheckReadtStatus must start its AsyncTask.
	 */
	final Handler handler = new Handler();

	public void startTimer() {
		timer = new Timer();
		initializeTimerTask();
		// The first poll comes 5 seconds after resume, then one every 10 seconds.
		timer.schedule(timerTask, 5000, 10000);
	}

	public void stoptimertask() {

		if (timer != null) {
			timer.cancel();
			// Nulling the timer turns later calls into no-ops, so stopping again from onStop and
			// onDestroy after onPause does nothing.
			timer = null;
		}
	}

	public void initializeTimerTask() {
		timerTask = new TimerTask() {
			// Timer runs its tasks on its own background thread, hence the hop to the handler.
			public void run() {
				handler.post(new Runnable() {
					public void run() {
						CheckReadtStatus();
					}
				});
			}
		};
	}

	private boolean sendMessage() {
		if (cd.isConnectingToInternet()) {
			// Blank or whitespace-only input is ignored. The untrimmed text is Java-escaped before
			// sending (a newline becomes backslash followed by n), while SendMessage.onPreExecute
			// shows the trimmed raw text locally.
			if (!et_message.getText().toString().trim().equals("")) {
				new SendMessage().execute(StringEscapeUtils.escapeJava(et_message.getText().toString()));
			}
		} else {
			String connection_alert = getResources().getString(R.string.alert_no_internet);
			Constant.showAlertDialog(mContext, connection_alert, false);
		}
		// Returns true even when nothing was sent, so an Enter press is always consumed.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		switch (id) {
		case android.R.id.home:
			// Up simply closes this screen, returning to whichever activity started it.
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
			return true;

		case R.id.action_logout:
			// Logs out on the server, clears the login flag with a synchronous commit, then
			// makeRestartActivityTask clears the task and starts LoginActivity as its root, so
			// Back cannot return to this chat.
			OtherAsynTask.Logout(mPref.getString(Constant.user_id, ""), mPref);
			mPref.edit().putBoolean(Constant.isLogin, false).commit();
			Intent intent = new Intent(mContext, LoginActivity.class);
			ComponentName cn = intent.getComponent();
			Intent mainIntent = IntentCompat.makeRestartActivityTask(cn);
			startActivity(mainIntent);
			return true;

		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.splash, menu);
		// Collects every inflated item into an array, the form mmtext.prepareMenuItem takes
		// alongside the menu.
		MenuItem items[] = new MenuItem[menu.size()];
		for (int i = 0; i < menu.size(); i++) {
			items[i] = menu.getItem(i);
		}
		mmtext.prepareMenuItem(this, 0, true, true, menu, items);
		return true;
	}

	/**
	 * Called after each full reload and each timer poll, so the label follows whichever one ran
	 * last.
	 */
	private void setReadStatus() {
		if (isMessageRead) {
			chat_status.setText(getResources().getString(R.string.txt_read));
		} else {
			chat_status.setText(getResources().getString(R.string.txt_waiting));
		}
		mmtext.prepareViewGroup(mContext, layout_header, 0, true, true);
	}

	/**
	 * Toggles the empty placeholder, then builds a fresh adapter over array_list on each call.
	 * ALWAYS_SCROLL and the observer keep the newest message in view.
	 */
	private void setAdapter() {
		checkNoData();
		adapter = new ConversationAdapter(ConversationActivity.this, R.layout.conversation_cell, array_list);
		listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		listView.setAdapter(adapter);
		listView.setSelection(array_list.size() - 1);
		adapter.notifyDataSetChanged();
		// Scrolls to the last row whenever this adapter is notified, for example after DeleteChat
		// removes a row.
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				super.onChanged();
				listView.setSelection(adapter.getCount() - 1);
			}
		});
	}

	private void checkNoData() {
		// An empty list shows the noData text and hides the list; otherwise the reverse.
		if (array_list.size() == 0) {
			Log.i("", "no data available");
			noData.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} else {
			Log.i("", "data available");
			noData.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registered only between onResume and onPause, matching the unregister; broadcasts must
		// use the action "unique_name" to arrive.
		registerReceiver(mMessageReceiver, new IntentFilter("unique_name"));
		startTimer();
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(mMessageReceiver);
		stoptimertask();
	}

	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The bundle under "message" must hold userId, sender, message and time. Messages from
			// the open friend go into the list, and any other sender gets a system notification.
			Bundle bundle = intent.getBundleExtra("message");
			Log.i("", "bundle========" + bundle.toString());
			final String userId = bundle.get("userId").toString();

			if (userId.equals(friendId)) {

				final InfoDashboard info = new InfoDashboard();
				info.id = bundle.get("userId").toString();
				info.username = bundle.get("sender").toString();
				info.message = StringEscapeUtils.unescapeJava(bundle.get("message").toString());
				info.message_time = bundle.get("time").toString();
				// Appended at once for immediate display; the GetPreviousMessage that follows
				// replaces the whole list with the server's copy, including message ids.
				array_list.add(info);
				// Rebuilt here without setAdapter, so the placeholder toggle and scroll observer
				// come from the reload that follows.
				adapter = new ConversationAdapter(ConversationActivity.this, R.layout.conversation_cell, array_list);
				listView.setAdapter(adapter);
				listView.setSelection(array_list.size() - 1);
				adapter.notifyDataSetChanged();
				new GetPreviousMessage().execute();
			} else {
				sendNotification(bundle);
			}

		}
	};

	/**
	 * Posts one message. The visible row is added in onPreExecute before the network call, and a
	 * successful reply triggers a full reload.
	 */
	class SendMessage extends AsyncTask<String, Void, String> {
		int status = 0;
		String success = "", result = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A local row is built from the stored own id and name, with the time in epoch
			// seconds: 1234567890 ms gives "1234567".
			InfoDashboard info = new InfoDashboard();
			info.id = mPref.getString(Constant.user_id, "");
			info.username = mPref.getString(Constant.user_name, "");
			info.message = et_message.getText().toString().trim();
			Calendar cal = Calendar.getInstance();
			info.message_time = "" + cal.getTimeInMillis() / 1000;
			array_list.add(info);
			// Clearing is safe to do here because execute runs onPreExecute on the UI thread after
			// sendMessage has already captured the escaped text as params[0].
			et_message.setText("");
			setAdapter();

		}

		@Override
		protected String doInBackground(String... params) {
			String serverUrl = "https://app.example/api3/";
			Map<String, String> parameter = new HashMap<String, String>();
			parameter.put("action", "sendMessage");
			parameter.put("friendId", friendId);
			parameter.put("userId", mPref.getString(Constant.user_id, ""));
			parameter.put("message", params[0]);
			try {
				// On an IOException result stays "", the JSON parse in onPostExecute fails, and
				// the server error toast is shown.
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

				// On success the label resets to waiting and the thread is reloaded; any other
				// reply leaves the local row as it is.
				if (success.equalsIgnoreCase("true")) {
					chat_status.setText(R.string.txt_waiting);
					new GetPreviousMessage().execute();

				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(mContext, getResources().getString(R.string.server_eroor), Toast.LENGTH_LONG).show();
			}

			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}

	/**
	 * Fetches the full thread plus the friend's age and login status, then replaces array_list and
	 * refreshes the header, read label and list.
	 */
	class GetPreviousMessage extends AsyncTask<String, Void, String> {
		int status = 0;
		String result = "", success;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String serverUrl = "https://app.example/api3/";
			Map<String, String> parameter = new HashMap<String, String>();
			parameter.put("action", "getChatMessage");
			parameter.put("userId", mPref.getString(Constant.user_id, ""));
			parameter.put("friendId", friendId);
			try {
				result = Constant.post(serverUrl, parameter, mPref);
			} catch (IOException e) {
				e.printStackTrace();
			}

			Log.i("", "chat result=====" + result);
			return result;
		}

		@Override
		protected void onPostExecute(String params) {
			super.onPostExecute(params);

			try {
				// The reply carries success, age, login_status and a chatData array whose elements
				// wrap each message in temp_chat with sender, id, msg, time and status.
				JSONObject objJson = new JSONObject(result);
				success = objJson.getString("success").toString();
				if (success.equalsIgnoreCase("true")) {
					String age = objJson.getString("age").toString();
					String login_Status = objJson.getString("login_status").toString();

					mm_name.setText(user_name + ", " + age);

					if (user_gender.equalsIgnoreCase("1")) {
						mm_name.setTextColor(mContext.getResources().getColor(R.color.submit_btn_color));
						mm_name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.male_user, 0, 0, 0);
					} else {
						mm_name.setTextColor(mContext.getResources().getColor(R.color.btn_background_color));
						mm_name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.female_user, 0, 0, 0);
					}

					// The friend counts as online when login_status is "true" or "1", compared
					// case-insensitively.
					if (login_Status.equalsIgnoreCase("true") || login_Status.equalsIgnoreCase("1")) {
						mm_login_status.setBackgroundResource(R.drawable.presence_online);
					} else {
						mm_login_status.setBackgroundResource(R.drawable.presence_invisible);
					}

					// Clearing first makes the server copy replace any local or broadcast rows
					// added since the last load.
					array_list.clear();
					JSONArray dataArray = objJson.getJSONArray("chatData");
					for (int i = 0; i < dataArray.length(); i++) {
						InfoDashboard info = new InfoDashboard();
						JSONObject obj = dataArray.getJSONObject(i).getJSONObject("temp_chat");
						info.id = obj.getString("sender").toString();
						info.messageId = obj.getString("id").toString();
						info.message = StringEscapeUtils.unescapeJava(obj.getString("msg").toString());
						info.message_time = obj.getString("time").toString();

						// Only the user's own messages touch the flag, and each one overwrites it,
						// so the last own message decides: with statuses "0" then "1" the result
						// is waiting, because "1" means unread.
						if (obj.getString("sender").toString().equals(mPref.getString(Constant.user_id, ""))) {
							if (obj.getString("status").toString().equals("1")) {
								isMessageRead = false;
							} else {
								isMessageRead = true;
							}
						}
						array_list.add(info);
					}
					setReadStatus();
					setAdapter();

				}
				// The spinner stops even when success is not "true", which leaves the list and
				// header unchanged.
				swipe_container.setRefreshing(false);
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(mContext, getResources().getString(R.string.server_eroor), Toast.LENGTH_LONG).show();
				swipe_container.setRefreshing(false);
			}

			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}

	/**
	 * Deletes the message behind the long-pressed row on the server, then removes that row
	 * locally.
	 */
	class DeleteChat extends AsyncTask<String, Void, String> {
		String success = "", result = "", msg = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... params) {
			String serverUrl = "https://app.example/api3/";
			Map<String, String> parameter = new HashMap<String, String>();
			parameter.put("action", "deleteMessage");
			// Falls back to "0" as the user id, like the profile click.
			parameter.put("userId", mPref.getString(Constant.user_id, "0"));
			parameter.put("msgId", "" + params[0]);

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
			// Dismissed before parsing, so the dialog closes on every outcome.
			progressDialog.dismiss();
			try {
				JSONObject objJson = new JSONObject(result);
				success = objJson.getString("success").toString();

				if (success.equalsIgnoreCase("true")) {

					// Removing and notifying the existing adapter fires the observer registered in
					// setAdapter, which scrolls to the end; checkNoData then shows the placeholder
					// if the list is now empty.
					array_list.remove(deletePosition);
					adapter.notifyDataSetChanged();
					checkNoData();
				} else {
					// optString yields "" when the reply has no msg field.
					msg = objJson.optString("msg");
					Constant.showAlertDialog(mContext, msg, false);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(mContext, getResources().getString(R.string.server_eroor), Toast.LENGTH_LONG).show();

			}
		}
	}

	private void sendNotification(Bundle msg) {
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// The id is a random integer from 0 to 99, so a later notification can replace an earlier
		// one that drew the same id. It also serves as the PendingIntent request code.
		int NOTIFICATION_ID = (int) (Math.random() * 100);

		// Tapping opens a ConversationActivity for the sender; no user_gender extra is passed, so
		// that screen uses its "1" default.
		PendingIntent contentIntent = PendingIntent.getActivity(this, NOTIFICATION_ID, new Intent(this, ConversationActivity.class).putExtra("friendId", msg.get("userId").toString()).putExtra("user_name", msg.getString("sender")).putExtra("user_image", msg.getString("sender_image")), PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.notification).setContentTitle(msg.get("sender").toString()).setStyle(new NotificationCompat.BigTextStyle().bigText(msg.get("message").toString())).setContentText(msg.get("message").toString()).setAutoCancel(true);

		mBuilder.setContentIntent(contentIntent);

		// DEFAULT_ALL requests the default sound, vibration and lights.
		mBuilder.setDefaults(Notification.DEFAULT_ALL);

		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());

	}

	/**
	 * Run by the timer on the UI thread. The reply's success of "true" means the last message is
	 * still waiting to be read, and any other value marks it read.
	 */
	public void CheckReadtStatus() {
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				String result = "";
				String serverUrl = "https://app.example/api3/";
				Map<String, String> parameter = new HashMap<String, String>();
				parameter.put("action", "getReadStatus");
				parameter.put("userId", mPref.getString(Constant.user_id, ""));
				parameter.put("friendId", friendId);
				try {
					result = Constant.post(serverUrl, parameter, mPref);
				} catch (IOException e) {
					e.printStackTrace();
				}
				Log.i("", " read status result=====" + result);

				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					JSONObject objJson = new JSONObject(result);
					String success = objJson.getString("success");
					if (success.equalsIgnoreCase("true")) {
						isMessageRead = false;
					} else {
						isMessageRead = true;
					}
					setReadStatus();
				} catch (JSONException e) {
					e.printStackTrace();
					// A failed or empty reply shows the server error toast; since this runs every
					// 10 seconds, a lasting outage repeats it each poll.
					Toast.makeText(mContext, getResources().getString(R.string.server_eroor), Toast.LENGTH_LONG).show();

				}
			}
		}.execute(null, null, null);
	}

	@Override
	protected void onStop() {
		// Stops polling here as well, so nothing runs while the screen is hidden, even if onPause
		// was skipped.
		stoptimertask();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		stoptimertask();
		super.onDestroy();

	}

	@Override
	public void onStart() {
		super.onStart();
	}
}
