/*
 * Restores main-icon mode on a touch down while floatLeftView is visible; returning true consumes
 * every touch event.
 */
package com.peldevo.keymapping;

import android.view.MotionEvent;
import android.view.View;

/** 图标点击事件监听 */
class ShowTouchListener implements View.OnTouchListener {
	final FloatingWindow window;

	ShowTouchListener(FloatingWindow window) {
		this.window = window;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (window.floatLeftView.getVisibility() == View.VISIBLE) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				window.setMainIconMode(true);
				break;
			}
		}
		return true;
	}
}
