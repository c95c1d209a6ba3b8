/*
 * Shows one user's profile details in a table, fetched using the "publicId" argument. onCreateView
 * inflates the view once and calls initalizeItem. That method finds the text views and, when
 * connected, hides the table behind a progress bar and starts EventTask. EventTask posts a
 * getPublicProfileData request off the main thread. onPostExecute then reads the data.User object,
 * puts a no-response text in place of blank values, turns the two coded interest fields into lines
 * of text, and fills the views.
 */
package com.calmedex.meet.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calmedex.meet.R;
import com.calmedex.meet.utills.ConnectionDetector;
import com.calmedex.meet.utills.Constant;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentProfileDetail extends Fragment {
	public static final String ARG_MENU_INDEX = "index";
	Context mContext;
	SharedPreferences mPref;
	View rootView;
	/**
	 * intrest_to_meet and intrest_to are filled with append, so any text they already hold from
	 * the layout stays in front of the added lines.
	 */
	TextView relationship, body_type, height, education, profession, intrest,intrest_to_meet,intrest_to;
	TableLayout table_layout;
	ProgressBar progressBar;
	ConnectionDetector cd;
	/**
	 * Replaced by the "publicId" argument, which needs a non-null arguments bundle.
	 */
	String publicId = "";
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		// The fetch runs only when the view is first built; a reused view keeps the texts already
		// set, so the appends below are not repeated.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_profile_detail, container, false);	
			mContext = getActivity();
			mPref = mContext.getSharedPreferences(
					mContext.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
			cd = new ConnectionDetector(mContext);
			publicId = getArguments().getString("publicId");
			initalizeItem(rootView);	
		}
		else {
			// removeView detaches the cached view from its old parent; when it has none, the
			// NullPointerException is caught and logged.
			try{
				((ViewGroup) rootView.getParent()).removeView(rootView);
			}catch(NullPointerException e){
				e.printStackTrace();
			}
		}
        return rootView;
    }
	
	private void initalizeItem(View rootView){	
		relationship = (TextView)rootView.findViewById(R.id.relationship);
		body_type = (TextView)rootView.findViewById(R.id.body_type);
		height = (TextView)rootView.findViewById(R.id.height);
		education = (TextView)rootView.findViewById(R.id.education);
		intrest = (TextView)rootView.findViewById(R.id.intrest);
		profession = (TextView)rootView.findViewById(R.id.profession);
		intrest_to_meet = (TextView)rootView.findViewById(R.id.intrest_to_meet);
		intrest_to = (TextView)rootView.findViewById(R.id.intrest_to);
		progressBar = (ProgressBar)rootView.findViewById(R.id.progressBar);
		table_layout = (TableLayout)rootView.findViewById(R.id.table_layout);
		if(cd.isConnectingToInternet()){
			// The table stays hidden until onPostExecute shows it, whether the reply succeeds or
			// fails.
			table_layout.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			new EventTask().execute();
		}else{
			String message = mContext.getString(R.string.alert_no_internet);
			Constant.showAlertDialog(getActivity(), message, false);
		}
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
			parameter.put("action","getPublicProfileData");
			parameter.put("userId", mPref.getString(Constant.user_id,""));
			parameter.put("publicId",publicId);
			
			try {
				// An IOException leaves result as "", which makes new JSONObject throw in
				// onPostExecute and show the server-error toast.
				result = Constant.post(serverUrl,parameter,mPref);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return result;
		}	
		
		@Override
		protected void onPostExecute(final String params) {
			super.onPostExecute(params);
			table_layout.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			try {
				// Parses the field result; params holds the same string.
				JSONObject objJson = new JSONObject(result);
				success = objJson.getString("success")
						.toString();
				if (success.equalsIgnoreCase("true")) {
					// getString throws if any of the eight keys is missing. A reply that lacks one
					// field therefore shows the toast and sets none of the views, because every
					// read happens before the first setText.
					JSONObject objData = objJson.getJSONObject("data").getJSONObject("User");
					String relationshipTxt = objData.getString("relationship").toString();
					String heightTxt = objData.getString("height").toString();
					String body_typeTxt = objData.getString("body_type").toString();
					String educationTxt = objData.getString("education").toString();
					String professionTxt = objData.getString("profession").toString();
					String interestTxt = objData.getString("interest").toString();
					String interest_to_meetTxt = objData.getString("interest_to_meet").toString();
					String intrest_to_txt = objData.getString("interest_to").toString();
				
					// A JSON null read through getString comes back as the text "null", so these
					// four fields check for it as well as for "".
					if(relationshipTxt.equalsIgnoreCase("") || relationshipTxt.equalsIgnoreCase("null")){
						relationshipTxt = mContext.getResources().getString(R.string.txt_no_response);
					}
					
					if(heightTxt.equalsIgnoreCase("") || heightTxt.equalsIgnoreCase("null")){
						heightTxt = mContext.getResources().getString(R.string.txt_no_response);
					}
					
					if(body_typeTxt.equalsIgnoreCase("") || body_typeTxt.equalsIgnoreCase("null")){
						body_typeTxt = mContext.getResources().getString(R.string.txt_no_response);
					}
					
					if(educationTxt.equalsIgnoreCase("") || educationTxt.equalsIgnoreCase("null")){
						educationTxt = mContext.getResources().getString(R.string.txt_no_response);
					}
					
					// interest and profession are replaced only when their text is exactly empty.
					if(interestTxt.equalsIgnoreCase("")){
						interestTxt = mContext.getResources().getString(R.string.txt_no_response);
					}
					
					if(professionTxt.equalsIgnoreCase("")){
						professionTxt = mContext.getResources().getString(R.string.txt_no_response);
					}
										
					relationship.setText(relationshipTxt);
					body_type.setText(body_typeTxt);
					height.setText(heightTxt);
					education.setText(educationTxt);
					intrest.setText(interestTxt);
					profession.setText(professionTxt);
					
					String male = mContext.getString(R.string.txt_male);
					String female = mContext.getString(R.string.txt_female);
					String chat = mContext.getString(R.string.txt_chat);
					String meet_new = mContext.getString(R.string.txt_meet_new_frnd);
					String date =mContext.getString(R.string.txt_date);
					
				    // contains looks for the digit anywhere in the text, so "12" or "1,2" gives
				    // both lines, always male before female whatever the order in the reply.
				    if (interest_to_meetTxt.contains("1")) {
				    	intrest_to_meet.append(male);
				    }
				    // The female line carries a leading newline; when only "2" is present, the
				    // text becomes a newline plus the female string until the trim below removes
				    // it.
				    if (interest_to_meetTxt.contains("2")) {
				    	intrest_to_meet.append("\n"+female);
				    }
				    // Reading the text back, trimming it and setting it again drops the leading
				    // newline left when the first code is absent.
				    String intrest_to_meet_text = intrest_to_meet.getText().toString().trim();
				    intrest_to_meet.setText(intrest_to_meet_text);
				    // Same scheme with three codes: "1" adds the chat line, "2" the
				    // meet-new-friend line, "3" the date line. "23" gives the last two, and trim
				    // then removes the leading newline.
				    if (intrest_to_txt.contains("1")) {
				    	intrest_to.append(chat);
				    }
				    if (intrest_to_txt.contains("2")) {
				    	intrest_to.append("\n"+meet_new);
				    }
				    if (intrest_to_txt.contains("3")) {
				    	intrest_to.append("\n"+date);
				    }
				    String intrest_to_text = intrest_to.getText().toString().trim();
				    intrest_to.setText(intrest_to_text);
					
				    // The font change runs only on success, after every text has been set.
				    Constant.changeBurmeseFont(mContext,(ViewGroup)rootView.findViewById(R.id.main_layout));
				}else{
					// optString returns "" when msg is absent, so the alert is empty.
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
