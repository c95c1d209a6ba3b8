/*
 * Drives the change-email screen and the invite screen through their own widgets against the test
 * server. The first test types an address that is already taken and waits for the async check to
 * flag it. It then shows that submit opens no dialog, switches to a free address, and checks that
 * the change shows on a reopened screen and works for login. The second test checks that an
 * invitation is sent only after the address passes the format check.
 */
package com.calmedex.meet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

public class EmailTest extends ServerTest {

    @Test
    public void aTakenAddressIsRefusedAndANewOneIsTakenAndLogsIn() {
        HomeActivity home = login("su@example.com", "su1234");
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_change_email));
        ChangeEmail screen = next(home, ChangeEmail.class);
        assertEquals("su@example.com", text(screen, R.id.old_email));
        EditText email = (EditText) screen.findViewById(R.id.new_email);

        String taken = screen.getString(R.string.error_email_already_exist);
        email.setText("aung@example.com");
        // The error is set only once the availability check answers, so the test polls rather than
        // asserting at once.
        Async.waitFor(() -> email.getError() != null && taken.equals(email.getError().toString()));
        // Clearing earlier dialogs lets the null check below see only what this click produced.
        ShadowAlertDialog.reset();
        screen.findViewById(R.id.btn_submit).performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        email.setText("su.new@example.com");
        // Submitting before the async check sets isValidEmail would test a stale state.
        Async.waitFor(() -> screen.isValidEmail);
        assertEquals("Your email has been changed", clickForAlert(screen.findViewById(R.id.btn_submit)));
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_change_email));
        assertEquals("su.new@example.com", text(next(home, ChangeEmail.class), R.id.old_email));
        // Logging in with the new address and the old password shows the server stored the change.
        login("su.new@example.com", "su1234");
    }

    @Test
    public void anInvitationIsSentToAValidAddressOnly() {
        login("su@example.com", "su1234");
        InviteFriends invite = Robolectric.buildActivity(InviteFriends.class).setup().get();
        EditText email = (EditText) invite.findViewById(R.id.et_email);
        email.setText("not-an-address");
        invite.findViewById(R.id.btn_submit).performClick();
        assertEquals(invite.getString(R.string.error_not_valid_email), email.getError().toString());

        email.setText("friend@example.com");
        assertEquals("Invitation sent to friend@example.com", clickForAlert(invite.findViewById(R.id.btn_submit)));
        // A sent invitation empties the field.
        assertEquals("", email.getText().toString());
    }
}
