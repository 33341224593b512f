/*
 * Process-wide holder of the signed-in user's id, phone, password and app version. getUserConfig
 * loads them from the default preferences, where LinphoneManager.saveAccount writes the phone and
 * password; until it runs every field is an empty string. getUserType asks the server for the
 * account type on a new thread.
 */
package com.garsaza.tang.set;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.garsaza.R;

public class UserConfig {
	private static UserConfig instance;
	public String uid = "";
	public String pwd = "";
	public String phone = "";
	public String v = "";

	public static synchronized UserConfig getInstance() {
		if (instance == null)
			instance = new UserConfig();
		return instance;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void getUserConfig(Context context) {
		SharedPreferences share = PreferenceManager.getDefaultSharedPreferences(context);
		int id = share.getInt(context.getString(R.string.setting_reg_uid), 0);
		// A stored uid of 0, or no uid at all, becomes ""; any other value becomes its decimal
		// text, so 42 gives "42".
		uid = id == 0 ? "" : id + "";
		phone = share.getString(context.getString(R.string.pref_username_key), "");
		pwd = share.getString(context.getString(R.string.pref_passwd_key), "");
		try {
			v = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			v = "";
		}
	}

	/** Asks the server for the account's type off the main thread and keeps it in the preferences. */
	public void getUserType(final String phone, final Context context) {
		new Thread() {
			public void run() {
				String json = new HttpUtils().getJson("http://mob.voip-provider.example:8899/user_type",
						new String[] { "phone" }, new String[] { phone }, 1);
				try {
					// A null or bad answer throws here and leaves the stored type unchanged.
					String type = new org.json.JSONObject(json).getString("type");
					PreferenceManager.getDefaultSharedPreferences(context).edit()
							.putString(context.getString(R.string.pref_user_type), type).commit();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
