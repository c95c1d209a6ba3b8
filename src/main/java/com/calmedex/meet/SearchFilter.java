/*
 * Fills a form of check boxes and text fields from the extras the caller sends. On Apply, it
 * returns all the values as RESULT_OK extras under the same keys and finishes. The multi-choice
 * groups go through setCodes and getCodes, which map box index i to code i + 1 in a comma list.
 * The single filters map to "1" or "". looking_for passes through untouched. Age is split from and
 * joined back into a "min,max" string.
 */
package com.calmedex.meet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.calmedex.meet.utills.Constant;

import java.util.Arrays;
import java.util.List;

import mm.technomation.mmtext.mmtext;

/**
 * The search filter: shows the values SearchUser passes in and hands them back, as changed, under
 * the same keys. Codes: gender 1 male, 2 female; interest 1 chat, 2 new friends, 3 date; the
 * yes/no filters are "1" or "".
 */
public class SearchFilter extends AppCompatActivity {
	Context mContext;
	Activity mActivity;
	SharedPreferences mPref;
	Toolbar toolbar;
	/**
	 * The array order fixes the codes: box i stands for code i + 1, so reordering an array changes
	 * what it sends.
	 */
	CheckBox[] gender, interest;
	CheckBox online, profile_pic, vip, verified, new_member;
	EditText distance, user_from, age_min, age_max;
	Button btn_apply;
	String looking_for;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mActivity = this;
		mPref = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
		Constant.setLanguage(mActivity, mPref);
		setContentView(R.layout.search_filter);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle(R.string.txt_filter);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setStatusBarColor(Color.BLACK);
		}
		gender = new CheckBox[] { (CheckBox) findViewById(R.id.filter_male), (CheckBox) findViewById(R.id.filter_female) };
		interest = new CheckBox[] { (CheckBox) findViewById(R.id.filter_chat), (CheckBox) findViewById(R.id.filter_friends),
				(CheckBox) findViewById(R.id.filter_date) };
		online = (CheckBox) findViewById(R.id.filter_online);
		profile_pic = (CheckBox) findViewById(R.id.filter_profile_pic);
		vip = (CheckBox) findViewById(R.id.filter_vip);
		verified = (CheckBox) findViewById(R.id.filter_verified);
		new_member = (CheckBox) findViewById(R.id.filter_new_member);
		distance = (EditText) findViewById(R.id.filter_distance);
		user_from = (EditText) findViewById(R.id.filter_city);
		age_min = (EditText) findViewById(R.id.filter_age_min);
		age_max = (EditText) findViewById(R.id.filter_age_max);
		btn_apply = (Button) findViewById(R.id.btn_apply);

		// The starting intent must carry extras; getExtras returns null without them, and the
		// reads below would throw.
		Bundle extras = getIntent().getExtras();
		setCodes(gender, extras.getString("findGender", ""));
		setCodes(interest, extras.getString("interest_to", ""));
		// "1".equals also handles a missing extra, which leaves the box unchecked.
		online.setChecked("1".equals(extras.getString("online")));
		profile_pic.setChecked("1".equals(extras.getString("profile_pic")));
		vip.setChecked("1".equals(extras.getString("vip")));
		verified.setChecked("1".equals(extras.getString("verified")));
		new_member.setChecked("1".equals(extras.getString("new_member")));
		distance.setText(extras.getString("distance", ""));
		user_from.setText(extras.getString("UserFrom", ""));
		// Example: "18,30" fills 18 and 30. "" splits to one empty element and "18," to ["18"],
		// since split drops trailing empty strings. Both leave the age fields blank. ",30" gives
		// min "" and max 30.
		String[] age = extras.getString("age", "").split(",");
		if (age.length == 2) {
			age_min.setText(age[0]);
			age_max.setText(age[1]);
		}
		// Not a choice on this screen: it follows the member's own gender.
		looking_for = extras.getString("looking_for", "");
		mmtext.prepareActivity(mActivity, 0, true, true);

		btn_apply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.putExtra("findGender", getCodes(gender));
				intent.putExtra("looking_for", looking_for);
				intent.putExtra("interest_to", getCodes(interest));
				intent.putExtra("online", online.isChecked() ? "1" : "");
				intent.putExtra("profile_pic", profile_pic.isChecked() ? "1" : "");
				intent.putExtra("vip", vip.isChecked() ? "1" : "");
				intent.putExtra("verified", verified.isChecked() ? "1" : "");
				intent.putExtra("new_member", new_member.isChecked() ? "1" : "");
				intent.putExtra("distance", distance.getText().toString().trim());
				intent.putExtra("UserFrom", user_from.getText().toString().trim());
				String min = age_min.getText().toString().trim(), max = age_max.getText().toString().trim();
				// The age range is sent only when both ends are filled. Example: min "20" with max
				// "" sends "", dropping the filter.
				intent.putExtra("age", min.isEmpty() || max.isEmpty() ? "" : min + "," + max);
				intent.putExtra("isFirstTime", false);
				// The result goes back to the caller's onActivityResult; finish returns control
				// there.
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	/** Checks box i when the codes hold i + 1, e.g. "1,3" checks the first and the third. */
	private void setCodes(CheckBox[] boxes, String codes) {
		// Removing spaces lets " 1, 3" match like "1,3". An empty string splits to [""], which
		// matches no box, so all are cleared; codes above the array length are ignored.
		List<String> list = Arrays.asList(codes.replace(" ", "").split(","));
		for (int i = 0; i < boxes.length; i++)
			boxes[i].setChecked(list.contains("" + (i + 1)));
	}

	/**
	 * Inverse of setCodes: appends i + 1 for each checked box in index order, comma-joined. With
	 * the second and third boxes checked it returns "2,3"; with none checked it returns "".
	 */
	private String getCodes(CheckBox[] boxes) {
		String codes = "";
		for (int i = 0; i < boxes.length; i++) {
			if (boxes[i].isChecked())
				codes += (codes.isEmpty() ? "" : ",") + (i + 1);
		}
		return codes;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up closes without setResult, so the caller receives RESULT_CANCELED and keeps its old
		// filter.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
