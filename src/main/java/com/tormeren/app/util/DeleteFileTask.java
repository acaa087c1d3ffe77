package com.tormeren.app.util;

import android.content.Context;
import android.util.Log;

import java.io.File;

/**
 * Deletes one file off the UI thread, for AppUtils.deleteInBackground.
 */
class DeleteFileTask implements Runnable {
	final File file;
	final Context context;

	DeleteFileTask(File file, Context context) {
		this.file = file;
		this.context = context;
	}

	@Override
	public void run() {
		if (!this.file.delete()) {
			Log.e("DeleteFileTask", this.file.getPath());
		}
	}
}
