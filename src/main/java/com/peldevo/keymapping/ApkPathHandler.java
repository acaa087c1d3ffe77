package com.peldevo.keymapping;

import android.os.Handler;
import android.os.Message;

import com.tormeren.app.util.AppUtils;

class ApkPathHandler extends Handler {

	final FloatingWindow window;

	ApkPathHandler(FloatingWindow window) {
		this.window = window;
	}

	@Override
	public void handleMessage(Message msg) {
		// This runs on any message. The path is the files directory plus "use/tormeren.apk", and
		// getFilesDirPath already ends in "/".
		this.window.apkFilePath = AppUtils.getFilesDirPath(this.window) + "use/tormeren.apk";
		this.window.showUpdateDialog();
	}

}
