/*
 * Exercises sending winks from a member's profile. It checks the balance shown, the debit after a
 * wink, the refusal of a wink that costs more than what is left, and the toast when the server
 * cannot be reached. open() clicks the profile's wink button and waits for the grid's adapter
 * before any step goes on.
 */
package com.calmedex.meet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.GridView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SendWinkTest extends ServerTest {

    @Test
    public void aSentWinkDebitsTheBalanceAndAWinkTooDearIsRefused() {
        SendWink wink = open(openProfile(login("aung@example.com", "aung1234"), "2"));
        GridView grid = (GridView) wink.findViewById(R.id.gridview);
        String balance = wink.getString(R.string.txt_current_balance);
        String credits = wink.getString(R.string.txt_credits);
        // Aung starts these tests with 30 credits. The first wink in the grid costs 5, which
        // leaves 25.
        assertEquals(balance + " 30 " + credits, text(wink, R.id.current_balance));

        clickForAlert(grid.getAdapter().getView(0, null, grid).findViewById(R.id.send_button));
        assertEquals(balance + " 25 " + credits, text(wink, R.id.current_balance));

        int last = grid.getAdapter().getCount() - 1;
        // The last wink costs more than the 25 credits left, so the server refuses it with an
        // alert and the balance stays as it was.
        assertNotNull(clickForAlert(grid.getAdapter().getView(last, null, grid).findViewById(R.id.send_button)));
        assertEquals(balance + " 25 " + credits, text(wink, R.id.current_balance));
        // Reopening the screen reads the balance from the server again, which shows that the
        // refusal debited nothing.
        assertEquals(balance + " 25 " + credits, text(open(openProfile(wink, "2")), R.id.current_balance));
    }

    @Test
    public void aWinkThatCannotBeSentSaysSo() throws Exception {
        SendWink wink = open(openProfile(login("aung@example.com", "aung1234"), "2"));
        GridView grid = (GridView) wink.findViewById(R.id.gridview);
        // settle() waits until the grid's own loading has finished, so the failure seen next
        // belongs to the wink request.
        settle();
        reachable(false);
        // Clearing earlier toasts keeps an old server_eroor toast from satisfying the wait.
        ShadowToast.reset();
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.send_button).performClick();
        Async.waitFor(() -> wink.getString(R.string.server_eroor).equals(ShadowToast.getTextOfLatestToast()));
    }

    private static SendWink open(OtherUserProfile profile) {
        profile.findViewById(R.id.send_wink).performClick();
        SendWink wink = next(profile, SendWink.class);
        Async.waitFor(() -> ((GridView) wink.findViewById(R.id.gridview)).getAdapter() != null);
        return wink;
    }
}
