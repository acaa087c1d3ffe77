/*
 * Handler that shows the activity's exit confirmation dialog for any message, so other threads can
 * request the dialog through it.
 */
package com.tormeren.app.activity;

import android.os.Handler;
import android.os.Message;

class ExitDialogHandler extends Handler
{
    final TormerenAppActivity activity;

    ExitDialogHandler ( TormerenAppActivity activity )
    {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg)
    {
        activity.showExitDialog ();
    }
}
