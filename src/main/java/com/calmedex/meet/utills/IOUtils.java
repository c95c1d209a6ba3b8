/*
 * Checks a string against Android's email address pattern; null fails.
 */
package com.calmedex.meet.utills;

import android.util.Patterns;

public class IOUtils {

	public static boolean isValidEmail(String email) {
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}
}
