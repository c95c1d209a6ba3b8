/*
 * Lists pending friend requests as rows with a profile picture and accept and decline buttons,
 * bound through a cached Holder. A button press records the row index and action in shared adapter
 * fields, shows the single ProgressDialog and starts AcceptDeleteRequest. That task snapshots
 * those fields, posts them to the server off the UI thread and, on a success reply, removes the
 * entry from the backing list and refreshes. Tapping the picture passes the signed-in user id and
 * the row's user id to OtherAsynTask.sendToOtherProfile.
 */
package com.calmedex.meet.adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.calmedex.meet.R;
import com.calmedex.meet.info.InfoDashboard;
import com.calmedex.meet.utills.Constant;
import com.calmedex.meet.utills.OtherAsynTask;
import com.calmedex.meet.utills.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import mm.technomation.mmtext.mmtext;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendRequestAdapter extends ArrayAdapter<InfoDashboard> {

	private Context activity;
	private LayoutInflater inflater = null;
	private ArrayList<InfoDashboard> info;
	DisplayImageOptions options_male,options_female;
	
	/**
	 * A single dialog serves every request: a button click shows it and onPostExecute dismisses
	 * it, so overlapping requests share it.
	 */
	ProgressDialog progressDialog;
	/**
	 * Position and actionFlag carry a click to the next AcceptDeleteRequest and hold only the most
	 * recent click.
	 */
	int Position=0;
	SharedPreferences mPref;
	String actionFlag ="";
	ViewGroup parent;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	 
	
	/**
	 * Builds two image option sets that differ only in their placeholder drawable; both cache in
	 * memory and on disk and decode as RGB_565, which takes 2 bytes per pixel instead of 4.
	 */
	public FriendRequestAdapter(Context act, int resource,
			ArrayList<InfoDashboard> arrayList) {
		super(act, resource, arrayList);
		activity = act;
		info = arrayList;
		
		progressDialog=new ProgressDialog(act);
    
		// universal image loader data
		options_male = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_user_male)
				.showImageForEmptyUri(R.drawable.default_user_male)
				.showImageOnFail(R.drawable.default_user_male)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		
		options_female= new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_user_female)
				.showImageForEmptyUri(R.drawable.default_user_female)
				.showImageOnFail(R.drawable.default_user_female)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
	}

	/**
	 * Reads the live list, so a row removed in onPostExecute drops out of the count once
	 * notifyDataSetChanged runs.
	 */
	public int getCount() {
		return info.size();
	}

	public long getItemId(int position) {
		return position;
	}

	
	public View getView(final int position, View convertView, final ViewGroup parent) {
		Holder holder;

		// Only a new row pays for inflation and findViewById; a recycled row reuses the Holder
		// stored in its tag.
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.friend_request_cell, parent, false);

			holder = new Holder();

			holder.mm_image = (RoundedImageView) convertView.findViewById(R.id.user_image);
			holder.btn_accept = (Button) convertView.findViewById(R.id.btn_accept);
			holder.btn_decline = (Button) convertView.findViewById(R.id.btn_decline);
			convertView.setTag(holder);

		} else {
			holder = (Holder) convertView.getTag();
		}
		// Refreshed on every bind because the picture click and AcceptDeleteRequest read this
		// field later.
		mPref = activity.getSharedPreferences(
				activity.getResources().getString(R.string.app_name),
				Context.MODE_PRIVATE);

        this.parent = parent;
        

		// Gender "1" loads with the male placeholders, and any other value, including empty, loads
		// with the female ones; gender must not be null here.
		String image_url = info.get(position).user_image;
		
		// universal image loader data
		if(info.get(position).gender.equalsIgnoreCase("1")){ //male
		
		ImageLoader.getInstance().displayImage(image_url, holder.mm_image,options_male, animateFirstListener);
		
		
	    }else{
	    	
			ImageLoader.getInstance().displayImage(image_url, holder.mm_image,options_female, animateFirstListener);
	    }

		
		// The listeners are set again on each bind, so a recycled row's buttons act on its current
		// position.
		holder.btn_accept.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both fields must be set before the task is created, since it takes them then.
				actionFlag ="accept";
				Position =position;
				 progressDialog.show();
				 new AcceptDeleteRequest().execute();
				
			}
		});
		
		holder.btn_decline.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				actionFlag ="reject";
				Position =position;
				 progressDialog.show();
				 new AcceptDeleteRequest().execute();
				
			}
		});
		
		holder.mm_image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				String current_id = mPref.getString(Constant.user_id, "0");
				String other_id = info.get(position).id; 
				

				OtherAsynTask.sendToOtherProfile(current_id, other_id, activity,mPref);
				
			}
		});
		
		mmtext.prepareViewGroup(activity, (LinearLayout)convertView.findViewById(R.id.main_layout),0,true,true);     
		
		
		return convertView;
	}

	private static class Holder {
		RoundedImageView mm_image;
		Button btn_accept,btn_decline;
		
	}

	
	
	
	/**
	 * The field initializers run when the task is constructed on the UI thread, which fixes the
	 * target entry and the action before doInBackground starts; a later click cannot change them
	 * for this task.
	 */
	class AcceptDeleteRequest extends AsyncTask<String, Void, String> {
		InfoDashboard member = info.get(Position);
		String type = actionFlag;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}
		String success = "", result = "", msg = "";
		

		@Override
		protected String doInBackground(String... params) {

			// Sends a setFriendRequest form with the user id, the friend's id, the relation id and
			// the type "accept" or "reject".
			String serverUrl = "https://datingapp.example/api3/";
			Map<String, String> parameter = new HashMap<String, String>();
			parameter.put("action", "setFriendRequest");
			parameter.put("userId", mPref.getString(Constant.user_id, ""));
			parameter.put("friendId", member.id);
			parameter.put("friendListId", member.friendRelationId);
			parameter.put("type", type + "");

            // On an IOException, result stays "", which onPostExecute cannot parse, so the user
            // sees the server error toast.
            try {
				result = Constant.post(serverUrl, parameter,mPref);
			} catch (IOException e) {
				e.printStackTrace();
			}
			Log.i("", "result=====" + result);

			return result;
		}

		/**
		 * Parses the result field, which holds the same string as the argument. A success value of
		 * "true" in any case shows the message and drops the row; any other value only shows the
		 * message.
		 */
		@Override
		protected void onPostExecute(String params) {
			super.onPostExecute(params);
			progressDialog.dismiss();
			try {

				JSONObject objJson = new JSONObject(result);
				success = objJson.getString("success").toString();
				msg = objJson.getString("msg");
				if (success.equalsIgnoreCase("true")) {
					Constant.showAlertDialog(activity, msg,false);
					// Removes the snapshotted entry rather than an index, so the entry goes even
					// if the list has shifted since the click.
					info.remove(member);
					notifyDataSetChanged();
				

				} else {
					Constant.showAlertDialog(activity, msg,false);
				}
			} catch (JSONException e) {
				e.printStackTrace();

				Toast.makeText(activity,
						activity.getString(R.string.server_eroor),
						Toast.LENGTH_LONG).show();
				
			}
		}
	}
	
	/**
	 * Fades an image in over 500 ms only the first time its URI finishes loading. The static list
	 * keeps URIs across every instance of this adapter, so later binds of the same picture appear
	 * at once.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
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
