/*
 * Shows one user's public gallery in a grid, using the id passed in the "publicId" argument.
 * onCreateView builds the view once and calls initalizeItem, which finds the views and starts
 * EventTask when a connection is present. EventTask posts the request off the main thread. Back on
 * the main thread it parses the JSON reply into arr_list, and setAdapter binds that list to the
 * grid. Tapping a cell sends every image path and the tapped index to FullImageView.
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

public class FragmentPicture extends Fragment{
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
	 * Replaced in onCreateView by the "publicId" argument and sent under the same key in the
	 * request.
	 */
	String publicId = "";
	TextView noData;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		// The view is inflated and the fetch started only on the first call; later calls reuse the
		// same view, so the grid keeps its items and no new request is sent.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_picture, container, false);
			mContext = getActivity();
			// The preferences file is named by the app_name string; it supplies the user id for
			// the request and is also handed to Constant.post.
			mPref = mContext.getSharedPreferences(
					mContext.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
			cd = new ConnectionDetector(mContext);
			arr_list = new ArrayList<InfoDashboard>();
			// Needs an arguments bundle; getArguments() returns null without one, and this call
			// then throws.
			publicId = getArguments().getString("publicId");
			initalizeItem(rootView);
		}
		else {
			// The cached view must be detached from its old parent before the container adds it
			// again; if it has no parent, this line throws NullPointerException, which is caught
			// and logged.
			try{
				((ViewGroup) rootView.getParent()).removeView(rootView);
			}catch(NullPointerException e){
				e.printStackTrace();
			}
		}
        return rootView;
    }
	
	private void initalizeItem(View rootView){
		progressBar = (ProgressBar)rootView.findViewById(R.id.progressBar);
		gridView = (GridView)rootView.findViewById(R.id.gridview);
		noData = (TextView)rootView.findViewById(R.id.noData);
		Constant.changeBurmeseFont(mContext,(ViewGroup)rootView.findViewById(R.id.main_layout));
		if(cd.isConnectingToInternet()){
			// The grid stays hidden and the progress bar shown until EventTask.onPostExecute swaps
			// them back.
			gridView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			new EventTask().execute();
		}else{
			String message = mContext.getString(R.string.alert_no_internet);
			Constant.showAlertDialog(getActivity(), message, false);
		}
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// Every item's picture_path goes into the array, not only the tapped one. With
				// three items and a tap on index 1, the viewer gets a three-entry array and
				// position 1.
				String[] images = new String[arr_list.size()];
				for(int i=0;i<arr_list.size();i++){
					images[i] = arr_list.get(i).picture_path;
				}
				Intent intent = new Intent(mContext,FullImageView.class);
				intent.putExtra("images",images);
				intent.putExtra("position",position);
				startActivity(intent);		
			}
		});
	}
	
	private void setAdapter(){
		// An empty list still gets an adapter, with the noData label shown over the empty grid.
		if(arr_list.size()==0){
			noData.setVisibility(View.VISIBLE);
		}else{
			noData.setVisibility(View.GONE);
		}
		// A new adapter is built over arr_list on each call, so the grid shows whatever the list
		// holds at that moment.
		adapter = new PictureAdapter(mContext,R.layout.picture_cell,arr_list,false);
		gridView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}
	
	class EventTask extends AsyncTask<String, Void, String>{
		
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
			parameter.put("action","getPublicGalleryImages");
			parameter.put("userId", mPref.getString(Constant.user_id,""));
			parameter.put("publicId",publicId);
			
			try {
				// On IOException, result keeps its initial "", which the JSON parse in
				// onPostExecute rejects, so the server-error toast is shown.
				result = Constant.post(serverUrl,parameter,mPref);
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
				// Parses the field result rather than params; both hold the string doInBackground
				// returned.
				JSONObject objJson = new JSONObject(result);
				// A missing "success" key throws JSONException and leads to the toast; the check
				// below ignores case, so "TRUE" also counts.
				success = objJson.getString("success")
						.toString();
				// Clearing before the branch means a new reply replaces the list instead of adding
				// to it.
				arr_list.clear();
				if (success.equalsIgnoreCase("true")) {
					JSONArray objData = objJson.getJSONArray("galleryDetails");
					for(int i=0;i<objData.length();i++){
						// Each galleryDetails entry must wrap a GalleryImage object with image and
						// crop_image; one missing key throws and ends the whole parse.
						JSONObject obj = objData.getJSONObject(i).getJSONObject("GalleryImage");
						InfoDashboard info = new InfoDashboard();
						info.picture_path = obj.getString("image");
						info.crop_picture_path = obj.getString("crop_image");
						arr_list.add(info);
					}
					setAdapter();
				}else{
					// optString gives "" when the reply has no msg, so the alert can be blank.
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
