/*
 * Password-recovery dialog. OK posts the bound phone and its signature to find_password, and the
 * answer shows the returned password decoded with Misc.cryptDataByPwd.
 */
package com.garsaza.tang.set.source;

import com.garsaza.tang.set.MD5;
import com.garsaza.tang.set.Misc;
import com.garsaza.tang.set.UserConfig;

import org.json.JSONObject;

public class SettingBackpwd extends SettingDialog {
	@Override
	protected void init() {
		title.setText("找回密码");
		text.setText("将查询绑定号码" + UserConfig.getInstance().phone + "的密码");
	}

	@Override
	protected void onOk() {
		// UserConfig.phone is empty until getUserConfig or setPhone has run.
		String phone = UserConfig.getInstance().phone;
		post("find_password", new String[] { "phone", "sign" }, new String[] {
				phone, MD5.toMD5(phone + "&%&" + "<SIGN_SALT>") });
	}

	@Override
	protected void answer(JSONObject json) {
		// A missing result counts as -100 and falls through to the default, which shows "msg".
		int r = json.optInt("result", -100);
		if (r == 0)
			confirm("您的密码为：" + Misc.cryptDataByPwd(json.optString("pwd")));
		else if (r == -1)
			confirm("账号不存在");
		else
			super.answer(json);
	}
}
