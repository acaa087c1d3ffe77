/*
 * Drives the FloatingWindow overlay through whole-app launches against a DriverStandIn. The tests
 * cover driver and remote checks, game detection by the package in front, the main icon, menu
 * buttons, help picture taps, the loading sign, the update offer, exit and the download hook.
 * Packets sent to the driver are matched as 8-byte arrays in driver.received. Polls are made by
 * hand by posting message 0 to keyHandler and running the looper.
 */
package com.peldevo.keymapping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;

import com.game.motionelf.AppTest;
import com.game.motionelf.KeyHelper;
import com.game.motionelf.KeyMapping;
import com.tormeren.app.activity.HelpActivity;
import com.tormeren.app.activity.TormerenAppActivity;
import com.tormeren.app.jni.JniInterface;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

public class FloatingWindowTest extends AppTest {

    /**
     * Builds one event at view-local coordinates with meta state 0 and hands it straight to the
     * view's dispatch, with no window in between.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    private void poll(FloatingWindow window) {
        // Message 0 on keyHandler runs one poll by hand, so each test decides when the window
        // looks at the package in front.
        window.keyHandler.sendEmptyMessage(0);
        idle();
    }

    private void waitForPacket(int op, int key, int value) throws Exception {
        // The wanted packet is op, key and value followed by five zero bytes. Each value is cast
        // to byte, so a key of -22 and a value of 200 would match the bytes -22 and -56.
        byte[] wanted = {(byte) op, (byte) key, (byte) value, 0, 0, 0, 0, 0};
        waitFor(() -> {
            // The list is locked while it is walked, since packets may be added from another
            // thread at the same time.
            synchronized (driver.received) {
                for (byte[] packet : driver.received) {
                    if (Arrays.equals(wanted, packet)) {
                        return true;
                    }
                }
            }
            return false;
        });
    }

    private View loadingView(FloatingWindow window) throws Exception {
        return field(window, "loadingView");
    }

    // Job 3: driver and remote check

    @Test
    public void driverCheckShowsBothVersions() throws Exception {
        // With driver 35 and remote 18 the window sends the op 32 and op 5 key -22 queries that
        // KeyHelper's reader answers. The versions then read V 2.3 and V 1.2, and the overlay
        // hides itself.
        FloatingWindow window = launch(35, 18);
        waitForPacket(32, 1, 0);
        waitForPacket(5, -22, 0);
        assertEquals("V 2.3", JniInterface.getVersionDriver());
        assertEquals("V 1.2", JniInterface.getVersionRemote());
        assertEquals("0", window.helpPage);
        assertTrue(FloatingWindow.hidden);
    }

    @Test
    public void noDriverAnswerShowsErrorDriverPage() throws Exception {
        // With no listener on the port the driver version stays unknown and reads V 0.0, and the
        // overlay stays up on the ErrorDriver page.
        FloatingWindow window = launch(-1, -1);
        assertEquals("ErrorDriver", window.helpPage);
        assertFalse(FloatingWindow.hidden);
        assertEquals(View.VISIBLE, window.helpView.getVisibility());
        assertEquals("V 0.0", JniInterface.getVersionDriver());
    }

    @Test
    public void driverWithoutRemoteShowsErrorRemotePage() throws Exception {
        // A driver that reports no remote leaves the remote version at V 0.0 and the overlay up on
        // the ErrorRemote page.
        FloatingWindow window = launch(35, -1);
        assertEquals("ErrorRemote", window.helpPage);
        assertFalse(FloatingWindow.hidden);
        assertEquals("V 0.0", JniInterface.getVersionRemote());
    }

    // Job 4: game detection

    @Test
    public void gameInForegroundGetsItsSettingsHelpPictureAndKeyMarkers() throws Exception {
        FloatingWindow window = launch(35, 18);
        // The 254 line names the help page the window shows for this game, ErrorRemote here. The
        // key at 0.25,0.25 gets marker 0.
        write("use/cfg/com.test.game.cfg",
                "5,0.25,0.25,11,0\n240,0.5,0.5,0,0.1,3\n255,2\n253,0,20\n230,0\n254,ErrorRemote\n");
        foreground("com.test.game");
        poll(window);
        // The keys in the op 16 and op 15 packets depend on the current gravity mode, so the
        // expected values are looked up in directionMap and directionMapAlt for that mode instead
        // of being fixed.
        int mode = KeyMappingConfig.gravityMode;
        waitForPacket(16, KeyMappingConfig.directionMap[mode][2], 0);
        waitForPacket(15, KeyMappingConfig.directionMapAlt[mode][0], 20);
        waitForPacket(5, 16, 1);
        assertEquals("ErrorRemote", window.helpPage);
        WindowViewManager marker = window.markerHolders[0];
        assertEquals(View.VISIBLE, marker.view.getVisibility());
        // Marker 0 sits at the key's fractions times referenceWidth and screenHeight, so its y is
        // 0.25 × 720 = 180.
        assertEquals((int) (0.25f * KeyMappingConfig.referenceWidth), marker.layoutParams.x);
        assertEquals((int) (0.25f * KeyMappingConfig.screenHeight), marker.layoutParams.y);
        assertEquals(View.VISIBLE, window.markerHolders[5].view.getVisibility());
    }

    @Test
    public void portraitTurnedToRotation3SendsSettingsInGravityModeZero() throws Exception {
        // ROTATION_270 must still leave gravityMode at 0, so the op 16 packet uses row 0 of
        // directionMap.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_270);
        FloatingWindow window = launch(35, 18);
        assertEquals(0, KeyMappingConfig.gravityMode);
        write("use/cfg/com.test.game.cfg", "255,2\n");
        foreground("com.test.game");
        poll(window);
        waitForPacket(16, KeyMappingConfig.directionMap[0][2], 0);
    }

    @Test
    public void helpPictureFallsBackFromCustomToProfileToCombo() throws Exception {
        FloatingWindow window = launch(35, 18);
        write("use/cfg/com.custom.game.cfg", "254,ErrorRemote\n");
        // The custom game gets a picture beside its config, so its page is keyCombos[1] in place
        // of the name in its config. The other game names a picture that does not exist and falls
        // back to currentCombo.
        Files.copy(app.getAssets().open("HelpPic/0.jpg"), new File(app.getFilesDir(), "use/cfg/com.custom.game.jpg").toPath());
        write("use/cfg/com.missing.game.cfg", "254,NoSuchPicture\n");
        foreground("com.custom.game");
        poll(window);
        assertEquals(KeyMappingConfig.keyCombos[1], window.helpPage);
        foreground("com.missing.game");
        poll(window);
        assertEquals(KeyMappingConfig.currentCombo, window.helpPage);
    }

    @Test
    public void otherAppGetsAppStartSettingsAndReportsTheGamesPlayTime() throws Exception {
        FloatingWindow window = launch(35, 18);
        foreground("com.first.app");
        poll(window);
        // The first switch has no game before it, so no play time is reported yet.
        assertFalse(logged("EasyTracker", "sendEvent PlayGameTime,"));
        write("use/cfg/com.test.game.cfg", "255,2\n");
        foreground("com.test.game");
        poll(window);
        foreground("com.other.app");
        // Older packets are dropped so the waits below only match what the switch to a non-game
        // app sends.
        driver.received.clear();
        poll(window);
        // Leaving the game sends the app-start setting, value 16 in op 15 against 20 while the
        // game ran, and logs a PlayGameTime event naming com.test.game.
        waitForPacket(15, KeyMappingConfig.directionMapAlt[KeyMappingConfig.gravityMode][0], 16);
        waitForPacket(5, 16, 1);
        assertTrue(logged("EasyTracker", "sendEvent PlayGameTime,"));
        assertTrue(logged("EasyTracker", ",com.test.game,"));
    }

    // Job 5: main icon

    @Test
    public void mainIconTapShowsOverlayAndDragStartsAppWithLoadingSign() throws Exception {
        FloatingWindow window = launch(35, 18);
        // The icon's home y is 80 scaled by imageScale. A tap near it shows the overlay, while a
        // drag to another spot starts the main activity, shows the loading sign and snaps the icon
        // back to its home y.
        float home = 80 * KeyMappingConfig.imageScale;
        tap(window.mainIconView, 5, home + 5);
        assertFalse(FloatingWindow.hidden);
        touch(window.mainIconView, MotionEvent.ACTION_DOWN, 5, home + 5);
        touch(window.mainIconView, MotionEvent.ACTION_MOVE, 300, home + 250);
        touch(window.mainIconView, MotionEvent.ACTION_UP, 300, home + 250);
        assertTrue(FloatingWindow.hidden);
        assertEquals(View.VISIBLE, loadingView(window).getVisibility());
        assertEquals(TormerenAppActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        assertEquals((int) home, window.mainIconHolder.layoutParams.y);
    }

    @Test
    public void mainIconCollapsesAfterPollsOnDefaultPageAndExpandsOnTouchOrHover() throws Exception {
        FloatingWindow window = launch(35, 18);
        // Six polls on the default help page collapse the main icon into the left edge view. Both
        // a touch and a mouse hover on that view bring it back, and setMainIconMode(false) is
        // called between the two checks.
        for (int i = 0; i < 6; i++) {
            poll(window);
        }
        assertEquals(View.INVISIBLE, window.mainIconView.getVisibility());
        assertEquals(View.VISIBLE, window.floatLeftView.getVisibility());
        touch(window.floatLeftView, MotionEvent.ACTION_DOWN, 1, 1);
        assertEquals(View.VISIBLE, window.mainIconView.getVisibility());
        window.setMainIconMode(false);
        MotionEvent hover = MotionEvent.obtain(0, 0, MotionEvent.ACTION_HOVER_ENTER, 1, 1, 0);
        hover.setSource(InputDevice.SOURCE_MOUSE);
        window.floatLeftView.dispatchGenericMotionEvent(hover);
        assertEquals(View.VISIBLE, window.mainIconView.getVisibility());
    }

    // Job 6: menu buttons

    @Test
    public void menuButtonsToggleHintsStartAppAndMinimise() throws Exception {
        FloatingWindow window = launch(35, 18);
        write("use/cfg/com.test.game.cfg", "5,0.25,0.25,11,0\n");
        foreground("com.test.game");
        poll(window);
        window.setFloatingVisible(true);
        // floatViews is private, so the buttons are read by reflection. Button 0 toggles the key
        // markers, button 1 starts the main activity with the loading sign and button 2 hides the
        // overlay.
        List<FloatingButton> buttons = field(window, "floatViews");
        View marker = window.markerHolders[0].view;

        tap(buttons.get(0).mainView, 1, 1);
        // The toast text is waited for rather than checked at once, so a toast posted after the
        // tap still counts.
        waitFor(() -> "关闭按键提示".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.INVISIBLE, marker.getVisibility());
        tap(buttons.get(0).mainView, 1, 1);
        waitFor(() -> "显示按键提示".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, marker.getVisibility());

        tap(buttons.get(1).mainView, 1, 1);
        waitFor(() -> View.VISIBLE == loadingView(window).getVisibility());
        assertEquals(TormerenAppActivity.class.getName(), nextStartedActivity().getComponent().getClassName());

        // Starting the app hides the overlay, so it is shown again before the third button is
        // tapped.
        window.setFloatingVisible(true);
        tap(buttons.get(2).mainView, 1, 1);
        waitFor(() -> "最小化".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(FloatingWindow.hidden);
    }

    // Job 7: help picture links

    @Test
    public void tapInsideHelpTargetOpensItsPageAndHidesOverlay() throws Exception {
        FloatingWindow window = launch(35, 18);
        float s = KeyMappingConfig.imageScale;
        // Each row gives a help page, a point in unscaled picture pixels and the address that page
        // opens. A touch at 5,5 must start nothing, while the point times imageScale opens the
        // address and hides the overlay.
        String[][] pages = {
            {"0", "300", "310", "http://bbs.acme.example/forum.php?mod=forumdisplay&fid=38"},
            {"ErrorDriver", "300", "310", "http://bbs.acme.example/forum.php?mod=viewthread&tid=12&extra=page%3D1"},
            {"ErrorRemote", "600", "250", "http://shop.acme.example"},
        };
        for (String[] page : pages) {
            window.helpPage = page[0];
            // The overlay is shown again for each page, since every hit hides it.
            window.setFloatingVisible(true);
            touch(window.helpView, MotionEvent.ACTION_DOWN, 5, 5);
            assertNull(nextStartedActivity());
            touch(window.helpView, MotionEvent.ACTION_DOWN, Float.parseFloat(page[1]) * s, Float.parseFloat(page[2]) * s);
            assertEquals(page[3], nextStartedActivity().getDataString());
            assertTrue(FloatingWindow.hidden);
        }
    }

    // Job 8: loading sign

    @Test
    public void loadingSignShownByHelpAndHiddenByHelpScreenOrItsTask() throws Exception {
        FloatingWindow window = launch(35, 18);
        foreground("com.test.game");
        // openHelp shows the loading sign, stores the package in front as currentPackage and
        // starts HelpActivity; setting that activity up then hides the sign.
        window.openHelp();
        assertEquals(View.VISIBLE, loadingView(window).getVisibility());
        assertEquals("com.test.game", KeyMappingConfig.currentPackage);
        Intent help = nextStartedActivity();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        Robolectric.buildActivity(HelpActivity.class, help).setup();
        idle();
        assertEquals(View.INVISIBLE, loadingView(window).getVisibility());

        // With loadingStep at 49, LoadingTask is one 100 ms step from its limit of 50, after which
        // it posts the message that hides the sign.
        window.showLoading(true);
        window.loadingStep = 49;
        waitFor(() -> View.INVISIBLE == loadingView(window).getVisibility());
    }

    // Job 9: update offer from the overlay

    @Test
    public void exitHandlerOffersANewerApkOfThisPackageWhenThere() throws Exception {
        FloatingWindow window = launch(35, 18);
        // With no APK at use/tormeren.apk no dialog appears. With one built for this package at
        // version 2.0 the install is offered, and its positive button starts a package-archive
        // VIEW intent for that file.
        window.exitHandler.sendEmptyMessage(0);
        idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        File apk = new File(app.getFilesDir(), "use/tormeren.apk");
        Files.copy(new File(makeApk("com.game.motionelf", "2.0")).toPath(), apk.toPath());
        window.exitHandler.sendEmptyMessage(0);
        idle();
        assertEquals("A new version is ready to install.", dialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent install = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getPath(), install.getData().getPath());
    }

    // Job 10: exit

    @Test
    public void exitStopsLoopsDriverLinkServicesAndProcess() throws Exception {
        FloatingWindow window = launch(35, 18);
        KeyMapping keyMapping = KeyMapping.instance;
        // The link's socket must exist before exit, so the later null check shows that exitApp
        // closed it and that it had in fact been opened.
        KeyHelper link = KeyMapping.keyHelper;
        assertNotNull(field(link, "socket"));
        JniInterface.exitApp();
        idle();
        assertTrue(KeyMappingConfig.threadStopped);
        assertEquals("退出", ShadowToast.getTextOfLatestToast());
        assertNull(KeyMapping.keyHelper);
        assertNull(field(link, "socket"));
        // Both services stop themselves and the process is killed.
        assertTrue(shadowOf(keyMapping).isStoppedBySelf());
        assertTrue(shadowOf(window).isStoppedBySelf());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    // Job 23: upload and download hooks

    @Test
    public void downloadHookKeepsTheCurrentGameWhileNoUpdateIsPending() throws Exception {
        FloatingWindow window = launch(35, 18);
        foreground("com.test.game");
        poll(window);
        // An upload and a download of the current game's zip must leave cPackage on that game
        // while no update is pending.
        JniInterface.ftpUpload("sql", "user", "dir/com.test.game.zip");
        JniInterface.ftpDownload("sql", "user", "dir/com.test.game.zip");
        assertEquals("com.test.game", field(window, "cPackage"));
    }
}
