/*
 * On any generic motion over its view, hides the key hint, stores the event's x and y truncated to
 * ints in KeyMapping.touchX/touchY and marks dragging; returning false leaves the event
 * unconsumed.
 */
package com.peldevo.keymapping;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.game.motionelf.KeyMapping;

class JoystickMotionListener implements View.OnGenericMotionListener {

	final FloatingWindow window;

	JoystickMotionListener(FloatingWindow window) {
		this.window = window;
	}

	@Override
	public boolean onGenericMotion(View view, MotionEvent event) {
		FloatingWindow.keyHintView.setVisibility(View.INVISIBLE);
		Log.e("onGenericMotion",
				" directly get joystick data x: " + event.getX() + " ,y:"
						+ event.getY());
		KeyMapping.touchX = (int) event.getX();
		KeyMapping.touchY = (int) event.getY();
		KeyMapping.dragging = true;
		return false;
	}
}
