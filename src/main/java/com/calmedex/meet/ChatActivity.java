/*
 * Passes TabbedActivity the chat list title, three tab titles and the chats, online and all
 * fragment classes, each list in the same order.
 */
package com.calmedex.meet;

import com.calmedex.meet.fragment.FragmentAll;
import com.calmedex.meet.fragment.FragmentChats;
import com.calmedex.meet.fragment.FragmentOnline;

public class ChatActivity extends TabbedActivity {
	public ChatActivity() {
		super(R.string.txt_chat_list, new int[] { R.string.txt_chats, R.string.txt_online, R.string.txt_all }, FragmentChats.class, FragmentOnline.class, FragmentAll.class);
	}
}
