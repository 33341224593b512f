/*
 * Starts the SIP manager, opens LinphoneActivity and finishes at once, so back never returns here.
 */
package com.garsaza;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class LinphoneLauncherActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinphoneManager.createAndStart(this);
		startActivity(new Intent(this, LinphoneActivity.class));
		finish();
	}
}
