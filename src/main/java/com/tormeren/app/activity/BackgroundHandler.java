/*
 * Handler that sends the app to the home screen through the activity's moveToBackground whenever
 * any message arrives. It ignores the message contents.
 */
package com.tormeren.app.activity;

import android.os.Handler;
import android.os.Message;

class BackgroundHandler extends Handler
{
    final TormerenAppActivity activity;

    BackgroundHandler ( TormerenAppActivity activity )
    {
        this.activity = activity;
    }

    @Override
    public void handleMessage ( Message msg )
    {
        activity.moveToBackground ();
    }
}
