package com.game.motionelf;

import android.util.Log;

import com.peldevo.keymapping.KeyMappingConfig;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

/**
 * The link to the remote's driver: 8-byte packets out, 8-byte replies in. It connects on the
 * first packet it sends. The driver answers op 32 with its version and op 5 key -22 with the
 * remote's version, each in the third byte.
 */
public class KeyHelper {
	private final String host;
	private final int port;
	private Socket socket = null;
	private volatile boolean writing = false;

	KeyHelper(String host, int port) {
		this.host = host;
		this.port = port;
	}

	/**
	 * Sends the packet from its own thread; isWriting stays true until it is sent or has failed.
	 */
	public void write(final byte[] packet) {
		writing = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					send(packet);
				} catch (IOException e) {
					Log.e("KeyHelper", "write: " + e);
					close();
				}
				writing = false;
			}
		}).start();
	}

	public boolean isWriting() {
		return writing;
	}

	private synchronized void send(byte[] packet) throws IOException {
		if (socket == null) {
			final Socket link = new Socket(host, port);
			socket = link;
			new Thread(new Runnable() {
				@Override
				public void run() {
					readReplies(link);
				}
			}).start();
		}
		OutputStream out = socket.getOutputStream();
		out.write(packet);
		out.flush();
	}

	private void readReplies(Socket link) {
		byte[] reply = new byte[8];
		try {
			DataInputStream in = new DataInputStream(link.getInputStream());
			while (true) {
				in.readFully(reply);
				if (reply[0] == 32) {
					KeyMappingConfig.driverVersion = reply[2] & 0xFF;
				} else if (reply[0] == 5 && reply[1] == -22) {
					KeyMappingConfig.remoteVersion = reply[2] & 0xFF;
				}
			}
		} catch (IOException e) {
			Log.i("KeyHelper", "link closed");
		}
	}

	public synchronized void close() {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				Log.e("KeyHelper", "close: " + e);
			}
			socket = null;
		}
	}
}
