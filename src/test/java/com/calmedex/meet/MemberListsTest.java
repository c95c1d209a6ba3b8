/*
 * Exercises the member lists end to end against the test server. Most tests seed server state with
 * act, log in as one member or the other, open the screen under test and read rows through the
 * adapter's own getView. Tabbed screens are reached through their ViewPager and the fragment of a
 * given class, and each read waits for the adapter because pages load asynchronously. Two tests
 * cut the server off with reachable(false) to check failure handling, and one builds adapters
 * directly from a sparse row.
 */
package com.calmedex.meet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calmedex.meet.adapters.ChatAdapter;
import com.calmedex.meet.adapters.MemberListAdapter;
import com.calmedex.meet.fragment.FragmentAll;
import com.calmedex.meet.fragment.FragmentChats;
import com.calmedex.meet.fragment.FragmentHotList;
import com.calmedex.meet.fragment.FragmentILiked;
import com.calmedex.meet.fragment.FragmentLatestMember;
import com.calmedex.meet.fragment.FragmentLikedMe;
import com.calmedex.meet.fragment.FragmentMyFan;
import com.calmedex.meet.fragment.FragmentMyFavorites;
import com.calmedex.meet.fragment.FragmentMyFriends;
import com.calmedex.meet.fragment.FragmentMyMatches;
import com.calmedex.meet.fragment.FragmentOnline;
import com.calmedex.meet.fragment.FragmentPrivatePictures;
import com.calmedex.meet.fragment.FragmentRequest;
import com.calmedex.meet.fragment.FragmentSentRequest;
import com.calmedex.meet.fragment.FragmentWinkReceived;
import com.calmedex.meet.fragment.FragmentWinkSent;
import com.calmedex.meet.info.InfoDashboard;
import com.calmedex.meet.utills.Constant;
import com.calmedex.meet.utills.LoadMoreListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Aung (1) acts on Su (2); each list shows it on both sides. */
public class MemberListsTest extends ServerTest {

    @Test
    public void myMatchesShowsAMutualLikeAndOpensTheMember() throws Exception {
        login("aung@example.com", "aung1234");
        // With no likes yet the list is empty, so the test waits for the noData view instead of an
        // adapter.
        MemberList empty = matches();
        Async.waitFor(() -> empty.findViewById(R.id.noData).getVisibility() == View.VISIBLE);
        assertEquals(empty.getString(R.string.txt_no_member), text(empty, R.id.noData));

        // A match needs a like in both directions, so member 1 likes member 2 and then member 2
        // likes member 1.
        act("userLike", "userId", "1", "publicId", "2");
        act("userLike", "userId", "2", "publicId", "1");
        MemberList list = matches();
        // The title comes from the name extra that matches() puts on the intent.
        assertEquals(empty.getString(R.string.txt_mymatch), text(list, R.id.title));
        ListView rows = (ListView) list.findViewById(R.id.listView1);
        Async.waitFor(() -> rows.getAdapter() != null);
        // Row names join username and age with a comma.
        assertEquals("Su Su, 25", name(rows, 0));
        // A null view at position 0 still goes through the list's item click listener, which
        // should start the member's profile.
        rows.performItemClick(null, 0, 0);
        assertOpensProfileOf(list, "2");
    }

    @Test
    public void aLikeShowsInILikedAndLikedMe() throws Exception {
        // The like is stored before login, so the first page fetched already holds it.
        act("userLike", "userId", "1", "publicId", "2");
        login("aung@example.com", "aung1234");
        // Each side is read from its own tab: member 1 sees member 2 under ILiked, and member 2
        // sees member 1 under LikedMe.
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
        // Rows name the wink by its kind; kissId 1 shows as "Smile".
        assertEquals("Smile", ((TextView) sent.getAdapter().getView(0, null, sent).findViewById(R.id.wink_name)).getText().toString());

        login("su@example.com", "su1234");
        MyWinksActivity winks = open(MyWinksActivity.class);
        ListView received = rows(winks, FragmentWinkReceived.class);
        View row = received.getAdapter().getView(0, null, received);
        assertEquals("Smile", ((TextView) row.findViewById(R.id.wink_name)).getText().toString());
        // A click on the wink picture opens FullImageView, and a click on the sender's image opens
        // the profile of sender 1.
        row.findViewById(R.id.wink_img).performClick();
        assertEquals(FullImageView.class.getName(), shadowOf(winks).getNextStartedActivity().getComponent().getClassName());
        row.findViewById(R.id.user_img).performClick();
        assertOpensProfileOf(winks, "1");
    }

