/*
 * Drives the app's static bridge to the native UI under Robolectric and checks each effect the
 * bridge leaves on the Android side: dialog text and buttons, started activities and their
 * intents, package and process checks, files, flags and analytics log lines. Before each test the
 * launcher activity is started through AppLauncher, the same path the host runner uses, so the
 * bridge always has a live activity to work on. Dialogs are read back through Robolectric's latest
 * alert dialog, and started activities are taken one at a time from the app's queue.
 */
package com.tormeren.app.jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;

import com.game.motionelf.AppTest;
import com.game.motionelf.host.AppLauncher;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

public class JniInterfaceTest extends AppTest {

    @Before
    public void launchActivity() {
        // Builds TormerenAppActivity from the package's launcher intent and runs it through
        // setup(); the flag test expects isOnCreateActivity to be true right after this, so the
        // launch must come before any test body.
        AppLauncher.launch();
    }

    private static void click(int button) {
        // Presses the given button constant on the newest alert dialog, so a dialog must be
        // showing; with none, getLatestAlertDialog returns null and this call throws.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    // Job 12: version dialog

    @Test
    public void versionDialogSaysLatestOrNamesTheNewerVersion() {
        // The installed version is 1.0 here, as getVersionApp's "V 1.0" shows, so 1.0 counts as
        // latest and 1.1 is named as newer.
        JniInterface.showVersionDialog("1.0");
        idle();
        assertEquals("You have the latest version.", dialogMessage());
        JniInterface.showVersionDialog("1.1");
        idle();
        assertEquals("Version 1.1 is available.", dialogMessage());
    }

    @Test
    public void versionsCompareNumberByNumber() throws Exception {
        // With 1.9 installed, 1.10 must count as newer, which holds only when each dot-separated
        // part is compared as a number (10 > 9); a plain string comparison would put "1.10" before
        // "1.9".
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("com.game.motionelf").versionName = "1.9";
        JniInterface.showVersionDialog("1.10");
        idle();
        assertEquals("Version 1.10 is available.", dialogMessage());
        JniInterface.showUpdateDialog(makeApk("com.game.motionelf", "1.10"), "fixes");
        idle();
        assertEquals("A new version is ready to install.\nfixes", dialogMessage());
    }

    // Job 13: update prompt

    @Test
    public void updatePromptOnlyForNewerApkOfThisPackageAndUpdateTakesThePath() throws Exception {
        // An older APK of this package and any APK of another package both show nothing, so the
        // latest dialog stays null.
        JniInterface.showUpdateDialog(makeApk("com.game.motionelf", "0.9"), "older");
        JniInterface.showUpdateDialog(makeApk("com.other.app", "9.0"), "other");
        idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        String newer = makeApk("com.game.motionelf", "2.0");
        JniInterface.showUpdateDialog(newer, "fixes");
        idle();
        assertEquals("A new version is ready to install.\nfixes", dialogMessage());
        click(DialogInterface.BUTTON_POSITIVE);
        // After the positive button the APK file disappears, and the work can finish later, so the
        // test polls rather than checking once.
        waitFor(() -> !new File(newer).exists());

        String again = makeApk("com.game.motionelf", "2.0");
        // Calling installApk directly removes the file the same way, without any prompt.
        JniInterface.installApk(again);
        waitFor(() -> !new File(again).exists());
    }

    // Job 14: links and stores

    @Test
    public void marketLinkUsesPlayStoreWhenThereElseAsksToInstallIt() throws Exception {
        String market = "market://details?id=com.test.game";
        // Without a launchable com.android.vending, a market link only shows the install-Play
        // prompt and starts no activity.
        JniInterface.downloadApk(market);
        idle();
        assertEquals("Please install Google Play first.", dialogMessage());
        assertNull(nextStartedActivity());

        installLaunchable("com.android.vending");
        JniInterface.downloadApk(market);
        Intent store = nextStartedActivity();
        assertEquals("com.android.vending", store.getComponent().getPackageName());
        assertEquals(market, store.getDataString());

        // A non-market URL becomes a plain ACTION_VIEW with no component, leaving the choice of
        // app to the system.
        JniInterface.downloadApk("http://example.org/game.apk");
        Intent browser = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://example.org/game.apk", browser.getDataString());
        assertNull(browser.getComponent());
    }

    @Test
    public void videoAndWdjStore() {
        JniInterface.playVideo("http://example.org/intro.mp4");
        assertEquals("http://example.org/intro.mp4", nextStartedActivity().getDataString());

        // checkInstallWDJ stays false until the prompt's positive button, then reads true, and
        // setDisableInstallWDJ turns it back to false.
        JniInterface.showDownloadWDJDialog();
        idle();
        assertFalse(JniInterface.checkInstallWDJ());
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(JniInterface.checkInstallWDJ());
        JniInterface.setDisableInstallWDJ();
        assertFalse(JniInterface.checkInstallWDJ());

        JniInterface.downloadByWDJ("com.test.game");
        Intent detail = nextStartedActivity();
        assertEquals("com.wandoujia.phoenix2", detail.getComponent().getPackageName());
        // The store intent targets com.wandoujia.phoenix2 and its data ends with "/" plus the
        // package name.
        assertTrue(detail.getDataString().endsWith("/com.test.game"));
    }

    // Job 15: home and other apps

    @Test
    public void homeStartKillAndInstalledChecks() throws Exception {
        JniInterface.backToHome();
        idle();
        assertTrue(nextStartedActivity().hasCategory(Intent.CATEGORY_HOME));

        assertFalse(JniInterface.checkGameInstall("com.test.game"));
        ComponentName game = installLaunchable("com.test.game");
        JniInterface.startAppByPackageName("com.test.game");
        assertEquals(game, nextStartedActivity().getComponent());
        PackageInfo info = new PackageInfo();
        info.packageName = "com.test.game";
        shadowOf(app.getPackageManager()).installPackage(info);
        assertTrue(JniInterface.checkGameInstall("com.test.game"));
        // Fast mode reads a saved list of packages, so it sees the new package only after
        // saveInstalledPacakges, while checkGameInstall sees it at once.
        assertFalse(JniInterface.checkGameInstallFastMode("com.test.game"));
        JniInterface.saveInstalledPacakges();
        assertTrue(JniInterface.checkGameInstallFastMode("com.test.game"));

        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = "com.test.game";
        // With the package listed as a running process, the shadow ActivityManager records it as
        // the background package that was killed.
        shadowOf(am).setProcesses(Collections.singletonList(process));
        JniInterface.killBackgroundApp("com.test.game");
        assertEquals("com.test.game", shadowOf(am).getBackgroundPackage());
    }

    // Job 16: exit-from-help dialog

    @Test
    public void exitFromHelpDialogSelectsLayoutAndTurnsKeyboardModeOn() {
        JniInterface.showExitFromHelpMsg();
        idle();
        assertEquals("Leave the help?", dialogMessage());
        click(DialogInterface.BUTTON_POSITIVE);
        // Positive gives status 0 and negative 1; the listener reads enabled even after being set
        // false before the second show, so showing the dialog turns it on again.
        assertEquals(0, JniInterface.getAlertDialogBtnStatus());
        assertTrue(JniInterface.isAlertDialogListenerEnable());

        JniInterface.setAlertDialogListener(false);
        JniInterface.showExitFromHelpMsg();
        idle();
        click(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, JniInterface.getAlertDialogBtnStatus());
        assertTrue(JniInterface.isAlertDialogListenerEnable());
    }

    // Job 17: network

    @Test
    public void networkCheckAndErrorDialog() {
        assertTrue(JniInterface.checkNetWorkEnable());
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network counts as no network.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(JniInterface.checkNetWorkEnable());
        JniInterface.showNetworkErrorDialog();
        idle();
        assertEquals("The network is not available.", dialogMessage());
    }

    // Job 18: help image lookup

    @Test
    public void helpImageIsTheCustomPictureElseTheConfigsEntryElseZero() throws Exception {
        // With no files the image is number 0; in the config, "254,N" lines give image N, and with
        // 7 and then 9 present the result is 7, so the first one wins; a per-package .jpg beats
        // the config and comes back as an absolute path.
        assertEquals("HelpPic/0.jpg", JniInterface.getHelpImage("com.test.game"));
        write("use/cfg/com.test.game.cfg", "1,0.5,0.5,1,0\n254,7\n\n254,9\n");
        assertEquals("HelpPic/7.jpg", JniInterface.getHelpImage("com.test.game"));
        File custom = write("use/cfg/com.test.game.jpg", "jpg");
        assertEquals(custom.getAbsolutePath(), JniInterface.getHelpImage("com.test.game"));
    }

    // Job 19: device and files

    @Test
    public void fileHelpersCopySizeAndDelete() throws Exception {
        File source = write("intro/a.png", "12345");
        File copy = new File(app.getFilesDir(), "copy.png");
        assertTrue(JniInterface.copyFile(source.getPath(), copy.getPath()));
        assertEquals(5, JniInterface.getFileSizes(copy.getPath()));
        assertTrue(JniInterface.isFileExists(copy.getPath()));

        File missing = new File(app.getFilesDir(), "missing.png");
        // Copying a missing source still returns true, yet no target is created, and a missing
        // file's size reads 0.
        assertTrue(JniInterface.copyFile(missing.getPath(), new File(app.getFilesDir(), "none.png").getPath()));
        assertFalse(new File(app.getFilesDir(), "none.png").exists());
        assertEquals(0, JniInterface.getFileSizes(missing.getPath()));

        File nested = write("intro/sub/b.png", "1");
        // Only files directly in the folder are deleted; the file in the subfolder remains.
        JniInterface.deleteIntroImages(source.getParent());
        assertFalse(source.exists());
        assertTrue(nested.exists());
        // The version name comes back with a "V " prefix.
        assertEquals("V 1.0", JniInterface.getVersionApp());
    }

    // Job 20: flags

    @Test
    public void flagsSetByLaunchAndClearedByTheNativeUi() {
        assertTrue(JniInterface.isOnCreateActivity());
        // isOnCreateActivity starts true from the launch, and setClearOnCreateActivity resets it;
        // the other two flags read false.
        JniInterface.setClearOnCreateActivity();
        assertFalse(JniInterface.isOnCreateActivity());
        JniInterface.setDisableStartMyGamesLayer();
        assertFalse(JniInterface.checkStartMyGamesLayer());
        assertFalse(JniInterface.isStartHelp());
    }

    // Job 21: analytics

    @Test
    public void viewsAndEventsReachTheTracker() {
        JniInterface.sendView("/Ranking");
        JniInterface.sendEvent("Game", "Start", "com.test.game");
        assertTrue(logged("EasyTracker", "sendView /Ranking"));
        assertTrue(logged("EasyTracker", "sendEvent Game,Start,com.test.game,0"));
    }

    // Job 22: log file

    @Test
    public void writeLogAddsTheTextToTheFile() throws Exception {
        File log = write("log.txt", "start;");
        JniInterface.writeLog(log.getPath(), "one;");
        // The text is appended after the existing "start;" rather than replacing it, and the write
        // may land later, hence the poll.
        waitFor(() -> new String(Files.readAllBytes(log.toPath())).equals("start;one;"));
    }
}
