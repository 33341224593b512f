/*
 * Changes the password after local checks: all three fields must be filled, the old password must
 * equal UserConfig's pwd, and the new one must have at least six characters and be typed the same
 * twice. Both passwords are sent through Misc.cryptDataByPwd. The new one is kept in pwd so answer
 * can apply it to UserConfig and the saved account when the change succeeds.
 */
package com.garsaza.tang.set.source;

import android.text.InputType;

import com.garsaza.LinphoneManager;
import com.garsaza.tang.set.Misc;
import com.garsaza.tang.set.UserConfig;

import org.json.JSONObject;

public class SettingRetakePwd extends SettingDialog {
	private String pwd;

	@Override
	protected void init() {
		title.setText("修改密码");
		show(edit1, "原密码").setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		show(edit2, "新密码");
		show(edit3, "确认新密码");
	}

	@Override
	protected void onOk() {
		UserConfig config = UserConfig.getInstance();
		String old = edit1.getText().toString();
		String pw = edit2.getText().toString();
		String again = edit3.getText().toString();
		// The checks run in this order and stop at the first failure; for example, a correct old
		// password with the new password 12345 gets only the too-short message.
		if (old.equals("") || pw.equals("") || again.equals(""))
			toast("密码不能为空");
		else if (!old.equals(config.pwd))
			toast("原密码错误！");
		else if (pw.length() < 6)
			toast("密码长度不够");
		else if (!pw.equals(again))
			toast("两次输入的密码不一致！");
		else {
			pwd = pw;
			post("change_password", new String[] { "uid", "phone", "oldpwd",
					"newpwd" }, new String[] { config.uid, config.phone,
					Misc.cryptDataByPwd(old), Misc.cryptDataByPwd(pw) });
		}
	}

	@Override
	protected void answer(JSONObject json) {
		if (json.optInt("result", -1) == 0) {
			UserConfig config = UserConfig.getInstance();
			config.pwd = pwd;
			LinphoneManager.createAndStart(getActivity()).saveAccount(
					config.phone, pwd, "");
		}
		// Runs whether or not the change succeeded, after any local update.
		super.answer(json);
	}
}
