/*
 * Shows people near the device's GPS position as icons on a spinning radar whose range is set by a
 * seek bar. Each time the range is set, a background task posts the location, range and stored
 * user id to the server, parses the returned users into arr_data and calls setScreen to draw them.
 * setScreen places each icon at a random quadrant and an offset scaled from its distance, and uses
 * the list index as the view id. A touch on the radar selects the icons under the finger, and
 * setImageofSelectedPeople shows their photos, each opening that user's profile when tapped.
 */
package com.calmedex.meet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.IntentCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.calmedex.meet.info.InfoDashboard;
import com.calmedex.meet.utills.ConnectionDetector;
import com.calmedex.meet.utills.Constant;
import com.calmedex.meet.utills.GPSTracker;
import com.calmedex.meet.utills.OtherAsynTask;
import com.calmedex.meet.utills.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import mm.technomation.mmtext.mmtext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RadarActivity extends AppCompatActivity {

	Activity mActivity;
	Context mContext;
	SharedPreferences mPref;
	Toolbar toolbar;

	GPSTracker gps;
	ArrayList<InfoDashboard> arr_data;
	ConnectionDetector cd;
	RelativeLayout radar;
	SeekBar seekbar;
	LinearLayout radar_strip;
	/**
	 * Radar size in pixels, recorded by onWindowFocusChanged and read by setScreen to find the
	 * centre and radius.
	 */
	int height = 0, width = 0;
	DisplayImageOptions options_male, options_female;
	double latitude, longitude;
	TextView total;
	/**
	 * arr_data indexes of the icons under the last touch, rebuilt on each ACTION_UP.
	 */
	ArrayList<Integer> selected_list;
	LinearLayout user_image_layout_parent;
	LinearLayout user_image_layout;
	ImageView[] image;

	@Override
	@SuppressLint("NewApi") protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;
		mActivity = this;
		mPref = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
		Constant.setLanguage(mActivity, mPref);

		setContentView(R.layout.radar_activity);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setStatusBarColor(Color.BLACK);
		}

		Constant.getOverflowMenu(mContext);

		gps = new GPSTracker(mContext);
		arr_data = new ArrayList<>();
		selected_list = new ArrayList<>();
		radar = (RelativeLayout) findViewById(R.id.radar);
		radar_strip = (LinearLayout) findViewById(R.id.radar_strip);

		cd = new ConnectionDetector(mContext);

		// Goes from 360 to 0 degrees around the strip's own centre, so the sweep turns
		// counter-clockwise, one turn per 10 seconds, repeating without end at constant speed.
		final RotateAnimation rAnim = new RotateAnimation(360f, 0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rAnim.setRepeatCount(RotateAnimation.INFINITE);
		LinearInterpolator lin = new LinearInterpolator();
		rAnim.setInterpolator(lin);
		rAnim.setDuration(10000);
		radar_strip.startAnimation(rAnim);

		seekbar = (SeekBar) findViewById(R.id.seekBar1);
		total = (TextView) findViewById(R.id.total);
		user_image_layout = (LinearLayout) findViewById(R.id.user_image_layout);
		user_image_layout_parent = (LinearLayout) findViewById(R.id.user_image_layout_parent);

		options_male = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_user_male)
				.showImageForEmptyUri(R.drawable.default_user_male).showImageOnFail(R.drawable.default_user_male).cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		options_female = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_user_female)
				.showImageForEmptyUri(R.drawable.default_user_female).showImageOnFail(R.drawable.default_user_female).cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();


		// Set before the first fetch so the first query uses this range.
		seekbar.setProgress(100);
		callWebService();

		seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override public void onStopTrackingTouch(SeekBar seekBar) {
				// Hides the photos of earlier selections, since the icons they point to are about
				// to be replaced.
				user_image_layout_parent.setVisibility(View.GONE);
				callWebService();
			}

			@Override public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Holds the range at 5 or more, so no query is sent with a smaller distance.
				if (progress < 5) {
					seekBar.setProgress(5);
				}
			}
		});


	}

	private void callWebService() {

		// Fetches only with a network and a location; otherwise it shows the location settings
		// prompt or a no-internet dialog, and the radar keeps its old icons.
		if (cd.isConnectingToInternet()) {
			if (gps.canGetLocation()) {
				new getUser().execute();
			} else {
				gps.showSettingsAlert();
			}
		} else {
			String connection_alert = mContext.getResources().getString(R.string.alert_no_internet);
			Constant.showAlertDialog(mContext, connection_alert, false);
		}


	}

	/**
	 * Runs when focus is gained and also when it is lost, and both times records the radar's
	 * current size.
	 */
	@Override public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		Log.i("", "radar hight widht======" + radar.getHeight() + " " + radar.getWidth());
		height = radar.getHeight();
		width = radar.getWidth();
	}

	/**
	 * Pins the layout params to the current measured size, so the radar's size stays fixed as the
	 * icons are added.
	 */
	private void keepRadarFix() {

		radar.getLayoutParams().height = radar.getHeight();
		radar.getLayoutParams().width = radar.getWidth();
	}

	private void setScreen() {
		total.setText(arr_data.size() + " " + mContext.getResources().getString(R.string.person_within) + " " + seekbar.getProgress() + " " + getString(R.string.km));

		// Integer division happens before the float conversion. With height 605, largerRadius is
		// 302 and radar_tiles is 30, the pixels per distance unit.
		float largerRadius = height / 2;

		float radar_tiles = (int) largerRadius / 10;

		if (radar.getChildCount() > 0) {
			radar.removeAllViews();
		}

		// Each icon's id is its index in arr_data, which the touch listener relies on to find the
		// user behind a view.
		image = new ImageView[arr_data.size()];

		for (int i = 0; i < arr_data.size(); i++) {
			image[i] = new ImageView(mContext);

			// Only gender "1" gets the male icon; any other value, including empty, gets the
			// female one.
			if (arr_data.get(i).gender.equals("1")) {
				image[i].setImageResource(R.drawable.icon_male_user_position);
			} else {
				image[i].setImageResource(R.drawable.icon_female_user_position);
			}
			image[i].setId(i);

			BitmapFactory.Options options = new BitmapFactory.Options();
			// Decodes at the baseline density, so w and h come from the bitmap's size at that
			// density rather than the size shown on this screen.
			options.inTargetDensity = DisplayMetrics.DENSITY_DEFAULT;
			Bitmap bmp;

			if (arr_data.get(i).gender.equals("1")) {
				bmp = BitmapFactory.decodeResource(getResources(), R.drawable.icon_male_user_position, options);
			} else {
				bmp = BitmapFactory.decodeResource(getResources(), R.drawable.icon_female_user_position, options);
			}

			// Three quarters of the bitmap size, subtracted from the target point below. A 40 px
			// wide icon is shifted 30 px to the left.
			float w = 0.75f * bmp.getWidth();
			float h = 0.75f * bmp.getHeight();

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			int leftmargin = 0;
			int topmargin = 0;
			int direction = Integer.parseInt(arr_data.get(i).direction);
			float distance = Float.parseFloat(arr_data.get(i).distance);

			// Needs getMax() of at least 5. Below that the integer divisor max_range / 10 is zero
			// and this line throws ArithmeticException.
			int max_range = seekbar.getMax() * 2;
			// Example: with getMax() 100, max_range is 200 and the divisor is 20. With radar_tiles
			// 30 and distance 10, (int)(300) / 20 gives 15 px from the centre on each axis.
			int cell_lenght = (int) (distance * radar_tiles) / (max_range / 10);

			// direction picks the quadrant around the radar centre
			if (direction == 1) {

				leftmargin = (width / 2) + cell_lenght;
				topmargin = (height / 2) - cell_lenght;

			} else if (direction == 2) {
				leftmargin = (width / 2) - cell_lenght;
				topmargin = (height / 2) - cell_lenght;
			} else if (direction == 3) {
				leftmargin = (width / 2) - cell_lenght;
				topmargin = (height / 2) + cell_lenght;
			} else if (direction == 4) {
				leftmargin = (width / 2) + cell_lenght;
				topmargin = (height / 2) + cell_lenght;
			}

			// A direction outside 1 to 4 leaves both values at 0, and the icon is placed up and
			// left of the radar's top-left corner.
			params.leftMargin = (int) (leftmargin - w);
			params.topMargin = (int) (topmargin - h);


			image[i].setLayoutParams(params);

			radar.addView(image[i]);

			keepRadarFix();

		}

		// Replaced on each call to setScreen, so only one listener is active. It returns true, so
		// the radar takes every touch event.
		radar.setOnTouchListener(new View.OnTouchListener() {
			@Override @SuppressLint("ClickableViewAccessibility") public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// Resets every icon to its unselected background, so only icons under the
					// latest touch stay marked.
					for (int i = 0; i < radar.getChildCount(); i++) {
						View child = radar.getChildAt(i);
						if (arr_data.get(child.getId()).gender.equals("1")) {
							child.setBackgroundResource(R.drawable.icon_male_user_position);
						} else {
							child.setBackgroundResource(R.drawable.icon_female_user_position);
						}
					}

					int[] viewCoords = new int[2];
						radar.getLocationOnScreen(viewCoords);
					int touchX = (int) event.getX();
					int touchY = (int) event.getY();

					// event.getX and getY are relative to the radar, so the radar's screen offset
					// is added to compare with each child's screen position.
					int imageX = touchX + viewCoords[0];
					int imageY = touchY + viewCoords[1];

					selected_list.clear();

					for (int i = 0; i < radar.getChildCount(); i++) {


						View child = radar.getChildAt(i);
						// Icons can overlap, so one touch may select several people.
						if (isPointInsideView(imageX, imageY, child)) {
							if (arr_data.get(child.getId()).gender.equals("1")) {
								child.setBackgroundResource(R.drawable.icon_male_user_position_selected);
							} else {
								child.setBackgroundResource(R.drawable.icon_female_user_position_selected);
							}

							selected_list.add(child.getId());
						}
					}
					setImageofSelectedPeople();
				}
				return true;
			}
		});


		Log.i("", "radar tiles====" + radar_tiles);
		// Called after the icons are rebuilt, so it also covers the new views.
		mmtext.prepareActivity(mActivity, 0, true, true);
	}

	private void setImageofSelectedPeople() {
		user_image_layout_parent.setVisibility(View.VISIBLE);
		// The strip is rebuilt from selected_list on every touch. With no selection it is shown
		// empty.
		if (user_image_layout.getChildCount() > 0) {
			user_image_layout.removeAllViews();
		}
		for (int i = 0; i < selected_list.size(); i++) {
			RoundedImageView image = new RoundedImageView(mContext);
			// Fixed 100 by 100 pixels, not density-scaled.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(100, 100);
			params.setMargins(10, 0, 5, 0);
			image.setLayoutParams(params);
			user_image_layout.addView(image);
			image.setId(selected_list.get(i));
			// Copied into a final local so the click listener keeps this user's index.
			final int position = selected_list.get(i);

			if (arr_data.get(position).gender.equalsIgnoreCase("1")) {
				ImageLoader.getInstance().displayImage(arr_data.get(position).user_image, image, options_male);
			} else {
				ImageLoader.getInstance().displayImage(arr_data.get(position).user_image, image, options_female);
			}

			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String user_id = mPref.getString(Constant.user_id, "0");
					String public_id = arr_data.get(position).id;
					OtherAsynTask.sendToOtherProfile(user_id, public_id, mContext, mPref);
				}
			});
		}
	}

	public boolean isPointInsideView(float x, float y, View view) {
		int location[] = new int[2];
		view.getLocationOnScreen(location);
		int viewX = location[0];
		int viewY = location[1];

		Log.i("", "image position===" + viewX + " " + viewY);

		//point is inside view bounds
		if ((x > viewX && x < (viewX + view.getWidth())) && (y > viewY && y < (viewY + view.getHeight()))) {
			return true;
		} else {
			return false;
		}
	}

	@Override public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.splash, menu);

		// Collects the inflated items so mmtext can prepare each one.
		MenuItem mi[] = new MenuItem[menu.size()];
		for (int i = 0; i < menu.size(); i++) {
			mi[i] = menu.getItem(i);
		}

		mmtext.prepareMenuItem(this, 0, true, true, menu, mi);
		return true;

	}

	@Override public boolean onOptionsItemSelected(MenuItem item) {

		boolean result = true;

		int id = item.getItemId();

		// Settings and logout return true directly. Every other case, including home after
		// finish(), falls through to super.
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
				return result;

			case R.id.action_logout:
				String user_id = mPref.getString(Constant.user_id, "");
				OtherAsynTask.Logout(user_id, mPref);

				mPref.edit().putBoolean(Constant.isLogin, false).commit();
				Intent intent = new Intent(mContext, LoginActivity.class);
				ComponentName cn = intent.getComponent();
				// Starts LoginActivity as the root of a new task and clears the existing task, so
				// back does not return here after logout.
				Intent mainIntent = IntentCompat.makeRestartActivityTask(cn);
				startActivity(mainIntent);
				return result;
			case android.R.id.home:
				finish();
				break;
			default:
				break;
		}

		result = super.onOptionsItemSelected(item);
		return result;
	}

	@Override public void onStart() {
		super.onStart();
	}

	@Override public void onStop() {
		super.onStop();
	}
	/**
	 * Runs once per range change. It reads the seek bar and GPS when it runs, not when it is
	 * created.
	 */
	class getUser extends AsyncTask<String, Void, String> {

		String success = "", result = "", msg = "";

		@Override protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override protected String doInBackground(String... params) {
			String serverUrl = "https://server.example/api3/";
			Map<String, String> parameter = new HashMap<String, String>();
			parameter.put("action", "getUserByDistance");
			parameter.put("lat", "" + gps.getLatitude());
			parameter.put("long", "" + gps.getLongitude());
			// Sent in seek bar units, the same value shown in the total label.
			parameter.put("distance", "" + seekbar.getProgress());
			parameter.put("user_id", "" + mPref.getString(Constant.user_id, ""));


			try {
				// If the post throws IOException, result stays empty; that does not parse as JSON,
				// so onPostExecute shows the server error toast.
				result = Constant.post(serverUrl, parameter, mPref);
			} catch (IOException e) {
				e.printStackTrace();
			}

			Log.i("", "result=====" + result);

			return result;
		}

		@Override protected void onPostExecute(String output) {
			super.onPostExecute(output);

			try {
				// Reads the result field, which holds the same string as output.
				JSONObject objJson = new JSONObject(result);
				// Expects a shape such as {"success":"true","data":[{"User":{...}}]}. Any other
				// success value leaves arr_data and the radar unchanged.
				success = objJson.getString("success").toString();

				if (success.equalsIgnoreCase("true")) {
					// Cleared only after success is confirmed, so a failed response keeps the
					// previous users on screen.
					arr_data.clear();
					JSONArray data = objJson.getJSONArray("data");

					for (int i = 0; i < data.length(); i++) {

						JSONObject obj = data.getJSONObject(i).getJSONObject("User");

						InfoDashboard info = new InfoDashboard();
						info.id = obj.getString("id");
						info.username = obj.getString("username");
						info.gender = obj.getString("gender");
						info.user_image = obj.getString("user_image");
						info.distance = obj.getString("distance");

						// random quadrant from 1 to 4
						Random r = new Random();
						// The quadrant is drawn again on each fetch, so the same user can appear
						// in a different quadrant after the range changes.
						info.direction = "" + (r.nextInt(4) + 1);

						arr_data.add(info);
					}

					setScreen();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(mContext, getResources().getString(R.string.server_eroor), Toast.LENGTH_LONG).show();
			}

		}
	}


}
