/*
 * Hosts one page at a time in fragmentContainer, switched by the three menu tabs or by intent
 * extras, and keeps the tab highlight in step with the page. Intents may carry push tag and alias
 * values, and a "bundle" holding a phone number opens the dialer with it. The activity publishes
 * itself through a static instance and mirrors the "kefu" value of the "test" preferences into a
 * static field. On each creation it launches SetupActivity until setup marks the first launch
 * done.
 */
package com.garsaza;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.garsaza.setup.SetupActivity;
import com.garsaza.tang.set.source.ActMonthlyRecharge;
import com.garsaza.tang.set.source.SettingMes;
import com.garsaza.tang.set.source.SettingQuery;

import java.util.Collections;

/** The main screen: one fragment at a time in its container, and a menu of three tabs. */
public class LinphoneActivity extends FragmentActivity implements View.OnClickListener,
		SharedPreferences.OnSharedPreferenceChangeListener {
	/**
	 * Set in onCreate and cleared in onDestroy only by the same activity, so instance() may return
	 * null.
	 */
	private static LinphoneActivity instance;
	public static boolean isfirst;
	/**
	 * Kept equal to "kefu" in the "test" preferences by the listener registered in onCreate; it is
	 * empty when unset.
	 */
	public static String kefu = "";
	public static Handler mHandler = new Handler();
	private SharedPreferences test;
	private View menuHome, menuDialer, menuSettings;

	public static LinphoneActivity instance() {
		return instance;
	}

	public static boolean isInstanciated() {
		return instance != null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.main);
		test = getSharedPreferences("test", MODE_PRIVATE);
		kefu = test.getString("kefu", "");
		test.registerOnSharedPreferenceChangeListener(this);
		menuHome = findViewById(R.id.menu_home);
		menuDialer = findViewById(R.id.menu_dialer);
		menuSettings = findViewById(R.id.menu_settings);
		menuHome.setOnClickListener(this);
		menuDialer.setOnClickListener(this);
		menuSettings.setOnClickListener(this);
		// an intent that opens the dialer does not build the home page first
		if (!handleExtras(getIntent()) && savedInstanceState == null)
			changeCurrentFragment(FragmentsAvailable.HISTORY, null);
		// The flag is set by SetupActivity.genericLogIn, so setup is shown on every creation until
		// a login there completes.
		if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
				getString(R.string.first_launch_suceeded_once_key), false))
			startActivity(new Intent(this, SetupActivity.class));
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent return this latest intent rather than the one that created the
		// activity.
		setIntent(intent);
		handleExtras(intent);
	}

	/** Returns whether the intent opened the dialer. */
	private boolean handleExtras(Intent intent) {
		// An "agentid" extra sets the push tags to that value alone and the alias to the "phone"
		// extra.
		String agentid = intent.getStringExtra("agentid");
		if (agentid != null) {
			setTag(agentid);
			setAlias(intent.getStringExtra("phone"));
		}
		Bundle bundle = intent.getBundleExtra("bundle");
		// The whole bundle becomes the dialer's arguments, so its "start" flag makes the dialer
		// place the call at once.
		if (bundle == null || bundle.getString("phone") == null)
			return false;
		changeCurrentFragment(FragmentsAvailable.DIALER, bundle);
		return true;
	}

	@Override
	protected void onDestroy() {
		test.unregisterOnSharedPreferenceChangeListener(this);
		// The check keeps a newer instance from being cleared when an older one is destroyed
		// later.
		if (instance == this)
			instance = null;
		super.onDestroy();
	}

	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		if ("kefu".equals(key))
			kefu = prefs.getString("kefu", "");
	}

	@Override
	public void onClick(View v) {
		// Any other view, the home tab included, opens HISTORY.
		if (v == menuDialer)
			changeCurrentFragment(FragmentsAvailable.DIALER, null);
		else if (v == menuSettings)
			changeCurrentFragment(FragmentsAvailable.SETTINGS, null);
		else
			changeCurrentFragment(FragmentsAvailable.HISTORY, null);
	}

	/**
	 * Builds a new fragment on each call and replaces the container's content, tagged with the
	 * enum name. HISTORY and any value not listed show ActMonthlyRecharge.
	 */
	public void changeCurrentFragment(FragmentsAvailable which, Bundle extras) {
		Fragment f;
		switch (which) {
		case DIALER:
			f = new DialerFragment();
			break;
		case SETTINGS:
			f = new Setting_layoutFragment();
			break;
		case SET_CHONGZHIKA:
			// SET_CHONGZHIKA is shown as a dialog over the current page, so the container and the
			// tab highlight stay as they are.
			ChargechoseFragment chose = new ChargechoseFragment();
			chose.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
			chose.setArguments(extras);
			chose.show(getSupportFragmentManager(), which.name());
			return;
		case SET_QUERY:
			f = new SettingQuery();
			break;
		case SET_MES:
			f = new SettingMes();
			break;
		default:
			f = new ActMonthlyRecharge();
			break;
		}
		f.setArguments(extras);
		// commitAllowingStateLoss lets the switch happen after the state was saved, as when
		// onNewIntent arrives. Such a change may be lost if the activity is then recreated.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragmentContainer, f, which.name()).commitAllowingStateLoss();
		selectMenu(which);
	}

	/** Marks the tab of the page shown: home (HISTORY), dialer or settings. */
	public void selectMenu(FragmentsAvailable which) {
		// For SET_QUERY and SET_MES no tab is selected.
		menuHome.setSelected(which == FragmentsAvailable.HISTORY);
		menuDialer.setSelected(which == FragmentsAvailable.DIALER);
		menuSettings.setSelected(which == FragmentsAvailable.SETTINGS);
	}

	/** {heightPixels, widthPixels} */
	public int[] getpx() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		return new int[] { dm.heightPixels, dm.widthPixels };
	}

	public void exit() {
		finish();
	}

	public void startEcCalibration() {
		LinphoneManager.createAndStart(this).startEcCalibration();
	}

	public void setTag(String agentId) {
		// Replaces all push tags with a set holding only agentId.
		JPushInterface.setTags(getApplicationContext(), Collections.singleton(agentId));
	}

	public void setAlias(String phone) {
		JPushInterface.setAlias(getApplicationContext(), phone);
	}
}
