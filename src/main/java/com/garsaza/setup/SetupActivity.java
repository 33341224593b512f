/*
 * Shows GenericLoginFragment with buttons to LoginActivity and LoginActivity2. genericLogIn saves
 * the SIP account through LinphoneManager, marks the first launch done so LinphoneActivity stops
 * opening setup, and closes this screen. A static instance lets other screens reach it.
 */
package com.garsaza.setup;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.garsaza.LinphoneManager;
import com.garsaza.LoginActivity;
import com.garsaza.LoginActivity2;
import com.garsaza.R;

/** First start: register with a recharge card, or go to sign in or to register by SMS code. */
public class SetupActivity extends FragmentActivity implements View.OnClickListener {
	private static SetupActivity instance;

	public static SetupActivity instance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.setup);
		// On recreation the fragment manager restores the fragment itself; adding it again would
		// stack a second one.
		if (savedInstanceState == null)
			getSupportFragmentManager().beginTransaction()
					.add(R.id.setup_fragment, new GenericLoginFragment()).commit();
		findViewById(R.id.setup_login).setOnClickListener(this);
		findViewById(R.id.setup_register).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Every other clicked view opens LoginActivity2.
		if (v.getId() == R.id.setup_login)
			startActivity(new Intent(this, LoginActivity.class));
		else
			startActivity(new Intent(this, LoginActivity2.class));
	}

	/**
	 * saveAccount replaces an empty or null domain with the default.
	 */
	public void genericLogIn(String username, String password, String domain, int uid) {
		LinphoneManager.createAndStart(this).saveAccount(username, password, domain);
		PreferenceManager.getDefaultSharedPreferences(this).edit()
				.putBoolean(getString(R.string.first_launch_suceeded_once_key), true).commit();
		finish();
	}

	public void Tofinish() {
		finish();
	}
}
