/*
 * Restores main-icon mode when a hover reaches the view while floatLeftView is visible, without
 * consuming the hover event.
 */
package com.peldevo.keymapping;

import android.view.MotionEvent;
import android.view.View;

class ShowHoverListener implements View.OnHoverListener {
	final FloatingWindow window;

	ShowHoverListener(FloatingWindow window) {
		this.window = window;
	}

	@Override
	public boolean onHover(View v, MotionEvent event) {
		if (window.floatLeftView.getVisibility() == View.VISIBLE) {
			window.setMainIconMode(true);
		}
		return false;
	}
}
