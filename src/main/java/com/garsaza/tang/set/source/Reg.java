/*
 * Sends registration and sign-in as POSTs to the server with the phone, the password encoded by
 * Misc.cryptDataByPwd, and a signature.
 */
package com.garsaza.tang.set.source;

import android.content.Context;

import com.garsaza.tang.set.HttpUtils;
import com.garsaza.tang.set.MD5;
import com.garsaza.tang.set.Misc;

/** Registration and sign-in; each returns the server's JSON, or null. Call off the main thread. */
public class Reg {

	/** Registers the number with the password and signs it in. */
	public String HttpReg(Context context, String phone, String pwd) {
		return post("reg", phone, pwd);
	}

	/** Signs in. */
	public String httpReg2(Context context, String phone, String pwd, int type) {
		return post("login", phone, pwd);
	}

	private String post(String action, String phone, String pwd) {
		// The sign is the MD5 hex of the phone, "&%&" and a fixed string, so it changes only with
		// the phone.
		return new HttpUtils().getJson("http://mob.voip-provider.example:8899/" + action,
				new String[] { "phone", "pwd", "sign" },
				new String[] { phone, Misc.cryptDataByPwd(pwd), MD5.toMD5(phone + "&%&" + "<SIGN_SALT>") }, 1);
	}
}
