/*
 * For type 0 only, sets the dialog title to the about heading and its text to the app name
 * followed by UserConfig's v; other types leave both untouched.
 */
package com.garsaza.tang.set.source;

import com.garsaza.R;
import com.garsaza.tang.set.UserConfig;

public class SettingHelp extends SettingDialog {
	@Override
	protected void init() {
		if (getArguments().getInt("type") != 0)
			return;
		title.setText("关于");
		text.setText(getString(R.string.app_name) + " " + UserConfig.getInstance().v);
	}
}
