/*
 * Drives blocking against the server, with member 1 as the Aung login and member 2 as Su. One test
 * blocks Su from the profile menu and checks that neither side can open the other's profile. It
 * then unblocks Su from the block list and opens the profile again. The other test blocks three
 * members by direct posts and unblocks two rows in a row.
 */
package com.calmedex.meet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.calmedex.meet.info.InfoDashboard;
import com.calmedex.meet.utills.OtherAsynTask;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

public class BlockTest extends ServerTest {

    @Test
    public void aBlockedMemberCannotBeOpenedUntilUnblockedFromTheBlockList() {
        HomeActivity home = login("aung@example.com", "aung1234");
        OtherUserProfile profile = openProfile(home, "2");
        // Cleared first so the wait below sees the alert raised by blocking, not one left from
        // before.
        ShadowAlertDialog.reset();
        profile.onOptionsItemSelected(new RoboMenuItem(R.id.action_block));
        Async.waitFor(() -> latestAlert() != null);

        // Neither side can open the other now.
        ShadowAlertDialog.reset();
        OtherAsynTask.sendToOtherProfile("1", "2", home, prefs());
        Async.waitFor(() -> latestAlert() != null);
        // An alert and no started activity means the profile open was refused.
        assertNull(shadowOf(home).peekNextStartedActivity());
        login("su@example.com", "su1234");
        ShadowAlertDialog.reset();
        OtherAsynTask.sendToOtherProfile("2", "1", home, prefs());
        Async.waitFor(() -> latestAlert() != null);
        assertNull(shadowOf(home).peekNextStartedActivity());
        // Back as Aung, since only the blocker's list holds Su.
        login("aung@example.com", "aung1234");

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.block_list).performClick();
        BlockUserList blocked = next(settings, BlockUserList.class);
        ListView list = (ListView) blocked.findViewById(R.id.listView1);
        Async.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        clickForAlert(list.getAdapter().getView(0, null, list).findViewById(R.id.unblock));
        // The count is checked right after the alert, with no further wait.
        assertEquals(0, list.getAdapter().getCount());

        assertTrue(text(openProfile(home, "2"), R.id.user_name).startsWith("Su"));
    }

    @Test
    public void twoUnblocksInARowRemoveTheirOwnRows() throws Exception {
        for (String other : new String[] { "2", "3", "4" })
            post("userBlock", "userId", "1", "publicId", other);
        login("aung@example.com", "aung1234");
        ListView list = (ListView) Robolectric.buildActivity(BlockUserList.class).setup().get().findViewById(R.id.listView1);
        Async.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        String last = ((InfoDashboard) list.getAdapter().getItem(2)).id;
        // Both clicks come before any reply. The wait and the check on the item that was third
        // show that each unblock removed its own row, not whichever row sat at its position by
        // then.
        list.getAdapter().getView(0, null, list).findViewById(R.id.unblock).performClick();
        list.getAdapter().getView(1, null, list).findViewById(R.id.unblock).performClick();
        Async.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(last, ((InfoDashboard) list.getAdapter().getItem(0)).id);
    }
}
