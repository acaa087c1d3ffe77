/*
 * Checks what launching TormerenAppActivity does. JniInterface gets the activity as its context,
 * the window goes fullscreen, views and stops are logged under EasyTracker, and KeyMapping then
 * FloatingWindow are started. Assets are copied into the use folder without overwriting files
 * already there, and checkCopyFinished turns true once the copy is done.
 */
package com.tormeren.app.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.WindowManager;

import com.game.motionelf.AppTest;
import com.game.motionelf.KeyMapping;
import com.game.motionelf.host.AppLauncher;
import com.peldevo.keymapping.FloatingWindow;
import com.tormeren.app.jni.JniInterface;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class TormerenAppActivityTest extends AppTest {

    // Job 1: launch

    @Test
    public void launchBindsJniTracksTheScreenAndStartsBothServices() throws Exception {
        ActivityController<TormerenAppActivity> controller = AppLauncher.launch();
        TormerenAppActivity main = controller.get();
        assertSame(main, JniInterface.mContext);
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue(logged("EasyTracker", "sendView /AppMainScreen"));
        List<String> services = new ArrayList<>();
        // Started services are taken off the queue, at most one per pass while the looper runs,
        // until two have been seen; their order is checked afterwards.
        waitFor(() -> {
            Intent service = shadowOf(app).getNextStartedService();
            if (service != null) {
                services.add(service.getComponent().getClassName());
            }
            return services.size() == 2;
        });
        assertEquals(KeyMapping.class.getName(), services.get(0));
        assertEquals(FloatingWindow.class.getName(), services.get(1));
        controller.pause().stop();
        assertTrue(logged("EasyTracker", "activityStop TormerenAppActivity"));
    }

    // Job 2: asset copy

    @Test
    public void launchCopiesAssetsAndKeepsFilesAlreadyThere() throws Exception {
        // A config written before launch must still read mine after the copy. checkCopyFinished is
        // false before launch, so the wait below really spans the copy.
        File kept = write("use/cfg/com.example.game.cfg", "mine");
        assertFalse(JniInterface.checkCopyFinished());
        AppLauncher.launch();
        waitFor(JniInterface::checkCopyFinished);
        File use = new File(app.getFilesDir(), "use");
        assertEquals("mine", new String(Files.readAllBytes(kept.toPath())));
        assertArrayEquals(app.getAssets().open("cfg/com.example.game.jpg").readAllBytes(),
                Files.readAllBytes(new File(use, "cfg/com.example.game.jpg").toPath()));
        assertTrue(new File(use, "icons_normal/com.example.game.png").exists());
        assertTrue(new File(use, "icons_promotion/com.example.game.jpg").exists());
        // The rank folder's updatetime.plist lands as r_updatetime.plist directly under use, while
        // the other plists are only checked to exist.
        assertArrayEquals(app.getAssets().open("rank/config/updatetime.plist").readAllBytes(),
                Files.readAllBytes(new File(use, "r_updatetime.plist").toPath()));
        for (String plist : new String[] {"ranking", "promotion", "p_updatetime"}) {
            assertTrue(plist, new File(use, plist + ".plist").exists());
        }
    }
}
