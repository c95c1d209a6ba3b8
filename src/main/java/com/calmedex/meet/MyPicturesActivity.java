/*
 * Base for a grid of the member's own pictures from one gallery. Each subclass passes a title, the
 * API action that lists the gallery, and the parameter name that carries the owner id. EventTask
 * fetches the list into arr_list and calls setAdapter. A tap opens FullImageView over every
 * picture_path. DeletePicture and setAsProfilePic post through UpdateTask, and a successful delete
 * removes its row and rebuilds the grid. arr_list is shared by loading, deleting and the grid
 * taps.
 */
package com.calmedex.meet;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.calmedex.meet.adapters.PictureAdapter;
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
 * The member's own pictures of one gallery in a grid, each with delete and set-as-profile.
 * PublicPictureActivity and PrivatePictureActivity name the gallery.
 */
public class MyPicturesActivity extends AppCompatActivity {
	Context mContext;
	Activity mActivity;
	SharedPreferences mPref;
	ConnectionDetector cd;
	ProgressDialog progressDialog;
	GridView gridView;
	ProgressBar progressBar;
	TextView noData;
	PictureAdapter adapter;
	ArrayList<InfoDashboard> arr_list = new ArrayList<InfoDashboard>();
	private final int title;
	/**
	 * action is the request's action name. ownerKey is the name of a second parameter that also
	 * carries the member's own id.
	 */
	private final String action, ownerKey;

	protected MyPicturesActivity(int title, String action, String ownerKey) {
		this.title = title;
		this.action = action;
		this.ownerKey = ownerKey;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mActivity = this;
		mPref = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
		Constant.setLanguage(mActivity, mPref);
		setContentView(R.layout.my_pictures);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle(title);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setStatusBarColor(Color.BLACK);
		}
		cd = new ConnectionDetector(mContext);
		progressDialog = new ProgressDialog(mContext);
		progressDialog.setMessage(getResources().getString(R.string.please_wait));
		progressDialog.setCancelable(false);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		gridView = (GridView) findViewById(R.id.gridview);
		noData = (TextView) findViewById(R.id.noData);
		mmtext.prepareActivity(mActivity, 0, true, true);

		if (cd.isConnectingToInternet()) {
			// The initial load uses the layout's progressBar instead of the dialog; onPostExecute
			// hides it.
			new EventTask().execute();
		} else {
			// With no load coming, the spinner is hidden at once.
			progressBar.setVisibility(View.GONE);
			Constant.showAlertDialog(mContext, getResources().getString(R.string.alert_no_internet), false);
		}

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The URL array follows the grid order, so the tapped position is its index.
				// Example: tapping the third cell sends position 2, which opens the third URL.
				String[] images = new String[arr_list.size()];
				for (int i = 0; i < arr_list.size(); i++)
					images[i] = arr_list.get(i).picture_path;
				Intent intent = new Intent(mContext, FullImageView.class);
				intent.putExtra("images", images);
				intent.putExtra("position", position);
				startActivity(intent);
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void setAdapter() {
		noData.setVisibility(arr_list.size() == 0 ? View.VISIBLE : View.GONE);
		// A new adapter over the same list, so a removed row disappears on rebuild.
		adapter = new PictureAdapter(mContext, R.layout.picture_cell, arr_list, true);
		gridView.setAdapter(adapter);
	}

	/**
	 * imageId and fileName identify the picture to the server. position is its index in arr_list,
	 * removed only when the server reports success.
	 */
	public void DeletePicture(final String imageId, final String fileName, final int position) {
		Map<String, String> parameter = new HashMap<String, String>();
		parameter.put("action", "deleteGalleryImage");
		parameter.put("imageId", imageId);
		parameter.put("imageName", fileName);
		new UpdateTask(parameter, position).execute();
	}

	public void setAsProfilePic(final String fileName) {
		Map<String, String> parameter = new HashMap<String, String>();
		parameter.put("action", "setProfileImage");
		parameter.put("imageName", fileName);
		// -1 means no row to remove; the grid is left as it is.
		new UpdateTask(parameter, -1).execute();
	}

	/**
	 * Posts a change to one picture and shows the server's answer. A deleted picture leaves the
	 * grid.
	 */
	class UpdateTask extends AsyncTask<Void, Void, String> {
		final Map<String, String> parameter;
		final int deletedPosition;
		String result = "";

		UpdateTask(Map<String, String> parameter, int deletedPosition) {
			this.parameter = parameter;
			this.deletedPosition = deletedPosition;
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the request, so the dialog covers the whole request.
			progressDialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			// Added on the background thread to the map the caller built, so every update carries
			// the member's id.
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
				// The server's "data" message is shown whether the change worked or not.
				Constant.showAlertDialog(mContext, objJson.getString("data"), false);
				// Example: a successful delete at position 2 drops index 2, the later pictures
				// move up one, and the grid is rebuilt.
				if (objJson.getString("success").equalsIgnoreCase("true") && deletedPosition >= 0) {
					arr_list.remove(deletedPosition);
					setAdapter();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(mContext, getResources().getString(R.string.server_eroor), Toast.LENGTH_LONG).show();
			}
		}
	}

	class EventTask extends AsyncTask<String, Void, String> {
		String result = "";

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> parameter = new HashMap<String, String>();
			parameter.put("action", action);
			parameter.put("userId", mPref.getString(Constant.user_id, ""));
			// The same stored id goes under "userId" and under the subclass's ownerKey.
			parameter.put(ownerKey, mPref.getString(Constant.user_id, ""));
			try {
				result = Constant.post("https://server.example/api3/", parameter, mPref);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String params) {
			progressBar.setVisibility(View.GONE);
			try {
				JSONObject objJson = new JSONObject(result);
				// Cleared before the success check, so a refused request leaves an empty grid and
				// setAdapter then shows noData.
				arr_list.clear();
				if (objJson.getString("success").equalsIgnoreCase("true")) {
					JSONArray objData = objJson.getJSONArray("galleryDetails");
					for (int i = 0; i < objData.length(); i++) {
						// Each element wraps its record under "GalleryImage". The crop path is
						// stored, but on this screen only picture_path is read, by the tap
						// handler.
						JSONObject obj = objData.getJSONObject(i).getJSONObject("GalleryImage");
						InfoDashboard info = new InfoDashboard();
						info.id = obj.getString("id");
						info.picture_path = obj.getString("image");
						info.crop_picture_path = obj.getString("crop_image");
						arr_list.add(info);
					}
				}
				// Runs after a refused request too, so the grid always matches arr_list.
				setAdapter();
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(mContext, getResources().getString(R.string.server_eroor), Toast.LENGTH_LONG).show();
			}
		}
	}
}
