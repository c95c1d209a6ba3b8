/*
 * Binds a list of users into rows showing a gender-coloured name with age, city, a presence icon,
 * an unread-message badge and a relative last-visit time, with the avatar loaded through the
 * Universal Image Loader singleton. getView inflates a row or recycles one through the Holder kept
 * in its tag. It then sets each view from the item at that position, so a recycled row keeps
 * nothing from its previous item. Both the isFromChat flag and the visited_on value decide whether
 * the date shows, and the visited_on check runs last, so it wins.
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

public class ChatAdapter extends ArrayAdapter<InfoDashboard> {
	private Context activity;
	/**
	 * Same list the superclass holds; getCount and getView read it by index.
	 */
	private ArrayList<InfoDashboard> info;
	private LayoutInflater inflater=null;
	SharedPreferences mPref;
	DisplayImageOptions options_male,options_female;
    
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	
    public ChatAdapter(Context act,
                         int resource,
                         ArrayList<InfoDashboard> arrayList) {
        super(act, resource, arrayList);
        activity = act;
        info= arrayList;
       
        
        // ImageScaleType.NONE loads the avatar at full size without downscaling; RGB_565 keeps
        // each pixel at two bytes.
        options_male = new DisplayImageOptions.Builder()
   				.showImageOnLoading(R.drawable.default_user_male)
   				.showImageForEmptyUri(R.drawable.default_user_male)
   				.showImageOnFail(R.drawable.default_user_male)
   				.imageScaleType(ImageScaleType.NONE).cacheInMemory(true)
   				.cacheOnDisk(true).considerExifParams(true)
   				.bitmapConfig(Bitmap.Config.RGB_565)
   				.build();
   		
   		options_female = new DisplayImageOptions.Builder()
   				.showImageOnLoading(R.drawable.default_user_female)
   				.showImageForEmptyUri(R.drawable.default_user_female)
   				.showImageOnFail(R.drawable.default_user_female)
   				.imageScaleType(ImageScaleType.NONE).cacheInMemory(true)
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
         
        Holder holder;
		if (vi == null) {
			vi = inflater.inflate(R.layout.layout_cell, parent,false);
			holder = new Holder();
			holder.mm_image = (RoundedImageView) vi.findViewById(R.id.mm_image);
			holder.mm_name = (TextView) vi.findViewById(R.id.mm_name);
			holder.counter = (TextView) vi.findViewById(R.id.counter);
			holder.mm_city = (TextView) vi.findViewById(R.id.mm_city);
			holder.mm_status = (ImageButton) vi.findViewById(R.id.mm_login_status);
			holder.mm_date = (TextView)vi.findViewById(R.id.mm_time);
			vi.setTag(holder);
		} else {
			holder = (Holder) vi.getTag();
		}
		
		mPref = activity.getSharedPreferences(activity.getResources().getString(R.string.app_name),Context.MODE_PRIVATE);
				
        holder.mm_city.setText(info.get(position).city);
        
        // unread_message must be a decimal integer string, since Integer.parseInt throws
        // NumberFormatException for anything else, including an empty string. A value of 3 shows
        // "3", while 0 or any negative count hides the badge.
        int counter_tag = Integer.parseInt(info.get(position).unread_message);
		if (counter_tag > 0) {
			holder.counter.setVisibility(View.VISIBLE);
			holder.counter.setText(""+counter_tag);
		} else {
			holder.counter.setVisibility(View.GONE);
		}
		
		String gender = "";
        if (info.get(position).gender.equals("1")) {
			gender = activity.getString(R.string.txt_male);
		} else if (info.get(position).gender.equals("2")) {
			gender = activity.getString(R.string.txt_female);
		}
		

		String years = activity.getString(R.string.txt_years);
		String age = info.get(position).age;
        // Name text is username and age joined by a comma, e.g. username "sam" with age "25" gives
        // "sam, 25".
        holder.mm_name.setText(info.get(position).username+", "+age);
  	  
        
         
        String image_url = info.get(position).user_image;
		
		// Gender "1", in any case, picks the male placeholders, name colour and left-hand icon;
		// every other value, including "2" or an empty string, gets the female ones.
		if (info.get(position).gender.equalsIgnoreCase("1")) {
			ImageLoader.getInstance().displayImage(image_url, holder.mm_image,	options_male, animateFirstListener);
			
			holder.mm_name.setTextColor(activity.getResources().getColor(R.color.submit_btn_color));
			holder.mm_name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.male_user,0,0,0);
			
		} else {
			ImageLoader.getInstance().displayImage(image_url, holder.mm_image,	options_female, animateFirstListener);
			
			holder.mm_name.setTextColor(activity.getResources().getColor(R.color.btn_background_color));
			holder.mm_name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.female_user,0,0,0);
		}
		
		// Online when login_status is "true" or "1" ignoring case; any other value shows the
		// invisible presence icon.
		if(info.get(position).login_status.equalsIgnoreCase("true") || info.get(position).login_status.equalsIgnoreCase("1")){
			holder.mm_status.setBackgroundResource(R.drawable.presence_online);
		}else{
			holder.mm_status.setBackgroundResource(R.drawable.presence_invisible);
		} 
			
		
		// Chat rows give the name fresh wrap-content parameters with zero margins and hide the
		// city; the date visibility set here is overridden by the visited_on check that follows.
		if(info.get(position).isFromChat){
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			llp.setMargins(0, 0, 0, 0);
			holder.mm_name.setLayoutParams(llp);
			
			holder.mm_city.setVisibility(View.GONE);			
			holder.mm_date.setVisibility(View.GONE);
			
		}else{			
			holder.mm_city.setVisibility(View.VISIBLE);
			holder.mm_date.setVisibility(View.VISIBLE);
		}

		// visited_on holds seconds since the epoch, hence the times 1000 to get milliseconds; with
		// a minimum resolution of 0, a visit 120 seconds before now reads "2 minutes ago". A null
		// or empty value hides the date, and a non-numeric one makes Long.parseLong throw.
		if(info.get(position).visited_on != null && !info.get(position).visited_on.equals("")){
			long time = Long.parseLong(info.get(position).visited_on);
			// Get Current Time
			Calendar c = Calendar.getInstance();
			long now = c.getTimeInMillis();
			CharSequence ago = DateUtils.getRelativeTimeSpanString(
			 time*1000L, now, 0L);
			
			holder.mm_date.setVisibility(View.VISIBLE);
			holder.mm_date.setText(ago);
		}else{
			holder.mm_date.setVisibility(View.GONE);
		}

		// Applied to each row's main_layout on every bind, after all texts and visibilities are
		// set.
		mmtext
		.prepareViewGroup(
				activity,
				(LinearLayout) vi.findViewById(R.id.main_layout),
				0, true, true);
        return vi;
    }
    
    /**
     * Separate from the block list's listener, so its static list of already-faded URIs is shared
     * only by instances of this adapter. An avatar fades in over 500 ms on its first completed
     * load in the process and appears instantly afterwards; null bitmaps are ignored.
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
		TextView mm_name,mm_city,counter,mm_date;
		RoundedImageView mm_image;
		ImageButton mm_status;
	}

}
