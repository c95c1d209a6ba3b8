/*
 * Runs LoginActivity against a port with no listener, so every check before the request stays
 * local. Clicks with a field blank or wrong show the matching error in turn: blank email,
 * malformed email, then blank password, with no toast while no request has been made. Once both
 * fields are filled, the refused connection ends in the server error toast and the login flag
 * stays false.
 */
package com.calmedex.meet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.widget.EditText;

import com.calmedex.meet.utills.Constant;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void refusesBlankOrInvalidFieldsAndReportsAMissingServer() throws Exception {
        int closedPort;
        // Port 0 lets the operating system pick a free port, and closing the socket at once leaves
        // that port with no listener, so a connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        Context app = RuntimeEnvironment.getApplication();
        // The server URL is read from preferences named after app_name; commit writes it
        // synchronously, before the activity is built.
        app.getSharedPreferences(app.getString(R.string.app_name), Context.MODE_PRIVATE).edit()
                .putString(Constant.server_url, "http://localhost:" + closedPort).commit();

        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText email = (EditText) activity.findViewById(R.id.et_email);
        EditText password = (EditText) activity.findViewById(R.id.et_password);

        activity.findViewById(R.id.btn_login).performClick();
        assertEquals(activity.getString(R.string.error_blank_email), email.getError().toString());

        email.setText("not-an-address");
        activity.findViewById(R.id.btn_login).performClick();
        assertEquals(activity.getString(R.string.error_not_valid_email), email.getError().toString());

        email.setText("aung@example.com");
        activity.findViewById(R.id.btn_login).performClick();
        assertEquals(activity.getString(R.string.error_blank_password), password.getError().toString());
        // No toast yet shows that the blank-password case stopped before any request.
        assertNull(ShadowToast.getLatestToast());

        password.setText("secret");
        activity.findViewById(R.id.btn_login).performClick();
        Async.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.server_eroor), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.mPref.getBoolean(Constant.isLogin, false));
    }
}
