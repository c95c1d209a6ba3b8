/*
 * Renders each InfoDashboard entry in a credit-transaction history list as one row: a 1-based
 * serial number, the created date, a signed credit amount and a type label. Rows are recycled
 * through a Holder kept in the view's tag, so child views are looked up only when a row is first
 * inflated, and every field is rewritten on each bind. Background colours alternate by position to
 * stripe the list.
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

public class MyCreditTransactionAdapter extends ArrayAdapter<InfoDashboard>
{
	private Context activity;
	/**
	 * This is the same list handed to the superclass; getCount and getView read it directly, so
	 * the row count always follows its current size.
	 */
	private ArrayList<InfoDashboard> info;
	private LayoutInflater inflater = null;

	SharedPreferences mPref;

	public MyCreditTransactionAdapter(Context act,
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

		// Only a freshly inflated row searches for its child views. A recycled row gets back the
		// Holder stored in its tag, which avoids repeating the findViewById lookups.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.my_credit_transaction_cell,
					parent, false);

			holder = new Holder();

			holder.parent = (LinearLayout) convertView.findViewById(R.id.parent);
			holder.s_no = (TextView) convertView.findViewById(R.id.s_no);
			holder.credits = (TextView) convertView.findViewById(R.id.credits);
			holder.type = (TextView) convertView.findViewById(R.id.type);
			holder.purchase_on = (TextView) convertView
					.findViewById(R.id.purchase_date);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		mPref = activity.getSharedPreferences(activity.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);

		// The serial number is the position plus one, so position 0 shows "1" and position 4 shows
		// "5".
		holder.s_no.setText("" + (position + 1));
		holder.purchase_on.setText(info.get(position).created);

		// A purchase_type of "0" prefixes the amount with a minus sign and uses the sent-wink
		// label, so credits "5" shows "-5". Any other value gets a plus sign and the purchase
		// label. A null purchase_type throws here.
		if(info.get(position).purchase_type.equals("0")){
			holder.credits.setText("-" + info.get(position).credits);
			holder.type.setText(R.string.txt_sent_wink);
		}else{
			holder.credits.setText("+" + info.get(position).credits);
			holder.type.setText(activity.getResources().getString(R.string.purchase_credit));
		}
		// Even positions get white and odd positions get ripple_material_dark, so rows 0, 1, 2
		// read white, dark, white. Both branches set a colour, so a recycled row never keeps the
		// previous row's stripe.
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
		TextView s_no, credits, type, purchase_on;
	}
}
