/*
 * Shows a list of blocked users, each row with an avatar, the username and an unblock control, and
 * drops a user from the list once the server confirms the request. getView binds each row from the
 * shared ArrayList and attaches a click handler. The handler records the row index in Position,
 * shows the shared progress dialog and starts a BlockUnblockFriend task. The task captures the
 * item at that index when it is constructed and posts the request off the main thread. Back on the
 * main thread it dismisses the dialog, shows the server's message and, on success, removes the
 * item and refreshes the list.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calmedex.meet.R;
import com.calmedex.meet.info.InfoDashboard;
import com.calmedex.meet.utills.Constant;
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

public class BlockUserAdapter extends ArrayAdapter<InfoDashboard> {
	private Context activity;
	/**
	 * Same list instance handed to the ArrayAdapter superclass, so removals made here are what
	 * getCount and the list see after notifyDataSetChanged.
	 */
	private ArrayList<InfoDashboard> info;
	private LayoutInflater inflater=null;
	ProgressDialog progressDialog;
	/**
	 * Index of the last clicked row; read by the BlockUnblockFriend field initializer, so it must
	 * be set before the task is constructed.
	 */
	int Position = 0;
	/**
	 * Assigned in getView; the task reads the user id from it, and by then it is set because a
	 * click can only come from a row getView has already bound.
	 */
	SharedPreferences mPref;
	String actionFlag = "";
	DisplayImageOptions options_male;
    DisplayImageOptions options_female;
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    
    public BlockUserAdapter(Context act,
                         int resource,
                         ArrayList<InfoDashboard> arrayList) {
        super(act, resource, arrayList);
        activity = act;
        info= arrayList;
        progressDialog = new ProgressDialog(activity);
        
        // Gender "1" rows use the male placeholder while loading, for an empty URI and on failure;
        // RGB_565 uses two bytes per pixel, and images are cached in memory and on disk.
        options_male = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_user_male)
				.showImageForEmptyUri(R.drawable.default_user_male)
				.showImageOnFail(R.drawable.default_user_male).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
   		
   		options_female = new DisplayImageOptions.Builder()
   				.showImageOnLoading(R.drawable.default_user_female)
   				.showImageForEmptyUri(R.drawable.default_user_female)
   				.showImageOnFail(R.drawable.default_user_female).cacheInMemory(true)
   				.cacheOnDisk(true).considerExifParams(true)
   				.bitmapConfig(Bitmap.Config.RGB_565)
   				.build();
   		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
     }
    
    public int getCount() {
        return info.size();
    }
 
    public long getItemId(int position) {
        return position;
    }
    public View getView(final int position, View vi, ViewGroup parent) {
    	
    	
 
        // A new row is inflated and its child views looked up once, then the Holder rides in the
        // view's tag so recycled rows skip findViewById.
        Holder holder;
		if (vi == null) {
			vi = inflater.inflate(R.layout.block_user_cell, parent,false);
			holder = new Holder();
			holder.mm_image = (RoundedImageView) vi.findViewById(R.id.user_image);
			holder.name = (TextView) vi.findViewById(R.id.mm_name);
			holder.unblock = (TextView) vi.findViewById(R.id.unblock);
			vi.setTag(holder);
		} else {
			holder = (Holder) vi.getTag();
		}
		mPref = activity.getSharedPreferences(
				activity.getResources().getString(R.string.app_name),
				Context.MODE_PRIVATE);
        holder.name.setText(info.get(position).username);
        String image_url = info.get(position).user_image;
		
		// Only the gender value "1", in any case, selects the male placeholder set; every other
		// value, including an empty one, falls back to the female set.
		if (info.get(position).gender.equalsIgnoreCase("1")) {
			ImageLoader.getInstance().displayImage(image_url, holder.mm_image,
					options_male, animateFirstListener);
		} else {
			ImageLoader.getInstance().displayImage(image_url, holder.mm_image,
					options_female, animateFirstListener);
		}
		
        holder.unblock.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Order matters: clicking row 3 sets Position to 3 before the task is created, so
				// that task holds the fourth item.
				Position = position;
				progressDialog.show();
				new BlockUnblockFriend().execute();
			}
		});
  	  mmtext
				.prepareViewGroup(
						activity,
						(LinearLayout) vi.findViewById(R.id.main_layout),
						0, true, true);
  	 
        return vi;
    }
    
    
	class BlockUnblockFriend extends AsyncTask<String, Void, String> {

		/**
		 * Captured once at construction, so later clicks that overwrite Position do not change
		 * which user this task unblocks, and the removal below works by object rather than index.
		 */
		InfoDashboard member = info.get(Position);
		String success = "";
		String result = "";
		String msg = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... params) {
			String serverUrl = "https://dating-app.example/api3/";
			Map<String, String> parameter = new HashMap<String, String>();
			parameter.put("action", "userBlock");
			parameter.put("userId", mPref.getString(Constant.user_id, ""));
			parameter.put("publicId", member.id);
			try {
				// On IOException the stack trace is printed and result keeps its initial empty
				// string, so the JSON parse in onPostExecute throws and the server error toast
				// appears instead.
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
			JSONObject objJson;
			try {
				// Parses the result field rather than the params argument; both hold the same
				// string because doInBackground returns result.
				objJson = new JSONObject(result);
				success = objJson.getString("success").toString();
				msg = objJson.getString("data");
				// The server's data text is shown whether or not the request succeeded; only a
				// success value equal to "true", ignoring case, removes the row.
				Constant.showAlertDialog(activity, msg,false);
				if (success.equalsIgnoreCase("true")) {
					 
					     // Removes the first list entry equal to the captured member, then
					     // notifyDataSetChanged redraws the list with the smaller count.
					     info.remove(member);
					     notifyDataSetChanged();
				  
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
     * Fades an avatar in over 500 ms only the first time each image URI finishes loading; the
     * static list is shared by every instance of this adapter for the life of the process, so
     * later loads of the same URI appear without animation. Null bitmaps are skipped.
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
    private static class Holder {
		TextView name,unblock;
		RoundedImageView mm_image;
 
	}

}
