/*
 * Routes every touch on the button's main icon to FloatingButton.handleTouch and always consumes
 * it, so no other listener receives it.
 */
package com.peldevo.keymapping;

import android.view.MotionEvent;
import android.view.View;

class ButtonTouchListener implements View.OnTouchListener {

	final FloatingButton button;

	ButtonTouchListener(FloatingButton button) {
		this.button = button;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		this.button.handleTouch(event, this.button.mainView);
		return true;
	}
}
