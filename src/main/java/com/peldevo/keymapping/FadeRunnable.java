/*
 * Background ticker for a button's fade: every 20 ms it posts an empty message to fadeHandler
 * until fading clears or KeyMappingConfig.threadStopped is set.
 */
package com.peldevo.keymapping;

import android.util.Log;

class FadeRunnable implements Runnable {

	final FloatingButton button;

	FadeRunnable(FloatingButton button) {
		this.button = button;
	}

	@Override
	public void run() {
		while (this.button.fading && !KeyMappingConfig.threadStopped) {
			try {
				Thread.sleep(20L);
			} catch (InterruptedException e) {
				Log.e("ImageButton.setAnimation", e.toString());
			}
			this.button.fadeHandler.sendEmptyMessage(0);
		}
	}
}
