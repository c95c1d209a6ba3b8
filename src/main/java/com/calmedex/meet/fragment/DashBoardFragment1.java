/*
 * Builds the dashboard screen: it wires the counter labels and shortcut tiles to the activities
 * they open, and it hosts a three-tab pager of member lists. onCreateView must run first, because
 * it sets the preferences, the connection checker and every view that later code touches. On each
 * resume with a connection, getNotification posts a request in the background. Back on the main
 * thread, it fills the counters from the response's "data" object and stores the credit count in
 * preferences. A counter with a nonzero "latest" value shows that value on a badge; otherwise it
 * shows the total in white on a transparent background.
 */
package com.calmedex.meet.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.astuetz.PagerSlidingTabStrip;
import com.calmedex.meet.ChatActivity;
import com.calmedex.meet.FriendsActivity;
import com.calmedex.meet.LikeGameActivity;
import com.calmedex.meet.MemberList;
import com.calmedex.meet.MyFavoritesActivity;
import com.calmedex.meet.MyLikesActivity;
import com.calmedex.meet.MyVisitors;
import com.calmedex.meet.MyWinksActivity;
import com.calmedex.meet.R;
import com.calmedex.meet.RadarActivity;
import com.calmedex.meet.SearchUser;
import com.calmedex.meet.utills.ConnectionDetector;
import com.calmedex.meet.utills.Constant;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"unchecked", "rawtypes", "deprecation"})
public class DashBoardFragment1 extends Fragment implements View.OnClickListener {
    private PagerSlidingTabStrip tabs;
    private ViewPager pager;
    private MyPagerAdapter adapter;

    LinearLayout swipe, find_people, chat, radar;
    // Starts from the constant tab colour, which is given to the tab strip and written into the
    // saved state under "currentColor".
    private int currentColor = Constant.tabs_indicator_color;
    private Drawable oldBackground = null;
    Context mContext;

