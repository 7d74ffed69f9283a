/*
 * Validates an email address with Android's EMAIL_ADDRESS pattern, requiring the whole sequence to
 * match.
 */
package it.readit.readitclient.utils;

import android.util.Patterns;

import java.util.regex.Pattern;

public class StringUtils {

	public static boolean isEmailValid(CharSequence email) {
		Pattern emailPattern = Patterns.EMAIL_ADDRESS;
		return emailPattern.matcher(email).matches();
	}

}
