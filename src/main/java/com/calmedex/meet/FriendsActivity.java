/*
 * Passes TabbedActivity the friends title, three tab titles and the my-friends, received-request
 * and sent-request fragment classes, each list in the same order.
 */
package com.calmedex.meet;

import com.calmedex.meet.fragment.FragmentMyFriends;
import com.calmedex.meet.fragment.FragmentRequest;
import com.calmedex.meet.fragment.FragmentSentRequest;

public class FriendsActivity extends TabbedActivity {
	public FriendsActivity() {
		super(R.string.txt_friends, new int[] { R.string.txt_my_friends, R.string.txt_requests, R.string.txt_sent_requests },
				FragmentMyFriends.class, FragmentRequest.class, FragmentSentRequest.class);
	}
}
