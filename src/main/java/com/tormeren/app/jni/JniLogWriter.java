/*
 * Appends one piece of log text to a file as a Runnable, so the write can run off the calling
 * thread; any I/O error is only logged under the writeLog tag.
 */
package com.tormeren.app.jni;

import android.util.Log;

import java.io.FileWriter;
import java.io.IOException;

/**
 * Adds logInfo to the end of the file at dstPath, for JniInterface.writeLog.
 */
class JniLogWriter implements Runnable {
    final String dstPath;
    final String logInfo;

    JniLogWriter(String dstPath, String logInfo) {
        this.dstPath = dstPath;
        this.logInfo = logInfo;
    }

    @Override
    public void run() {
        try {
            // The true flag opens the file in append mode, so text already in it stays and the new
            // text goes after it.
            FileWriter writer = new FileWriter(this.dstPath, true);
            writer.write(this.logInfo);
            writer.close();
        } catch (IOException e) {
            Log.e("writeLog", e.toString());
        }
    }
}
