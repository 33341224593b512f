package com.garsaza.tang.set.source;

import android.content.pm.PackageManager;

import com.garsaza.R;

public class SettingHelp extends SettingDialog {
	@Override
	protected void init() {
		if (getArguments().getInt("type") != 0)
			return;
		title.setText("关于");
		try {
			text.setText(getString(R.string.app_name)
					+ " "
					+ getActivity().getPackageManager().getPackageInfo(
							getActivity().getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
		}
	}
}
