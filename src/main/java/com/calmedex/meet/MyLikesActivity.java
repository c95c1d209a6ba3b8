/*
 * Passes TabbedActivity the likes title, two tab titles and the liked-me and I-liked fragment
 * classes, in the same order.
 */
package com.calmedex.meet;

import com.calmedex.meet.fragment.FragmentILiked;
import com.calmedex.meet.fragment.FragmentLikedMe;

public class MyLikesActivity extends TabbedActivity {
	public MyLikesActivity() {
		super(R.string.txt_my_likes, new int[] { R.string.txt_liked_me, R.string.txt_i_liked },
				FragmentLikedMe.class, FragmentILiked.class);
	}
}
