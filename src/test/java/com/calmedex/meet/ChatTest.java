/*
 * Exercises the chat screens against the server, seeding messages by direct posts between members
 * 1, 2 and 3 and then logging in as member 1. The row helper renders each tab's rows as text, name
 * line plus unread badge, so one assertion covers both. The tests check the unread badge and its
 * clearing, what each of the three tabs lists, and deleting a whole conversation by long press.
 * They also check how a pushed message joins the open conversation or becomes a notification.
 */
package com.calmedex.meet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calmedex.meet.fragment.FragmentAll;
import com.calmedex.meet.fragment.FragmentChats;
import com.calmedex.meet.fragment.FragmentOnline;
import com.calmedex.meet.info.InfoDashboard;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class ChatTest extends ServerTest {

    @Test
    public void anUnreadReplyShowsABadgeUntilTheConversationIsRead() throws Exception {
        send("1", "2", "Hello");
        send("2", "1", "Hi Aung");
        submitLogin("aung@example.com", "aung1234");
        ChatActivity chats = Robolectric.buildActivity(ChatActivity.class).setup().get();
        // One unread message from Su shows as a badge count of 1; Aung's own message does not
        // count.
        assertEquals(Arrays.asList("Su Su, 25 (1)"), rows(chats, FragmentChats.class));

        list(chats, FragmentChats.class).performItemClick(null, 0, 0);
        ConversationActivity chat = next(chats, ConversationActivity.class);
        // The dialog closes once the messages have loaded, so the count below covers the full
        // conversation.
        Async.waitFor(() -> !chat.progressDialog.isShowing());
        assertEquals(2, ((ListView) chat.findViewById(R.id.listView)).getAdapter().getCount());

        ChatActivity again = Robolectric.buildActivity(ChatActivity.class).setup().get();
        // A fresh screen shows the same row without the badge once the conversation has been
        // opened.
        assertEquals(Arrays.asList("Su Su, 25"), rows(again, FragmentChats.class));
    }

    @Test
    public void theTabsListChatsBothWaysOnlinePartnersAndEveryConversation() throws Exception {
        send("1", "2", "Hello");
        send("2", "1", "Hi Aung");
        submitLogin("kyaw@example.com", "kyaw1234");
        send("3", "1", "Hey");
        submitLogin("aung@example.com", "aung1234");
        ChatActivity chats = Robolectric.buildActivity(ChatActivity.class).setup().get();
        assertEquals(Arrays.asList("Su Su, 25 (1)"), rows(chats, FragmentChats.class));
        // Kyaw wrote one way only and is missing from Chats but listed under Online.
        assertEquals(Arrays.asList("Kyaw Zin, 32 (1)"), rows(chats, FragmentOnline.class));
        // Index 2 is the All tab, brought up before its rows are read.
        chats.pager.setCurrentItem(2);
        // Both partners appear, with Kyaw, whose message was sent last, ahead of Su.
        assertEquals(Arrays.asList("Kyaw Zin, 32 (1)", "Su Su, 25 (1)"), rows(chats, FragmentAll.class));
    }

    @Test
    public void aLongPressDeletesTheWholeConversation() throws Exception {
        send("1", "2", "Hello");
        send("2", "1", "Hi Aung");
        submitLogin("aung@example.com", "aung1234");
        ChatActivity chats = Robolectric.buildActivity(ChatActivity.class).setup().get();
        ListView list = list(chats, FragmentChats.class);
        // Waits for the list to load before the long press.
        Async.waitFor(() -> list.getAdapter() != null);
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        // The first menu item starts the deletion, and the positive button confirms it.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The row goes only after an asynchronous round trip, hence the wait.
        Async.waitFor(() -> list.getAdapter().getCount() == 0);

        ChatActivity again = Robolectric.buildActivity(ChatActivity.class).setup().get();
        assertEquals(new ArrayList<String>(), rows(again, FragmentChats.class));
        // A fresh screen also shows the noData placeholder, so the deletion reached the server.
        assertEquals(View.VISIBLE, fragment(again, FragmentChats.class).getView().findViewById(R.id.noData).getVisibility());
    }

    @Test
    public void aPushedMessageShowsOnceInItsConversationAndOthersNotify() throws Exception {
        send("1", "2", "Hello");
        submitLogin("aung@example.com", "aung1234");
        Intent open = new Intent().putExtra("friendId", "2").putExtra("user_name", "Su Su").putExtra("user_image", "")
                .putExtra("user_gender", "2");
        ActivityController<ConversationActivity> controller = Robolectric.buildActivity(ConversationActivity.class, open).setup();
        ConversationActivity chat = controller.get();
        Async.waitFor(() -> !chat.progressDialog.isShowing());
        controller.pause().resume();

        // The server stores a message before the push service brings it.
        send("2", "1", "Caf\\u00E9 at 5?");
        push("2", "Su Su", "Caf\\u00E9 at 5?");
        ListView list = (ListView) chat.findViewById(R.id.listView);
        // The push adds exactly one row, at position 1.
        assertEquals(2, list.getAdapter().getCount());
        // The pushed row has no messageId at first, and its text is checked only once the id has
        // been filled in.
        Async.waitFor(() -> ((InfoDashboard) list.getAdapter().getItem(1)).messageId != null);
        TextView shown = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.message);
        // The message was sent with a literal backslash-u escape, and the row shows it as the é
        // character.
        assertEquals("Café at 5?", shown.getText().toString());

        push("3", "Kyaw Zin", "Hey");
        // A push from another member adds no row here and raises a notification titled with the
        // sender's name.
        assertEquals(2, list.getAdapter().getCount());
        NotificationManager notifications = (NotificationManager) chat.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Kyaw Zin", shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentTitle());
    }

    /** What the push service does when a message arrives: broadcast its receive intent to the app. */
    private static void push(String userId, String sender, String message) {
        Context app = RuntimeEnvironment.getApplication();
        // The category is the app's package name so that the broadcast reaches the app's own
        // receiver; time is sent in seconds.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("userId", userId).putExtra("sender", sender).putExtra("message", message)
                .putExtra("time", "" + System.currentTimeMillis() / 1000).putExtra("sender_image", ""));
        // The condition is already true, so this idles the main looper once, delivering the
        // broadcast before the caller asserts.
        Async.waitFor(() -> true);
    }

    private static void send(String from, String to, String message) throws Exception {
        post("sendMessage", "userId", from, "friendId", to, "message", message);
    }

    private static ListView list(ChatActivity chats, Class<? extends Fragment> tab) {
        return (ListView) fragment(chats, tab).getView().findViewById(R.id.listView1);
    }

    /** Each row as shown: the name line, and the unread badge in brackets when it is visible. */
    private static List<String> rows(ChatActivity chats, Class<? extends Fragment> tab) {
        ListView list = list(chats, tab);
        Async.waitFor(() -> list.getAdapter() != null);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView counter = (TextView) row.findViewById(R.id.counter);
            // Badge text is appended only while the counter is visible, so a hidden counter's text
            // never affects the result.
            rows.add(((TextView) row.findViewById(R.id.mm_name)).getText()
                    + (counter.getVisibility() == View.VISIBLE ? " (" + counter.getText() + ")" : ""));
        }
        return rows;
    }
}
