/*
 * Opens with a querying notice, posts a balance request carrying the user's uid, then shows the
 * returned balance in yuan when the answer's result is 0.
 */
package com.garsaza.tang.set.source;

import com.garsaza.tang.set.UserConfig;

import org.json.JSONObject;

public class SettingNumQuery extends SettingDialog {
	@Override
	protected void init() {
		title.setText("余额查询");
		text.setText("正在查询...");
		post("balance", new String[] { "uid" },
				new String[] { UserConfig.getInstance().uid });
	}

	@Override
	protected void answer(JSONObject json) {
		// A missing result reads as -1, so only an explicit 0 counts as success; every other
		// answer goes to SettingDialog's own handling.
		if (json.optInt("result", -1) == 0)
			text.setText("您的余额为：" + json.optString("balance") + "元");
		else
			super.answer(json);
	}
}
