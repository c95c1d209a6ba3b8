/*
 * Checks the home dashboard while logged in as member 2, Su. The counters test changes the server
 * state through direct posts from member 1. It then pauses and resumes the screen and waits for
 * the new counts. The tab test reads the first row of each list, and the tile test checks which
 * activity each tile starts.
 */
package com.calmedex.meet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.calmedex.meet.fragment.FragmentHotList;
import com.calmedex.meet.fragment.FragmentLatestMember;
import com.calmedex.meet.info.InfoDashboard;
import com.calmedex.meet.utills.Constant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class DashboardTest extends ServerTest {

    @Test
    public void theCountersChangeAfterAnotherMemberLikesFavouritesAndWinks() throws Exception {
        login("su@example.com", "su1234");
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        // An empty text means the counters have not loaded yet.
        Async.waitFor(() -> text(home, R.id.my_likes_count).length() > 0);
        assertEquals("0", text(home, R.id.my_likes_count));
        // The balance loaded with the counters is also stored in preferences.
        assertEquals("30", prefs().getString(Constant.creadit_count, ""));

        post("userLike", "userId", "1", "publicId", "2");
        post("addFavorite", "userId", "1", "publicId", "2");
        post("WinkSend", "userId", "1", "publicId", "2", "kissId", "1");
        post("sendMessage", "userId", "1", "friendId", "2", "message", "Hi");
        // The new counts are awaited after a pause and resume of the same screen.
        controller.pause().resume();
        Async.waitFor(() -> text(home, R.id.my_likes_count).equals("1"));
        assertEquals("1", text(home, R.id.my_fav_count));
        assertEquals("1", text(home, R.id.my_winks_count));
        // One message from member 1 shows as a visible message badge of 1.
        assertEquals(View.VISIBLE, home.findViewById(R.id.msg_counter).getVisibility());
        assertEquals("1", text(home, R.id.msg_counter));
    }

    @Test
    public void theTabsShowTheLatestMembersAndTheHotList() throws Exception {
        // Member 1 likes member 4 before Su logs in, so the hot list has a liked member to show.
        post("userLike", "userId", "1", "publicId", "4");
        HomeActivity home = login("su@example.com", "su1234");
        // Hnin joined last; Thida is the only member liked.
        assertEquals("Hnin Wai", firstRow(home, FragmentLatestMember.class));
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(1);
        // Page 1 is the hot list tab; its first name is compared by prefix only.
        assertTrue(firstRow(home, FragmentHotList.class).startsWith("Thida"));
    }

    @Test
    public void eachTileOpensItsScreen() {
        HomeActivity home = login("su@example.com", "su1234");
        int[] tiles = { R.id.my_visitors, R.id.my_likes, R.id.my_favorites, R.id.my_match, R.id.my_winks,
                R.id.friends, R.id.swipe, R.id.find_people, R.id.chat, R.id.radar };
        Class<?>[] screens = { MyVisitors.class, MyLikesActivity.class, MyFavoritesActivity.class, MemberList.class,
                MyWinksActivity.class, FriendsActivity.class, LikeGameActivity.class, SearchUser.class,
                ChatActivity.class, RadarActivity.class };
        for (int i = 0; i < tiles.length; i++) {
            home.findViewById(tiles[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each tile's check reads
            // only its own click's intent.
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    private static String firstRow(HomeActivity home, Class<? extends Fragment> tab) {
        ListView list = (ListView) fragment(home, tab).getView().findViewById(R.id.listView1);
        // Waits for at least one row, since the lists load asynchronously.
        Async.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return ((InfoDashboard) list.getAdapter().getItem(0)).username;
    }
}
