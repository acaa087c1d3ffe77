/*
 * Negative-button listener of the update prompt. A click does nothing beyond the dialog's own
 * default dismissal.
 */
package com.tormeren.app.activity;

import android.content.DialogInterface;

class CancelUpdateClickListener implements DialogInterface.OnClickListener
{
    final TormerenAppActivity activity;

    CancelUpdateClickListener ( TormerenAppActivity activity )
    {
        this.activity = activity;
    }

    @Override
    public void onClick ( DialogInterface paramDialogInterface, int which )
    {
    }
}
