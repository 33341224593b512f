/*
 * Shows a phone number field with a call button and places SIP calls through LinphoneManager. The
 * argument "phone" fills the field in, and "start" set to true also dials at once while the view
 * is built.
 */
package com.garsaza;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

/** The dialer: a number and a call button; "start" in the arguments places the call at once. */
public class DialerFragment extends Fragment implements View.OnClickListener {
	private EditText number;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialer, container, false);
		number = (EditText) view.findViewById(R.id.dialer_number);
		view.findViewById(R.id.dialer_call).setOnClickListener(this);
		Bundle b = getArguments();
		if (b != null && b.getString("phone") != null) {
			number.setText(b.getString("phone"));
			if (b.getBoolean("start"))
				call();
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		call();
	}

	/**
	 * Trims the field and does nothing for an empty or blank number. The field is bound in
	 * onCreateView, so this must run after it. Once the call is started, setList is called on the
	 * App.
	 */
	private void call() {
		String phone = number.getText().toString().trim();
		if (phone.length() == 0)
			return;
		LinphoneManager.createAndStart(getActivity()).newOutgoingCall(phone);
		((App) getActivity().getApplication()).setList();
	}
}
