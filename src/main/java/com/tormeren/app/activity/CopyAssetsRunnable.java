/*
 * Background task that onCreate starts on its own thread. It copies bundled config, image and
 * plist assets into the app's files storage, then raises KeyMappingConfig.copyFinished.
 */
package com.tormeren.app.activity;

import android.os.Build;
import android.util.Log;

import com.peldevo.keymapping.KeyMappingConfig;

class CopyAssetsRunnable implements Runnable
{
    final TormerenAppActivity activity;

    CopyAssetsRunnable ( TormerenAppActivity activity )
    {
        this.activity = activity;
    }

    @Override
    public void run ()
    {
        Log.i("Product Model: ", Build.MODEL + "," + Build.VERSION.SDK + "," + Build.VERSION.RELEASE);
        Log.i("copyAssetsToSD: ", "Call");
        activity.copyAssets ( "cfg", "use/cfg", "cfg" );
        activity.copyAssets ( "cfg", "use/cfg", "jpg" );
        activity.copyAssets ( "icons_normal", "use/icons_normal", "png" );
        activity.copyAssets ( "icons_promotion", "use/icons_promotion", "jpg" );
        activity.copyPlistFiles();
        // This is set once every copy call returns. Each copy logs its own per-file failures
        // instead of throwing, so the flag is raised even when some files were not copied.
        KeyMappingConfig.copyFinished = true;
    }
}
