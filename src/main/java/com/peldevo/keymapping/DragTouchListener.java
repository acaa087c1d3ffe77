/*
 * Lets the user drag the floating main icon and decides on release whether the gesture was a tap
 * or a move. On press it records the offset between the window position and the finger, on move it
 * hands the event to FloatingWindow.moveWindow, and on release it snaps the icon back to its home
 * spot at x 0, y 80 times imageScale.
 */
package com.peldevo.keymapping;

import android.view.MotionEvent;
import android.view.View;

/** 拖动和点击事件监听 */
class DragTouchListener implements View.OnTouchListener {
	final FloatingWindow window;

	DragTouchListener(FloatingWindow window) {
		this.window = window;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (window.mainIconView.getVisibility() == View.VISIBLE) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// The offset keeps the icon from jumping under the finger when moveWindow
				// repositions it from raw coordinates.
				window.offsetX = window.mainIconHolder.layoutParams.x
						- event.getRawX();
				window.offsetY = window.mainIconHolder.layoutParams.y
						- event.getRawY();
				break;

			case MotionEvent.ACTION_MOVE:
				window.moveWindow(event);
				break;

			case MotionEvent.ACTION_UP:
				// A tap means the icon ended within 100 times imageScale of its home spot on both
				// axes; at scale 1, a release at 50,150 gives 50 and 70, both within 100, so it
				// counts as a tap.
				boolean isSimpleTap = !(Math
						.abs(window.mainIconHolder.layoutParams.x) > 100.0F * KeyMappingConfig.imageScale)
						&& !(Math.abs(window.mainIconHolder.layoutParams.y
								- (int) (KeyMappingConfig.imageScale * 80.0F)) > 100.0F * KeyMappingConfig.imageScale);
				if (isSimpleTap) {
					window.keyHandler.sendEmptyMessage(0);
					window.setFloatingVisible(true);
				} else {
					window.startApp();
				}
				window.mainIconHolder.moveTo(0,
						(int) (KeyMappingConfig.imageScale * 80.0F));
				break;
			}
		}
		// Returning true consumes every touch event, even while the main icon is hidden.
		return true;
	}
}
