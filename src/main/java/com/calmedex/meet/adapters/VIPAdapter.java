/*
 * Shows the VIP membership plans available for purchase, one row per InfoDashboard entry. Each row
 * shows the plan name and description in the chosen language, with price, duration and free
 * credits built from localised labels. Every text goes through Html.fromHtml, so markup inside the
 * fields or labels is rendered. The purchase button checks connectivity and passes the plan id to
 * the hosting VIPActivity. Rows are recycled through a Holder stored in the view's tag.
 */
package com.calmedex.meet.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmedex.meet.R;
import com.calmedex.meet.VIPActivity;
import com.calmedex.meet.info.InfoDashboard;
import com.calmedex.meet.utills.ConnectionDetector;
import com.calmedex.meet.utills.Constant;

import java.util.ArrayList;

import mm.technomation.mmtext.mmtext;

public class VIPAdapter extends ArrayAdapter<InfoDashboard>
{
	private Context activity;
	private ArrayList<InfoDashboard> info;
	private LayoutInflater inflater = null;

	SharedPreferences mPref;
	ConnectionDetector cd;

	public VIPAdapter(Context act,
			int textViewResourceId, ArrayList<InfoDashboard> _info) {
		super(act, textViewResourceId, _info);

		activity = act;
		info = _info;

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
			convertView = inflater.inflate(R.layout.vip_activity_cell, parent, false);

			holder = new Holder();

			holder.package_name = (TextView) convertView.findViewById(R.id.package_name);
			holder.package_desc = (TextView) convertView.findViewById(R.id.package_desc);
			holder.plan_duration = (TextView) convertView.findViewById(R.id.plan_duration);
			holder.free_credits = (TextView) convertView.findViewById(R.id.free_credits);
			holder.purchase_btn = (Button) convertView.findViewById(R.id.purchase_btn);
			holder.package_price = (TextView) convertView.findViewById(R.id.package_price);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// The preferences file is named after the app_name string, and it is re-read on each bind
		// so that the language choice below reflects the current setting.
		mPref = activity.getSharedPreferences(activity.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
		
		// The labels are fetched per bind from resources, so they follow the Context's current
		// locale.
		String txt_price = activity.getResources().getString(R.string.txt_price);
		String txt_plan_duration = activity.getResources().getString(R.string.txt_plan_duration);
		String txt_days = activity.getResources().getString(R.string.txt_days);
		String txt_free_credits = activity.getResources().getString(R.string.txt_free_credits);
		
		// Only a stored language equal to Constant.english selects plan_title and description. Any
		// other stored value, or a missing key read as the "" default, selects the bm_ variants.
		if (mPref.getString(Constant.language, "").equals(Constant.english)) {
			holder.package_name.setText(Html.fromHtml(info.get(position).plan_title));
			holder.package_desc.setText(Html.fromHtml(info.get(position).description));
		} else {
			holder.package_name.setText(Html.fromHtml(info.get(position).bm_plan_title));
			holder.package_desc.setText(Html.fromHtml(info.get(position).bm_description));
		}
		
		// Price reads as label, space, plan_price, then " Ks", e.g. "10000" gives label + " 10000
		// Ks".
		holder.package_price.setText(Html.fromHtml(txt_price + " " + info.get(position).plan_price + " Ks"));
		// Here no spaces are inserted, so with plan_duration "30" the result is the duration
		// label, "30" and the days label joined directly. Any spacing must come from the resource
		// strings.
		holder.plan_duration.setText(Html.fromHtml(txt_plan_duration + info.get(position).plan_duration + txt_days));
		holder.free_credits.setText(Html.fromHtml(txt_free_credits + info.get(position).free_credits));
		
		holder.purchase_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// With no connection, an alert is shown and no purchase starts. With a connection,
				// the id is passed on only when the Context is a VIPActivity.
				if (cd.isConnectingToInternet()) {
					
					String plan_id = info.get(position).id;
					
					if (activity instanceof VIPActivity) {
						((VIPActivity) activity).PurchaseMembershipPlan(plan_id);
					}
					
				} else {
					String message = activity.getString(R.string.alert_no_internet);
					Constant.showAlertDialog(activity, message, false);
				}
			}
		});
		
		// Runs on every bind, after all texts are set, over the row's main layout.
		mmtext.prepareViewGroup(activity, (LinearLayout)convertView.findViewById(R.id.main_layout), 0, true, true);

		return convertView;
	}

	private static class Holder
	{
		TextView package_name, package_desc, plan_duration, free_credits, package_price;
		Button purchase_btn;
	}
}
