/*
 * Two-tab TabbedActivity: winks received and winks sent, one fragment per tab.
 */
package com.calmedex.meet;

import com.calmedex.meet.fragment.FragmentWinkReceived;
import com.calmedex.meet.fragment.FragmentWinkSent;

public class MyWinksActivity extends TabbedActivity {
	public MyWinksActivity() {
		super(R.string.txt_my_winks, new int[] { R.string.txt_winks_received, R.string.txt_winks_sent },
				FragmentWinkReceived.class, FragmentWinkSent.class);
	}
}
