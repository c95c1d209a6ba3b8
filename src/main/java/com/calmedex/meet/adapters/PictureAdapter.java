/*
 * Shows a grid or list of the user's pictures, one SquareImageView cell per InfoDashboard entry,
 * loading images through the shared ImageLoader singleton. An enabled entry shows its own picture.
 * A disabled entry shows a locked drawable plus a private-picture count. When the adapter is built
 * with isFromActivity true, each cell also shows delete and set-as-profile buttons. Each button
 * opens a confirmation dialog, checks connectivity and then calls back into the hosting
 * PublicPictureActivity or PrivatePictureActivity with the file name taken from the picture URL. A
 * static listener fades each image in the first time its URI finishes loading.
 */
package com.calmedex.meet.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmedex.meet.PrivatePictureActivity;
import com.calmedex.meet.PublicPictureActivity;
import com.calmedex.meet.R;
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

public class PictureAdapter extends ArrayAdapter<InfoDashboard>
{
	private Context activity;
	private ArrayList<InfoDashboard> info;
	private LayoutInflater inflater = null;

	/**
	 * Set once in the constructor; decides on every bind whether the bottom action bar is shown.
	 */
	boolean isFromActivity;

	DisplayImageOptions options;

	SharedPreferences mPref;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	ConnectionDetector cd;

	public PictureAdapter(Context act,
			int textViewResourceId, ArrayList<InfoDashboard> _info,
			boolean _isFromActivity) {
		super(act, textViewResourceId, _info);

		activity = act;
		info = _info;

		isFromActivity = _isFromActivity;

		// One placeholder drawable covers the loading, empty-URI and failed cases. Results are
		// cached in memory and on disk, and RGB_565 decodes at 2 bytes per pixel instead of the 4
		// used by ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.kuch_bi)
				.showImageForEmptyUri(R.drawable.kuch_bi)
				.showImageOnFail(R.drawable.kuch_bi).cacheInMemory(true)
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
			convertView = inflater.inflate(R.layout.edit_picture_cell, parent,
					false);

			holder = new Holder();

			holder.image = (SquareImageView) convertView
					.findViewById(R.id.picture);
			holder.bottom_layout = (LinearLayout) convertView
					.findViewById(R.id.bottom_layout);

			holder.setProfile_pic = (TextView) convertView
					.findViewById(R.id.setProfile_pic);
			holder.delete_btn = (TextView) convertView
					.findViewById(R.id.delete_btn);
			holder.total_picture = (TextView) convertView
					.findViewById(R.id.total_picture);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		mPref = activity.getSharedPreferences(activity.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);

		// Both branches set total_picture's visibility, so a recycled cell that last showed a
		// locked entry hides the count again for an enabled one.
		if (info.get(position).isEnable) {
			holder.total_picture.setVisibility(View.GONE);

			String image_url = info.get(position).picture_path;

			ImageLoader.getInstance().displayImage(image_url, holder.image,
					options, animateFirstListener);
		} else {
			holder.total_picture.setText(activity.getString(R.string.txt_private_pictures1)
					+" ("+ info.get(position).total_images + ")");
			holder.total_picture.setVisibility(View.VISIBLE);

			String image_url = "drawable://" + R.drawable.private_locked;

			ImageLoader.getInstance().displayImage(image_url, holder.image,
					options, animateFirstListener);
		}

		// Visibility is set in both branches for the same recycling reason as above.
		if (isFromActivity) {
			holder.bottom_layout.setVisibility(View.VISIBLE);
		} else {
			holder.bottom_layout.setVisibility(View.GONE);
		}

		// A fresh listener is attached on every bind, so the captured position always matches the
		// row currently shown in this recycled view.
		holder.delete_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				AlertDialog.Builder alert = new AlertDialog.Builder(activity);
				alert.setTitle(activity.getString(R.string.app_name));
				alert.setMessage(activity.getString(R.string.alert_delete));

				alert.setPositiveButton(R.string.ok,
						new AlertDialog.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int arg1) {
								dialog.dismiss();

								// Connectivity is checked only after the user confirms. With no
								// connection, an alert is shown and no callback runs.
								if (cd.isConnectingToInternet()) {

									String imageId = info.get(position).id;
									String url = info.get(position).picture_path;
									// The file name is the text after the last '/', e.g.
									// ".../img/abc.jpg" gives "abc.jpg". A URL with no '/' gives
									// lastIndexOf -1, so the whole string is used.
									String name = url.substring(
											url.lastIndexOf('/') + 1,
											url.length());

									// The callback goes to whichever of the two picture activities
									// hosts the adapter. Any other Context makes the confirmed
									// action do nothing.
									if (activity instanceof PublicPictureActivity) {
										((PublicPictureActivity) activity)
												.DeletePicture(imageId,
														name, position);
									} else if (activity instanceof PrivatePictureActivity) {
										((PrivatePictureActivity) activity)
												.DeletePicture(imageId,
														name, position);
									}

								} else {
									String message = activity.getString(R.string.alert_no_internet);
									Constant.showAlertDialog(activity, message, false);
								}
							}
						});

				alert.setNegativeButton(R.string.cancel,
						new AlertDialog.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {
								dialog.dismiss();
							}
						});

				alert.show();
			}
		});

		holder.setProfile_pic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				AlertDialog.Builder alert = new AlertDialog.Builder(activity);
				alert.setTitle(activity.getString(R.string.app_name));
				alert.setMessage(activity.getString(R.string.alert_picture));

				alert.setPositiveButton(R.string.ok,
						new AlertDialog.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int arg1) {
								dialog.dismiss();

								// Same connectivity check and file-name extraction as the delete
								// path, but only the name is passed on, without the id or
								// position.
								if (cd.isConnectingToInternet()) {

									String url = info.get(position).picture_path;
									String name = url.substring(
											url.lastIndexOf('/') + 1,
											url.length());

									if (activity instanceof PublicPictureActivity) {
										((PublicPictureActivity) activity)
												.setAsProfilePic(name);
									} else if (activity instanceof PrivatePictureActivity) {
										((PrivatePictureActivity) activity)
												.setAsProfilePic(name);
									}

								} else {

									String message = activity.getString(R.string.alert_no_internet);
									Constant.showAlertDialog(activity, message, false);
								}

							}
						});

				alert.setNegativeButton(R.string.cancel,
						new AlertDialog.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});

				alert.show();
			}
		});

		// Runs on every bind, after texts are set, over the cell's root FrameLayout.
		mmtext.prepareViewGroup(activity, (FrameLayout)convertView.findViewById(R.id.main_layout), 0, true, true);

		return convertView;
	}

	/**
	 * The list is static, so it is shared by every PictureAdapter instance and survives adapter
	 * re-creation. Entries are only ever added, one per distinct URI that finishes loading.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A null bitmap skips both the animation and the record, so a URI that failed can
			// still fade in on a later successful load.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				// Only the first successful load of a URI fades in over 500 ms. Later displays of
				// the same URI, such as from cache on scrolling back, appear without animation.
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
		LinearLayout bottom_layout;
		TextView total_picture, setProfile_pic, delete_btn;
	}
}
