/*
 * Pages through HelpActivity with D-pad keys and taps, then checks that Enter finishes it and
 * starts the launcher activity of currentPackage.
 */
package com.tormeren.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.game.motionelf.AppTest;
import com.game.motionelf.host.AppLauncher;
import com.peldevo.keymapping.KeyMappingConfig;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HelpActivityTest extends AppTest {

    private static void press(HelpActivity help, int keyCode) {
        help.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    private static void tap(HelpActivity help, float x) {
        long now = SystemClock.uptimeMillis();
        help.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
    }

    // Job 11: help pages

    @Test
    public void keysAndTapsPageThroughHelpThenLaunchTheGame() throws Exception {
        AppLauncher.launch();
        // currentPackage names the game that Enter starts, and installLaunchable makes its
        // launcher activity resolvable.
        KeyMappingConfig.currentPackage = "com.test.game";
        String game = installLaunchable("com.test.game").getClassName();
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();

        // Left on the first page stays at 0 and leaves forwardCount at 0, and right moves to page
        // 1. A tap at a quarter of screenMax goes back and one at three quarters goes forward.
        // Center also moves forward, to page 2, and only Enter ends the activity.
        press(help, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(0, help.pageIndex);
        assertEquals(0, help.forwardCount);
        press(help, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(1, help.pageIndex);
        tap(help, help.screenMax * 0.25f);
        assertEquals(0, help.pageIndex);
        tap(help, help.screenMax * 0.75f);
        assertEquals(1, help.pageIndex);
        press(help, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(2, help.pageIndex);
        assertFalse(help.isFinishing());
        press(help, KeyEvent.KEYCODE_ENTER);
        assertTrue(help.isFinishing());
        assertEquals(game, nextStartedActivity().getComponent().getClassName());
    }
}
