/*
 * Checks the login round trip against the test server. A good login stores the login flag, member
 * id, gender and age, and a fresh LoginActivity then forwards straight home. Logout starts
 * LoginActivity and clears the flag. A wrong password keeps the login screen open with the
 * server's message and sets no flag.
 */
package com.calmedex.meet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.calmedex.meet.utills.Constant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

public class HomeActivityTest extends ServerTest {

    @Test
    public void loginStoresTheMemberAndOpensHomeThenLogoutReturnsToLogin() {
        HomeActivity home = login("su@example.com", "su1234");
        assertTrue(prefs().getBoolean(Constant.isLogin, false));
        // The server returns these as strings, so the seeded member's id and age compare as "2"
        // and "25".
        assertEquals("2", prefs().getString(Constant.user_id, ""));
        assertEquals("2", prefs().getString(Constant.gender, ""));
        assertEquals("25", prefs().getString(Constant.age, ""));

        // Once logged in, the launcher goes straight home.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        next(again, HomeActivity.class);

        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_logout));
        Intent restart = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), restart.getComponent().getClassName());
        // The default of true makes this pass only if logout actually wrote false.
        assertFalse(prefs().getBoolean(Constant.isLogin, true));
    }

    @Test
    public void aWrongPasswordShowsTheServersRefusal() {
        LoginActivity login = submitLogin("su@example.com", "wrong");
        assertFalse(login.isFinishing());
        assertEquals("Invalid email or password", latestAlert());
        assertFalse(prefs().getBoolean(Constant.isLogin, false));
    }
}