    @Test
    public void aProfileVisitShowsInTheVisitorsWithItsTime() {
        login("su@example.com", "su1234");
        MyVisitors none = open(MyVisitors.class);
        // With no visits yet the list shows the noData text.
        Async.waitFor(() -> none.findViewById(R.id.noData).getVisibility() == View.VISIBLE);
        assertEquals(none.getString(R.string.txt_no_visitors), text(none, R.id.noData));

        // Opening member 2's profile as member 1 is what records the visit.
        openProfile(login("aung@example.com", "aung1234"), "2");
        login("su@example.com", "su1234");
        MyVisitors visitors = open(MyVisitors.class);
        ListView rows = (ListView) visitors.findViewById(R.id.listView1);
        Async.waitFor(() -> rows.getAdapter() != null);
        assertEquals("Aung Ko, 28", name(rows, 0));
        TextView time = (TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.mm_time);
        assertEquals(View.VISIBLE, time.getVisibility());
        // The actual text is the assertion message, so a failure shows it. The visit time is
        // rendered relative to now and ends in "ago".
        assertTrue(time.getText().toString(), time.getText().toString().endsWith("ago"));
    }

    @Test
    public void anAcceptedRequestMakesBothFriends() throws Exception {
        act("addFriend", "userId", "1", "publicId", "2");
        login("aung@example.com", "aung1234");
        // Sent requests are the third tab, index 2, and the pager must show that tab before its
        // fragment has a view to search.
        FriendsActivity aung = open(FriendsActivity.class);
        ((ViewPager) aung.findViewById(R.id.pager)).setCurrentItem(2);
        assertEquals("Su Su, 25", name(rows(aung, FragmentSentRequest.class), 0));

        login("su@example.com", "su1234");
        ListView requests = rows(open(FriendsActivity.class), FragmentRequest.class);
        // The pending request row carries the sender's id.
        assertEquals("1", ((InfoDashboard) requests.getAdapter().getItem(0)).id);
        clickForAlert(requests.getAdapter().getView(0, null, requests).findViewById(R.id.btn_accept));
        // Accepting removes the request from the adapter, and the friend then shows on both sides.
        assertEquals(0, requests.getAdapter().getCount());
        assertEquals("Aung Ko, 28", name(rows(open(FriendsActivity.class), FragmentMyFriends.class), 0));
        login("aung@example.com", "aung1234");
        assertEquals("Su Su, 25", name(rows(open(FriendsActivity.class), FragmentMyFriends.class), 0));
    }

    @Test
    public void aLongPressOnAFriendOpensMyPrivatePicturesToThem() throws Exception {
        act("addFriend", "userId", "1", "publicId", "2");
        // Member 2 accepts with an empty friendListId, so the two are friends before either logs
        // in.
        act("setFriendRequest", "userId", "2", "friendId", "1", "friendListId", "", "type", "accept");
        // Before the gallery is opened, member 1 gets one cell on member 2's private tab.
        assertEquals(1, privatePictures(openProfile(login("aung@example.com", "aung1234"), "2")).getAdapter().getCount());

        login("su@example.com", "su1234");
        ListView friends = rows(open(FriendsActivity.class), FragmentMyFriends.class);
        ShadowAlertDialog.reset();
        // The long-press listener is called directly with a freshly built row, and it must return
        // true to mark the press as handled.
        AdapterView.OnItemLongClickListener longPress = friends.getOnItemLongClickListener();
        assertTrue(longPress.onItemLongClick(friends, friends.getAdapter().getView(0, null, friends), 0, 0));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Item 0 of the dialog is the gallery choice, and the row's private_gallery_status turning
        // "1" shows that the reply was applied.
        Async.waitFor(() -> "1".equals(((InfoDashboard) friends.getAdapter().getItem(0)).private_gallery_status));

        // After the change, member 1 sees member 2's two private pictures.
        assertEquals(2, privatePictures(openProfile(login("aung@example.com", "aung1234"), "2")).getAdapter().getCount());
    }

