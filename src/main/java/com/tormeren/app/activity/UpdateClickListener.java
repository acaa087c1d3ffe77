/*
 * Update-button listener of the update prompt. It passes the activity and its apkPath to
 * AppUtils.deleteInBackground, and apkPath is read at click time, not when the dialog was built.
 */
package com.tormeren.app.activity;

import android.content.DialogInterface;

import com.tormeren.app.util.AppUtils;

class UpdateClickListener implements DialogInterface.OnClickListener
{
    final TormerenAppActivity activity;

    UpdateClickListener ( TormerenAppActivity activity )
    {
        this.activity = activity;
    }

    @Override
    public void onClick ( DialogInterface paramDialogInterface, int which )
    {
        AppUtils.deleteInBackground ( this.activity, this.activity.apkPath );
    }
}
