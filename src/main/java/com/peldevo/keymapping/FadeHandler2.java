/*
 * Applies one fade tick per message to a FloatingButton. It adds fadeStep to the visible window's
 * alpha, bounces at 0 and stops at 1, then runs the owner's menu action for the button's index.
 */
package com.peldevo.keymapping;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class FadeHandler2 extends Handler {

	final FloatingButton button;

	FadeHandler2(FloatingButton button) {
		this.button = button;
	}

	@Override
	public void handleMessage(Message msg) {
		if (this.button.fading) {
			// The main window is faded when it is visible; the sub window is used only while the
			// main one is hidden.
			if (this.button.mainView.getVisibility() == View.VISIBLE) {
				this.button.mainWindow.layoutParams.alpha += this.button.fadeStep;
				// With alpha starting at 1 and a step of -0.1, about ten ticks reach 0, the step
				// flips to +0.1, and about ten more return to 1.
				if (this.button.mainWindow.layoutParams.alpha <= 0.0f) {
					this.button.mainWindow.layoutParams.alpha = 0.0f;
					this.button.fadeStep = Math
							.abs(this.button.fadeStep);
				} else if (this.button.mainWindow.layoutParams.alpha >= 1.0f) {
					this.button.mainWindow.layoutParams.alpha = 1.0f;
					// Clearing fading here also ends the FadeRunnable loop, and any ticks still
					// queued fail the check above, so the action runs once per fade.
					this.button.fading = false;
					this.button.owner.handleMenuAction(this.button.index);
				}
				this.button.mainWindow.windowManager.updateViewLayout(
						this.button.mainWindow.view,
						this.button.mainWindow.layoutParams);
				return;
			} else if (this.button.subView != null
					&& this.button.subView.getVisibility() == View.VISIBLE) {
				this.button.subWindow.layoutParams.alpha += this.button.fadeStep;
				if (this.button.subWindow.layoutParams.alpha <= 0.0f) {
					this.button.subWindow.layoutParams.alpha = 0.0f;
					this.button.fadeStep = Math
							.abs(this.button.fadeStep);
				} else if (this.button.subWindow.layoutParams.alpha >= 1.0f) {
					this.button.subWindow.layoutParams.alpha = 1.0f;
					this.button.fading = false;
					this.button.owner.handleMenuAction(this.button.index);
				}
				this.button.subWindow.windowManager.updateViewLayout(
						this.button.subWindow.view,
						this.button.subWindow.layoutParams);
			}
		}
	}
}
