/*
 * Handler that splits the message text on ';' and stores the first part as the activity's apkPath.
 * It passes any non-empty second part, prefixed by a newline, to showUpdateDialog.
 */
package com.tormeren.app.activity;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

class MessageParseHandler extends Handler
{
    final TormerenAppActivity activity;

    MessageParseHandler ( TormerenAppActivity activity )
    {
        this.activity = activity;
    }

    // message text is "<apk path>;<update info>"
    @Override
    public void handleMessage(Message msg)
    {
        String[] results = msg.obj.toString ().split ( ";" );
        String updateInfo = "";
        // A text of only ";" splits to an empty array, which leaves apkPath as it was.
        if ( results != null && results.length > 0 )
        {
            activity.apkPath = results[0];
            // Example: "a.apk;Fixes" gives info "\nFixes", while "a.apk" alone gives empty info.
            if ( results.length >= 2 && !results[1].equals ( "" ) )
            {
                updateInfo += "\n";
                updateInfo += results[1];
            }
        }
        Log.i( "tormeren", activity.apkPath );
        activity.showUpdateDialog ( updateInfo );
    }
}
