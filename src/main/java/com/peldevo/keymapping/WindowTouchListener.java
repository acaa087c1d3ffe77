/*
 * Consumes every touch on the window; only an ACTION_DOWN while helpView is visible is passed on,
 * as view-local x and y, to handleHelpTouch.
 */
package com.peldevo.keymapping;

import android.view.MotionEvent;
import android.view.View;

class WindowTouchListener implements View.OnTouchListener {

	final FloatingWindow window;

	WindowTouchListener(FloatingWindow window) {
		this.window = window;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (this.window.helpView.getVisibility() != View.VISIBLE) {
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			this.window.handleHelpTouch(event.getX(), event.getY());
			break;
		default:
			break;
		}
		return true;
	}
}
