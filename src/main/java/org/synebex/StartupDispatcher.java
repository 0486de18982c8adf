/*
 * Logs the action and data as one info line, such as "a: b", under the tag StartupDispatcher.
 */
package org.synebex;

import android.content.Context;
import android.util.Log;

public class StartupDispatcher {
	/**
	 * Hands on the startup data read by FrameworkWrapper; here it is logged.
	 */
	public static void dispatch(Context context, String action, String data) {
		Log.i("StartupDispatcher", action + ": " + data);
	}
}
