/*
 * Lists wink options, one cell per InfoDashboard entry, showing the entry's picture, its title and
 * a send button labelled with its credit cost. Pressing send checks connectivity and hands the
 * entry id to the hosting SendWink activity. Tapping the picture opens FullImageView on that
 * entry's full-size image. Views are recycled through a Holder in the view's tag, and both click
 * listeners are re-attached on every bind so that they act on the row currently shown.
 */
package com.calmedex.meet.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmedex.meet.FullImageView;
import com.calmedex.meet.R;
import com.calmedex.meet.SendWink;
import com.calmedex.meet.info.InfoDashboard;
import com.calmedex.meet.utills.ConnectionDetector;
import com.calmedex.meet.utills.Constant;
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

public class SendWinkAdapter extends ArrayAdapter<InfoDashboard>
{
	private Context activity;
	private ArrayList<InfoDashboard> info;
	private LayoutInflater inflater = null;
	/**
	 * Built once and used for every row; the default male-user drawable is shown while loading,
	 * for an empty URI and on failure, with memory and disk caching and 2-byte RGB_565 pixels.
	 */
	DisplayImageOptions options_male;

	SharedPreferences mPref;
	/**
	 * The listener instance is per adapter, but the set of URIs it has already faded in lives in a
	 * static list shared by every SendWinkAdapter.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	ConnectionDetector cd;

	public SendWinkAdapter(Context act,
			int textViewResourceId, ArrayList<InfoDashboard> _info) {
		super(act, textViewResourceId, _info);

		activity = act;
		info = _info;

		options_male = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_user_male)
				.showImageForEmptyUri(R.drawable.default_user_male)
				.showImageOnFail(R.drawable.default_user_male).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		cd = new ConnectionDetector(act);
	}

	@Override
	public int getCount() {
		return info.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.send_wink_cell, parent, false);

			holder = new Holder();

			holder.image = (SquareImageView) convertView.findViewById(R.id.picture);
			holder.name = (TextView) convertView.findViewById(R.id.wink_name);

			holder.send_btn = (Button) convertView.findViewById(R.id.send_button);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		mPref = activity.getSharedPreferences(activity.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);

		String image_url = info.get(position).picture_path;

		// The image view is handed straight to the loader, so a recycled row's old picture is
		// replaced by the placeholder and then by this row's image.
		ImageLoader.getInstance().displayImage(image_url, holder.image,options_male, animateFirstListener);
		
		holder.name.setText(info.get(position).title);
		
		String credits = activity.getResources().getString(R.string.txt_credits);
		// The button text is the entry's credits, a space, then the localised credits label, e.g.
		// credits "10" gives "10" followed by that label.
		holder.send_btn.setText(info.get(position).credits + " " + credits);
				
		holder.send_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// With no connection, only an alert is shown. The send callback runs only when the
				// adapter is hosted by a SendWink activity.
				if (cd.isConnectingToInternet()) {
					
					if (activity instanceof SendWink) {
						((SendWink) activity).sendWink(info.get(position).id);
					}
					
				} else {
					String message = activity.getString(R.string.alert_no_internet);
					Constant.showAlertDialog(activity, message, false);
				}
			}
		});
		
		holder.image.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	// FullImageView gets a one-element array holding image_name_full, and position 0
	        	// opens that single element. This is a different field from the picture_path shown
	        	// in the cell.
	        	String[] images = new String[1];
	        	
	        	images[0] = info.get(position).image_name_full;
	        	
	        	Intent intent = new Intent(activity, FullImageView.class);
	        	intent.putExtra("images", images);
	        	intent.putExtra("position", 0);
	        	activity.startActivity(intent);
	        }
		});

		// Runs on every bind, after texts are set, over the cell's main layout.
		mmtext.prepareViewGroup(activity, (LinearLayout) convertView.findViewById(R.id.main_layout), 0, true, true);

		return convertView;
	}

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Each URI fades in over 500 ms only on its first successful load. A null bitmap
				// is not recorded, so a failed URI can still fade in later.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	private static class Holder
	{
		SquareImageView image;
		TextView name;
		Button send_btn;
	}
}
