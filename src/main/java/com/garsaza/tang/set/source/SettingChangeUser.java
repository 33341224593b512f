/*
 * Sign-in dialog for another account, built on SettingReg; the phone and password go to
 * Reg.httpReg2 through the fetch override.
 */
package com.garsaza.tang.set.source;

import org.json.JSONObject;

public class SettingChangeUser extends SettingReg {
	@Override
	protected void init() {
		title.setText("更换登录");
		show(edit1, "手机号码");
		show(edit2, "密码");
	}

	@Override
	protected void onOk() {
		phone = str(edit1);
		// The password is not trimmed, unlike the phone.
		pwd = edit2.getText().toString();
		run();
	}

	@Override
	protected String fetch() {
		return new Reg().httpReg2(getActivity(), phone, pwd, 1);
	}

	@Override
	protected void answer(JSONObject json) {
		int r = json.optInt("result", -100);
		// -1 means the number is not registered and -2 a wrong password.
		if (r == 0)
			save(json.optInt("uid"), "登录成功");
		else
			confirm(r == -1 ? "该号码未注册" : r == -2 ? "密码错误！" : "登录失败");
	}
}
