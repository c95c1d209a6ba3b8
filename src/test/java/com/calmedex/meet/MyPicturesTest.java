/*
 * Runs the own-picture screens as member 2, who starts with two public and two private pictures.
 * The first test makes picture 1 the profile picture and deletes picture 0. Then, as member 1, it
 * checks that member 2's profile uses the kept picture and lists one public picture. The second
 * test opens a private picture and checks that the full-screen pager starts on it.
 */
package com.calmedex.meet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.GridView;

import com.calmedex.meet.fragment.FragmentPicture;
import com.calmedex.meet.info.InfoDashboard;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

public class MyPicturesTest extends ServerTest {

    @Test
    public void aDeletedOwnPictureIsGoneFromWhatOthersSee() {
        HomeActivity home = login("su@example.com", "su1234");
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_my_pictures));
        PublicPictureActivity mine = next(home, PublicPictureActivity.class);
        GridView grid = (GridView) mine.findViewById(R.id.gridview);
        Async.waitFor(() -> grid.getAdapter() != null);
        assertEquals(2, grid.getAdapter().getCount());
        // The path is read before any change so it can be compared with the profile image later.
        String kept = ((InfoDashboard) grid.getAdapter().getItem(1)).picture_path;

        ShadowAlertDialog.reset();
        // The set-profile button on row 1 opens a confirmation dialog whose positive button sends
        // the change; the wait for an alert waits for the server's answer before the delete
        // starts.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.setProfile_pic).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Async.waitFor(() -> latestAlert() != null);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.delete_btn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The delete has gone through once the grid drops to one picture.
        Async.waitFor(() -> grid.getAdapter().getCount() == 1);

        OtherUserProfile profile = openProfile(login("aung@example.com", "aung1234"), "2");
        assertEquals(kept, profile.userImage);
        FragmentPicture pictures = fragment(profile, FragmentPicture.class);
        GridView theirs = (GridView) pictures.getView().findViewById(R.id.gridview);
        Async.waitFor(() -> theirs.getAdapter() != null);
        assertEquals(1, theirs.getAdapter().getCount());
    }

    @Test
    public void thePrivateGalleryOwnerSeesItAndAPictureOpensFullScreen() {
        HomeActivity home = login("su@example.com", "su1234");
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_my_private_pictures));
        PrivatePictureActivity mine = next(home, PrivatePictureActivity.class);
        GridView grid = (GridView) mine.findViewById(R.id.gridview);
        Async.waitFor(() -> grid.getAdapter() != null);
        assertEquals(2, grid.getAdapter().getCount());

        // Clicking position 1 starts FullImageView, and its intent is built into a real activity
        // so the pager can be checked.
        grid.performItemClick(null, 1, 1);
        Intent intent = shadowOf(mine).getNextStartedActivity();
        FullImageView viewer = Robolectric.buildActivity(FullImageView.class, intent).setup().get();
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        // The pager holds both private pictures and opens on the clicked index 1.
        assertEquals(1, pager.getCurrentItem());
    }
}
