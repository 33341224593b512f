/*
 * Keeps one process-wide LinphoneCore and its SIP credentials. The first createAndStart builds it
 * from the account saved in the default preferences, and saveAccount updates both the preferences
 * and the core. Other code reaches the core through getLc once createAndStart has run.
 */
package com.garsaza;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.linphone.core.LinphoneCore;

/** Holds the SIP core and the SIP account. */
public class LinphoneManager {
	private static LinphoneManager instance;
	private final Context context;
	private final LinphoneCore lc = new LinphoneCore();

	private LinphoneManager(Context c) {
		// The application context is kept so the singleton never holds an activity.
		context = c.getApplicationContext();
		SharedPreferences share = PreferenceManager.getDefaultSharedPreferences(context);
		lc.addAuthInfo(share.getString(context.getString(R.string.pref_username_key), ""),
				share.getString(context.getString(R.string.pref_passwd_key), ""),
				share.getString(context.getString(R.string.pref_domain_key),
						context.getString(R.string.default_domain)));
	}

	/**
	 * Later calls return the existing manager and ignore c.
	 */
	public static synchronized LinphoneManager createAndStart(Context c) {
		if (instance == null)
			instance = new LinphoneManager(c);
		return instance;
	}

	public static boolean isInstanciated() {
		return instance != null;
	}

	public static LinphoneManager getInstance() {
		return instance;
	}

	public static LinphoneCore getLc() {
		// Throws NullPointerException if createAndStart has not run yet.
		return instance.lc;
	}

	public void connectivityChanged(ConnectivityManager cm, boolean noConnectivity) {
		NetworkInfo info = cm.getActiveNetworkInfo();
		// The network counts as reachable only when it is not flagged as lost and an active
		// network is connected. A null NetworkInfo counts as unreachable.
		lc.setNetworkReachable(!noConnectivity && info != null && info.isConnected());
	}

	/** Saves the SIP account; its user and password are also the phone and password UserConfig loads. */
	public void saveAccount(String user, String pwd, String domain) {
		// Both null and "" become default_domain, so SettingChangeNum's empty domain keeps the
		// default.
		if (domain == null || domain.equals(""))
			domain = context.getString(R.string.default_domain);
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(context.getString(R.string.pref_username_key), user)
				.putString(context.getString(R.string.pref_passwd_key), pwd)
				.putString(context.getString(R.string.pref_domain_key), domain).commit();
		// The preferences are committed before the core gets the new credentials.
		lc.addAuthInfo(user, pwd, domain);
	}

	public void startEcCalibration() {
		lc.startEchoCalibration();
	}

	public void newOutgoingCall(String number) {
		lc.invite(number);
	}
}
