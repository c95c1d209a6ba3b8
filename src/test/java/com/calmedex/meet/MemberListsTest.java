package com.calmedex.meet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.calmedex.meet.fragment.FragmentILiked;
import com.calmedex.meet.fragment.FragmentLikedMe;
import com.calmedex.meet.fragment.FragmentMyFan;
import com.calmedex.meet.fragment.FragmentMyFavorites;
import com.calmedex.meet.fragment.FragmentMyFriends;
import com.calmedex.meet.fragment.FragmentPrivatePictures;
import com.calmedex.meet.fragment.FragmentRequest;
import com.calmedex.meet.fragment.FragmentSentRequest;
import com.calmedex.meet.fragment.FragmentWinkReceived;
import com.calmedex.meet.fragment.FragmentWinkSent;
import com.calmedex.meet.info.InfoDashboard;
import com.calmedex.meet.utills.Constant;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Aung (1) acts on Su (2); each list shows it on both sides. */
public class MemberListsTest extends ServerTest {

    @Test
    public void myMatchesShowsAMutualLikeAndOpensTheMember() throws Exception {
        login("aung@example.com", "aung1234");
        MemberList empty = matches();
        Async.waitFor(() -> empty.findViewById(R.id.noData).getVisibility() == View.VISIBLE);
        assertEquals(empty.getString(R.string.txt_no_member), text(empty, R.id.noData));

        act("userLike", "userId", "1", "publicId", "2");
        act("userLike", "userId", "2", "publicId", "1");
        MemberList list = matches();
        assertEquals(empty.getString(R.string.txt_mymatch), text(list, R.id.title));
        ListView rows = (ListView) list.findViewById(R.id.listView1);
        Async.waitFor(() -> rows.getAdapter() != null);
        assertEquals("Su Su, 25", name(rows, 0));
        rows.performItemClick(null, 0, 0);
        assertOpensProfileOf(list, "2");
    }

    @Test
    public void aLikeShowsInILikedAndLikedMe() throws Exception {
        act("userLike", "userId", "1", "publicId", "2");
        login("aung@example.com", "aung1234");
        assertEquals("Su Su, 25", name(rows(open(MyLikesActivity.class), FragmentILiked.class), 0));
        login("su@example.com", "su1234");
        assertEquals("Aung Ko, 28", name(rows(open(MyLikesActivity.class), FragmentLikedMe.class), 0));
    }

    @Test
    public void aFavouriteShowsInFavouritesAndFans() throws Exception {
        act("addFavorite", "userId", "1", "publicId", "2");
        login("aung@example.com", "aung1234");
        assertEquals("Su Su, 25", name(rows(open(MyFavoritesActivity.class), FragmentMyFavorites.class), 0));
        login("su@example.com", "su1234");
        assertEquals("Aung Ko, 28", name(rows(open(MyFavoritesActivity.class), FragmentMyFan.class), 0));
    }

    @Test
    public void aWinkShowsSentAndReceivedAndOpensThePictureAndTheSender() throws Exception {
        act("WinkSend", "userId", "1", "publicId", "2", "kissId", "1");
        login("aung@example.com", "aung1234");
        ListView sent = rows(open(MyWinksActivity.class), FragmentWinkSent.class);
        assertEquals("Smile", ((TextView) sent.getAdapter().getView(0, null, sent).findViewById(R.id.wink_name)).getText().toString());

        login("su@example.com", "su1234");
        MyWinksActivity winks = open(MyWinksActivity.class);
        ListView received = rows(winks, FragmentWinkReceived.class);
        View row = received.getAdapter().getView(0, null, received);
        assertEquals("Smile", ((TextView) row.findViewById(R.id.wink_name)).getText().toString());
        row.findViewById(R.id.wink_img).performClick();
        assertEquals(FullImageView.class.getName(), shadowOf(winks).getNextStartedActivity().getComponent().getClassName());
        row.findViewById(R.id.user_img).performClick();
        assertOpensProfileOf(winks, "1");
    }

