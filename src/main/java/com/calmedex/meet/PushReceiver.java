package com.calmedex.meet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Takes a pushed message (extras userId, sender, message, time, sender_image) and hands it on as
 * the "unique_name" broadcast that an open ConversationActivity shows or notifies.
 */
public class PushReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		context.sendBroadcast(new Intent("unique_name").putExtra("message", intent.getExtras()), Manifest.permission.C2D_MESSAGE);
	}
}
