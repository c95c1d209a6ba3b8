package mm.technomation.mmtext;

import android.app.Activity;
import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Stand-in for the mmtext Burmese text library, which no registry serves. The app's strings are
 * Unicode, which Android shows as they are, so these calls walk what they are given and leave
 * every text unchanged. The encoding and option arguments are accepted and not used.
 */
public class mmtext {

	public static void prepareActivity(Activity activity, int encoding, boolean samsungSafe, boolean syllableBreak) {
		View content = activity.findViewById(android.R.id.content);
		if (content instanceof ViewGroup)
			prepareViewGroup(activity, (ViewGroup) content, encoding, samsungSafe, syllableBreak);
	}

	public static void prepareViewGroup(Context context, ViewGroup viewGroup, int encoding, boolean samsungSafe, boolean syllableBreak) {
		for (int i = 0; i < viewGroup.getChildCount(); i++) {
			View child = viewGroup.getChildAt(i);
			if (child instanceof ViewGroup)
				prepareViewGroup(context, (ViewGroup) child, encoding, samsungSafe, syllableBreak);
			else if (child instanceof TextView)
				prepareText((TextView) child);
		}
	}

	public static void prepareMenuItem(Activity activity, int encoding, boolean samsungSafe, boolean syllableBreak, Menu menu, MenuItem[] items) {
		for (MenuItem item : items)
			item.setTitle(item.getTitle());
	}

	private static void prepareText(TextView textView) {
		textView.setText(textView.getText());
	}
}
