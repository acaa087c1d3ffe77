/*
 * Worker-thread task that only posts an empty message to the activity's startServicesHandler, so
 * the services start on that handler's thread.
 */
package com.tormeren.app.activity;

class StartServicesRunnable implements Runnable
{
    final TormerenAppActivity activity;

    StartServicesRunnable ( TormerenAppActivity activity )
    {
        this.activity = activity;
    }

    @Override
    public void run ()
    {
        activity.startServicesHandler.sendEmptyMessage ( 0 );
    }
}
