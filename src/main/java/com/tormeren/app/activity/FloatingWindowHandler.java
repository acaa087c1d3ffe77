/*
 * Handler that, for any message, asks the activity to shut the floating window, which happens only
 * when one exists.
 */
package com.tormeren.app.activity;

import android.os.Handler;
import android.os.Message;

class FloatingWindowHandler extends Handler
{
    final TormerenAppActivity activity;

    FloatingWindowHandler ( TormerenAppActivity activity )
    {
        this.activity = activity;
    }

    @Override
    public void handleMessage ( Message msg )
    {
        activity.exitFloatingWindow ();
    }
}
