/*
 * Records the request time in preferences, then POSTs the phone and code to the server on a new
 * thread and ignores the answer.
 */
package com.garsaza;

import android.content.Context;

import com.garsaza.tang.set.HttpUtils;

/** Asks the server to text a verification code to a phone. */
public class Gettrimnum {
	private Context context;

	public Gettrimnum(Context context) {
		this.context = context;
	}

	/**
	 * The time is committed on the caller's thread before the request starts, so it is saved even
	 * when the request fails.
	 */
	public void yanzhengma(final String phone, final String code) {
		context.getSharedPreferences("yanzhengmashijian", Context.MODE_PRIVATE).edit()
				.putLong("settime", System.currentTimeMillis()).commit();
		new Thread() {
			public void run() {
				new HttpUtils().getJson("http://mob.voip-provider.example:8899/send_code",
						new String[] { "phone", "code" }, new String[] { phone, code }, 1);
			}
		}.start();
	}
}
