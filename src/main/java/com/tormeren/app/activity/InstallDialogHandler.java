/*
 * Handler that shows the activity's install prompt dialog for any message, so code on other
 * threads can trigger the dialog through it.
 */
package com.tormeren.app.activity;

import android.os.Handler;
import android.os.Message;

class InstallDialogHandler extends Handler
{
    final TormerenAppActivity activity;

    InstallDialogHandler(TormerenAppActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg)
    {
        activity.showInstallWdjDialog();
    }
}
