/*
 * Button listener that does nothing on click. It serves the single OK button of informational
 * dialogs, so those dialogs just close.
 */
package com.tormeren.app.activity;

import android.content.DialogInterface;

class EmptyClickListener implements DialogInterface.OnClickListener
{
    final TormerenAppActivity activity;

    EmptyClickListener ( TormerenAppActivity activity )
    {
        this.activity = activity;
    }

    @Override
    public void onClick ( DialogInterface paramDialogInterface, int which )
    {
    }
}
