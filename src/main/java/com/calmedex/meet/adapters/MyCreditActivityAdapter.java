/*
 * Lists credit packages from my_credit_activity_cell. Each row shows a credit count and a price
 * built from localized labels around the entry's values, and rows are bound through a cached
 * Holder.
 */
package com.calmedex.meet.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmedex.meet.R;
import com.calmedex.meet.info.InfoDashboard;

import java.util.ArrayList;

import mm.technomation.mmtext.mmtext;

public class MyCreditActivityAdapter extends ArrayAdapter<InfoDashboard> {

	private Context activity;
	private LayoutInflater inflater = null;
	private ArrayList<InfoDashboard> info;
	
	SharedPreferences mPref;
	
	public MyCreditActivityAdapter(Context act, int resource,
			ArrayList<InfoDashboard> arrayList) {
		super(act, resource, arrayList);
		activity = act;
		info = arrayList;
        
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
	}

	public int getCount() {
		return info.size();
	}

	public long getItemId(int position) {
		return position;
	}

	
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;

		// New rows inflate and look up rate, credits and purchase_btn once; recycled rows reuse
		// the Holder in their tag.
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.my_credit_activity_cell, parent, false);

			holder = new Holder();

			holder.rate = (TextView) convertView.findViewById(R.id.rate);
			holder.purchase_btn = (Button) convertView.findViewById(R.id.purchase_btn);
			holder.credits = (TextView) convertView.findViewById(R.id.credits);
			convertView.setTag(holder);

		} else {
			holder = (Holder) convertView.getTag();
		}
		mPref = activity.getSharedPreferences(
				activity.getResources().getString(R.string.app_name),
				Context.MODE_PRIVATE);

		// The labels are fetched from string resources on each bind, so they follow the current
		// locale.
		String txt_price = activity.getResources().getString(R.string.txt_price);
		String txt_credits = activity.getResources().getString(R.string.txt_credits);
		
		// With credits "100" the text is "100", a space and the credits label. The rate line is
		// the price label, the rate and the fixed suffix "Ks", separated by single spaces.
		holder.credits.setText(info.get(position).credits + " " +txt_credits);
		holder.rate.setText(txt_price + " " + info.get(position).rate + " " + "Ks");
		
		// Runs on each bind against the row's main_layout, after both texts are set.
		mmtext.prepareViewGroup(activity, (LinearLayout)convertView.findViewById(R.id.main_layout),0,true,true);     

		
		return convertView;
	}

	private static class Holder {
		TextView rate,credits;
		 Button purchase_btn;
	}

}
