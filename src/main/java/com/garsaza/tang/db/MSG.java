/*
 * Loads the version and info texts once. The first getInstance starts a background fetch from the
 * server and returns the object at once, so text() gives empty strings until the fetch ends.
 * setcontext must be called first, because load uses the context to read the installed version
 * name.
 */
package com.garsaza.tang.db;

import android.content.Context;

import com.garsaza.tang.set.HttpUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/** The server's current version, its download address and the three info texts. */
public class MSG {
	private static MSG instance;
	private static Context context;
	public static String ver = "";
	public static String update_addr = "";
	private String[] texts = { "", "", "" };

	public static void setcontext(Context c) {
		context = c;
	}

	/** The first call fetches the data off the main thread. */
	public static synchronized MSG getInstance() {
		if (instance == null) {
			instance = new MSG();
			new Thread() {
				public void run() {
					instance.load();
				}
			}.start();
		}
		return instance;
	}

	private void load() {
		String json = new HttpUtils().getJson("http://mob.voip-provider.example:8899/version",
				new String[0], new String[0], 0);
		try {
			JSONObject o = new JSONObject(json);
			JSONArray info = o.getJSONArray("info");
			String[] t = new String[3];
			for (int i = 0; i < t.length; i++)
				t[i] = info.optString(i, "");
			// The texts are swapped in as a whole array and before the version check, so they
			// survive a failure there.
			texts = t;
			String current = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
			// ver and update_addr are filled only when the server's version differs from the
			// installed one; they stay empty when the two match.
			if (!o.getString("ver").equals(current)) {
				update_addr = o.getString("url");
				ver = o.getString("ver");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 0 tariffs, 1 recharge help, 2 usage help. */
	public String text(int type) {
		// type must be 0, 1 or 2; any other value throws ArrayIndexOutOfBoundsException.
		return texts[type];
	}
}
