/*
 * Shows the daily check-in notice and, on OK, posts a checkin request with the user's uid;
 * SettingDialog handles the answer.
 */
package com.garsaza.tang.set.source;

import com.garsaza.tang.set.UserConfig;

public class Settingqiandao extends SettingDialog {
	@Override
	protected void init() {
		title.setText("每日签到");
		text.setText("签到领取话费");
	}

	@Override
	protected void onOk() {
		post("checkin", new String[] { "uid" },
				new String[] { UserConfig.getInstance().uid });
	}
}