    @Test
    public void aProfileVisitShowsInTheVisitorsWithItsTime() {
        login("su@example.com", "su1234");
        MyVisitors none = open(MyVisitors.class);
        Async.waitFor(() -> none.findViewById(R.id.noData).getVisibility() == View.VISIBLE);
        assertEquals(none.getString(R.string.txt_no_visitors), text(none, R.id.noData));

        openProfile(login("aung@example.com", "aung1234"), "2");
        login("su@example.com", "su1234");
        MyVisitors visitors = open(MyVisitors.class);
        ListView rows = (ListView) visitors.findViewById(R.id.listView1);
        Async.waitFor(() -> rows.getAdapter() != null);
        assertEquals("Aung Ko, 28", name(rows, 0));
        TextView time = (TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.mm_time);
        assertEquals(View.VISIBLE, time.getVisibility());
        assertTrue(time.getText().toString(), time.getText().toString().endsWith("ago"));
    }

    @Test
    public void anAcceptedRequestMakesBothFriends() throws Exception {
        act("addFriend", "userId", "1", "publicId", "2");
        login("aung@example.com", "aung1234");
        FriendsActivity aung = open(FriendsActivity.class);
        ((ViewPager) aung.findViewById(R.id.pager)).setCurrentItem(2);
        assertEquals("Su Su, 25", name(rows(aung, FragmentSentRequest.class), 0));

        login("su@example.com", "su1234");
        ListView requests = rows(open(FriendsActivity.class), FragmentRequest.class);
        assertEquals("1", ((InfoDashboard) requests.getAdapter().getItem(0)).id);
        clickForAlert(requests.getAdapter().getView(0, null, requests).findViewById(R.id.btn_accept));
        assertEquals(0, requests.getAdapter().getCount());
        assertEquals("Aung Ko, 28", name(rows(open(FriendsActivity.class), FragmentMyFriends.class), 0));
        login("aung@example.com", "aung1234");
        assertEquals("Su Su, 25", name(rows(open(FriendsActivity.class), FragmentMyFriends.class), 0));
    }

    @Test
    public void aLongPressOnAFriendOpensMyPrivatePicturesToThem() throws Exception {
        act("addFriend", "userId", "1", "publicId", "2");
        act("setFriendRequest", "userId", "2", "friendId", "1", "friendListId", "", "type", "accept");
        assertEquals(1, privatePictures(openProfile(login("aung@example.com", "aung1234"), "2")).getAdapter().getCount());

        login("su@example.com", "su1234");
        ListView friends = rows(open(FriendsActivity.class), FragmentMyFriends.class);
        ShadowAlertDialog.reset();
        AdapterView.OnItemLongClickListener longPress = friends.getOnItemLongClickListener();
        assertTrue(longPress.onItemLongClick(friends, friends.getAdapter().getView(0, null, friends), 0, 0));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Async.waitFor(() -> "1".equals(((InfoDashboard) friends.getAdapter().getItem(0)).private_gallery_status));

        assertEquals(2, privatePictures(openProfile(login("aung@example.com", "aung1234"), "2")).getAdapter().getCount());
    }

    /** Does as a member what the profile screen does, straight through Constant.post. */
    private static void act(String action, String... keysAndValues) throws Exception {
        assertTrue(post(action, keysAndValues).contains("\"success\":\"true\""));
    }

    private static MemberList matches() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MemberList.class);
        intent.putExtra("action", Constant.action_my_match);
        intent.putExtra("name", RuntimeEnvironment.getApplication().getString(R.string.txt_mymatch));
        return Robolectric.buildActivity(MemberList.class, intent).setup().get();
    }

    private static <T extends Activity> T open(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    /** The list of that tab, once its first page has come. */
    private static ListView rows(FragmentActivity activity, Class<? extends Fragment> tab) {
        ListView list = (ListView) fragment(activity, tab).getView().findViewById(R.id.listView1);
        Async.waitFor(() -> list.getAdapter() != null);
        return list;
    }

    private static String name(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.mm_name)).getText().toString();
    }

    private static GridView privatePictures(OtherUserProfile profile) {
        ((ViewPager) profile.findViewById(R.id.pager)).setCurrentItem(2);
        GridView grid = (GridView) fragment(profile, FragmentPrivatePictures.class).getView().findViewById(R.id.gridview);
        Async.waitFor(() -> grid.getAdapter() != null);
        return grid;
    }

    private static void assertOpensProfileOf(Activity from, String memberId) {
        Async.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(OtherUserProfile.class.getName(), intent.getComponent().getClassName());
        assertEquals(memberId, intent.getStringExtra("user_id"));
    }
}
