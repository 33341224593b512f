/*
 * Call-settings dialog with one checkbox stored under pref_show_num_calltype; OK just closes it.
 */
package com.garsaza.tang.set.source;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CompoundButton;

import com.garsaza.R;

public class SettingCallSet extends SettingDialog {
	@Override
	protected void init() {
		title.setText("拨打设置");
		final SharedPreferences p = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		final String key = getString(R.string.pref_show_num_calltype);
		check.setVisibility(View.VISIBLE);
		check.setText("拨打电话时使用本软件");
		// The saved state is set before the listener is attached, so showing it writes nothing.
		check.setChecked(p.getBoolean(key, false));
		check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton b, boolean on) {
				// Each toggle is committed at once, so cancelling the dialog keeps it.
				p.edit().putBoolean(key, on).commit();
			}
		});
	}
}
