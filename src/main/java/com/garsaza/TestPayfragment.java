/*
 * Shows a dialog inflated from test_pay with two text entries, baoyue and zhichon, and registers
 * this fragment as the click listener of both. onClick only calls getId on the clicked view.
 */
package com.garsaza;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class TestPayfragment extends DialogFragment implements View.OnClickListener {

	private TextView baoyue;
	private TextView zhichon;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Both ids must be present in test_pay, or setOnClickListener throws on a null view.
		View v = inflater.inflate(R.layout.test_pay, null);
		zhichon = (TextView)v.findViewById(R.id.zhichon);
		zhichon.setOnClickListener(this);
		baoyue = (TextView)v.findViewById(R.id.baoyue);
		baoyue.setOnClickListener(this);
		
		return v;
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}

}
