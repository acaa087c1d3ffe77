/*
 * Handler that passes msg.obj, cast to String, to showVersionDialog. A null obj selects the
 * check-version text instead of a version string.
 */
package com.tormeren.app.activity;

import android.os.Handler;
import android.os.Message;

class VersionDialogHandler extends Handler
{
    final TormerenAppActivity activity;

    VersionDialogHandler ( TormerenAppActivity activity )
    {
        this.activity = activity;
    }

    @Override
    public void handleMessage ( Message msg )
    {
        activity.showVersionDialog ( (String)msg.obj );
    }
}
