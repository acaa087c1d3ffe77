package com.game.motionelf.host;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the game remote's driver, a device that is not rebuilt here: a loopback server on a
 * free port that takes the app's 8-byte packets. It answers the version query {32, 1, ...} with
 * {32, 1, driverVersion, ...} and, when a remote is there (remoteVersion 0 or more), the remote
 * query {5, -22, ...} with {5, -22, remoteVersion, ...}; every other packet, a game setting, is
 * logged. All packets are kept in received.
 */
public class DriverStandIn implements Closeable {
    private final ServerSocket server;
    private final int driverVersion;
    private final int remoteVersion;
    public final List<byte[]> received = Collections.synchronizedList(new ArrayList<byte[]>());

    public DriverStandIn(int driverVersion, int remoteVersion) throws IOException {
        this.driverVersion = driverVersion;
        this.remoteVersion = remoteVersion;
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::acceptLinks, "driver-stand-in");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    private void acceptLinks() {
        try {
            while (true) {
                Socket link = server.accept();
                Thread reader = new Thread(() -> serve(link), "driver-link");
                reader.setDaemon(true);
                reader.start();
            }
        } catch (IOException closed) {
            // the stand-in was closed
        }
    }

    private void serve(Socket link) {
        byte[] packet = new byte[8];
        try (Socket s = link) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            while (true) {
                in.readFully(packet);
                received.add(packet.clone());
                if (packet[0] == 32 && packet[1] == 1) {
                    reply(out, packet, driverVersion);
                } else if (packet[0] == 5 && packet[1] == -22) {
                    if (remoteVersion >= 0) {
                        reply(out, packet, remoteVersion);
                    }
                } else {
                    System.out.println("driver stand-in: game setting " + Arrays.toString(packet));
                }
            }
        } catch (IOException closed) {
            // the app closed the link
        }
    }

    private static void reply(OutputStream out, byte[] query, int version) throws IOException {
        byte[] answer = new byte[8];
        answer[0] = query[0];
        answer[1] = query[1];
        answer[2] = (byte) version;
        out.write(answer);
        out.flush();
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
