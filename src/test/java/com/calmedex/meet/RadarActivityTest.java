/*
 * Drives the radar screen against the test server from ServerTest. It gives the device a simulated
 * GPS reading in Yangon and checks the list of nearby members at the default radius and at a 5 km
 * radius. It then follows a tap on a radar dot through the dot's pictures to OtherUserProfile.
 * Each step waits with Async.waitFor before asserting, because the screen fills itself only when
 * the server's reply arrives.
 */
package com.calmedex.meet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.calmedex.meet.info.InfoDashboard;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

public class RadarActivityTest extends ServerTest {

    @Test
    public void listsTheMembersWithinTheChosenDistanceAndADotLeadsToTheMember() {
        login("aung@example.com", "aung1234");
        // The device is in Yangon, where Su lives; Thida is about 5 km away, Kyaw about 7 km, Min in Mandalay.
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(16.78);
        here.setLongitude(96.14);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(here);

        ActivityController<RadarActivity> controller = Robolectric.buildActivity(RadarActivity.class).setup();
        // Calls onWindowFocusChanged(true), which setup() does not do on its own, so any work the
        // screen ties to window focus gets to run.
        controller.windowFocusChanged(true);
        RadarActivity radar = controller.get();
        // The total stays empty until the first distance reply is shown, so text appearing there
        // marks the first load as done.
        Async.waitFor(() -> text(radar, R.id.total).length() > 0);
        // Min, in Mandalay, is beyond the default 100 km. The server keeps members whose distance
        // is at most the radius and sorts them nearest first, which gives this order.
        assertEquals("3 people within 100 km", text(radar, R.id.total));
        assertEquals(List.of("Su Su", "Thida", "Kyaw Zin"), names(radar));

        SeekBar slider = (SeekBar) radar.findViewById(R.id.seekBar1);
        // The total's text below shows that progress 5 means 5 km. Thida, at about 5 km, stays and
        // Kyaw, at about 7 km, drops out.
        slider.setProgress(5);
        // setProgress only reports a progress change, so the test calls onStopTrackingTouch by
        // hand, as the end of a real drag would, to bring the reload.
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
        // Waiting for " 5 " instead of any change tells this reply apart from the earlier 100 km
        // one.
        Async.waitFor(() -> text(radar, R.id.total).contains(" 5 "));
        assertEquals(List.of("Su Su", "Thida"), names(radar));

        // A tap on a dot shows the members under it; their picture opens the profile.
        RelativeLayout dots = (RelativeLayout) radar.findViewById(R.id.radar);
        // A tap at the centre of the first dot, sent as DOWN then UP, goes through the layout's
        // own touch handling instead of a click on the child view.
        View dot = dots.getChildAt(0);
        float x = dot.getLeft() + dot.getWidth() / 2f, y = dot.getTop() + dot.getHeight() / 2f;
        dots.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        dots.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        // Each picture's view id is used as an index into arr_data, which is how the test learns
        // whose profile should open.
        View picture = ((LinearLayout) radar.findViewById(R.id.user_image_layout)).getChildAt(0);
        String name = radar.arr_data.get(picture.getId()).username;
        picture.performClick();
        Async.waitFor(() -> shadowOf(radar).peekNextStartedActivity() != null);
        OtherUserProfile profile = next(radar, OtherUserProfile.class);
        Async.waitFor(() -> text(profile, R.id.user_name).length() > 0);
        // startsWith lets the profile show more text after the name.
        assertTrue(text(profile, R.id.user_name).startsWith(name));
    }

    private static List<String> names(RadarActivity radar) {
        List<String> names = new ArrayList<>();
        for (InfoDashboard info : radar.arr_data)
            names.add(info.username);
        return names;
    }
}
