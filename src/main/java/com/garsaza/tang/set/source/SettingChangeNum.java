/*
 * Change-number dialog. OK posts the uid and the new number to change_phone.
 */
package com.garsaza.tang.set.source;

import com.garsaza.LinphoneManager;
import com.garsaza.tang.set.UserConfig;

import org.json.JSONObject;

public class SettingChangeNum extends SettingDialog {
	private String num;

	@Override
	protected void init() {
		title.setText("更换号码");
		show(edit1, "新号码");
	}

	@Override
	protected void onOk() {
		// The number is kept in a field because the answer arrives later, on the main thread.
		num = str(edit1);
		post("change_phone", new String[] { "uid", "phone" }, new String[] {
				UserConfig.getInstance().uid, num });
	}

	@Override
	protected void answer(JSONObject json) {
		if (json.optInt("result", -1) == 0) {
			UserConfig config = UserConfig.getInstance();
			config.setPhone(num);
			// On success the SIP account switches to the new number with the current password, and
			// the empty domain makes saveAccount use the default. The server's "msg" is shown
			// either way.
			LinphoneManager.createAndStart(getActivity()).saveAccount(num,
					config.pwd, "");
		}
		super.answer(json);
	}
}
