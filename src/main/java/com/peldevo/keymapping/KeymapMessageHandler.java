/*
 * Sends configuration packets through the owning FloatingWindow, chosen by msg.arg1, and does
 * nothing while KeyMapping.keyHelper is null. Values 0 and 1 push axis, sensitivity and vibration
 * settings; value 2 probes the driver and then the remote for a version and picks the help page to
 * show when one does not answer. Other arg1 values are ignored.
 */
package com.peldevo.keymapping;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.game.motionelf.KeyMapping;

class KeymapMessageHandler extends Handler {

	final FloatingWindow window;

	KeymapMessageHandler(FloatingWindow window) {
		this.window = window;
	}

	@Override
	public void handleMessage(Message msg) {
		long expiry;

		if (KeyMapping.keyHelper != null) {
			if (msg.arg1 == 0) {
				window.sendMappedAxis((byte) 0, (byte) 16);
				window.sendPacket((byte) 5, (byte) 16, (byte) 1);
				return;
			}
			if (msg.arg1 == 1) {
				window.sendMappedKey(KeyMappingConfig.sensitivityLevel);
				window.sendMappedAxis((byte) 0, KeyMappingConfig.axisScales[0]);
				// Vibration enabled sends 0 in the last byte and disabled sends 1, the same value
				// arg1 0 sends.
				if (KeyMappingConfig.vibrationEnabled) {
					window.sendPacket((byte) 5, (byte) 16, (byte) 0);
					return;
				} else {
					window.sendPacket((byte) 5, (byte) 16, (byte) 1);
					return;
				}
			}
			if (msg.arg1 == 2) {
				// Query the driver version, then the remote version, two tries each
				KeyMappingConfig.remoteVersion = -1;
				KeyMappingConfig.driverVersion = -1;
				int attempts = 2;
				// Each try waits up to 500 ms in 50 ms naps for another thread to set
				// driverVersion, so both probes together can block this handler's thread for about
				// two seconds.
				for (; attempts > 0; attempts--) {
                    window.sendPacket((byte) 32, (byte) 1, (byte) 0);
					expiry = System.currentTimeMillis() + 500;
					while (KeyMappingConfig.driverVersion == -1) {
						try {
							Thread.sleep(50);
						} catch (InterruptedException e) {
							Log.e("SocketWrite_ThreadSleepError", e.toString());
						}
						if (System.currentTimeMillis() >= expiry) {
							break;
						}
					}
					if (KeyMappingConfig.driverVersion != -1) {
						break;
					}
				}
				// The remote is asked only after the driver has answered.
				if (KeyMappingConfig.driverVersion != -1) {
					int attempts2 = 2;
					for (; attempts2 > 0; attempts2--) {
						window.sendPacket((byte) 5, (byte) -22, (byte) 0);
						expiry = System.currentTimeMillis() + 500;
						while (KeyMappingConfig.remoteVersion == -1) {
							try {
								Thread.sleep(50);
							} catch (InterruptedException e) {
								Log.e("SocketWrite_ThreadSleepError",
										e.toString());
							}
							if (System.currentTimeMillis() >= expiry) {
								break;
							}
						}
						if (KeyMappingConfig.remoteVersion != -1) {
							break;
						}
					}
				}

				Log.i("======Keymapping========",
						"GetTormerenRemoteVersion:"
								+ KeyMappingConfig.remoteVersion
								+ ";DriverVersion:"
								+ KeyMappingConfig.driverVersion);

				// A missing driver takes precedence over a missing remote; on success currentCombo
				// becomes "0" and no help page is shown.
				if (KeyMappingConfig.driverVersion == -1) {
					KeyMappingConfig.currentCombo = "ErrorDriver";
					window.helpPage = KeyMappingConfig.currentCombo;
					window.tryHelpPicAsset();
					window.setFloatingVisible(true);
				} else if (KeyMappingConfig.remoteVersion == -1) {
					KeyMappingConfig.currentCombo = "ErrorRemote";
					window.helpPage = KeyMappingConfig.currentCombo;
					window.tryHelpPicAsset();
					window.setFloatingVisible(true);
				} else {
					KeyMappingConfig.currentCombo = "0";
				}
			}
		}
	}
}
