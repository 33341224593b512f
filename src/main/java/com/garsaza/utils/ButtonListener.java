/*
 * Callbacks DialogNotification uses: onClickConfirm for its positive button and onClickCancel for
 * any other.
 */
package com.garsaza.utils;

public interface ButtonListener {
	void onClickConfirm();

	void onClickCancel();
}