    @Test
    public void aGalleryChangeThatFailsAfterTheFriendsAreLeftOnlySaysSo() throws Exception {
        act("addFriend", "userId", "1", "publicId", "2");
        act("setFriendRequest", "userId", "2", "friendId", "1", "friendListId", "", "type", "accept");
        login("su@example.com", "su1234");
        // The controller is kept so the activity can be destroyed while its request is still out.
        ActivityController<FriendsActivity> controller = Robolectric.buildActivity(FriendsActivity.class).setup();
        ListView friends = rows(controller.get(), FragmentMyFriends.class);
        // The server is cut off only after settle(), so the failure falls on the gallery change
        // the dialog starts.
        settle();
        reachable(false);
        // The view argument is null, and the listener works from position 0.
        friends.getOnItemLongClickListener().onItemLongClick(friends, null, 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Destroying the activity before the reply leaves the failure with no screen; the test
        // requires only the server error toast.
        controller.destroy();
        Async.waitFor(() -> controller.get().getString(R.string.server_eroor).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aFailedReloadStopsTheSpinnerOnEveryList() throws Exception {
        HomeActivity home = login("aung@example.com", "aung1234");
        // Gathers the root view of each of 19 lists: four single-list screens by their window
        // views, home's three tabs, and every tab of the five tabbed screens.
        List<View> lists = new ArrayList<>(List.of(decor(matches()), decor(open(SearchUser.class)),
                decor(open(BlockUserList.class)), decor(open(MyVisitors.class)),
                page(home, 0, FragmentLatestMember.class), page(home, 1, FragmentHotList.class), page(home, 2, FragmentMyMatches.class)));
        FragmentActivity chats = open(ChatActivity.class), likes = open(MyLikesActivity.class),
                favourites = open(MyFavoritesActivity.class), winks = open(MyWinksActivity.class), friends = open(FriendsActivity.class);
        lists.addAll(List.of(page(chats, 0, FragmentChats.class), page(chats, 1, FragmentOnline.class), page(chats, 2, FragmentAll.class),
                page(likes, 0, FragmentLikedMe.class), page(likes, 1, FragmentILiked.class),
                page(favourites, 0, FragmentMyFavorites.class), page(favourites, 1, FragmentMyFan.class),
                page(winks, 0, FragmentWinkReceived.class), page(winks, 1, FragmentWinkSent.class),
                page(friends, 0, FragmentMyFriends.class), page(friends, 1, FragmentRequest.class), page(friends, 2, FragmentSentRequest.class)));
        // The refresh listener is private in SwipeRefreshLayout, so it is read by reflection and
        // called as a pull-down gesture would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        for (View list : lists) {
            // Waiting for the first load keeps the refresh from racing it.
            Async.waitFor(() -> ((ListView) list.findViewById(R.id.listView1)).getAdapter() != null);
            SwipeRefreshLayout swipe = (SwipeRefreshLayout) list.findViewById(R.id.swipe_container);
            // The server is cut off for one refresh only and restored afterwards, so the next
            // list's first load still succeeds; the failed refresh must stop the spinner.
            reachable(false);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
            Async.waitFor(() -> !swipe.isRefreshing());
            reachable(true);
        }
    }

    @Test
    public void aSecondPageKeepsTheScrollOnTheLastRowRead() throws Exception {
        // Members 2 and 3 each like member 1, favourite and are favourited by member 1, and
        // receive a wink from member 1, so each of the four tabs below holds two rows.
        for (String other : new String[] { "2", "3" }) {
            act("userLike", "userId", other, "publicId", "1");
            act("addFavorite", "userId", "1", "publicId", other);
            act("addFavorite", "userId", other, "publicId", "1");
            act("WinkSend", "userId", "1", "publicId", other, "kissId", "1");
        }
        login("aung@example.com", "aung1234");
        MyLikesActivity likes = open(MyLikesActivity.class);
        MyFavoritesActivity favourites = open(MyFavoritesActivity.class);
        for (Fragment tab : new Fragment[] { fragment(likes, FragmentLikedMe.class), fragment(favourites, FragmentMyFavorites.class),
                fragment(favourites, FragmentMyFan.class), fragment(open(MyWinksActivity.class), FragmentWinkSent.class) }) {
            LoadMoreListView list = (LoadMoreListView) tab.getView().findViewById(R.id.listView1);
            // The first page holds both rows before scrolling starts.
            Async.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
            // Each scroll to the end should bring a page that replaces the adapter, so the loop
            // waits for a new adapter each time.
            for (int i = 0; i < 2; i++) {
                ListAdapter before = list.getAdapter();
                scrollToEnd(list);
                Async.waitFor(() -> list.getAdapter() != before);
            }
            Field visible = tab.getClass().getDeclaredField("visible_item");
            visible.setAccessible(true);
            // visible_item is private and read by reflection. It must still be 1, the last row of
            // the two-row first page, and the class name in the message names the failing tab.
            assertEquals(tab.getClass().getSimpleName(), 1, visible.getInt(tab));
        }
    }

    @Test
    public void rowsWithoutAGenderOrAVisitTimeStillShow() {
        // The row has no gender and a null visited_on, with a blank city and image, to check that
        // both adapters still build a view.
        InfoDashboard row = new InfoDashboard();
        row.username = "Su Su";
        row.age = "25";
        row.city = row.user_image = "";
        row.login_status = row.unread_message = "0";
        row.visited_on = null;
        ListView parent = new ListView(RuntimeEnvironment.getApplication());
        Activity activity = open(Activity.class);
        View chat = new ChatAdapter(activity, R.layout.layout_cell, new ArrayList<>(List.of(row))).getView(0, null, parent);
        assertEquals("Su Su, 25", ((TextView) chat.findViewById(R.id.mm_name)).getText().toString());
        View member = new MemberListAdapter(activity, R.layout.layout_cell, new ArrayList<>(List.of(row))).getView(0, null, parent);
        // With no visit time, MemberListAdapter hides the time view.
        assertEquals(View.GONE, member.findViewById(R.id.mm_time).getVisibility());
    }

    private static View decor(Activity activity) {
        // The window's root view lets findViewById reach the list just as a fragment's view does.
        return activity.getWindow().getDecorView();
    }

    /** The view of the tab at that index, once the pager shows it. */
    private static View page(FragmentActivity activity, int index, Class<? extends Fragment> type) {
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(index);
        // Tabs not yet shown may have no view, hence setCurrentItem first.
        return fragment(activity, type).getView();
    }

    /** Does as a member what the profile screen does, straight through Constant.post. */
    private static void act(String action, String... keysAndValues) throws Exception {
        // The raw reply must carry success as the string "true".
        assertTrue(post(action, keysAndValues).contains("\"success\":\"true\""));
    }

    /**
     * Builds MemberList for the my-match action, and the name extra becomes its title.
     */
    private static MemberList matches() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MemberList.class);
        intent.putExtra("action", Constant.action_my_match);
        intent.putExtra("name", RuntimeEnvironment.getApplication().getString(R.string.txt_mymatch));
        return Robolectric.buildActivity(MemberList.class, intent).setup().get();
    }

