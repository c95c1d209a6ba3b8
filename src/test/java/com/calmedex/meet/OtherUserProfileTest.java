/*
 * Opens member 2's profile as member 1 and checks what it shows and what its buttons change on the
 * test server. The first test reads the header, the detail tab and the private tab, which shows a
 * single cell with the picture count in place of the pictures. The second likes, favourites and
 * sends a friend request, reloads to see those states return, then accepts the request from the
 * other side. The third sends an abuse report from the menu.
 */
package com.calmedex.meet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.calmedex.meet.fragment.FragmentPrivatePictures;
import com.calmedex.meet.fragment.FragmentProfileDetail;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

public class OtherUserProfileTest extends ServerTest {

    @Test
    public void showsTheMemberWithDetailsAndALockedPrivateGallery() {
        OtherUserProfile profile = openProfile(login("aung@example.com", "aung1234"), "2");
        // Only the ends of the header are checked: the name start and the age suffix.
        assertTrue(text(profile, R.id.user_name).startsWith("Su"));
        assertTrue(text(profile, R.id.user_name).endsWith(", 25"));
        // The view with id user_age shows the city.
        assertEquals("Yangon", text(profile, R.id.user_age));
        assertEquals(profile.getString(R.string.txt_like), text(profile, R.id.like));

        FragmentProfileDetail details = fragment(profile, FragmentProfileDetail.class);
        // The detail fields fill after an async load, so the test waits for non-empty text.
        Async.waitFor(() -> ((TextView) details.getView().findViewById(R.id.intrest_to_meet)).length() > 0);
        // Trimming allows for padding around the shown text.
        assertEquals(profile.getString(R.string.txt_male), ((TextView) details.getView().findViewById(R.id.intrest_to_meet)).getText().toString().trim());

        ((ViewPager) profile.findViewById(R.id.pager)).setCurrentItem(2);
        // The private tab is index 2 and must be shown before its fragment has a view.
        FragmentPrivatePictures locked = fragment(profile, FragmentPrivatePictures.class);
        GridView grid = (GridView) locked.getView().findViewById(R.id.gridview);
        Async.waitFor(() -> grid.getAdapter() != null);
        assertEquals(1, grid.getAdapter().getCount());
        TextView count = (TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.total_picture);
        // Instead of the pictures, the locked cell shows the label followed by the count in
        // parentheses, here 2.
        assertEquals(profile.getString(R.string.txt_private_pictures1) + " (2)", count.getText().toString());
    }

    @Test
    public void likeFavouriteAndAFriendRequestAcceptedByTheOtherMember() {
        OtherUserProfile profile = openProfile(login("aung@example.com", "aung1234"), "2");
        // Each action answers with a dialog, and the button texts switch: like to unlike, add
        // friend to request sent.
        clickForAlert(profile.findViewById(R.id.like));
        assertEquals(profile.getString(R.string.txt_unlike), text(profile, R.id.like));
        clickForAlert(profile.findViewById(R.id.favorite));
        clickForAlert(profile.findViewById(R.id.add_friend));
        assertEquals(profile.getString(R.string.txt_friend_req_sent), text(profile, R.id.add_friend));

        // A reload shows what the server now holds.
        profile = openProfile(profile, "2");
        assertEquals(profile.getString(R.string.txt_unlike), text(profile, R.id.like));
        assertEquals(profile.getString(R.string.txt_friend_req_sent), text(profile, R.id.add_friend));

        OtherUserProfile aung = openProfile(login("su@example.com", "su1234"), "1");
        // On the receiving side, the same button offers accept or decline.
        assertEquals(aung.getString(R.string.txt_accept_decline), text(aung, R.id.add_friend));
        aung.findViewById(R.id.add_friend).performClick();
        // The dialog is captured before the reset, so clearing it still allows a click on item 0,
        // the accept choice. The wait then sees only the reply's alert.
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        ShadowAlertDialog.reset();
        shadowOf(choice).clickOnItem(0);
        Async.waitFor(() -> latestAlert() != null);
        assertEquals(aung.getString(R.string.txt_unfriend), text(aung, R.id.add_friend));
        // A reopened profile confirms the server kept the friendship.
        assertEquals(aung.getString(R.string.txt_unfriend), text(openProfile(aung, "1"), R.id.add_friend));
    }

    @Test
    public void reportAbuseSendsTheReportFromTheMenu() {
        OtherUserProfile profile = openProfile(login("aung@example.com", "aung1234"), "2");
        profile.onOptionsItemSelected(new RoboMenuItem(R.id.action_report_abuse));
        SendMessage report = next(profile, SendMessage.class);
        // The message screen is reused for the report: its title is the report text and the
        // secondary line is hidden.
        assertEquals(profile.getString(R.string.txt_report_abuse), text(report, R.id.textView1));
        assertEquals(View.GONE, report.findViewById(R.id.textView3).getVisibility());
        ((EditText) report.findViewById(R.id.et_message)).setText("Rude messages");
        // A sent report answers with a dialog and empties the message field.
        assertNotNull(clickForAlert(report.findViewById(R.id.btn_submit)));
        assertEquals("", text(report, R.id.et_message));
    }
}
