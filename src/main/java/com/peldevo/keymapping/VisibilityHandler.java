/*
 * Message code 0 shows the loading view on the window; any other code hides it.
 */
package com.peldevo.keymapping;

import android.os.Handler;
import android.os.Message;

class VisibilityHandler extends Handler {
	final FloatingWindow window;

	VisibilityHandler(FloatingWindow window) {
		this.window = window;
	}

	@Override
	public void handleMessage(Message msg) {
		boolean show = msg.what == 0;
		window.showLoading(show);
	}
}
