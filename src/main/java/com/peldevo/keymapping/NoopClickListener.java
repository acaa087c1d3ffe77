/*
 * Dialog button listener that does nothing on click, leaving any dismissal to the dialog.
 */
package com.peldevo.keymapping;

import android.content.DialogInterface;

/** 空操作按钮监听 */
class NoopClickListener implements DialogInterface.OnClickListener {
	final FloatingWindow window;

	NoopClickListener(FloatingWindow window) {
		this.window = window;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
