/*
 * Confirm-button listener for a dialog: a click starts the update install on the owning
 * FloatingWindow.
 */
package com.peldevo.keymapping;

import android.content.DialogInterface;

/** 弹窗确定按钮监听 */
class ConfirmClickListener implements DialogInterface.OnClickListener {
	final FloatingWindow window;

	ConfirmClickListener(FloatingWindow window) {
		this.window = window;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		window.installUpdate();
	}
}
