/*
 * Binds member rows from layout_cell: a round picture, "username, age" coloured and iconed by
 * gender, the city, an online or offline presence marker and how long ago the member visited. Each
 * bind reads one InfoDashboard entry and sets the views again, so recycled rows take the new
 * entry's state. Rows with isFromChat hide the city and date and drop the name's margins. Pictures
 * load through ImageLoader with gender-specific placeholders and fade in the first time each URI
 * loads.
 */
package com.calmedex.meet.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmedex.meet.R;
import com.calmedex.meet.info.InfoDashboard;
import com.calmedex.meet.utills.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import mm.technomation.mmtext.mmtext;

public class MemberListAdapter extends ArrayAdapter<InfoDashboard>{
	
	private Context activity;
	private LayoutInflater inflater = null;
	private ArrayList<InfoDashboard> info;
	DisplayImageOptions options_male,options_female;
	SharedPreferences mPref;
	
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	 
	
	
	
    /**
     * The two option sets differ only in placeholder. ImageScaleType.NONE keeps the decoded bitmap
     * at its source size, and RGB_565 uses 2 bytes per pixel.
     */
    public MemberListAdapter(Context act, int resource,ArrayList<InfoDashboard> arrayList){
    	super(act, resource, arrayList);
    	activity = act;
    	info = arrayList;
        
		
		// universal image loader data
		options_male = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_user_male)
				.showImageForEmptyUri(R.drawable.default_user_male)
				.showImageOnFail(R.drawable.default_user_male)
				.imageScaleType(ImageScaleType.NONE)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		
		options_female= new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_user_female)
				.showImageForEmptyUri(R.drawable.default_user_female)
				.showImageOnFail(R.drawable.default_user_female)
				.imageScaleType(ImageScaleType.NONE)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		
		inflater =(LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

    
    public int getCount() {
		return info.size();
	}
	
	public long getItemId(int position) {
		return position;
	}

	
	public View getView(final int position, View convertView, final ViewGroup parent) {
		
		Holder holder;

		// New rows inflate and look up their five views once; recycled rows reuse the Holder in
		// their tag.
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.layout_cell, parent, false);

			holder = new Holder();

			holder.mm_image = (RoundedImageView) convertView.findViewById(R.id.mm_image);
			holder.mm_name = (TextView) convertView.findViewById(R.id.mm_name);
			holder.mm_city = (TextView) convertView.findViewById(R.id.mm_city);
			holder.mm_status = (ImageButton) convertView.findViewById(R.id.mm_login_status);
			holder.mm_date = (TextView) convertView.findViewById(R.id.mm_time);
			convertView.setTag(holder);

		} else {
			holder = (Holder) convertView.getTag();
		}
		mPref = activity.getSharedPreferences(
				activity.getResources().getString(R.string.app_name),
				Context.MODE_PRIVATE);
		
		// The city is set before the chat check, so chat rows keep the text but hide the view.
		holder.mm_city.setText(info.get(position).city);
		
		String sex ="",year ="";
		
		// Values other than "1" and "2" leave sex empty.
		if(info.get(position).gender.equals("1")){
			
			sex=activity.getString(R.string.txt_male);
			
		}else if(info.get(position).gender.equals("2")){
			
			sex=activity.getString(R.string.txt_female);
			
		}
		
		year=activity.getString(R.string.txt_years);
		
		
		String ageString = info.get(position).age;
		
		// For username "user1" and age "29" the name reads "user1, 29", with age shown exactly as
		// stored.
		holder.mm_name.setText(info.get(position).username+", "+ageString);
		
		String image_url = info.get(position).user_image;
		
		// universal image loader data
	    if(info.get(position).gender.equalsIgnoreCase("1")){
	    	
			// Gender is compared as text, so only "1" is male.
			ImageLoader.getInstance().displayImage(image_url, holder.mm_image,options_male, animateFirstListener);
			
			holder.mm_name.setTextColor(activity.getResources().getColor(R.color.submit_btn_color));
			holder.mm_name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.male_user, 0, 0, 0);
	    }else{
	    	
			ImageLoader.getInstance().displayImage(image_url, holder.mm_image,options_female, animateFirstListener);
			
			holder.mm_name.setTextColor(activity.getResources().getColor(R.color.btn_background_color));
			holder.mm_name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.female_user, 0, 0, 0);	
	    }
		

	    // The row shows online when login_status is "true" or "1" in any case; any other value
	    // shows the invisible marker.
	    if(info.get(position).login_status.equalsIgnoreCase("true") || info.get(position).login_status.equalsIgnoreCase("1")){
	    	
	    	holder.mm_status.setBackgroundResource(R.drawable.presence_online);
	    	
	    }else{
	    	
	    	holder.mm_status.setBackgroundResource(R.drawable.presence_invisible);
	    }
	    
	    // The chat branch replaces the name's layout params with zero margins, while the non-chat
	    // branch only sets city and date visible.
	    if(info.get(position).isFromChat){
	    	LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	    	llp.setMargins(0, 0, 0, 0);
	    	holder.mm_name.setLayoutParams(llp);
	    	holder.mm_city.setVisibility(View.GONE);
	    	holder.mm_date.setVisibility(View.GONE);
	    
	    	
	    }else{
	    	
	    	holder.mm_city.setVisibility(View.VISIBLE);
	    	holder.mm_date.setVisibility(View.VISIBLE);
	    }
	    
	    // This check runs after the chat branch and sets the date's visibility again, so a row
	    // with a timestamp shows its date even when isFromChat hid it.
	    if(info.get(position).visited_on != null && !info.get(position).visited_on.equals("")){

	    // visited_on holds Unix seconds as decimal text, and a non-numeric value makes parseLong
	    // throw. The value is scaled to milliseconds for DateUtils.
	    long timeStamp= Long.parseLong(info.get(position).visited_on);
	    
	    Calendar c=Calendar.getInstance();
		long currentTimeInMillis=(c.getTimeInMillis()) ;
		
       	// A minimum resolution of 0 lets the span go down to seconds; a timestamp 7200 seconds
       	// before now reads like "2 hours ago".
       	CharSequence relativeTimeSpan = DateUtils.getRelativeTimeSpanString (timeStamp *1000, currentTimeInMillis, 0L);
       	holder.mm_date.setVisibility(View.VISIBLE);
       	holder.mm_date.setText(relativeTimeSpan);
    
	    }else{
	    	
	    	 holder.mm_date.setVisibility(View.GONE);
	    }
	   
		
	    mmtext.prepareViewGroup(activity, (LinearLayout)convertView.findViewById(R.id.main_layout),0,true,true);     
		
		return convertView;
	}

	
	/**
	 * Fades each image in over 500 ms once per URI, tracked in a static list shared by every
	 * instance of this adapter.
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


	/**
	 * Holds the views found once per inflated row; mm_status is an ImageButton whose background
	 * shows presence.
	 */
	private static class Holder {
		RoundedImageView mm_image;
		TextView mm_name,mm_city,mm_date;
		ImageButton mm_status;
	}

}
