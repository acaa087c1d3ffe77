package com.peldevo.keymapping;

import android.util.Log;

/**
 * Runs while the loading sign shows: counts loadingStep up every 100 ms and, after 50 steps or
 * once the threads are stopped, hides the sign through loadingHandler.
 */
class LoadingTask implements Runnable {

	final FloatingWindow window;

	LoadingTask(FloatingWindow window) {
		this.window = window;
	}

	@Override
	public void run() {
		while (this.window.loadingStep < 50 && !KeyMappingConfig.threadStopped) {
			try {
				Thread.sleep(100L);
			} catch (InterruptedException e) {
				Log.e("LoadingTask", e.toString());
			}
			this.window.loadingStep++;
		}
		this.window.loadingHandler.sendEmptyMessage(1);
	}
}
