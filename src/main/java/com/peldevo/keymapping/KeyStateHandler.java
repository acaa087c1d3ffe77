/*
 * Runs once per message, normally the one-per-second tick from PollThread. It refreshes package
 * state, hides the main icon after more than five idle ticks while helpPage is "0", and otherwise
 * shows it. It then shows icon 1 for the first two ticks and switches to icon 0 on the third,
 * after which it stays on icon 0 until altIconPolls is reset.
 */
package com.peldevo.keymapping;

import android.os.Handler;
import android.os.Message;

/** 按键状态处理器 */
class KeyStateHandler extends Handler {
	final FloatingWindow window;

	KeyStateHandler(FloatingWindow window) {
		this.window = window;
	}

	@Override
	public void handleMessage(Message msg) {
		window.onPackageChanged();
		if (window.helpPage.equals(KeyMappingConfig.keyCombos[0])) {
			if (window.mainIconShown) {
				// A negative idlePolls is left alone, so the auto-hide count only runs from zero
				// upward.
				if (window.idlePolls >= 0) {
					window.idlePolls++;
				}
				if (window.idlePolls > 5) {
					window.setMainIconMode(false);
				}
			}
		} else if (!window.mainIconShown) {
			window.setMainIconMode(true);
		}
		if (FloatingWindow.altIconPolls >= 2) {
			if (FloatingWindow.altIconShown) {
				window.switchMainIcon(0);
			}
			FloatingWindow.altIconShown = false;
			return;
		}
		FloatingWindow.altIconPolls += 1;
		if (!FloatingWindow.altIconShown) {
			window.switchMainIcon(1);
		}
		FloatingWindow.altIconShown = true;
	}
}
