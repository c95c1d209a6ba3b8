/*
 * Fills each card of a card stack with a user's photo and name. getCardView inflates
 * like_game_cell only when it is given no recycled view, keeps the two child views in a Holder
 * stored as the view's tag, and binds the CardModel on every call. Photos load through the shared
 * ImageLoader with the options built once in the constructor.
 */
package com.andtinder.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.andtinder.model.CardModel;
import com.calmedex.meet.R;
import com.calmedex.meet.utills.SquareImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * A basic {@link CardStackAdapter} which populates contents of {@link CardModel}s into its views.
 */
public final class SimpleCardStackAdapter extends CardStackAdapter {

    DisplayImageOptions options;
    Context mContext;

    public SimpleCardStackAdapter(Context context) {
        super(context);
        mContext = context;

        // One drawable serves as the placeholder while loading, for an empty URI and on failure.
        // Images are cached in memory and on disk and follow their EXIF orientation. RGB_565
        // stores 2 bytes per pixel instead of the 4 used by ARGB_8888, which halves bitmap memory.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.kuch_bi)
                .showImageForEmptyUri(R.drawable.kuch_bi)
                .showImageOnFail(R.drawable.kuch_bi).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    @Override
    public View getCardView(int position, CardModel model, View convertView, ViewGroup parent) {
        Holder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.like_game_cell, parent, false);

            holder = new Holder();
            holder.image = (SquareImageView) convertView.findViewById(R.id.image);
            holder.name = (TextView) convertView.findViewById(R.id.user_name);
            assert convertView != null;
            convertView.setTag(holder);

        } else {
            // A recycled view already carries the Holder set in the branch above, so the view
            // lookups are not repeated.
            holder = (Holder) convertView.getTag();
        }

        holder.name.setText(model.getusername());
        String image_url = model.getUser_image();
        ImageLoader.getInstance().displayImage(image_url, holder.image, options);
        // Gender "1", in any letter case, gets the submit_btn_color text and the male_user icon on
        // the left. Every other value gets btn_background_color and female_user. Both branches set
        // both the color and the icon, so a recycled view never keeps the previous card's styling.
        if (model.getGender().equalsIgnoreCase("1")) {
            holder.name.setTextColor(mContext.getResources().getColor(R.color.submit_btn_color));

            holder.name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.male_user, 0, 0, 0);
        } else {
            holder.name.setTextColor(mContext.getResources().getColor(R.color.btn_background_color));
            holder.name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.female_user, 0, 0, 0);
        }
        return convertView;
    }

    private static class Holder {
        SquareImageView image;
        TextView name;
    }
}
