/*
 * Builds alert dialogs titled "提示" with a single "确定" button; the caller shows them.
 */
package com.garsaza.tang.set;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;

public class DialogManager {
	private Context context;

	public DialogManager(Context context) {
		this.context = context;
	}

	/**
	 * The button only closes the dialog.
	 */
	public Dialog createDialogForConfirm(String msg) {
		return new AlertDialog.Builder(context).setTitle("提示").setMessage(msg)
				.setPositiveButton("确定", null).create();
	}

	/** OK shakes the field and gives it the focus. */
	public Dialog createShakeDialogForConfirm(String msg, final EditText field) {
		return new AlertDialog.Builder(context).setTitle("提示").setMessage(msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Moves the field up to 10 pixels sideways. CycleInterpolator(5) repeats
						// that five times in the 500 ms, one swing every 100 ms.
						TranslateAnimation shake = new TranslateAnimation(0, 10, 0, 0);
						shake.setInterpolator(new CycleInterpolator(5));
						shake.setDuration(500);
						field.startAnimation(shake);
						// The field gets the focus as the dialog closes, so the user can correct
						// it at once.
						field.requestFocus();
					}
				}).create();
	}
}
