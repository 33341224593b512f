/*
 * Shows the phone number bound in UserConfig, or a not-bound notice when Util.isNull reports it
 * empty.
 */
package com.garsaza.tang.set.source;

import com.garsaza.tang.set.UserConfig;
import com.garsaza.tang.set.Util;

public class SettingOther extends SettingDialog {
	@Override
	protected void init() {
		String phone = UserConfig.getInstance().phone;
		title.setText("显号设置");
		text.setText(Util.isNull(phone) ? "当前未绑定号码" : "当前绑定号码：" + phone);
	}
}
