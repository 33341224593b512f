/*
 * Shows a choice of charge methods in which only the guanfang_chrage row has a click listener;
 * tapping it opens Chargefragment and closes this dialog.
 */
package com.garsaza;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class ChargechoseFragment extends DialogFragment implements View.OnClickListener{
	private RelativeLayout zhifubao,guanfang,wechat_chrage,wangyin;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view =inflater.inflate(R.layout.add_charge, null);
		guanfang=(RelativeLayout) view.findViewById(R.id.guanfang_chrage);
		guanfang.setOnClickListener(this);
		return view;
	}
	@Override
	public void onClick(View v) {
		int id =v.getId();
		switch (id) {
		case R.id.guanfang_chrage:
			Chargefragment charge=new Chargefragment();
			charge.setStyle(STYLE_NO_TITLE, 0);
			// Requires a live LinphoneActivity instance, whose fragment manager hosts the new
			// dialog before this one is dismissed.
			charge.show(LinphoneActivity.instance().getSupportFragmentManager(), "charge");
			dismiss();
			break;
		default:
			break;
		}
	}
}
