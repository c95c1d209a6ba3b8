/*
 * Shows one user's private gallery in a grid, following the same flow as the public gallery
 * fragment. onCreateView builds the view once, and initalizeItem wires the views and starts
 * EventTask when connected. EventTask posts the request, rebuilds arr_list from the reply, and
 * calls setAdapter to bind it. The reply either lists the images or marks the gallery as not
 * enabled; in that case one placeholder item carrying only the image count is shown. A tap opens
 * FullImageView only for items whose isEnable flag is set; otherwise it shows a private-picture
 * alert.
 */
package com.calmedex.meet.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.calmedex.meet.FullImageView;
import com.calmedex.meet.R;
import com.calmedex.meet.adapters.PictureAdapter;
import com.calmedex.meet.info.InfoDashboard;
import com.calmedex.meet.utills.ConnectionDetector;
import com.calmedex.meet.utills.Constant;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentPrivatePictures extends Fragment {
	public static final String ARG_MENU_INDEX = "index";
	Context mContext;
	SharedPreferences mPref;
	View rootView;
	GridView gridView;
	PictureAdapter adapter;
	ArrayList<InfoDashboard> arr_list;
	ConnectionDetector cd;
	ProgressBar progressBar;
	/**
	 * Holds the "publicId" argument, which the request sends under the key privateId.
	 */
	String publicId = "";
	TextView noData;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only the first call inflates the view and starts the fetch; later calls reuse the cached
		// view and the list already loaded.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_picture, container, false);
			mContext = getActivity();
			mPref = mContext.getSharedPreferences(
					mContext.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
			cd = new ConnectionDetector(mContext);
			arr_list = new ArrayList<InfoDashboard>();
			publicId = getArguments().getString("publicId");
			initalizeItem(rootView);
		} else {
			// Detaches the cached view from its previous parent so the container can add it; a
			// view with no parent throws NullPointerException here, which is caught and logged.
			try{
				((ViewGroup) rootView.getParent()).removeView(rootView);
			}catch(NullPointerException e){
				e.printStackTrace();
			}
		}
		return rootView;
	}

	private void initalizeItem(View rootView) {
		noData = (TextView)rootView.findViewById(R.id.noData);
		progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
		gridView = (GridView) rootView.findViewById(R.id.gridview);
		Constant.changeBurmeseFont(mContext,(ViewGroup)rootView.findViewById(R.id.main_layout));
		if (cd.isConnectingToInternet()) {
			// The grid stays hidden and the progress bar shown until onPostExecute reverses both.
			gridView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			new EventTask().execute();
		} else {
			String message = mContext.getString(R.string.alert_no_internet);
			Constant.showAlertDialog(getActivity(), message, false);
		}
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {	
				// position indexes arr_list directly. For a locked gallery the list holds only the
				// placeholder, whose isEnable is set to false, so a tap on it goes to the alert
				// branch.
				if(arr_list.get(position).isEnable){
					// The viewer gets every item's path plus the tapped index, so it starts at the
					// tapped image and can move through the others.
					String[] images = new String[arr_list.size()];
					for (int i = 0; i < arr_list.size(); i++) {
						images[i] = arr_list.get(i).picture_path;
					}
					Intent intent = new Intent(mContext, FullImageView.class);
					intent.putExtra("images", images);
					intent.putExtra("position", position);
					startActivity(intent);
				}else{
					String message = getString(R.string.alert_private_picture);
					Constant.showAlertDialog(mContext, message, false);
				}
			}
		});
	}

	private void setAdapter() {
		// A locked gallery with a positive count adds its placeholder, so noData stays hidden; it
		// shows only when no item was added.
		if(arr_list.size()==0){
			noData.setVisibility(View.VISIBLE);
		}else{
			noData.setVisibility(View.GONE);
		}
		adapter = new PictureAdapter(mContext, R.layout.picture_cell, arr_list,false);
		gridView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	class EventTask extends AsyncTask<String, Void, String> {

		String success = "";
		String result = "";
		String msg = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String serverUrl = "https://server.example/api3/";

			Map<String, String> parameter = new HashMap<String, String>();
			parameter.put("action", "getPrivateGalleryImages");
			parameter.put("userId", mPref.getString(Constant.user_id,""));
			// The same argument value as the public gallery request, sent under a different key.
			parameter.put("privateId", publicId);

			try {
				// If the post throws IOException, result stays "", and the later JSON parse fails
				// into the server-error toast.
				result = Constant.post(serverUrl, parameter,mPref);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(final String params) {
			super.onPostExecute(params);
			gridView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			try {
				JSONObject objJson = new JSONObject(result);
				success = objJson.getString("success").toString();
				arr_list.clear();
				// This is read before the success check, so a reply without "IsEnable" reads as "".
				String isEnable = objJson.optString("IsEnable");
				if (success.equalsIgnoreCase("true")) {
					// Only the text "false", in any case, takes the locked path; a missing
					// IsEnable or any other value reads the galleryDetails array instead.
					if(isEnable.equalsIgnoreCase("false")){
						// Example: total_images "4" gives one placeholder whose total_images is
						// "4", while "0" leaves the list empty and shows the noData label.
						int total_images = Integer.parseInt(objJson.getString("total_images").toString());
						if(total_images > 0){
							InfoDashboard info = new InfoDashboard();
							info.isEnable = false;
							info.total_images = objJson.getString("total_images").toString();
							arr_list.add(info);
						}
					}else{
						// Each entry must hold a GalleryImage object with image and crop_image, or
						// JSONException ends the parse and shows the toast.
						JSONArray objData = objJson.getJSONArray("galleryDetails");
						for (int i = 0; i < objData.length(); i++) {
							JSONObject obj = objData.getJSONObject(i).getJSONObject("GalleryImage");
							InfoDashboard info = new InfoDashboard();
							info.picture_path = obj.getString("image");
							info.crop_picture_path = obj.getString("crop_image");
							arr_list.add(info);
						}
					}
					// Runs for both the locked case and the listed case, after arr_list has been
					// rebuilt.
					setAdapter();
				} else {
					// A reply without msg gives "" from optString, so the alert is empty.
					msg = objJson.optString("msg");
					Constant.showAlertDialog(mContext, msg, false);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(
						mContext,
						mContext.getResources().getString(
								R.string.server_eroor), Toast.LENGTH_LONG)
						.show();
			}
		}
	}

}
