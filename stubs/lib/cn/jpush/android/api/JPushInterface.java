// Stand-in for the push service's SDK (not served here): it keeps what it was told.
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {
	public static boolean debugMode;
	public static boolean initialised;
	public static boolean stopped;
	public static Set<String> tags;
	public static String alias;

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	/**
	 * Only sets flags; the real init starts the push service.
	 */
	public static void init(Context context) {
		initialised = true;
		stopped = false;
	}

	public static void stopPush(Context context) {
		stopped = true;
	}

	public static void setTags(Context context, Set<String> newTags) {
		tags = newTags;
	}

	public static void setAlias(Context context, String newAlias) {
		alias = newAlias;
	}
}
