/*
 * Renders a message thread as bubbles, putting messages from the logged-in user on the sender side
 * and all others on the receiver side. The stored user id is read once from SharedPreferences in
 * the constructor. getView compares each item's id to it to choose which of the cell's two
 * containers to show. Each bubble shows the message as rendered HTML with a relative timestamp.
 */
package com.calmedex.meet.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmedex.meet.R;
import com.calmedex.meet.info.InfoDashboard;
import com.calmedex.meet.utills.Constant;

import java.util.ArrayList;
import java.util.Calendar;

import mm.technomation.mmtext.mmtext;

public class ConversationAdapter extends ArrayAdapter<InfoDashboard> {
	private Activity activity;
	private ArrayList<InfoDashboard> info;
	private LayoutInflater inflater=null;
	SharedPreferences mPref;
    
    public ConversationAdapter(Activity act,
                         int resource,
                         ArrayList<InfoDashboard> arrayList) {
        super(act, resource, arrayList);
        activity = act;
        info= arrayList;
       
        // Read once here rather than per bind; the stored user_id decides the side of every
        // message.
        mPref = activity.getSharedPreferences(
				activity.getResources().getString(R.string.app_name),
				Context.MODE_PRIVATE);
        
   		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
     }
    
    public int getCount() {
        return info.size();
    }
 
    public long getItemId(int position) {
        return position;
    }
    
    public View getView(final int position, View convertView, ViewGroup parent) {
    	final Holder holder;
		// Recycled cells carry their Holder in the tag, so findViewById runs only when a cell is
		// first inflated.
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.conversation_cell, parent,false);

			holder.message = (TextView) convertView
					.findViewById(R.id.message);
			holder.message_time = (TextView) convertView
					.findViewById(R.id.message_time);
			
			holder.message_sender = (TextView) convertView
					.findViewById(R.id.message_sender);
			holder.message_time_sender = (TextView) convertView
					.findViewById(R.id.message_time_sender);
			
			holder.ll_reciver_layout = (LinearLayout) convertView
					.findViewById(R.id.ll_receiverContainer);
			holder.ll_sender_layout = (LinearLayout) convertView
					.findViewById(R.id.ll_senderContainer);
			

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		// If no user id is stored, the empty default matches only items whose id is also empty.
		// The flag is recomputed on every bind because a recycled Holder still holds the previous
		// row's value.
		if (info.get(position).id.equals(mPref.getString(Constant.user_id,""))) {
			holder.isMessageFromLoginUser = true;
		} else {
			holder.isMessageFromLoginUser = false;
		}
		
		
		// Both containers live in one cell and exactly one is made visible per bind, so a recycled
		// cell never shows the other side's old bubble. message_time is seconds since the epoch
		// scaled to milliseconds, e.g. a message three hours old reads "3 hours ago".
		if (holder.isMessageFromLoginUser) {
			
			long time = Long.parseLong(info.get(position).message_time);
			// Get Current Time
			Calendar c = Calendar.getInstance();
			long now = c.getTimeInMillis();
			CharSequence ago = DateUtils.getRelativeTimeSpanString(
			 time*1000L, now, 0L);
			holder.message_time_sender.setText(ago);
			holder.ll_reciver_layout.setVisibility(View.GONE);
			holder.ll_sender_layout.setVisibility(View.VISIBLE);
			// Html.fromHtml turns markup in the message into styled text, so tags and entities
			// display rendered rather than raw.
			holder.message_sender.setText(Html.fromHtml(info.get(position).message.toString()));
			
		} else{
			long time = Long.parseLong(info.get(position).message_time);
			// Get Current Time
			Calendar c = Calendar.getInstance();
			long now = c.getTimeInMillis();
			CharSequence ago = DateUtils.getRelativeTimeSpanString(
			 time*1000L, now, 0L);
			holder.message_time.setText(ago);
			holder.ll_reciver_layout.setVisibility(View.VISIBLE);
			holder.ll_sender_layout.setVisibility(View.GONE);
			holder.message.setText(Html.fromHtml(info.get(position).message.toString()));
		}
		
		// Applied to the cell's main_layout on every bind, after the bubble texts are set.
		mmtext.prepareViewGroup(activity, (LinearLayout)convertView.findViewById(R.id.main_layout), 0, true, true);
		
		return convertView;
	}
    
    
    
    /**
     * Per-cell view cache kept in the cell's tag, along with which side the current message
     * belongs to.
     */
    class Holder {

		boolean isMessageFromLoginUser;
		
		LinearLayout ll_reciver_layout;
		LinearLayout ll_sender_layout;
		
		public TextView message_time;
		public TextView message;
		
		public TextView message_time_sender;
		public TextView message_sender;

		View view;

	}

}
