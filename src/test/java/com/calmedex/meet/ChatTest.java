package com.calmedex.meet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calmedex.meet.fragment.FragmentAll;
import com.calmedex.meet.fragment.FragmentChats;
import com.calmedex.meet.fragment.FragmentOnline;
import com.calmedex.meet.utills.Constant;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class ChatTest extends ServerTest {

    @Test
    public void anUnreadReplyShowsABadgeUntilTheConversationIsRead() throws Exception {
        send("1", "2", "Hello");
        send("2", "1", "Hi Aung");
        submitLogin("aung@example.com", "aung1234");
        ChatActivity chats = Robolectric.buildActivity(ChatActivity.class).setup().get();
        assertEquals(Arrays.asList("Su Su, 25 (1)"), rows(chats, FragmentChats.class));

        list(chats, FragmentChats.class).performItemClick(null, 0, 0);
        ConversationActivity chat = next(chats, ConversationActivity.class);
        Async.waitFor(() -> !chat.progressDialog.isShowing());
        assertEquals(2, ((ListView) chat.findViewById(R.id.listView)).getAdapter().getCount());

        ChatActivity again = Robolectric.buildActivity(ChatActivity.class).setup().get();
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
        assertEquals(Arrays.asList("Kyaw Zin, 32 (1)"), rows(chats, FragmentOnline.class));
        chats.pager.setCurrentItem(2);
        assertEquals(Arrays.asList("Kyaw Zin, 32 (1)", "Su Su, 25 (1)"), rows(chats, FragmentAll.class));
    }

    @Test
    public void aLongPressDeletesTheWholeConversation() throws Exception {
        send("1", "2", "Hello");
        send("2", "1", "Hi Aung");
        submitLogin("aung@example.com", "aung1234");
        ChatActivity chats = Robolectric.buildActivity(ChatActivity.class).setup().get();
        ListView list = list(chats, FragmentChats.class);
        Async.waitFor(() -> list.getAdapter() != null);
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Async.waitFor(() -> list.getAdapter().getCount() == 0);

        ChatActivity again = Robolectric.buildActivity(ChatActivity.class).setup().get();
        assertEquals(new ArrayList<String>(), rows(again, FragmentChats.class));
        assertEquals(View.VISIBLE, fragment(again, FragmentChats.class).getView().findViewById(R.id.noData).getVisibility());
    }

    private static void send(String from, String to, String message) throws Exception {
        Map<String, String> parameter = new HashMap<String, String>();
        parameter.put("action", "sendMessage");
        parameter.put("userId", from);
        parameter.put("friendId", to);
        parameter.put("message", message);
        Constant.post("https://server.example/api3/", parameter, prefs());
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
            rows.add(((TextView) row.findViewById(R.id.mm_name)).getText()
                    + (counter.getVisibility() == View.VISIBLE ? " (" + counter.getText() + ")" : ""));
        }
        return rows;
    }
}
