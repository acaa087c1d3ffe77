/*
 * Handler that shows the activity's network error dialog for any message it receives; that dialog
 * has a single OK button.
 */
package com.tormeren.app.activity;

import android.os.Handler;
import android.os.Message;

class NetworkErrorHandler extends Handler
{
    final TormerenAppActivity activity;

    NetworkErrorHandler ( TormerenAppActivity activity )
    {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg)
    {
        activity.showNetworkErrorDialog ();
    }
}
