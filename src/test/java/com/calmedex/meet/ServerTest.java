package com.calmedex.meet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.calmedex.meet.utills.Constant;
import com.calmedex.meet.utills.LoadMoreListView;
import com.calmedex.meet.utills.OtherAsynTask;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.MeetServer;

/** Runs the app against a fresh stand-in server, started in-process on a free port. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    MeetServer server;

    @Before
    public void startServer() throws Exception {
        server = new MeetServer(0);
        prefs().edit().putString(Constant.server_url, "http://localhost:" + server.port()).commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Points the app at a port where nothing listens, as when the network fails, or back at the server. */
    void reachable(boolean yes) throws Exception {
        int port = server.port();
        if (!yes)
            try (java.net.ServerSocket free = new java.net.ServerSocket(0)) {
                port = free.getLocalPort();
            }
        prefs().edit().putString(Constant.server_url, "http://localhost:" + port).commit();
    }

    /** Waits until no screen has a request out, so that a later failure is known to be the next one's. */
    static void settle() {
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        Async.waitFor(() -> tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty());
    }

    static SharedPreferences prefs() {
        Context app = RuntimeEnvironment.getApplication();
        return app.getSharedPreferences(app.getString(R.string.app_name), Context.MODE_PRIVATE);
    }

    /** Logs in through the login screen and returns the home screen it opens. */
    static HomeActivity login(String email, String password) {
        return next(submitLogin(email, password), HomeActivity.class);
    }

    /** Submits the login screen (after a logout, if someone was logged in). */
    static LoginActivity submitLogin(String email, String password) {
        prefs().edit().putBoolean(Constant.isLogin, false).commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_email)).setText(email);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        Async.waitFor(() -> login.isFinishing() || latestAlert() != null);
        return login;
    }

    /** Starts the activity that the given one asked for last. */
    static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(expected.getName()))
            throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + intent);
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Opens a member's profile the way every list does, through checkPrivateSetting. */
    static OtherUserProfile openProfile(Activity from, String publicId) {
        while (shadowOf(from).getNextStartedActivity() != null)
            ;
        OtherAsynTask.sendToOtherProfile(prefs().getString(Constant.user_id, ""), publicId, from, prefs());
        Async.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null || latestAlert() != null);
        OtherUserProfile profile = next(from, OtherUserProfile.class);
        Async.waitFor(() -> ((TextView) profile.findViewById(R.id.user_name)).length() > 0);
        return profile;
    }

    /** The fragment of that class the activity holds, nested ones included, once its view is up. */
    static <F extends Fragment> F fragment(FragmentActivity activity, Class<F> type) {
        Async.waitFor(() -> find(activity.getSupportFragmentManager(), type) != null);
        return find(activity.getSupportFragmentManager(), type);
    }

    private static <F extends Fragment> F find(FragmentManager manager, Class<F> type) {
        if (manager.getFragments() != null)
            for (Fragment f : manager.getFragments()) {
                F found = f == null || !f.isAdded() ? null
                        : type.isInstance(f) && f.getView() != null ? type.cast(f) : find(f.getChildFragmentManager(), type);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** The member scrolls the list to its last row, which asks for the next page. */
    static void scrollToEnd(LoadMoreListView list) {
        int rows = list.getAdapter().getCount();
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        list.onScroll(list, 0, rows, rows);
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Clicks a view and waits for the alert that the server's answer brings. */
    static String clickForAlert(View view) {
        ShadowAlertDialog.reset();
        view.performClick();
        Async.waitFor(() -> latestAlert() != null);
        return latestAlert();
    }

    /** Posts one action through the app's Constant.post, as its screens do; keys and values in pairs. */
    static String post(String action, String... keysAndValues) throws Exception {
        Map<String, String> parameter = new HashMap<String, String>();
        parameter.put("action", action);
        for (int i = 0; i < keysAndValues.length; i += 2)
            parameter.put(keysAndValues[i], keysAndValues[i + 1]);
        return Constant.post("https://server.example/api3/", parameter, prefs());
    }

    /** The message of the latest alert, not counting progress dialogs. */
    static String latestAlert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || dialog instanceof ProgressDialog ? null : shadowOf(dialog).getMessage().toString();
    }
}
