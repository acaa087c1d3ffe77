/*
 * Background timer that posts an empty message to keyHandler once per second until
 * KeyMappingConfig.threadStopped is set.
 */
package com.peldevo.keymapping;

import android.util.Log;

/**
 * 轮询线程
 * 每秒向Handler发送一次消息，直到停止标记被置位。
 */
class PollThread extends Thread {
	final FloatingWindow window;

	PollThread(FloatingWindow window) {
		this.window = window;
	}

	@Override
	public void run() {
		// The flag is checked only here, so one more message can follow after it is set, and an
		// interrupt is only logged.
		while (!KeyMappingConfig.threadStopped) {
			try {
				Thread.sleep(1000L);
			} catch (InterruptedException e) {
				Log.e("FloatingWidow_ThreadSleepError", e.toString());
			}
			window.keyHandler.sendEmptyMessage(0);
		}
	}
}
