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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app under Robolectric, which stands in for Android here, and does the host's part and
 * no more: it starts the driver stand-in and points the app's driver setting at it, launches
 * TormerenAppActivity as the launcher intent does, creates each service the app asks to start, as
 * Android would, and runs the main looper for a few seconds while the app's log is printed.
 * Run it with the README's start command; the tests start the app through the same steps.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        try (DriverStandIn driver = new DriverStandIn(35, 35)) {
            useDriver(driver.port());
            launch();
            long end = System.currentTimeMillis() + Long.getLong("run.seconds", 6) * 1000;
            while (System.currentTimeMillis() < end) {
                startRequestedServices();
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(100);
            }
            KeyMappingConfig.threadStopped = true;
        }
    }

    /** Points the app's driver setting at a port on this machine. */
    public static void useDriver(int port) {
        RuntimeEnvironment.getApplication().getSharedPreferences("MontionElf", 0).edit()
                .putInt("DRIVER_PORT", port).commit();
    }

    /** Launches the app's launcher activity with its launcher intent. */
    public static ActivityController<TormerenAppActivity> launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(TormerenAppActivity.class, launch).setup();
    }

    /** Creates and starts each service that the app has asked to start since the last call. */
    public static void startRequestedServices() throws ClassNotFoundException {
        Intent service;
        while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<? extends Service> type =
                    Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
            Robolectric.buildService(type, service).create().startCommand(0, 1);
            System.out.println("host: started service " + type.getName());
        }
    }
}
