/*
 * Inflates setting_text, takes its title from TITLES and its body from MSG.text(type), and shows a
 * no-information placeholder when Util.isNull finds that text missing.
 */
package com.garsaza.tang.set.source;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garsaza.R;
import com.garsaza.tang.db.MSG;
import com.garsaza.tang.set.Util;

/** "type" 0 tariffs, 1 recharge help, 2 usage help: the texts MSG fetched. */
public class SettingMes extends Fragment {
	/**
	 * Indexed directly by "type", so the argument must be 0, 1 or 2; any other value throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static final String[] TITLES = { "资费说明", "充值说明", "使用帮助" };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		int type = getArguments().getInt("type");
		View v = inflater.inflate(R.layout.setting_text, null);
		((TextView) v.findViewById(R.id.setting_text_title)).setText(TITLES[type]);
		String s = MSG.getInstance().text(type);
		((TextView) v.findViewById(R.id.setting_text_content)).setText(Util
				.isNull(s) ? "暂无信息" : s);
		return v;
	}
}
