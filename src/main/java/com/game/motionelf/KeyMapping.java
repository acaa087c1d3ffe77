package com.game.motionelf;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

/**
 * Key-mapping service. While it runs, keyHelper is the link to the game remote's driver, through
 * which FloatingWindow sends its packets.
 */
public class KeyMapping extends Service {
	public static KeyMapping instance = null;
	public static KeyHelper keyHelper = null;
	/** Last joystick position seen over the key hint view. */
	public static int touchX = 0;
	public static int touchY = 0;
	public static boolean dragging = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * The driver's address is a setting in the "MontionElf" preferences, this device by default.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		SharedPreferences settings = getSharedPreferences("MontionElf", MODE_PRIVATE);
		keyHelper = new KeyHelper(settings.getString("DRIVER_HOST", "127.0.0.1"),
				settings.getInt("DRIVER_PORT", 7150));
		Log.i("KeyMapping", "onCreate");
	}

	/** Closes the link to the driver and stops the service. */
	public void stop() {
		if (keyHelper != null) {
			keyHelper.close();
			keyHelper = null;
		}
		stopSelf();
		Log.i("KeyMapping", "stop");
	}
}
