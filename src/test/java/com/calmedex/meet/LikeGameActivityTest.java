/*
 * Plays the card game as member 1 and then reads the server's like lists to check the outcome. One
 * card is liked with the button and the next is flung left. Afterwards the card container and the
 * backing list have each shrunk by two. Only the liked member shows in member 1's iLiked list, and
 * it lists member 1 in its likedMe list, while the disliked member's likedMe list stays empty.
 */
package com.calmedex.meet;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.andtinder.view.CardContainer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class LikeGameActivityTest extends ServerTest {

    @Test
    public void aLikedCardReachesTheMembersLikesAndADislikedOneDoesNot() throws Exception {
        login("aung@example.com", "aung1234");
        LikeGameActivity game = Robolectric.buildActivity(LikeGameActivity.class).setup().get();
        CardContainer cards = (CardContainer) game.findViewById(R.id.layoutview);
        // Cards come from an async load, so the test waits for the first card views.
        Async.waitFor(() -> cards.getChildCount() > 0);
        int count = cards.getChildCount();
        // The top card is the first row, the one the like acts on.
        TextView top = (TextView) cards.getChildAt(count - 1).findViewById(R.id.user_name);
        // The last child is drawn on top, so it should match row 0 of arr_list.
        assertEquals(game.arr_list.get(0).username, top.getText().toString());

        String liked = game.arr_list.get(0).id;
        game.findViewById(R.id.btn_like).performClick();
        // The like removes row 0, so index 0 now holds the next card, the one the fling dislikes.
        String disliked = game.arr_list.get(0).id;
        // A fling to the left.
        long t = SystemClock.uptimeMillis();
        // The fling runs 150 pixels to the left in 20 ms, from x 250 to x 100 at a fixed y of 200.
        cards.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, 200, 0));
        cards.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 180, 200, 0));
        cards.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 200, 0));
        assertEquals(count - 2, cards.getChildCount());
        assertEquals(count - 2, game.arr_list.size());

        // The like reaches the server asynchronously, so the test waits until member 1's list is
        // non-empty.
        Async.waitFor(() -> !rows("iLiked", "1", "user_id").isEmpty());
        assertEquals(List.of(liked), rows("iLiked", "1", "user_id"));
        assertEquals(List.of("1"), rows("likedMe", liked, "liked_by"));
        assertEquals(List.of(), rows("likedMe", disliked, "liked_by"));
    }

    /** The ids in a member's likes list, as the server holds it. */
    private List<String> rows(String action, String userId, String key) {
        try {
            // Posts the action for page 1 and collects the given key from each entry's Like
            // object. Any network or JSON error becomes an AssertionError, so callers need no
            // throws clause.
            JSONArray data = new JSONObject(post(action, "userId", userId, "page", "1")).getJSONArray("data");
            List<String> ids = new ArrayList<>();
            for (int i = 0; i < data.length(); i++)
                ids.add(data.getJSONObject(i).getJSONObject("Like").getString(key));
            return ids;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
