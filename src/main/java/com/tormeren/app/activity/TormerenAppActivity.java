/*
 * Main Cocos2d-x activity that loads the native library and publishes itself as a static instance
 * and to JniInterface. It then starts two worker threads: one to start services and one to copy
 * bundled assets into files storage. Ten Handler fields, built in the constructor, let other
 * threads ask for UI work such as toasts, dialogs, going home or closing the floating window. Each
 * handler routes to one method here. Dialog buttons report back through small listener classes
 * that change KeyMappingConfig or act on apkPath.
 */
package com.tormeren.app.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.peldevo.keymapping.FloatingWindow;
import com.peldevo.keymapping.KeyMappingConfig;
import com.tormeren.app.util.AppUtils;
import com.tormeren.app.jni.JniInterface;
import com.game.motionelf.R;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.cocos2dx.lib.Cocos2dxActivity;

public class TormerenAppActivity extends Cocos2dxActivity
{
    /**
     * Static handle to the most recently created activity. It is set in onCreate and is not reset
     * in onDestroy.
     */
    public static TormerenAppActivity instance = null;
    public Handler floatingWindowHandler;
    public Handler backgroundHandler;
    /**
     * Holds an UpdateCheckHandler, whose messages show the install-GP dialog.
     */
    public Handler installGpDialogHandler;
    public Handler exitDialogHandler;
    public Handler versionDialogHandler;
    public Handler networkErrorHandler;
    public Handler messageParseHandler;
    public Handler installDialogHandler;
    public Handler startServicesHandler;
    public Handler toastHandler;
    /**
     * Package archive path. MessageParseHandler sets it; showUpdateDialog reads it, and
     * UpdateClickListener reads it again when the user chooses update.
     */
    public String apkPath;

    /**
     * Each handler uses the no-argument Handler constructor, so it binds to the looper of the
     * thread that creates the activity. They must exist before onCreate starts the worker thread
     * that posts to startServicesHandler.
     */
    public TormerenAppActivity()
    {
        startServicesHandler = new StartServicesHandler ( this );
        toastHandler = new ToastHandler ( this );
        floatingWindowHandler = new FloatingWindowHandler ( this );
        backgroundHandler = new BackgroundHandler ( this );
        installGpDialogHandler = new UpdateCheckHandler ( this );
        exitDialogHandler = new ExitDialogHandler ( this );
        versionDialogHandler = new VersionDialogHandler ( this );
        networkErrorHandler = new NetworkErrorHandler ( this );
        messageParseHandler = new MessageParseHandler ( this );
        installDialogHandler = new InstallDialogHandler ( this );
    }

