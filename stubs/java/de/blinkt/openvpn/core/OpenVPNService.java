// Stand-in for the OpenVPN engine's service (a device-level engine, not rebuilt). It reads
// "remote <host> <port>" from the config and opens a TCP connection there instead of a tunnel,
// broadcasting the states the app listens for (action MESSAGE, extra Status):
// LEVEL_CONNECTING_NO_SERVER_REPLY_YET, then LEVEL_CONNECTED, or LEVEL_TIMEOUT when the server cannot
// be reached, and "no process running" once a running connection is stopped. While connected it
// sends a keep-alive line each second, reads the echo and broadcasts the bytes moved (action
// BYTE_COUNT, extras "in" and "out").
package de.blinkt.openvpn.core;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class OpenVPNService extends Service {
    public static final String b = "de.blinkt.openvpn.START_SERVICE";
    public static final String EXTRA_CONFIG = "de.blinkt.openvpn.CONFIG";
    public static final String EXTRA_USERNAME = "de.blinkt.openvpn.USERNAME";
    private final a_2 binder = new a_2();
    private volatile Tunnel tunnel;

    public class a_2 extends Binder {
        public OpenVPNService a() {
            return OpenVPNService.this;
        }
    }

    /** The management interface: a(false) stops the running connection. */
    public class Management {
        public boolean a(boolean replaceConnection) {
            Tunnel running = tunnel;
            tunnel = null;
            if (running == null)
                return false;
            running.close();
            status("no process running");
            return true;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Tunnel old = tunnel;
        if (old != null)
            old.close();
        tunnel = new Tunnel(intent.getStringExtra(EXTRA_CONFIG), intent.getStringExtra(EXTRA_USERNAME));
        tunnel.start();
        return START_NOT_STICKY;
    }

    public Management f() {
        return new Management();
    }

    private void status(String level) {
        sendBroadcast(new Intent("MESSAGE").setPackage(getPackageName()).putExtra("Status", level));
    }

    private class Tunnel extends Thread {
        private final String config;
        private final String username;
        private final Socket socket = new Socket();
        private volatile boolean closed;

        Tunnel(String config, String username) {
            this.config = config;
            this.username = username;
            setDaemon(true);
        }

        void close() {
            closed = true;
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }

        @Override
        public void run() {
            status("LEVEL_CONNECTING_NO_SERVER_REPLY_YET");
            long in = 0, out = 0;
            try {
                String[] remote = null;
                for (String line : config.split("\n"))
                    if (line.trim().startsWith("remote "))
                        remote = line.trim().split("\\s+");
                socket.connect(new InetSocketAddress(remote[1], remote.length > 2 ? Integer.parseInt(remote[2]) : 1194), 10000);
                OutputStream output = socket.getOutputStream();
                BufferedReader input = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                byte[] hello = ("HELLO " + username + "\n").getBytes(StandardCharsets.UTF_8);
                output.write(hello);
                out += hello.length;
                String reply = input.readLine();
                if (reply == null)
                    throw new IOException("no reply");
                in += reply.length() + 1;
                status("LEVEL_CONNECTED");
                while (!closed) {
                    byte[] ping = "PING\n".getBytes(StandardCharsets.UTF_8);
                    output.write(ping);
                    out += ping.length;
                    reply = input.readLine();
                    if (reply == null)
                        break;
                    in += reply.length() + 1;
                    sendBroadcast(new Intent("BYTE_COUNT").setPackage(getPackageName()).putExtra("in", in).putExtra("out", out));
                    Thread.sleep(1000);
                }
            } catch (Exception e) {
                if (!closed && in == 0)
                    status("LEVEL_TIMEOUT");
            }
            if (!closed && in > 0 && tunnel == this) {
                tunnel = null;
                status("LEVEL_NOTCONNECTED");
            }
        }
    }
}
