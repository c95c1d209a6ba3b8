package com.calmedex.meet.utills;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.calmedex.meet.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Map;

import mm.technomation.mmtext.mmtext;

/**
 * Shared keys, server action names and small helpers used by every screen.
 */
public class Constant {

	// SharedPreferences keys.
	public static final String user_id = "user_id";
	public static final String isLogin = "isLogin";
	public static final String user_name = "user_name";
	public static final String user_email = "user_email";
	public static final String gender = "gender";
	public static final String city = "city";
	public static final String age = "age";
	public static final String interest_to = "interest_to";
	public static final String interest_to_meet = "interest_to_meet";
	public static final String is_varified = "is_varified";
	public static final String varified_by = "varified_by";
	public static final String language = "language";
	public static final String creadit_count = "creadit_count";
	/** Base URL of the server that every request goes to. */
	public static final String server_url = "server_url";

	/** Value stored under language for English; any other value means Burmese. */
	public static final String english = "english";

	// Server actions sent by the member lists.
	public static final String action_my_match = "MyMatch";
	public static final String action_latest_member = "latestMember";
	public static final String action_hot_list = "hotList";

	public static final int tabs_indicator_color = 0xFFE91E63;

	/** The stand-in server on this machine, used until server_url is set. */
	public static final String default_server_url = "http://localhost:8765";

	/**
	 * Posts the parameters as a form to the path of url on the server that server_url names, and
	 * returns the body of the reply.
	 */
	public static String post(String url, Map<String, String> params, SharedPreferences pref) throws IOException {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (body.length() > 0)
				body.append('&');
			String value = entry.getValue() == null ? "" : entry.getValue();
			body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
		}
		String base = pref.getString(server_url, default_server_url);
		HttpURLConnection connection = (HttpURLConnection) new URL(base + new URL(url).getPath()).openConnection();
		try {
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1; )
				reply.write(buffer, 0, n);
			in.close();
			return reply.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}

	public static void showAlertDialog(Context context, String message, boolean status) {
		new AlertDialog.Builder(context)
				.setMessage(message)
				.setCancelable(status)
				.setPositiveButton(R.string.ok, null)
				.show();
	}

	public static void sendIntent(Context context, Class<?> cls) {
		context.startActivity(new Intent(context, cls));
	}

	/**
	 * Applies the stored language to the activity's resources: English, or else Burmese.
	 */
	public static void setLanguage(Activity activity, SharedPreferences pref) {
		Locale locale = english.equals(pref.getString(language, english)) ? Locale.ENGLISH : new Locale("my");
		Configuration config = new Configuration(activity.getResources().getConfiguration());
		config.locale = locale;
		activity.getResources().updateConfiguration(config, activity.getResources().getDisplayMetrics());
	}

	/**
	 * Shows the overflow menu button even on devices with a hardware menu key.
	 */
	public static void getOverflowMenu(Context context) {
		try {
			ViewConfiguration config = ViewConfiguration.get(context);
			Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
			menuKeyField.setAccessible(true);
			menuKeyField.setBoolean(config, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void changeBurmeseFont(Context context, ViewGroup viewGroup) {
		mmtext.prepareViewGroup(context, viewGroup, 0, true, true);
	}
}
