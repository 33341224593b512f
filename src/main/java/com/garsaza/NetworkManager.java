/*
 * Forwards each connectivity broadcast, with the connectivity service and the no-connectivity flag
 * (false when absent), to LinphoneManager, only when it already exists.
 */
package com.garsaza;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

public class NetworkManager extends BroadcastReceiver  {

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean lNoConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
		if (LinphoneManager.isInstanciated())
			LinphoneManager.getInstance().connectivityChanged(cm, lNoConnectivity);
	}

}
