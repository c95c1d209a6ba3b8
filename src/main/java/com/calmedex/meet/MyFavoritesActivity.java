/*
 * Passes TabbedActivity the favorites title, two tab titles and the favorites and fans fragment
 * classes, in the same order.
 */
package com.calmedex.meet;

import com.calmedex.meet.fragment.FragmentMyFan;
import com.calmedex.meet.fragment.FragmentMyFavorites;

public class MyFavoritesActivity extends TabbedActivity {
	public MyFavoritesActivity() {
		super(R.string.txt_my_favorites, new int[] { R.string.txt_favorites, R.string.txt_my_fans },
				FragmentMyFavorites.class, FragmentMyFan.class);
	}
}
