/*
 * Stand-in for the Crittercism crash-report service, which can't be had here: the served agent
 * has no init(Context, String) and refuses the placeholder app id. It reports nothing.
 */
package com.crittercism.app;

import android.content.Context;

public class Crittercism {

	public static void init(Context context, String appId) {
	}
}
