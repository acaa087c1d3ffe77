/*
 * Shared base for the app's Robolectric tests. Before each test it puts the app's static fields
 * back to start values, and after each test it stops background loops, the driver link and the
 * DriverStandIn. launch points the app at a driver port, launches it through AppLauncher and runs
 * the main looper until the floating window exists. The other helpers read logs, dialogs, started
 * intents and private fields, write files under the app's files folder, and make packages
 * installed, in front or built as APKs.
 */
package com.game.motionelf;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.game.motionelf.host.AppLauncher;
import com.game.motionelf.host.DriverStandIn;
import com.peldevo.keymapping.ConfigLoader;
import com.peldevo.keymapping.FloatingWindow;
import com.peldevo.keymapping.KeyMappingConfig;
import com.peldevo.keymapping.PadSlot;
import com.peldevo.keymapping.RingSlot;
import com.peldevo.keymapping.ScrollWheel;
import com.tormeren.app.activity.TormerenAppActivity;
import com.tormeren.app.jni.JniInterface;
import com.tormeren.app.util.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

/** Starts the app as its host does, and resets the static state the app keeps between tests. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected final Application app = RuntimeEnvironment.getApplication();
    protected DriverStandIn driver;

    /**
     * A check that may throw, so waitFor can take lambdas that read private fields or files; an
     * exception from holds ends waitFor with that exception.
     */
    public interface Condition {
        boolean holds() throws Exception;
    }

    @Before
    public void resetStaticState() {
        KeyMappingConfig.threadStopped = false;
        KeyMappingConfig.startMyGamesLayer = false;
        KeyMappingConfig.installWdj = false;
        KeyMappingConfig.onCreateActivity = false;
        KeyMappingConfig.copyFinished = false;
        KeyMappingConfig.keyboardMode = false;
        // screenHeight is fixed at 720 so key positions computed from it, as ConfigLoaderTest and
        // FloatingWindowTest check, give the same numbers in every test.
        KeyMappingConfig.activeLayout = -1;
        KeyMappingConfig.currentPackage = "";
        KeyMappingConfig.currentCombo = "0";
        // Both versions go back to -1 so a version that KeyHelper read from one test's driver
        // cannot satisfy the next test's checks.
        KeyMappingConfig.remoteVersion = -1;
        KeyMappingConfig.driverVersion = -1;
        KeyMappingConfig.screenHeight = 720;
        FloatingWindow.instance = null;
        FloatingWindow.hidden = false;
        FloatingWindow.altIconShown = false;
        FloatingWindow.altIconPolls = 10;
        ConfigLoader.instance = null;
        KeyMapping.instance = null;
        KeyMapping.keyHelper = null;
        TormerenAppActivity.instance = null;
        JniInterface.mContext = null;
        AppUtils.installedPackages = new ArrayList();
        ScrollWheel.enabled = false;
        RingSlot.ringStyle = 0;
        PadSlot.padStyle = 0;
    }

    @After
    public void stopLoops() throws Exception {
        // threadStopped is set first so loops that test it, such as LoadingTask, leave. Each
        // thread whose class is named PollThread is then interrupted and joined for up to 2 s, so
        // it stops before the next test starts.
        KeyMappingConfig.threadStopped = true;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getSimpleName().equals("PollThread")) {
                thread.interrupt();
                thread.join(2000);
            }
        }
        // Closing the link closes its socket, which ends KeyHelper's reply reader with an
        // IOException, before the driver itself is closed.
        if (KeyMapping.keyHelper != null) {
            KeyMapping.keyHelper.close();
        }
        if (driver != null) {
            driver.close();
        }
    }

    /** Launches the app with a driver of this version (-1: none) and remote (-1: none). */
    protected FloatingWindow launch(int driverVersion, int remoteVersion) throws Exception {
        // A version of 0 or more starts a DriverStandIn that reports these versions. A negative
        // one points the app at a port that was bound to any free port and then closed at once, so
        // nothing listens there.
        if (driverVersion >= 0) {
            driver = new DriverStandIn(driverVersion, remoteVersion);
            AppLauncher.useDriver(driver.port());
        } else {
            ServerSocket unused = new ServerSocket(0);
            unused.close();
            AppLauncher.useDriver(unused.getLocalPort());
        }
        AppLauncher.launch();
        // startRequestedServices runs on each pass because the services may be requested only
        // after some looper work. The loop ends once FloatingWindow.instance is set, or fails
        // after 5 s.
        waitFor(() -> {
            AppLauncher.startRequestedServices();
            return FloatingWindow.instance != null;
        });
        // One more idle runs the messages the window posted while it was starting.
        idle();
        return FloatingWindow.instance;
    }

    protected static void idle() {
        // Runs the tasks now due on the main looper. Work from other threads only appears once
        // they have posted to it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for 5 s at most. */
    protected static void waitFor(Condition condition) throws Exception {
        // Each pass checks the condition first, so a condition that already holds returns with no
        // idle. Otherwise it fails once 5000 ms of wall time have passed, then idles and sleeps 10
        // ms to give background threads time to post.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.holds()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(10);
        }
    }

    /**
     * True when any message logged under the tag contains the text anywhere in it, not only as the
     * whole message.
     */
    protected static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    protected static String dialogMessage() {
        // Null when no dialog has been shown yet; otherwise the message of the latest one.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    protected Intent nextStartedActivity() {
        // Each call takes the next started intent off the queue, so two calls see two different
        // starts and null means none is left.
        return shadowOf(app).getNextStartedActivity();
    }

    protected File write(String path, String text) throws Exception {
        // The path is relative to the app's files folder. Missing parent folders are made first,
        // and an existing file is overwritten, not appended to.
        File file = new File(app.getFilesDir(), path);
        file.getParentFile().mkdirs();
        FileWriter writer = new FileWriter(file);
        writer.write(text);
        writer.close();
        return file;
    }

    /** Makes the package known, with a launcher activity, so it can be started. */
    protected ComponentName installLaunchable(String packageName) throws Exception {
        // The MAIN and LAUNCHER filter lets a lookup of the package's launcher activity find this
        // component, as HelpActivityTest needs to start the game.
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        return main;
    }

    protected void foreground(String packageName) {
        // Makes the package the top activity of the only running task; the tests then poll the
        // window so it sees the new package in front.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(packageName, packageName + ".Main");
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(Collections.singletonList(task));
    }

    /** Builds an APK with Debian's aapt from a manifest of that package and version name. */
    protected String makeApk(String packageName, String versionName) throws Exception {
        // The manifest carries versionCode 2 and the given versionName. aapt must be on the path
        // and exit with 0, or the test fails.
        File dir = Files.createTempDirectory("apk").toFile();
        File manifest = new File(dir, "AndroidManifest.xml");
        FileWriter writer = new FileWriter(manifest);
        writer.write("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\""
                + packageName + "\" android:versionCode=\"2\" android:versionName=\"" + versionName + "\"/>");
        writer.close();
        File apk = new File(dir, "update.apk");
        Process aapt = new ProcessBuilder("aapt", "package", "-M", manifest.getPath(), "-I",
                "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath()).inheritIO().start();
        assertTrue(aapt.waitFor() == 0);
        return apk.getPath();
    }

    @SuppressWarnings("unchecked")
    protected static <T> T field(Object owner, String name) throws Exception {
        // Only fields declared on the owner's own class are found, private ones included;
        // inherited fields throw NoSuchFieldException. The cast to T is unchecked, so a wrong type
        // fails only where the value is used.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }
}
