/*
 * Shows users as cells from like_game_cell, each with a square picture and a username whose
 * colour, leading icon and placeholder image depend on gender. Rows are bound through a cached
 * Holder, and pictures load through the shared ImageLoader with a fade-in the first time they
 * display.
 */
package com.calmedex.meet.adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmedex.meet.R;
import com.calmedex.meet.info.InfoDashboard;
import com.calmedex.meet.utills.SquareImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import mm.technomation.mmtext.mmtext;

public class LikeGameAdapter extends ArrayAdapter<InfoDashboard> {

	private Context activity;
	private LayoutInflater inflater = null;
	private ArrayList<InfoDashboard> info;
	DisplayImageOptions options_male,options_female;
	
	ProgressDialog progressDialog;
	int Position=0;
	SharedPreferences mPref;
	String actionFlag ="";
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	 
	
	/**
	 * Builds two image option sets that differ only in their placeholder drawable; both cache in
	 * memory and on disk and decode as RGB_565.
	 */
	public LikeGameAdapter(Context act, int resource,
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
	 * Reads the live list, so changes to it show up after notifyDataSetChanged.
	 */
	public int getCount() {
		return info.size();
	}

	public long getItemId(int position) {
		return position;
	}

	
	/**
	 * Fetches a fresh LayoutInflater on every call. New cells are inflated from it, and recycled
	 * cells reuse the Holder in their tag.
	 */
	public View getView(final int position, View convertView, final ViewGroup parent) {
		View vi = convertView;
		LayoutInflater mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Holder holder;

		if (convertView == null) {

			vi = mInflater.inflate(R.layout.like_game_cell, parent, false);

			holder = new Holder();

			holder.image = (SquareImageView) vi.findViewById(R.id.image);
			holder.name = (TextView) vi.findViewById(R.id.user_name);
			
			vi.setTag(holder);

		} else {
			holder = (Holder) vi.getTag();
		}
		mPref = activity.getSharedPreferences(
				activity.getResources().getString(R.string.app_name),
				Context.MODE_PRIVATE);


		// Name, colour, icon and picture are all set on every bind, so a recycled cell never keeps
		// the previous user's look.
		holder.name.setText(info.get(position).username);
		
		// Gender "1" gets the male colour, icon and placeholders; any other value, including
		// empty, gets the female ones.
		String image_url = info.get(position).user_image;
		
		// universal image loader data
		if(info.get(position).gender.equalsIgnoreCase("1")){ //male
	    	
	    	holder.name.setTextColor(activity.getResources().getColor(R.color.submit_btn_color));
	    	holder.name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.male_user, 0, 0, 0);
			
			
		
		ImageLoader.getInstance().displayImage(image_url, holder.image,options_male, animateFirstListener);
		
		
	    }else{
	    	
	    	holder.name.setTextColor(activity.getResources().getColor(R.color.btn_background_color));
	    	holder.name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.female_user, 0, 0, 0);
	    	
	    	
	    	
			ImageLoader.getInstance().displayImage(image_url, holder.image,options_female, animateFirstListener);
	    }

		
		

		// Runs on each bind against the cell's main_layout, after the name text has been set.
		mmtext.prepareViewGroup(activity, (LinearLayout)vi.findViewById(R.id.main_layout),0,true,true);     
		
		
		return vi;
	}

	/**
	 * Holds the two views found once per inflated cell.
	 */
	private static class Holder {
		SquareImageView image;
		TextView name;
		
	}

	
	

	
	/**
	 * Fades each image in over 500 ms only the first time its URI finishes loading. The static
	 * list is shared by every instance of this adapter and only grows, so each URI fades in once
	 * per process.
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
