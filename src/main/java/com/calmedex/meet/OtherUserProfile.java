/*
 * Shows another member's public profile. The header holds the photo, name, status, verification
 * badge and buttons for like, favorite, friend request, wink and message, above a three-tab pager
 * whose fragments each receive the viewed user's id. onCreate builds the toolbar, pager and image
 * options and reads "user_id" from the launching intent, and every onResume reloads the profile
 * through EventTask. Each action posts a form to the same endpoint through Constant.post; on a
 * "success" of "true" it flips the matching flag and redraws the button. EventTask, the toggles,
 * the manage methods and the options menu all share the flags isLike, isFavorite, isBlock,
 * isMessageSent and friend_request_status.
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
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.IntentCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.astuetz.PagerSlidingTabStrip;
import com.calmedex.meet.fragment.FragmentPicture;
import com.calmedex.meet.fragment.FragmentPrivatePictures;
import com.calmedex.meet.fragment.FragmentProfileDetail;
import com.calmedex.meet.utills.ConnectionDetector;
import com.calmedex.meet.utills.Constant;
import com.calmedex.meet.utills.OtherAsynTask;
import com.calmedex.meet.utills.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import mm.technomation.mmtext.mmtext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own button clicks through onClick, switching on the view id, so each of the five
 * header buttons registers this activity as its listener.
 */
public class OtherUserProfile extends AppCompatActivity implements View.OnClickListener {

