/*
 * Asks for a friend's phone number and, when it is non-empty, posts a recommend request that pairs
 * the user's uid with that number; an empty field only shows a toast.
 */
package com.garsaza.tang.set.source;

import com.garsaza.tang.set.UserConfig;

public class SettingRecomm extends SettingDialog {
	@Override
	protected void init() {
		title.setText("推荐好友");
		show(edit1, "好友的手机号码");
	}

	@Override
	protected void onOk() {
		String phone = str(edit1);
		if (phone.equals(""))
			toast("请输入好友的手机号码");
		else
			post("recommend", new String[] { "uid", "phone" }, new String[] {
					UserConfig.getInstance().uid, phone });
	}
}
