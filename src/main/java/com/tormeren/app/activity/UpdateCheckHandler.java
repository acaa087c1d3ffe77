/*
 * Handler that shows the activity's install-GP dialog for any message. The activity stores it in
 * installGpDialogHandler.
 */
package com.tormeren.app.activity;

import android.os.Handler;
import android.os.Message;

class UpdateCheckHandler extends Handler
{
    final TormerenAppActivity activity;

    UpdateCheckHandler ( TormerenAppActivity activity )
    {
        this.activity = activity;
    }

    @Override
    public void handleMessage ( Message msg )
    {
        activity.showInstallGpDialog ();
    }
}
