/*
 * Binds a list of InfoDashboard entries to rows that each show the sender's avatar, a wink image,
 * a title and a sent time. Each row view is inflated once, and its child views are cached in a
 * Holder kept as the view tag, so recycled rows skip the lookups. Both images load through the
 * shared ImageLoader with placeholders chosen by gender, and a static listener fades each URI in
 * only the first time it finishes loading. Tapping the avatar opens the sender's profile through
 * OtherAsynTask, and tapping the wink image opens FullImageView on that single image.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmedex.meet.FullImageView;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import mm.technomation.mmtext.mmtext;

@SuppressWarnings({"unused", "deprecation"})
public class WeenkAdapter extends ArrayAdapter<InfoDashboard> {

    private LayoutInflater inflater = null;
    private Context activity;
    private ArrayList<InfoDashboard> info;
    // The two option sets differ only in the drawable shown while loading, for an empty URI or on
    // failure; both cache in memory and on disk and decode as RGB_565, which uses half the bytes
    // per pixel of ARGB_8888.
    DisplayImageOptions options_male;
    DisplayImageOptions options_female;
    SharedPreferences mPref;

    // One listener is shared by every row; the record of URIs it has already faded in is static,
    // so it also spans adapter instances.
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    public WeenkAdapter(Context act, int resource,
            ArrayList<InfoDashboard> arrayList) {
        super(act, resource, arrayList);
        this.activity = act;
        this.info = arrayList;

        options_male = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_user_male)
                .showImageForEmptyUri(R.drawable.default_user_male)
                .showImageOnFail(R.drawable.default_user_male).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        options_female = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_user_female)
                .showImageForEmptyUri(R.drawable.default_user_female)
                .showImageOnFail(R.drawable.default_user_female).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        this.inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    // Reads the list passed to the constructor, so changes made to that list appear once
    // notifyDataSetChanged is called.
    public int getCount() {
        return info.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final Holder holder;

        // A null convertView means a fresh row; otherwise the recycled row's Holder is reused and
        // every field below is overwritten.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.my_wink_cell, parent, false);
            holder = new Holder();

            holder.parent = (LinearLayout) convertView.findViewById(R.id.parent);
            holder.user_img = (RoundedImageView) convertView.findViewById(R.id.user_img);
            holder.wink_img = (ImageView) convertView.findViewById(R.id.wink_img);
            holder.wink_name = (TextView) convertView.findViewById(R.id.wink_name);
            holder.date_time = (TextView) convertView.findViewById(R.id.date_time);

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // Reloaded on each bind; the avatar click listener reads the current user id from it.
        mPref = activity.getSharedPreferences(activity.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);

        holder.wink_name.setText(info.get(position).title);
        holder.date_time.setText(info.get(position).sent);
        String image_url = info.get(position).user_image;
        String wink_image_url = info.get(position).kiss_url;
        // A gender of "1" gets the male placeholders, and any other value gets the female ones.
        if (info.get(position).gender.equalsIgnoreCase("1")) {
            ImageLoader.getInstance().displayImage(image_url, holder.user_img,
                    options_male, animateFirstListener);
        } else {
            ImageLoader.getInstance().displayImage(image_url, holder.user_img,
                    options_female, animateFirstListener);
        }

        // The wink image always uses the male option set for its placeholders.
        ImageLoader.getInstance().displayImage(wink_image_url, holder.wink_img,
                options_male, animateFirstListener);

        // Rows alternate colours: position 0 is white, 1 is ripple_material_dark, 2 is white
        // again. Both branches set a colour, so a recycled row never keeps the previous row's
        // shade.
        if (position % 2 == 0) {
            holder.parent.setBackgroundColor(activity.getResources().getColor(R.color.white));
        } else {
            holder.parent.setBackgroundColor(activity.getResources().getColor(
                    R.color.ripple_material_dark));
        }

        // Listeners are replaced on every bind, so the captured position always matches the row
        // now shown, even after recycling.
        holder.user_img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Falls back to "0" when no user id has been stored.
                String userID = mPref.getString(Constant.user_id, "0");
                String publicId = info.get(position).id;
                OtherAsynTask.sendToOtherProfile(userID, publicId, activity, mPref);
            }
        });

        holder.wink_img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The viewer receives a one-element array and start index 0, so it opens on this
                // row's full-size image.
                String[] images = {info.get(position).image_name_full};

                Intent intent = new Intent(activity, FullImageView.class);
                intent.putExtra("images", images);
                intent.putExtra("position", 0);
                activity.startActivity(intent);
            }
        });

        // Runs mmtext over the row's parent layout on every bind, recycled rows included.
        mmtext.prepareViewGroup(activity, (LinearLayout) convertView.findViewById(R.id.parent), 0, true, true);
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
                // A URI is animated only once per process; after that it is drawn without the 500
                // ms fade.
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }

    // Caches the row's child views so getView avoids repeated findViewById calls.
    private static class Holder {
        RoundedImageView user_img;
        ImageView wink_img;
        TextView wink_name;
        TextView date_time;
        LinearLayout parent;
    }
}
