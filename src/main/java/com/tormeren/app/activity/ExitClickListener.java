/*
 * Positive-button listener of the exit prompt. It switches the key mapping into keyboard mode with
 * layout 0 through the activity's setMode.
 */
package com.tormeren.app.activity;

import android.content.DialogInterface;

class ExitClickListener implements DialogInterface.OnClickListener
{
    final TormerenAppActivity activity;

    ExitClickListener ( TormerenAppActivity activity )
    {
        this.activity = activity;
    }

    @Override
    public void onClick ( DialogInterface paramDialogInterface, int which )
    {
        this.activity.setMode ( 0 );
    }
}
