/*
 * Reports whether a key exists and its string value is not the literal text "null"; a
 * JSONException counts as absent.
 */
package it.readit.readitclient.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtils {

	public static boolean contains(JSONObject jsonObject, String key) {
		try {
			return (jsonObject.has(key) && !"null".equals(jsonObject.getString(key))) ;
		} catch (JSONException e) {
		}
		return false;
	}

}
