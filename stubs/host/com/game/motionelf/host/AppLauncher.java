package com.game.motionelf.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.peldevo.keymapping.KeyMappingConfig;
import com.tormeren.app.activity.TormerenAppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app under Robolectric, which stands in for Android here, and does the host's part and
 * no more: it starts the driver stand-in and points the app's driver setting at it, launches
 * TormerenAppActivity as the launcher intent does, creates each service the app asks to start, as
 * Android would, and runs the main looper for a few seconds while the app's log is printed.
 * Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        try (DriverStandIn driver = new DriverStandIn(35, 35)) {
            Application app = RuntimeEnvironment.getApplication();
            app.getSharedPreferences("MontionElf", 0).edit().putInt("DRIVER_PORT", driver.port()).commit();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Robolectric.buildActivity(TormerenAppActivity.class, launch).setup();
            long end = System.currentTimeMillis() + Long.getLong("run.seconds", 6) * 1000;
            while (System.currentTimeMillis() < end) {
                Intent service;
                while ((service = shadowOf(app).getNextStartedService()) != null) {
                    Class<? extends Service> type =
                            Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
                    Robolectric.buildService(type, service).create().startCommand(0, 1);
                    System.out.println("host: started service " + type.getName());
                }
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(100);
            }
            KeyMappingConfig.threadStopped = true;
        }
    }
}
