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
			if (window.helpOverlayVisible) {
				if (window.pageIndex >= 0) {
					FloatingWindow current = window;
					current.pageIndex = (1 + current.pageIndex);
				}
				if (window.pageIndex > 5) {
					window.setMainIconMode(false);
				}
			}
		} else if (!window.helpOverlayVisible) {
			window.setMainIconMode(true);
		}
		if (FloatingWindow.maxRetries >= 2) {
			if (FloatingWindow.floatingEnabled) {
				window.switchMainIcon(0);
			}
			FloatingWindow.floatingEnabled = false;
			return;
		}
		FloatingWindow.maxRetries += 1;
		if (!FloatingWindow.floatingEnabled) {
			window.switchMainIcon(1);
		}
		FloatingWindow.floatingEnabled = true;
	}
}