    /**
     * Copies each file listed directly under assetsPath whose name ends with fileExt into
     * <filesDir>/workingPath, and skips files already there. Example: ("icons_normal",
     * "use/icons_normal", "png") copies icons_normal/a.png to <filesDir>/use/icons_normal/a.png.
     * CopyAssetsRunnable calls it on a worker thread.
     */
    final void copyAssets (String assetsPath, String workingPath, String fileExt)
    {
        AssetManager am = TormerenAppActivity.this.getResources().getAssets();
        String[] files;
        try
        {
            // If the asset folder cannot be listed, the call ends with nothing copied and no
            // directory created.
            files = am.list(assetsPath);
        }
        catch (IOException e1)
        {
            Log.e("copyAssetsToSD: ", "IOException e1");
            return;
        }
        workingPath = getFilesDir().getAbsolutePath() + "/" + workingPath;
        File mWorkingPath = new File(workingPath);
        // if this directory does not exists, make one.
        if(!mWorkingPath.exists())
        {
            Log.i("copyAssetsToSD: ", "create dir:" + mWorkingPath);
            // A failed mkdirs is only logged. Each copy below then fails to open its target, and
            // those failures are logged one by one too.
            if(!mWorkingPath.mkdirs())
            {
                Log.e("copyAssetsToSD: ", "mWorkingPath.mkdirs");
            }
        }

        for(int i = 0; i < files.length; i++)
        {
            try
            {
                String fullName = assetsPath + "/" + files[i];

                // fileExt is matched as a plain suffix with no dot, so "cfg" also takes a name
                // such as "xcfg".
                if(fullName.endsWith(fileExt))
                {
                    // copy the asset only if the target file doesn't exist yet
                    File file = new File(mWorkingPath, files[i]);
                    if(!file.exists())
                    {
                        copyAssetFile(fullName, file);
                    }
                }
            }
            catch (FileNotFoundException e)
            {
                // A per-file error is printed and the loop moves on to the next file.
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies the asset assetName to target. A partly copied file is removed, so that the next
     * launch copies it again.
     */
    private void copyAssetFile (String assetName, File target) throws IOException
    {
        try (InputStream in = getAssets().open(assetName);
             OutputStream out = new FileOutputStream(target))
        {
            byte[] buffer = new byte[1024];
            int readBytes = 0;
            // With a non-empty buffer, read blocks until it returns at least one byte or -1 at end
            // of stream, so this loop stops only at end of data.
            while((readBytes = in.read(buffer)) > 0)
                out.write(buffer, 0, readBytes);
        }
        catch (IOException e)
        {
            target.delete();
            // The exception is rethrown after cleanup so the caller's per-file catch logs it.
            throw e;
        }
    }

    private void initEasyTracker ()
    {
        // onCreate calls this, so the context is set before onStart uses EasyTracker.
        EasyTracker.getInstance().setContext ( this );
    }

    /**
     * Copies four fixed asset paths into <filesDir>/use/ under new names, pairing names[i] with
     * paths[i]. For example, promotion/config/updatetime.plist becomes use/p_updatetime.plist.
     * Existing targets are kept as they are.
     */
    final void copyPlistFiles()
    {
        String[] names = {"ranking.plist","r_updatetime.plist","promotion.plist","p_updatetime.plist"};
        String[] paths = {"rank/config/config.plist","rank/config/updatetime.plist","promotion/config/config.plist","promotion/config/updatetime.plist"};

        String workPath = getFilesDir().getAbsolutePath() + "/use/";
        File mWorkingPath = new File(workPath);
        if(!mWorkingPath.exists())
        {
            Log.i("copyAssetsToSD: ", "create dir:" + mWorkingPath);
            if(!mWorkingPath.mkdirs())
            {
                Log.e("copyAssetsToSD: ", "mWorkingPath.mkdirs");
            }
        }

        // The bound 4 equals the length of both arrays. Adding an entry means updating both arrays
        // and this bound together.
        for(int i = 0; i < 4; i++)
        {
            try
            {
                String fullName = paths[i];

                File file = new File(mWorkingPath, names[i]);
                if(!file.exists())
                {
                    Log.i("copyAssetsToSD: ", mWorkingPath + ":" + names[i]);
                    copyAssetFile(fullName, file);
                }
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * floatingWindowHandler calls this. It does nothing when no FloatingWindow instance exists.
     */
    public void exitFloatingWindow()
    {
        if ( FloatingWindow.instance != null )
        {
            FloatingWindow.instance.exitApp();
        }
    }

    /**
     * Turns keyboard mode on and selects the layout. The exit dialog passes 0 from its exit button
     * and 1 from its cancel button.
     */
    public void setMode ( int mode )
    {
        KeyMappingConfig.keyboardMode = true;
        KeyMappingConfig.activeLayout = mode;
    }

    /**
     * toastHandler calls this, so a message that starts on any thread is shown on the handler's
     * thread.
     */
    public void showToast ( String message )
    {
        Toast.makeText ( this, message, Toast.LENGTH_SHORT ).show();
    }

    /**
     * Opens the home screen in a new task instead of finishing, which leaves this activity in the
     * background.
     */
    public void moveToBackground ()
    {
        Intent intent = new Intent ( Intent.ACTION_MAIN );
        intent.setFlags ( Intent.FLAG_ACTIVITY_NEW_TASK );
        intent.addCategory ( Intent.CATEGORY_HOME );
        this.startActivity ( intent );
        Log.i( "TormerenApp", "run in background!" );
    }

    /**
     * A null message shows the check-version text. Otherwise the latest-version string is
     * formatted with the given text. versionDialogHandler calls this with msg.obj.
     */
    public void showVersionDialog ( String message )
    {
        if ( message == null )
        {
            message = getResources ().getString ( R.string.str_msg_chkversion );
        }
        else
        {
            message = String.format ( getResources ().getString ( R.string.str_msg_latestversion ), message );
        }

        new AlertDialog.Builder ( this ).setTitle ( R.string.str_msg_title )
            .setIcon ( android.R.drawable.ic_dialog_info )
            .setMessage ( message )
            .setPositiveButton ( R.string.str_button_ok, new EmptyClickListener ( this ) )
            .create ().show ();
    }

    /**
     * installGpDialogHandler shows this dialog; its OK button just closes it.
     */
    public void showInstallGpDialog ()
    {
        new AlertDialog.Builder ( this ).setTitle ( R.string.str_msg_title ).setIcon ( android.R.drawable.ic_dialog_info ).setMessage ( R.string.str_msg_install_gp ).setPositiveButton ( R.string.str_button_ok, new EmptyClickListener ( this ) ).create ().show ();
    }

    /**
     * Reads the package archive at apkPath. The prompt appears only when it has this app's package
     * name and its versionName is above the installed one by AppUtils.compareVersions.
     */
    public void showUpdateDialog ( String updateInfo )
    {
        try
        {
            // getPackageArchiveInfo returns null when the file cannot be parsed, and then no
            // dialog appears.
            PackageInfo info = getPackageManager ().getPackageArchiveInfo ( apkPath, PackageManager.GET_ACTIVITIES );
            if ( info != null )
            {
                String packageName = info.applicationInfo.packageName;
                String versionName = info.versionName;
                String currentPackageName = getPackageName ();
                String currentVersionName = AppUtils.getAppVersionName ( this );

                String message = getResources ().getString ( R.string.str_msg_update );
                // updateInfo from MessageParseHandler is either empty or starts with a newline, so
                // extra text lands on its own line.
                message = message + updateInfo;
                if ( currentPackageName.equals ( packageName ) && AppUtils.compareVersions ( versionName, currentVersionName ) > 0 )
                {
                    new AlertDialog.Builder ( this )
                        .setTitle ( R.string.str_msg_title )
                        .setIcon ( android.R.drawable.ic_dialog_info )
                        .setMessage ( message )
                        .setPositiveButton ( R.string.str_button_update, new UpdateClickListener ( this ) )
                        .setNegativeButton ( R.string.str_button_cancel, new CancelUpdateClickListener ( this ) )
                        .create ().show ();
                }
            }
        }
        catch ( Exception e )
        {
            // Any exception during the check is logged, and the prompt is skipped.
            Log.e( "showUpdateDialog", e.toString() );
        }
    }

    /**
     * The exit button sets layout 0 and cancel sets layout 1; both turn keyboard mode on. Neither
     * button finishes the activity.
     */
    public void showExitDialog ()
    {
        new AlertDialog.Builder ( this )
            .setTitle ( R.string.str_msg_title )
            .setIcon ( android.R.drawable.ic_dialog_info )
            .setMessage ( R.string.str_msg_exit_from_help )
            .setPositiveButton ( R.string.str_button_exit, new ExitClickListener ( this ) )
            .setNegativeButton ( R.string.str_button_cancel, new CancelExitClickListener ( this ) )
            .create ().show ();
    }

    /**
     * networkErrorHandler shows this dialog; its one OK button only closes it.
     */
    public void showNetworkErrorDialog ()
    {
        new AlertDialog.Builder ( this ).setTitle ( R.string.str_msg_title ).setIcon ( android.R.drawable.ic_dialog_info ).setMessage ( R.string.str_msg_network_error ).setPositiveButton ( R.string.str_button_ok, new EmptyClickListener ( this ) ).create ().show ();
    }

    /**
     * installDialogHandler shows this dialog. Its single yes button sets
     * KeyMappingConfig.installWdj.
     */
    public void showInstallWdjDialog ()
    {
        new AlertDialog.Builder ( this ).setTitle ( R.string.str_msg_title ).setIcon ( android.R.drawable.ic_dialog_info ).setMessage ( R.string.str_msg_installwdj ).setPositiveButton ( R.string.str_button_yes, new WdjInstallClickListener ( this ) ).create ().show ();
    }

    @Override
    public void finish ()
    {
        super.finish ();
        Log.i( "TormerenAppActivity", "finish" );
    }

    @Override
    protected void onCreate ( Bundle savedInstanceState )
    {
        // The window feature and flags are set first, because requestWindowFeature must come
        // before any content is set.
        requestWindowFeature ( Window.FEATURE_NO_TITLE );
        getWindow ().addFlags ( WindowManager.LayoutParams.FLAG_FULLSCREEN );
        getWindow ().clearFlags ( WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN );

        // These flags are reset before the worker threads start, so copyFinished reads false until
        // CopyAssetsRunnable finishes.
        KeyMappingConfig.onCreateActivity = true;
        KeyMappingConfig.copyFinished = false;

        // The native library is loaded before super.onCreate, so it is present for anything the
        // base activity does there.
        System.loadLibrary ( "testcpp" );
        super.onCreate ( savedInstanceState );

        // instance and JniInterface are published after super.onCreate and before the worker
        // threads start.
        instance = this;
        JniInterface.setInstance ( this );
        initEasyTracker ();
        // The two threads run independently. Services may start before, during or after the asset
        // copy, because nothing here orders them.
        new Thread ( new StartServicesRunnable ( this ) ).start ();

        new Thread ( new CopyAssetsRunnable ( this ) ).start ();

        Log.i( "TormerenAppActivity", "onCreate" );
    }

    @Override
    public void onDestroy ()
    {
        super.onDestroy ();
        Log.i( "TormerenAppActivity", "onDestroy" );
    }

    @Override
    public void onResume ()
    {
        super.onResume ();
        Log.i( "TormerenAppActivity", "onResume" );
    }

    @Override
    public void onStart ()
    {
        super.onStart ();
        EasyTracker.getInstance().activityStart( this );
        EasyTracker.getTracker().sendView( "/AppMainScreen" );
        Log.i( "TormerenAppActivity", "onStart" );
    }

    @Override
    public void onStop ()
    {
        // activityStop runs before super.onStop, the reverse of the order onStart uses.
        EasyTracker.getInstance().activityStop( this );
        super.onStop ();
        Log.i( "TormerenAppActivity", "onStop" );
    }
}