	private ViewPager pager;
	private MyPagerAdapter adapter;
	private PagerSlidingTabStrip tabs;
	private final Handler handler = new Handler();
	/**
	 * Colours the tab indicator and is the only value written in onSaveInstanceState.
	 */
	private int currentColor = Constant.tabs_indicator_color;
	TextView add_friend, user_City, user_age, user_status, verified, like, send_wink, favorite, send_message, user_name;
	RoundedImageView user_image;
	Context mContext;
	Activity mActivity;
	ProgressDialog progressDialog;
	Toolbar toolbar;
	DisplayImageOptions options_male, options_female;
	/**
	 * Passed to every displayImage call so that an image fades in only the first time its URI is
	 * shown.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	String userName, userImage, loginStatus, city, age;
	/**
	 * Starts as "1", which selects the male placeholder options, until EventTask replaces it with
	 * the server's gender.
	 */
	String gender = "1";
	/**
	 * Id of the viewed member, taken from the intent extra; it is sent as publicId (or friendId)
	 * in every request and passed to every tab fragment.
	 */
	String user_id = "";
	/**
	 * isLike and isFavorite mean the logged-in user already likes or favours this member, so the
	 * buttons then offer the reverse action; isMessageSent chooses between opening a conversation
	 * and the send check.
	 */
	boolean isLike = false, isFavorite = false, isBlock = false, isMessageSent = false;
	/**
	 * EventTask sets this from the server, Addfriend moves it to 0, and AcceptDeleteFriendRequest
	 * moves it to 1 or -1; manageFriendRequest turns it into the button text.
	 */
	int friend_request_status = -1;// -1 = no request, 0 = friend request sent, 1 = friend, 2 = response needed
	SharedPreferences mPref;
	/**
	 * friendListId comes from the last profile load and is echoed back in setFriendRequest;
	 * chat_request_remaining is handed to the send-message check; full_image_url is opened when
	 * the photo is tapped.
	 */
	String friendListId = "", chat_request_remaining = "", full_image_url = "";
	ConnectionDetector cd;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mActivity = this;
		// Preferences named after the app hold the logged-in id under Constant.user_id, which
		// every request sends as userId.
		mPref = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
		// The language is applied before setContentView, so the layout is inflated after it.
		Constant.setLanguage(mActivity, mPref);
		setContentView(R.layout.other_user_profile);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		// setStatusBarColor exists only from Lollipop on, so older devices keep the default status
		// bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setStatusBarColor(android.graphics.Color.BLACK);
		}
		Constant.getOverflowMenu(mContext);
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		tabs.setShouldExpand(true);
		tabs.setIndicatorColor(currentColor);

		pager = (ViewPager) findViewById(R.id.pager);
		adapter = new MyPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);
		// Converts 4 dp to pixels for the gap between pages; at a density of 2.0 this gives 8 px,
		// and the cast truncates any fraction.
		final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
		pager.setPageMargin(pageMargin);
		// The strip takes its tab titles from the pager's adapter, so the adapter must be set
		// before this call.
		tabs.setViewPager(pager);
		// The two option sets differ only in the placeholder shown while loading, for an empty URI
		// or on failure; RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888.
		options_male = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_user_male)
				.showImageForEmptyUri(R.drawable.default_user_male).showImageOnFail(R.drawable.default_user_male).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		options_female = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_user_female)
				.showImageForEmptyUri(R.drawable.default_user_female).showImageOnFail(R.drawable.default_user_female).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		// The launching intent must carry extras with a "user_id" string; getExtras() is
		// dereferenced directly.
		user_id = getIntent().getExtras().getString("user_id");
		// One non-cancelable dialog is reused: every request shows it first and its onPostExecute
		// dismisses it.
		progressDialog = new ProgressDialog(mContext);
		progressDialog.setMessage(mContext.getString(R.string.please_wait));
		progressDialog.setCancelable(false);

		cd = new ConnectionDetector(mContext);
		initializeItem();
	}

	private void initializeItem() {
		user_image = (RoundedImageView) findViewById(R.id.user_image);
		user_name = (TextView) findViewById(R.id.user_name);
		user_age = (TextView) findViewById(R.id.user_age);
		user_City = (TextView) findViewById(R.id.user_city);
		user_status = (TextView) findViewById(R.id.user_status);
		verified = (TextView) findViewById(R.id.verified);
		like = (TextView) findViewById(R.id.like);
		send_wink = (TextView) findViewById(R.id.send_wink);
		favorite = (TextView) findViewById(R.id.favorite);
		add_friend = (TextView) findViewById(R.id.add_friend);
		send_message = (TextView) findViewById(R.id.send_message);

		like.setOnClickListener(this);
		favorite.setOnClickListener(this);
		send_message.setOnClickListener(this);
		send_wink.setOnClickListener(this);
		add_friend.setOnClickListener(this);

		mmtext.prepareActivity(mActivity, 0, true, true);

		// Opens the full-size photo as a one-element gallery at position 0; before EventTask
		// finishes, the URL is still the field's initial value.
		user_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String[] images = { full_image_url };
				Intent intent = new Intent(mContext, FullImageView.class);
				intent.putExtra("images", images);
				intent.putExtra("position", 0);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the foreground, so the profile and all flags are fetched again
		// after a screen such as SendWink or a conversation closes. With no connection only an
		// alert is shown and the views keep their old content.
		if (cd.isConnectingToInternet()) {
			progressDialog.show();
			new EventTask().execute();
		} else {
			String connection_alert = getResources().getString(R.string.alert_no_internet);
			Constant.showAlertDialog(mContext, connection_alert, false);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.user_profile_menu, menu);
		// Gathers every item in menu order into an array for prepareMenuItem.
		MenuItem[] items = new MenuItem[menu.size()];

		for (int i = 0; i < menu.size(); i++)
			items[i] = menu.getItem(i);

		mmtext.prepareMenuItem(this, 0, true, true, menu, items);

		// Exactly one of block and unblock is visible, chosen by isBlock; EventTask and
		// BlockUnblockFriend call invalidateOptionsMenu so that this runs again after isBlock
		// changes.
		if (isBlock) {
			MenuItem action_block = menu.findItem(R.id.action_block);
			action_block.setVisible(false);
			MenuItem action_unblock = menu.findItem(R.id.action_unblock);
			action_unblock.setVisible(true);

		} else {
			MenuItem action_unblock = menu.findItem(R.id.action_unblock);
			action_unblock.setVisible(false);
			MenuItem action_block = menu.findItem(R.id.action_block);
			action_block.setVisible(true);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Contact, privacy, terms, guideline and settings use break, so after starting their
		// screen the method returns super.onOptionsItemSelected's result; the other handled items
		// return true.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		
		case R.id.action_about_meet:
			
			Constant.sendIntent(mContext, com.calmedex.meet.AboutMeet.class);
			return true;

		case R.id.action_contact:

			Constant.sendIntent(mContext, com.calmedex.meet.Contact.class);
			break;

		case R.id.action_privacy:

			Constant.sendIntent(mContext, com.calmedex.meet.Privacy.class);
			break;

		case R.id.action_terms:

			Constant.sendIntent(mContext, com.calmedex.meet.TermsAndConditions.class);
			break;
			
		case R.id.action_help_meet:
			
			Constant.sendIntent(mContext, com.calmedex.meet.FAQMeet.class);
			return true;
		
		case R.id.action_guideline:
			
			Constant.sendIntent(mContext, com.calmedex.meet.GuideLines.class);
			break;
		
		case R.id.action_settings:

			Constant.sendIntent(mContext, SettingActivity.class);
			break;
			
		case R.id.action_logout:
			OtherAsynTask.Logout(mPref.getString(Constant.user_id, ""), mPref);
			// The login flag is cleared before the restart, and makeRestartActivityTask starts
			// LoginActivity as the root of a new task, clearing the back stack.
			mPref.edit().putBoolean(Constant.isLogin, false).commit();
			Intent intent = new Intent(mContext, LoginActivity.class);
			ComponentName cn = intent.getComponent();
			Intent mainIntent = IntentCompat.makeRestartActivityTask(cn);
			startActivity(mainIntent);
			return true;

		// Block and unblock run the same userBlock request; only the visible item differs, and the
		// task flips isBlock when the server reports success.
		case R.id.action_block:
			progressDialog.show();
			new BlockUnblockFriend().execute();
			return true;

		case R.id.action_unblock:
			progressDialog.show();
			new BlockUnblockFriend().execute();
			return true;

		case R.id.action_report_abuse:
			// Report abuse reuses the SendMessage screen with the viewed id and isFromMessage set
			// to false.
			Intent sendMessagetIntent = new Intent(mContext, SendMessage.class);
			sendMessagetIntent.putExtra("publicId", user_id);
			sendMessagetIntent.putExtra("isFromMessage", false);
			startActivity(sendMessagetIntent);
			return true;
		default:

		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("currentColor", currentColor);
	}

	// top half detail
	private void manageLike() {
		// When the user already likes the member the button offers unlike with the un-like icon;
		// otherwise it offers like.
		if (isLike) {
			like.setText(getString(R.string.txt_unlike));
			like.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.un_likes1, 0, 0);
		} else {
			like.setText(getString(R.string.txt_like));
			like.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.my_likes, 0, 0);
		}
	}

	// top half detail
	private void manageFavorite() {
		// A minus icon means the member is already a favorite and a tap removes them; a plus icon
		// means a tap adds them.
		if (isFavorite) {
			favorite.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.minus_icon, 0, 0);
		} else {
			favorite.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.pluse_icon, 0, 0);
		}
	}

	private void manageFriendRequest() {
		// State 0 disables clicks and greys the text because a sent request needs no further
		// action here. States -1, 1 and 2 re-enable clicks, and any other value leaves the button
		// untouched.
		if (friend_request_status == -1) {
			add_friend.setText(getString(R.string.txt_add_friend));
			setTextViewClickable(true);
		} else if (friend_request_status == 0) {
			add_friend.setText(getString(R.string.txt_friend_req_sent));
			setTextViewClickable(false);
			add_friend.setTextColor(getResources().getColor(R.color.divider_color));
		} else if (friend_request_status == 1) {
			add_friend.setText(getString(R.string.txt_unfriend));
			setTextViewClickable(true);
		} else if (friend_request_status == 2) {
			add_friend.setText(getString(R.string.txt_accept_decline));
			setTextViewClickable(true);
		}
	}

	/**
	 * Only the clickable flag changes; the listener set in initializeItem stays attached.
	 */
	private void setTextViewClickable(boolean flag) {
		add_friend.setClickable(flag);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send_message:
			// A nonzero chat_request from the server sets isMessageSent, and the conversation then
			// opens directly with the member's name, gender and image. Otherwise the check is
			// delegated together with the remaining request count.
			if (isMessageSent) {
				Intent sendMessage = new Intent(mContext, ConversationActivity.class);
				sendMessage.putExtra("friendId", user_id);
				sendMessage.putExtra("user_name", userName);
				sendMessage.putExtra("user_gender", gender);
				sendMessage.putExtra("user_image", userImage);
				startActivity(sendMessage);
			} else {
				OtherAsynTask.checkSendMessage(mPref.getString(Constant.user_id, ""), user_id, mContext, chat_request_remaining, mPref);
			}
			break;

		case R.id.like:
			likeUnlike();
			break;

		case R.id.send_wink:
			Intent i = new Intent(mContext, SendWink.class);
			i.putExtra("user_name", userName);
			i.putExtra("user_city", city);
			i.putExtra("user_age", age);
			i.putExtra("user_gender", gender);
			i.putExtra("publicId", user_id);
			i.putExtra("user_image", userImage);
			i.putExtra("status", loginStatus);
			startActivity(i);
			break;

		case R.id.favorite:
			favoriteUnfav();
			break;

		case R.id.add_friend:
			// State 0 does nothing here. State -1 sends a request, state 2 asks whether to accept
			// or decline, and state 1 sends "unfriend".
			if (friend_request_status == -1)
				Addfriend();
			else if (friend_request_status == 2)
				showAlertDialog();
			else if (friend_request_status == 1)
				AcceptDeleteFriendRequest("unfriend");
			break;
		}
	}

	private void showAlertDialog() {
		// Position 0 maps to "accept" and position 1 to "reject", which become the type parameter
		// of setFriendRequest.
		String[] choices = { getString(R.string.txt_accept), getString(R.string.txt_decline) };
		AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
		alert.setTitle(getString(R.string.app_name));
		alert.setItems(choices, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int position) {
				if (position == 0) {
					AcceptDeleteFriendRequest("accept");
				} else {
					AcceptDeleteFriendRequest("reject");
				}
			}
		});
		alert.show();
	}

	public void likeUnlike() {

		// The dialog is shown on the UI thread in onPreExecute, the post runs on a worker thread,
		// and the result is handled back on the UI thread.
		new AsyncTask<Void, Void, String>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progressDialog.show();
			}

			@Override
			protected String doInBackground(Void... params) {
				// On an IOException the result stays empty, so onPostExecute's JSONObject
				// constructor throws JSONException and the server-error toast appears instead of
				// an alert.
				String result = "";
				String serverUrl = "https://app.example/api3/";
				Map<String, String> parameter = new HashMap<String, String>();
				parameter.put("action", "userLike");
				parameter.put("userId", mPref.getString(Constant.user_id, ""));
				parameter.put("publicId", user_id);

				try {
					result = Constant.post(serverUrl, parameter, mPref);
				} catch (IOException e) {
					e.printStackTrace();
				}
				Log.i("", " result=====" + result);
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				progressDialog.dismiss();
				try {
					JSONObject objJson = new JSONObject(result);
					// A response without "success" or "data" also throws JSONException and ends in
					// the same toast.
					String success = objJson.getString("success").toString();
					String data = objJson.getString("data").toString();
					if (success.equalsIgnoreCase("true")) {
						// The server's data text is shown whether or not the request succeeded.
						Constant.showAlertDialog(mContext, data, false);
						// The flag is flipped locally rather than re-read from the server; for
						// example, false becomes true and manageLike then shows the unlike text
						// and icon.
						if (isLike)
							isLike = false;
						else
							isLike = true;
						manageLike();
					} else {
						Constant.showAlertDialog(mContext, data, false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(mContext, getResources().getString(R.string.server_eroor), Toast.LENGTH_LONG).show();
				}
			}
		}.execute(null, null, null);
	}

	public void favoriteUnfav() {

		// Same flow as likeUnlike but with the addFavorite action, and on success it flips
		// isFavorite and redraws the favorite icon.
		new AsyncTask<Void, Void, String>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progressDialog.show();
			}

			@Override
			protected String doInBackground(Void... params) {
				String result = "";
				String serverUrl = "https://app.example/api3/";
				Map<String, String> parameter = new HashMap<String, String>();
				parameter.put("action", "addFavorite");
				parameter.put("userId", mPref.getString(Constant.user_id, ""));
				parameter.put("publicId", user_id);

				try {
					result = Constant.post(serverUrl, parameter, mPref);
				} catch (IOException e) {
					e.printStackTrace();
				}
				Log.i("", " result=====" + result);
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				progressDialog.dismiss();
				try {
					JSONObject objJson = new JSONObject(result);
					String success = objJson.getString("success").toString();
					String data = objJson.getString("data").toString();
					if (success.equalsIgnoreCase("true")) {
						Constant.showAlertDialog(mContext, data, false);
						if (isFavorite)
							isFavorite = false;
						else
							isFavorite = true;
						manageFavorite();
					} else {
						Constant.showAlertDialog(mContext, data, false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(mContext, getResources().getString(R.string.server_eroor), Toast.LENGTH_LONG).show();
				}
			}
		}.execute(null, null, null);
	}

	public void Addfriend() {

		// Posts addFriend with the viewed id as publicId and, on success, moves the state to 0 so
		// that the button shows the sent text and stops taking clicks.
		new AsyncTask<Void, Void, String>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progressDialog.show();
			}

			@Override
			protected String doInBackground(Void... params) {
				String result = "";
				String serverUrl = "https://app.example/api3/";
				Map<String, String> parameter = new HashMap<String, String>();
				parameter.put("action", "addFriend");
				parameter.put("userId", mPref.getString(Constant.user_id, ""));
				parameter.put("publicId", user_id);

				try {
					result = Constant.post(serverUrl, parameter, mPref);
				} catch (IOException e) {
					e.printStackTrace();
				}
				Log.i("", " result=====" + result);
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				progressDialog.dismiss();
				try {
					JSONObject objJson = new JSONObject(result);
					String success = objJson.getString("success").toString();
					String data = objJson.getString("data").toString();
					if (success.equalsIgnoreCase("true")) {
						Constant.showAlertDialog(mContext, data, false);
						friend_request_status = 0;
						manageFriendRequest();
					} else {
						Constant.showAlertDialog(mContext, data, false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(mContext, getResources().getString(R.string.server_eroor), Toast.LENGTH_LONG).show();
				}
			}
		}.execute(null, null, null);
	}

	/**
	 * actionFlag is "accept", "reject" or "unfriend" and is sent as type; the viewed id goes as
	 * friendId, along with the friendListId from the last profile load.
	 */
	public void AcceptDeleteFriendRequest(final String actionFlag) {

		new AsyncTask<Void, Void, String>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progressDialog.show();
			}

			@Override
			protected String doInBackground(Void... params) {
				String result = "";
				String serverUrl = "https://app.example/api3/";
				Map<String, String> parameter = new HashMap<String, String>();
				parameter.put("action", "setFriendRequest");
				parameter.put("userId", mPref.getString(Constant.user_id, ""));
				parameter.put("friendId", user_id);
				parameter.put("friendListId", friendListId);
				parameter.put("type", actionFlag);

				try {
					result = Constant.post(serverUrl, parameter, mPref);
				} catch (IOException e) {
					e.printStackTrace();
				}
				Log.i("", " result=====" + result);
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				progressDialog.dismiss();
				try {

					JSONObject objJson = new JSONObject(result);
					String success = objJson.getString("success").toString();
					// This response carries its message under "msg" rather than "data", so a
					// missing "msg" key ends in the server-error toast.
					String data = objJson.getString("msg").toString();
					if (success.equalsIgnoreCase("true")) {
						Constant.showAlertDialog(mContext, data, false);

						// Accepting makes the pair friends (state 1); rejecting or unfriending
						// returns to state -1, so the button offers add friend again.
						if (actionFlag.equalsIgnoreCase("accept")) {
							friend_request_status = 1;
						} else {
							friend_request_status = -1;
						}
						manageFriendRequest();

					} else {
						Constant.showAlertDialog(mContext, data, false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(mContext, getResources().getString(R.string.server_eroor), Toast.LENGTH_LONG).show();
				}
			}
		}.execute(null, null, null);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Takes no parameters; the menu handler shows the progress dialog before executing, and
	 * onPostExecute dismisses it.
	 */
	class BlockUnblockFriend extends AsyncTask<String, Void, String> {

		String success = "", result = "", msg = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String serverUrl = "https://app.example/api3/";
			Map<String, String> parameter = new HashMap<String, String>();
			parameter.put("action", "userBlock");
			parameter.put("userId", mPref.getString(Constant.user_id, ""));
			parameter.put("publicId", user_id);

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
			progressDialog.dismiss();
			try {
				// Parses the result field that doInBackground set, which holds the same string
				// passed in as params.
				JSONObject objJson = new JSONObject(result);
				success = objJson.getString("success").toString();
				msg = objJson.getString("data");
				// The server message is shown before success is checked, so it appears on success
				// and on failure alike.
				Constant.showAlertDialog(mContext, msg, false);
				if (success.equalsIgnoreCase("true")) {
					// On success isBlock flips, and invalidateOptionsMenu makes
					// onCreateOptionsMenu swap the block and unblock items.
					if (isBlock)
						isBlock = false;
					else
						isBlock = true;
					invalidateOptionsMenu();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(mContext, mContext.getString(R.string.server_eroor), Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Loads the full public profile, fills the header views and sets every flag; onResume starts
	 * it after showing the progress dialog.
	 */
	class EventTask extends AsyncTask<String, Void, String> {

		String success = "", result = "", msg = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {

			String serverUrl = "https://app.example/api3/";
			Map<String, String> parameter = new HashMap<String, String>();
			parameter.put("action", "getPublicProfileData");
			parameter.put("userId", mPref.getString(Constant.user_id, ""));
			parameter.put("publicId", user_id);

			try {
				result = Constant.post(serverUrl, parameter, mPref);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String params) {
			super.onPostExecute(params);

			try {
				progressDialog.dismiss();
				// All profile fields are read from data.User; any missing key throws
				// JSONException, and the views then keep their previous content.
				JSONObject objJson = new JSONObject(result);
				success = objJson.getString("success").toString();
				if (success.equalsIgnoreCase("true")) {
					JSONObject objData = objJson.getJSONObject("data").getJSONObject("User");
					objData.getString("id").toString();
					userName = objData.getString("username").toString();
					userImage = objData.getString("image").toString();
					String userStatus = objData.getString("profile_status").toString();
					loginStatus = objData.getString("login_status").toString();
					gender = objData.getString("gender").toString();
					city = objData.getString("city").toString();
					age = objData.getString("age").toString();
					full_image_url = objData.getString("fullimage");

					// "0" leaves messaging behind the send check; any other number, such as "3",
					// lets the message button open the conversation directly.
					int chat_request = Integer.parseInt(objData.getString("chat_request"));
					if (chat_request == 0)
						isMessageSent = false;
					else
						isMessageSent = true;
					chat_request_remaining = objData.getString("remainingRequest");

					String is_varified = objData.getString("is_varified").toString();
					String varified_by = objData.getString("varified_by").toString();
					String favClass = objData.getString("favClass").toString();
					String likeClass = objData.getString("likeClass").toString();

					String sent_by = objData.getString("sent_by").toString();
					friendListId = objData.getString("friendListId").toString();
					String sent_to = objData.getString("sent_to").toString();
					String friendRequestStatus = objData.getString("friendRequestStatus").toString();
					String blockClass = objData.getString("blockClass").toString();
					// A blockClass of "like" means the member is not blocked; any other value sets
					// isBlock, and the menu is rebuilt to match.
					if (blockClass.equalsIgnoreCase("like"))
						isBlock = false;
					else
						isBlock = true;
					invalidateOptionsMenu();

					// Verified "1" with varified_by "2" shows the VIP badge, and verified "1" with
					// any other varified_by shows the plain badge. Otherwise the view is hidden.
					verified.setVisibility(View.VISIBLE);
					if (is_varified.equals("1") && varified_by.equals("2")) {
						verified.setCompoundDrawablesWithIntrinsicBounds(R.drawable.vipstar_icon, 0, 0, 0);
						verified.setText(getString(R.string.txt_vip));
					} else if (is_varified.equals("1") && !varified_by.equals("2")) {
						verified.setCompoundDrawablesWithIntrinsicBounds(R.drawable.verified_icon, 0, 0, 0);
						verified.setText(getString(R.string.txt_verified));
					} else {
						verified.setVisibility(View.GONE);
					}

					// A favClass of "fave" and a likeClass of "like" mean the action has not been
					// taken yet; any other value sets the flag.
					if (favClass.equalsIgnoreCase("fave"))
						isFavorite = false;
					else
						isFavorite = true;

					if (likeClass.equalsIgnoreCase("like"))
						isLike = false;
					else
						isLike = true;

					// 0 => request sent and pending
					// 1 => accepted
					// "" => no request in progress
					if (friendRequestStatus.equals("")) { // no friend request is in progress
						friend_request_status = -1;
					} else if (friendRequestStatus.equalsIgnoreCase("0")) {
						// request sent by a user but still pending
						if (mPref.getString(Constant.user_id, "").equals(sent_by)) { // the logged in user has sent request
							friend_request_status = 0;
						} else if (mPref.getString(Constant.user_id, "").equals(sent_to)) { // sent_to is logged in user
							// If the logged-in id matches neither sent_by nor sent_to, no branch
							// runs and friend_request_status keeps its previous value, as it also
							// does for any status other than "", "0" or "1".
							friend_request_status = 2;
						}
					} else if (friendRequestStatus.equals("1")) { // it's a friend
						friend_request_status = 1;
					}
					// The name is followed by the age, so a member aged 25 shows as "name, 25".
					user_name.setText(userName + ", " + age);
					user_status.setText(userStatus);
					getString(R.string.txt_years);
					user_age.setText(city);
					// Gender "1" selects the male placeholder and icon; any other value selects
					// the female ones.
					if (gender.equalsIgnoreCase("1")) {
						ImageLoader.getInstance().displayImage(userImage, user_image, options_male, animateFirstListener);
						user_name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.male_user, 0, 0, 0);
					} else {
						ImageLoader.getInstance().displayImage(userImage, user_image, options_female, animateFirstListener);
						user_name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.female_user, 0, 0, 0);
					}
					// The three buttons are redrawn only after every flag above has been set from
					// this response.
					manageLike();
					manageFavorite();
					manageFriendRequest();

					// Runs again now that the views hold server text, having first run on the
					// empty views in initializeItem.
					mmtext.prepareActivity(mActivity, 0, true, true);

				} else {
					// optString returns an empty string when "msg" is absent, so a failed load
					// without a message still shows an alert.
					msg = objJson.optString("msg");
					Constant.showAlertDialog(mContext, msg, false);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(mContext, getResources().getString(R.string.server_eroor), Toast.LENGTH_LONG).show();
			}
		}
	}

	public class MyPagerAdapter extends FragmentPagerAdapter {
		/**
		 * Titles are resolved from the activity's resources when the adapter is built in onCreate;
		 * their order fixes the tab positions 0 to 2 used by getItem.
		 */
		private final String[] TITLES = {
				getResources().getString(R.string.txt_details),
				getResources().getString(R.string.txt_pictures),
				getResources().getString(R.string.txt_private_pictures) };

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return TITLES[position];
		}

		@Override
		public int getCount() {
			return TITLES.length;
		}

		@Override
		public Fragment getItem(int position) {
			Bundle bundle = new Bundle();
			Fragment fragment = null;
			// getCount is 3, so the pager asks only for positions 0 to 2, and each of them gets a
			// fragment.
			switch (position) {
			case 0: // details
				fragment = new FragmentProfileDetail();
				break;
			case 1: // picture
				fragment = new FragmentPicture();
				break;
			case 2: // private picture
				fragment = new FragmentPrivatePictures();
				break;
			}
			// Every tab receives the same "publicId" key, so each fragment loads data for the
			// viewed member.
			bundle.putString("publicId", user_id); // send the viewed user's id as a parameter to fragment
			fragment.setArguments(bundle);
			return fragment;
		}
	}

	/**
	 * The list is static and synchronized, so it is shared across activity instances and loader
	 * threads. A URI that has already faded in once is shown without animation on later loads,
	 * such as each onResume reload.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A failed load passes a null bitmap, in which case nothing is animated or recorded; a
			// successful first display fades in over 500 ms.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
