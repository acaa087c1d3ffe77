/*
 * Dialog button listener for cancelling the exit prompt. It calls setMode with 1, which turns
 * keyboard mode on with active layout 1.
 */
package com.tormeren.app.activity;

import android.content.DialogInterface;

class CancelExitClickListener implements DialogInterface.OnClickListener
{
    final TormerenAppActivity activity;

    CancelExitClickListener ( TormerenAppActivity activity )
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface paramDialogInterface, int which)
    {
        this.activity.setMode ( 1 );
    }
}
