/*
 * Handler that shows the message's obj as a short toast. obj is cast to String, so a message
 * carrying any other type fails the cast.
 */
package com.tormeren.app.activity;

import android.os.Handler;
import android.os.Message;

class ToastHandler extends Handler
{
    final TormerenAppActivity activity;

    ToastHandler ( TormerenAppActivity activity )
    {
        this.activity = activity;
    }

    @Override
    public void handleMessage ( Message msg )
    {
        activity.showToast ( (String)msg.obj );
    }
}
