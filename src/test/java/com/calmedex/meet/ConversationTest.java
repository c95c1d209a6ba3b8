/*
 * Covers sending and reading a conversation between members 1 and 2 through the app's screens. The
 * first message goes out as a chat request, and after that the profile opens the conversation
 * directly. The open helper forces that direct path by setting isMessageSent. Other checks: the
 * text round-trips unchanged, the status moves from waiting to read, a deletion survives a reload,
 * and the poll timer follows pause and resume.
 */
package com.calmedex.meet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.calmedex.meet.info.InfoDashboard;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class ConversationTest extends ServerTest {
    /**
     * Holds a newline and a non-ASCII letter, so the round trip checks that both survive.
     */
    static final String TYPED = "Mingalaba, café?\nSee you at 5";

    @Test
    public void aChatRequestFirstThenTheConversationOpensDirectly() {
        OtherUserProfile profile = openProfile(login("aung@example.com", "aung1234"), "2");
        profile.findViewById(R.id.send_message).performClick();
        // The next screen starts only after an asynchronous step, hence the wait.
        Async.waitFor(() -> shadowOf(profile).peekNextStartedActivity() != null);
        SendMessage request = next(profile, SendMessage.class);
        // The label is the requests-left text followed by the count, 20 here.
        assertEquals(request.getString(R.string.txt_requests_left) + " 20", text(request, R.id.textView3));
        ((EditText) request.findViewById(R.id.et_message)).setText(TYPED);
        clickForAlert(request.findViewById(R.id.btn_submit));
        // The neutral button closes the alert, and the request screen then finishes.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        Async.waitFor(request::isFinishing);

        OtherUserProfile again = openProfile(profile, "2");
        again.findViewById(R.id.send_message).performClick();
        ConversationActivity chat = next(again, ConversationActivity.class);
        // The request text is now the first message of the conversation.
        assertEquals(TYPED, message(chat, 0));
    }

    @Test
    public void messagesComeBackAsTypedTurnReadAndCanBeDeleted() {
        ConversationActivity aung = open(login("aung@example.com", "aung1234"), "2");
        EditText box = (EditText) aung.findViewById(R.id.et_message);
        box.setText(TYPED);
        // Enter sends the message; no send button is pressed.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // The waiting status shows before Su has opened the message; the read status follows
        // below.
        Async.waitFor(() -> text(aung, R.id.chat_status).equals(aung.getString(R.string.txt_waiting)));

        ConversationActivity su = open(login("su@example.com", "su1234"), "1");
        assertEquals(TYPED, message(su, 0));

        login("aung@example.com", "aung1234");
        // Called directly instead of waiting for the poll timer.
        aung.CheckReadtStatus();
        Async.waitFor(() -> text(aung, R.id.chat_status).equals(aung.getString(R.string.txt_read)));

        // A second conversation, loaded fresh from the server, still holds the text.
        ConversationActivity reloaded = open(aung, "2");
        assertEquals(TYPED, message(reloaded, 0));
        // The message is deleted where it was sent.
        ListView list = (ListView) aung.findViewById(R.id.listView);
        // Long press on row 0, pick the first menu item, then confirm.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Async.waitFor(() -> aung.findViewById(R.id.noData).getVisibility() == View.VISIBLE);
        // Opening the conversation anew also shows no messages, so the deletion was made on the
        // server and not just in the list.
        assertEquals(View.VISIBLE, open(reloaded, "2").findViewById(R.id.noData).getVisibility());
    }

    @Test
    public void pausingStopsThePollAndResumingStartsItAgain() {
        OtherUserProfile profile = openProfile(login("aung@example.com", "aung1234"), "2");
        // Skips the chat request screen, as happens after a first request.
        profile.isMessageSent = true;
        profile.findViewById(R.id.send_message).performClick();
        ActivityController<ConversationActivity> chat = Robolectric.buildActivity(ConversationActivity.class,
                shadowOf(profile).getNextStartedActivity()).setup();
        chat.pause();
        assertNull(chat.get().timer);
        chat.resume();
        assertNotNull(chat.get().timer);
    }

    /** Opens the conversation from the member's profile, as a member with a chat going does. */
    private static ConversationActivity open(android.app.Activity from, String friendId) {
        OtherUserProfile profile = openProfile(from, friendId);
        profile.isMessageSent = true;
        profile.findViewById(R.id.send_message).performClick();
        ConversationActivity chat = next(profile, ConversationActivity.class);
        // Returns only after the loading dialog closes, so callers read the loaded list.
        Async.waitFor(() -> !chat.progressDialog.isShowing());
        return chat;
    }

    private static String message(ConversationActivity chat, int position) {
        ListView list = (ListView) chat.findViewById(R.id.listView);
        // Waits until the wanted position exists, since messages load asynchronously.
        Async.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > position);
        return ((InfoDashboard) list.getAdapter().getItem(position)).message;
    }
}
