/*
 * Renders a VIP-membership purchase history as a striped table, one row per InfoDashboard entry.
 * Each row shows a 1-based serial number, purchase date, plan title, rate and the plan_duration
 * value in the plan-end column. Rows are recycled through a Holder kept in the view's tag, and
 * every field and the background are rewritten on each bind, so nothing carries over from a
 * recycled row.
 */
package com.calmedex.meet.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmedex.meet.R;
import com.calmedex.meet.info.InfoDashboard;

import java.util.ArrayList;

import mm.technomation.mmtext.mmtext;

public class VIPTransactionAdapter extends ArrayAdapter<InfoDashboard>
{
	private Context activity;
	private ArrayList<InfoDashboard> info;
	private LayoutInflater inflater = null;

	SharedPreferences mPref;

	public VIPTransactionAdapter(Context act,
			int textViewResourceId, ArrayList<InfoDashboard> _info) {
		super(act, textViewResourceId, _info);

		activity = act;
		info = _info;

		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

		// Child views are looked up only when a row is first inflated. Recycled rows reuse the
		// Holder kept in the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.vip_transaction_cell,
					parent, false);

			holder = new Holder();

			holder.parent = (LinearLayout) convertView.findViewById(R.id.parent);
			holder.s_no = (TextView) convertView.findViewById(R.id.s_no);
			// The membearship id is spelled this way in the layout resource, and it must stay
			// matched to that layout.
			holder.membership = (TextView) convertView.findViewById(R.id.membearship);
			holder.rate = (TextView) convertView.findViewById(R.id.rate);
			holder.plan_ends = (TextView) convertView.findViewById(R.id.plan_end);
			holder.purchase_on = (TextView) convertView.findViewById(R.id.purchase_date);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		mPref = activity.getSharedPreferences(activity.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);

		// The serial number is the position plus one, so the first row shows "1".
		holder.s_no.setText("" + (position + 1));
		holder.purchase_on.setText(info.get(position).created);
		holder.membership.setText(info.get(position).plan_title);
		holder.rate.setText(info.get(position).rate);
		// The plan-end column is filled from plan_duration, with no further formatting.
		holder.plan_ends.setText(info.get(position).plan_duration);
		
		// Even positions are white and odd positions ripple_material_dark, so rows 0, 1, 2
		// alternate white, dark, white. Both branches set a colour, so recycling never keeps a
		// stale stripe.
		if(position % 2 == 0)
			holder.parent.setBackgroundColor(activity.getResources().getColor(R.color.white));
		else
			holder.parent.setBackgroundColor(activity.getResources().getColor(R.color.ripple_material_dark));
		
		// Runs on every bind, after all texts are set, over the row's parent layout.
		mmtext.prepareViewGroup(activity, (LinearLayout)convertView.findViewById(R.id.parent), 0, true, true);

		return convertView;
	}

	private static class Holder
	{
		LinearLayout parent;
		TextView s_no, membership, rate, plan_ends, purchase_on;
	}
}
