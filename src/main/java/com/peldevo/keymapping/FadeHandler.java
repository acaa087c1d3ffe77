/*
 * Steps the alpha of the spare window by fadeStep on each message, bouncing at 0 and stopping at 1
 * to open the help page.
 */
package com.peldevo.keymapping;

import android.os.Handler;
import android.os.Message;

/**
 * 窗口透明度渐变处理器
 * 逐步调整透明度，降到 0 时改为递增，升到 1 时停止并打开帮助。
 */
class FadeHandler extends Handler {
	final FloatingWindow window;

	FadeHandler(FloatingWindow window) {
		this.window = window;
	}

	@Override
	public void handleMessage(Message msg) {
		// Messages are ignored unless a fade toward help is running, so stray messages cannot
		// change alpha.
		if (!window.fadingToHelp)
			return;

		window.spareHolder.layoutParams.alpha += window.fadeStep;

		if (window.spareHolder.layoutParams.alpha <= 0.0F) {
			window.spareHolder.layoutParams.alpha = 0.0F;
			// At 0 the step is forced positive, so a fade-out turns into a fade-in.
			window.fadeStep = Math.abs(window.fadeStep);
		} else if (window.spareHolder.layoutParams.alpha >= 1.0F) {
			window.spareHolder.layoutParams.alpha = 1.0F;
			window.fadingToHelp = false;
			window.openHelp();
		}
		// The new alpha takes effect only after the layout is pushed back to the WindowManager.
		window.spareHolder.windowManager.updateViewLayout(window.spareHolder.view,
				window.spareHolder.layoutParams);
	}
}
