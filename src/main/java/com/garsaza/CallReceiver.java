/*
 * Intercepts the number the system is about to dial, taken from the ordered broadcast's result
 * data. A number with prefix "999" is passed on without it, so "9991234" dials "1234". Otherwise,
 * when the call-type preference is on, the system call is cancelled and the number is handed to
 * LinphoneActivity through preferences and an intent bundle.
 */
package com.garsaza;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

public class CallReceiver extends BroadcastReceiver {
	private SharedPreferences share;

	@SuppressLint("CommitPrefEdits")
	@Override
	public void onReceive(Context context, Intent intent) {
		String phone = getResultData();
		// A null result data skips all handling.
		if (phone != null) {
			if(phone.startsWith("999"))
			{
				String num=phone.substring(3);
				setResultData(num);
			}
			else{
			share = PreferenceManager.getDefaultSharedPreferences(context);

			boolean calltype = share.getBoolean(
					context.getString(R.string.pref_show_num_calltype), false);
			if (calltype) {
				Intent intent1;
				if(LinphoneActivity.isInstanciated() ){
					 intent1 = new Intent(context,LinphoneActivity.instance().getClass());
				}else{
					 intent1 = new Intent(context, LinphoneActivity.class);
				}
				
				// Clearing the result data stops the system from placing the call itself.
				setResultData(null);
				SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
						context).edit();
				editor.putBoolean(context.getString(R.string.pref_call_phone_type),
						true);
				editor.putString(
						context.getString(R.string.pref_call_phone_num), phone);
				editor.commit();
				// NEW_TASK is required because a receiver's Context is not an Activity.
				intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Bundle bundle = new Bundle();
				bundle.putString("phone", phone);
				bundle.putBoolean("start", true);
				intent1.putExtra("bundle", bundle);
				context.startActivity(intent1);
			}
		}
	}
	}

}
