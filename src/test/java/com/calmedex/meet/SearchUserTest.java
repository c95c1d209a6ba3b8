/*
 * Checks the member search screen against the test server. It covers the first load from Aung's
 * stored preferences, a name search, the sort dialog, the filter screen and paging through
 * LoadMoreListView. reload() keeps the current adapter, runs an action and waits for a different
 * adapter object, so every step relies on the screen setting a new adapter for each server reply.
 * names() reads the usernames off whichever adapter is current.
 */
package com.calmedex.meet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.calmedex.meet.info.InfoDashboard;
import com.calmedex.meet.utills.LoadMoreListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

public class SearchUserTest extends ServerTest {
    /**
     * Set by open() and read by every helper, so each test must call open() before anything else.
     */
    SearchUser search;
    LoadMoreListView list;

    /** Aung opens the search: his stored profile asks for women in Yangon aged 18 to 38. */
    private void open() {
        login("aung@example.com", "aung1234");
        search = Robolectric.buildActivity(SearchUser.class).setup().get();
        list = (LoadMoreListView) search.findViewById(R.id.listView1);
        // The adapter is null until the first reply, so its arrival marks the initial search as
        // done.
        Async.waitFor(() -> list.getAdapter() != null);
        assertEquals(3, names().size());
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            names.add(((InfoDashboard) list.getAdapter().getItem(i)).username);
        return names;
    }

    /** Runs the action and waits for the list that the server's answer brings. */
    private List<String> reload(Runnable action) {
        ListAdapter before = list.getAdapter();
        action.run();
        // This compares identity, not content. A reply with the same rows still counts once a new
        // adapter is set, and an action that never replaces the adapter never satisfies this wait.
        Async.waitFor(() -> list.getAdapter() != before);
        return names();
    }

    private void sortBy(int item) {
        search.findViewById(R.id.sort_by).performClick();
        // In these tests, item 1 of the sort dialog is the by-name choice.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    @Test
    public void aNameSearchFindsOnlyTheMemberNamed() {
        open();
        // Typing alone brings the request. The server matches a case-insensitive substring of the
        // username, and among these three only Su Su contains "su".
        assertEquals(List.of("Su Su"), reload(() -> ((EditText) search.findViewById(R.id.search_text)).setText("su")));
    }

    @Test
    public void sortingByNameAsksTheServerAndFlipsOnTheSecondChoice() {
        open();
        // The first choice gives names in descending order and the second in ascending order. The
        // server compares lower-cased usernames and breaks ties by numeric id.
        assertEquals(List.of("Thida", "Su Su", "Hnin Wai"), reload(() -> sortBy(1)));
        assertEquals(List.of("Hnin Wai", "Su Su", "Thida"), reload(() -> sortBy(1)));
    }

    @Test
    public void theFilterNarrowsTheResults() {
        open();
        search.onOptionsItemSelected(new RoboMenuItem(R.id.action_filter));
        // The filter menu item starts SearchFilter, which next() builds from the intent that was
        // started.
        SearchFilter filter = next(search, SearchFilter.class);
        ((CheckBox) filter.findViewById(R.id.filter_new_member)).setChecked(true);
        filter.findViewById(R.id.btn_apply).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
        // The filter's result is handed back by hand with request code 1, since Robolectric does
        // not deliver it. The new_member flag keeps only members created within the last 30 days.
        assertEquals(List.of("Hnin Wai"), reload(() -> search.onActivityResult(1, Activity.RESULT_OK, shadowOf(filter).getResultIntent())));
    }

    /** The member scrolls to the end: page 2 is empty and the three rows stay. */
    private void loadMore() {
        // Page 2 of this search holds no rows, so the list stays at three.
        scrollToEnd(list);
    }

    @Test
    public void aSearchOrASortAfterLoadingMoreStartsAgainFromTheFirstPage() {
        open();
        assertEquals(List.of("Thida", "Su Su", "Hnin Wai"), reload(() -> sortBy(1)));
        // Loading more keeps the sort. The next sort or search must then ask for page 1 again, or
        // its reply would be an empty later page instead of these rows.
        assertEquals(3, reload(this::loadMore).size());
        assertEquals(List.of("Hnin Wai", "Su Su", "Thida"), reload(() -> sortBy(1)));
        assertEquals(3, reload(this::loadMore).size());
        assertEquals(List.of("Su Su"), reload(() -> ((EditText) search.findViewById(R.id.search_text)).setText("su")));
    }

    @Test
    public void aFailedNextPageEndsTheLoadAndIsAskedForAgain() throws Exception {
        open();
        // reachable(false) points the app at a local port that was just freed, so the next-page
        // request fails to connect.
        reachable(false);
        assertEquals(3, reload(this::loadMore).size());
        // The failed load leaves the page counter at 1, so the next scroll asks for page 2 again.
        assertEquals(1, search.page);
        reachable(true);
        assertEquals(3, reload(this::loadMore).size());
        // With the server reachable again, the same scroll succeeds and the counter moves on to 2.
        assertEquals(2, search.page);
    }
}
