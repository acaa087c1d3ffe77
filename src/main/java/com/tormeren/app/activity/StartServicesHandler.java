/*
 * Handler that starts the key-mapping service and then the floating window service for any
 * message. StartServicesRunnable posts to it from a worker thread, so the services start on this
 * handler's thread.
 */
package com.tormeren.app.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.peldevo.keymapping.FloatingWindow;
import com.game.motionelf.KeyMapping;

class StartServicesHandler extends Handler
{
    final TormerenAppActivity activity;

    StartServicesHandler ( TormerenAppActivity activity )
    {
        this.activity = activity;
    }

    @Override
    public void handleMessage ( Message msg )
    {
        activity.startService ( new Intent ( activity, KeyMapping.class ) );
        activity.startService (new Intent(activity,  FloatingWindow.class));
    }
}
