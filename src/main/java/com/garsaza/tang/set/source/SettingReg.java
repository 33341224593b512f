/*
 * Registers a phone number and password taken from the three edit fields. onOk validates them
 * through the Setting_layoutFragment's login, records them and calls run. fetch sends them through
 * Reg.HttpReg, and answer either saves the new account or reports the failure.
 */
package com.garsaza.tang.set.source;

import android.preference.PreferenceManager;

import com.garsaza.LinphoneManager;
import com.garsaza.R;
import com.garsaza.Setting_layoutFragment;
import com.garsaza.tang.set.UserConfig;

import org.json.JSONObject;

public class SettingReg extends SettingDialog {
	/**
	 * Set in onOk before run() and read by fetch() and save(), so both use the values the request
	 * was made with.
	 */
	protected String phone, pwd;

	@Override
	protected void init() {
		title.setText("注册绑定");
		show(edit1, "手机号码");
		show(edit2, "密码");
		show(edit3, "确认密码");
	}

	@Override
	protected void onOk() {
		// Assumes fragmentContainer holds a Setting_layoutFragment; only a 0 from its login check
		// leads to the request.
		if (((Setting_layoutFragment) getActivity().getSupportFragmentManager()
				.findFragmentById(R.id.fragmentContainer)).login(edit1, edit2,
				edit3) == 0) {
			phone = str(edit1);
			pwd = edit2.getText().toString();
			run();
		}
	}

	@Override
	protected String fetch() {
		return new Reg().HttpReg(getActivity(), phone, pwd);
	}

	@Override
	protected void answer(JSONObject json) {
		// A missing result reads as -100 and gets the generic failure text; only -2 gets the
		// already-registered message.
		int r = json.optInt("result", -100);
		if (r == 0)
			save(json.optInt("uid"), "注册绑定成功");
		else
			confirm(r == -2 ? "用户已经注册，请登录" : "注册失败");
	}

	/** Keeps the signed-in account as LoginActivity does. */
	protected void save(int uid, String done) {
		UserConfig config = UserConfig.getInstance();
		config.setPhone(phone);
		config.pwd = pwd;
		config.uid = uid + "";
		// commit() writes synchronously, so the uid and the first-launch flag are stored before
		// the account is saved and the dialog closes.
		PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
				.putInt(getString(R.string.setting_reg_uid), uid)
				.putBoolean(getString(R.string.first_launch_suceeded_once_key), true)
				.commit();
		LinphoneManager.createAndStart(getActivity()).saveAccount(phone, pwd, "");
		toast(done);
		dismiss();
	}
}
