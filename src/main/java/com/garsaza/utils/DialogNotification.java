/*
 * Wraps an AlertDialog whose two buttons both report to this object, which forwards each press to
 * the ButtonListener given through setButtonListener.
 */
package com.garsaza.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/** A title, a message and 确定 / 取消 buttons handed to a ButtonListener. */
public class DialogNotification implements DialogInterface.OnClickListener {
	private AlertDialog dialog;
	private ButtonListener listener;

	public DialogNotification(Context context, String title, String msg) {
		dialog = new AlertDialog.Builder(context).setTitle(title)
				.setMessage(msg).setPositiveButton("确定", this)
				.setNegativeButton("取消", this).create();
	}

	@Override
	public void onClick(DialogInterface d, int which) {
		// Any button other than the positive one counts as cancel. The listener must be set before
		// a press, because it is used without a null check.
		if (which == DialogInterface.BUTTON_POSITIVE)
			listener.onClickConfirm();
		else
			listener.onClickCancel();
	}

	public void setButtonListener(ButtonListener listener) {
		this.listener = listener;
	}

	public void show() {
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}
}