    TextView my_visitors, my_likes, my_favorites, my_matches, my_winks, friends;
    TextView my_visitors_count, friend_counter, my_likes_count, my_favorites_count;
    TextView my_matches_count, my_winks_count;
    TextView msg_counter;
    ProgressDialog progressDialog;
    SharedPreferences mPref;
    ConnectionDetector cd;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.dashboard_fragment, container, false);
        // The host activity; it is used as the context for preferences, dialogs, intents and
        // toasts.
        mContext = getActivity();

        cd = new ConnectionDetector(mContext);
        mPref = mContext.getSharedPreferences(
                mContext.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);

        progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage(mContext.getString(R.string.please_wait));
        // Built here as non-cancelable, so the back button cannot dismiss it while it is shown.
        progressDialog.setCancelable(false);

        initViews(rootView);
        return rootView;
    }

    private void initViews(View rootView) {
        pager = (ViewPager) rootView.findViewById(R.id.pager);
        my_visitors = (TextView) rootView.findViewById(R.id.my_visitors);
        my_likes = (TextView) rootView.findViewById(R.id.my_likes);
        my_favorites = (TextView) rootView.findViewById(R.id.my_favorites);
        my_matches = (TextView) rootView.findViewById(R.id.my_match);
        my_winks = (TextView) rootView.findViewById(R.id.my_winks);
        friends = (TextView) rootView.findViewById(R.id.friends);

        my_visitors_count = (TextView) rootView.findViewById(R.id.my_visitor_count);
        msg_counter = (TextView) rootView.findViewById(R.id.msg_counter);
        friend_counter = (TextView) rootView.findViewById(R.id.friend_counter);
        my_likes_count = (TextView) rootView.findViewById(R.id.my_likes_count);
        my_favorites_count = (TextView) rootView.findViewById(R.id.my_fav_count);
        my_matches_count = (TextView) rootView.findViewById(R.id.my_match_count);
        my_winks_count = (TextView) rootView.findViewById(R.id.my_winks_count);

        swipe = (LinearLayout) rootView.findViewById(R.id.swipe);
        find_people = (LinearLayout) rootView.findViewById(R.id.find_people);
        chat = (LinearLayout) rootView.findViewById(R.id.chat);
        radar = (LinearLayout) rootView.findViewById(R.id.radar);

        my_visitors.setOnClickListener(this);
        my_likes.setOnClickListener(this);
        my_favorites.setOnClickListener(this);
        my_matches.setOnClickListener(this);
        my_winks.setOnClickListener(this);
        friends.setOnClickListener(this);
        swipe.setOnClickListener(this);
        find_people.setOnClickListener(this);
        chat.setOnClickListener(this);
        radar.setOnClickListener(this);

        tabs = (PagerSlidingTabStrip) rootView.findViewById(R.id.tabs);
        // Stretches the three tabs to share the strip's full width.
        tabs.setShouldExpand(true);
        tabs.setIndicatorColor(currentColor);
        adapter = new MyPagerAdapter(getChildFragmentManager());

        pager.setAdapter(adapter);

        // Converts 4 dp to pixels for the current screen, for example 8 px at a density of 2.0,
        // leaving a gap between pages while swiping.
        final int pageMargin = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                        .getDisplayMetrics());
        pager.setPageMargin(pageMargin);

        // Called after pager.setAdapter, because the tab strip reads page count and titles from
        // the pager's adapter when it is attached.
        tabs.setViewPager(pager);
        // Applies the font change to both the main and footer layouts, so every label in them is
        // covered.
        Constant.changeBurmeseFont(mContext, (ViewGroup) rootView.findViewById(R.id.main_layout));
        Constant.changeBurmeseFont(mContext, (ViewGroup) rootView.findViewById(R.id.footer_layout));
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("currentColor", currentColor);
    }

    // An inner, non-static class so it can call the fragment's getResources and getString; the
    // titles are resolved once, when the adapter is constructed.
    public class MyPagerAdapter extends FragmentPagerAdapter {
        private final String[] TITLES = {
                getResources().getString(R.string.txt_latest_member),
                getResources().getString(R.string.txt_hot_list),
                getString(R.string.txt_mymatch)};

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public CharSequence getPageTitle(int position) {
            // Valid only for positions 0 to 2, matching the three titles.
            return TITLES[position];
        }

        public int getCount() {
            return TITLES.length;
        }

        /**
         * FragmentPagerAdapter calls this only for a position that has no fragment yet; getCount
         * limits positions to 0, 1 and 2, so the null default is not reached through the pager.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new FragmentLatestMember();
                    break;

                case 1:
                    fragment = new FragmentHotList();
                    break;

                case 2:
                    fragment = new FragmentMyMatches();
                    break;

                default:
                    break;
            }
            return fragment;
        }
    }

    // Dispatches on the clicked view's id; most ids open an activity through Constant.sendIntent.
    // My matches instead builds its own intent, so it can pass the list action and screen title to
    // MemberList.
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_visitors:
                Constant.sendIntent(mContext, MyVisitors.class);
                break;

            case R.id.my_likes:
                Constant.sendIntent(mContext, MyLikesActivity.class);
                break;

            case R.id.my_favorites:
                Constant.sendIntent(mContext, MyFavoritesActivity.class);
                break;

            case R.id.my_match:
                Intent intent = new Intent(mContext, MemberList.class);
                intent.putExtra("action", Constant.action_my_match);
                intent.putExtra("name", getResources()
                        .getString(R.string.txt_mymatch));
                startActivity(intent);
                break;

            case R.id.my_winks:
                Constant.sendIntent(mContext, MyWinksActivity.class);
                break;

            case R.id.friends:
                Constant.sendIntent(mContext, FriendsActivity.class);
                break;
            case R.id.find_people:
                Constant.sendIntent(mContext, SearchUser.class);
                break;
            case R.id.swipe:
                Constant.sendIntent(mContext, LikeGameActivity.class);
                break;
            case R.id.chat:
                Constant.sendIntent(mContext, ChatActivity.class);
                break;
            case R.id.radar:
                Constant.sendIntent(mContext, RadarActivity.class);
                break;
            default:
                break;
        }

    }

    // Posts a getNotification request for the stored user on a background thread, then updates
    // every counter on the main thread.
    public void getNotification() {
        new AsyncTask<Void, Void, String>() {
            protected String doInBackground(Void... params) {
                // If the post throws IOException, result stays "", and parsing it in onPostExecute
                // throws JSONException, which leads to the server-error toast.
                String result = "", postUrl = "";
                postUrl = "https://dating.example/api3/";
                Map<String, String> parameter = new HashMap<String, String>();
                parameter.put("action", "getNotification");
                // Sends an empty userId when no id has been stored.
                parameter.put("userId", mPref.getString(Constant.user_id, ""));

                try {
                    result = Constant.post(postUrl, parameter, mPref);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Log.i("", " notification result=====" + result);

                return result;
            }

            @SuppressWarnings("deprecation")
            protected void onPostExecute(String result) {
                try {
                    // Skips all view and resource work if the fragment was detached while the
                    // request ran, since getResources needs an attached fragment.
                    if (isAdded()) {
                        JSONObject objJson = new JSONObject(result);

                        // Every key below is required: a missing key throws JSONException, which
                        // stops the remaining updates and shows the toast, leaving earlier
                        // counters already changed.
                        JSONObject objJson_detail = objJson.getJSONObject("data");
                        String latest_fav = objJson_detail.getString("latest_fav");
                        String latest_fav_total = objJson_detail.getString("latest_fav_total");

                        String latest_like = objJson_detail.getString("latest_like");
                        String latest_like_total = objJson_detail.getString("latest_like_total");

                        String latest_wink = objJson_detail.getString("latest_wink");
                        String latest_wink_total = objJson_detail.getString("latest_wink_total");

                        String latest_visitor = objJson_detail.getString("latest_visitor");
                        String latest_visitor_total = objJson_detail.getString("latest_visitor_total");

                        String friend_count = objJson_detail.getString("latest_request");
                        String match_count = objJson_detail.getString("match_count");
                        String creadit_count = objJson_detail.getString("creadit_count");
                        String msg_count = objJson_detail.getString("msg_count");

                        // A message count of "0" hides the badge entirely; for example "3" shows
                        // the badge with that number.
                        if (msg_count.equals("0")) {
                            msg_counter.setVisibility(View.GONE);
                        } else {

                            msg_counter.setVisibility(View.VISIBLE);
                            msg_counter.setText(msg_count);
                            msg_counter.setBackgroundResource(R.drawable.counter_background);
                        }

                        // The friend counter is visible in both cases; "0" clears its background
                        // resource, and any other value gets the badge drawable.
                        if (friend_count.equals("0")) {
                            friend_counter.setVisibility(View.VISIBLE);
                            friend_counter.setText(friend_count);
                            friend_counter.setBackgroundResource(0);
                        } else {
                            friend_counter.setVisibility(View.VISIBLE);
                            friend_counter.setText(friend_count);
                            friend_counter.setBackgroundResource(R.drawable.counter_background);
                        }

                        SharedPreferences.Editor edit = mPref.edit();
                        // commit writes the credit count to preferences synchronously on the main
                        // thread, for other screens to read.
                        edit.putString(Constant.creadit_count, creadit_count).commit();

                        // For example, latest_fav "0" with a total of "12" shows "12" in white on
                        // transparent, while latest_fav "2" shows "2" on the badge. The badge
                        // branch leaves the text colour as it was.
                        if (latest_fav.equals("0")) {
                            my_favorites_count.setTextColor(getResources()
                                    .getColor(R.color.white));
                            my_favorites_count.setText(latest_fav_total);
                            my_favorites_count
                                    .setBackgroundColor(getResources().getColor(
                                            android.R.color.transparent));
                        } else {
                            my_favorites_count.setText(latest_fav);
                            my_favorites_count
                                    .setBackgroundResource(R.drawable.counter_background);
                        }

                        if (latest_like.equals("0")) {
                            my_likes_count.setTextColor(getResources().getColor(
                                    R.color.white));
                            my_likes_count.setText(latest_like_total);
                            my_likes_count
                                    .setBackgroundColor(getResources().getColor(
                                            android.R.color.transparent));
                        } else {
                            my_likes_count.setText(latest_like);
                            my_likes_count
                                    .setBackgroundResource(R.drawable.counter_background);
                        }

                        if (latest_wink.equals("0")) {
                            my_winks_count.setTextColor(getResources().getColor(
                                    R.color.white));
                            my_winks_count.setText(latest_wink_total);
                            my_winks_count
                                    .setBackgroundColor(getResources().getColor(
                                            android.R.color.transparent));
                        } else {
                            my_winks_count.setText(latest_wink);
                            my_winks_count
                                    .setBackgroundResource(R.drawable.counter_background);
                        }

                        // Same latest-versus-total rule as favorites, likes and winks; only the
                        // order of the setter calls differs.
                        if (latest_visitor.equals("0")) {
                            my_visitors_count.setText(latest_visitor_total);
                            my_visitors_count.setTextColor(getResources().getColor(
                                    R.color.white));
                            my_visitors_count
                                    .setBackgroundColor(getResources().getColor(
                                            android.R.color.transparent));
                        } else {
                            my_visitors_count.setText(latest_visitor);
                            my_visitors_count
                                    .setBackgroundResource(R.drawable.counter_background);
                        }

                        // Matches have no "latest" value, so the plain count always shows in white
                        // on transparent.
                        my_matches_count.setText(match_count);
                        my_matches_count.setTextColor(getResources().getColor(
                                R.color.white));
                        my_matches_count.setBackgroundColor(getResources()
                                .getColor(android.R.color.transparent));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(mContext,
                            mContext.getResources().getString(R.string.server_eroor),
                            Toast.LENGTH_LONG).show();
                }
            }
        }.execute(null, null, null);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onResume() {
        super.onResume();

        // The counters refresh on every resume, but only with a connection; without one they keep
        // their last values.
        if (cd.isConnectingToInternet()) {
            getNotification();
        }
    }
}
