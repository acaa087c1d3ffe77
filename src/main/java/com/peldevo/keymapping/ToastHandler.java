/*
 * Shows msg.obj as a short toast with the window as Context; the object must be a String or the
 * cast throws.
 */
package com.peldevo.keymapping;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class ToastHandler extends Handler {
	final FloatingWindow window;

	ToastHandler(FloatingWindow window) {
		this.window = window;
	}

	@Override
	public void handleMessage(Message msg) {
		String text = (String) msg.obj;
		Toast.makeText(window, text, Toast.LENGTH_SHORT).show();
	}
}
