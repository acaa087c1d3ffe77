package com.tormeren.app.activity;

import android.content.DialogInterface;

import com.peldevo.keymapping.KeyMappingConfig;

/**
 * The yes button only sets installWdj. The dialog has no other button.
 */
class WdjInstallClickListener implements DialogInterface.OnClickListener
{
    final TormerenAppActivity activity;

    WdjInstallClickListener ( TormerenAppActivity activity )
    {
        this.activity = activity;
    }

    @Override
    public void onClick ( DialogInterface paramDialogInterface, int which )
    {
        KeyMappingConfig.installWdj = true;
    }
}