    private static <T extends Activity> T open(Class<T> type) {
        // setup() drives the activity through create, start and resume, so its views exist on
        // return.
        return Robolectric.buildActivity(type).setup().get();
    }

    /** The list of that tab, once its first page has come. */
    private static ListView rows(FragmentActivity activity, Class<? extends Fragment> tab) {
        ListView list = (ListView) fragment(activity, tab).getView().findViewById(R.id.listView1);
        Async.waitFor(() -> list.getAdapter() != null);
        return list;
    }

    private static String name(ListView list, int position) {
        // Builds a fresh row view for the position and reads its name text.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.mm_name)).getText().toString();
    }

    private static GridView privatePictures(OtherUserProfile profile) {
        ((ViewPager) profile.findViewById(R.id.pager)).setCurrentItem(2);
        // The private pictures are the third tab, index 2, shown first so the fragment has a view.
        GridView grid = (GridView) fragment(profile, FragmentPrivatePictures.class).getView().findViewById(R.id.gridview);
        Async.waitFor(() -> grid.getAdapter() != null);
        return grid;
    }

    private static void assertOpensProfileOf(Activity from, String memberId) {
        // peek waits without consuming, and get then takes the intent so later checks see only
        // newer starts.
        Async.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(OtherUserProfile.class.getName(), intent.getComponent().getClassName());
        assertEquals(memberId, intent.getStringExtra("user_id"));
    }
}
