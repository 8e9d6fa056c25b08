package cisco.ciscotype.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * One OpenConnect connection. The tunnel itself is not built here (that is the native library's
 * part): this thread opens a TCP connection to the profile's host (host or host:port, 443 by
 * default), sends the user name and a keep-alive line each second, and reports the bytes it moved.
 * A server that cannot be reached gives state 9.
 */
public class OpenConnectManagementThread extends Thread {
    public static boolean isDisconnectAuto = false;
    private final OpenVpnService service;
    private final String host;
    private final String username;
    private final Socket socket = new Socket();
    private volatile boolean stopped;

    OpenConnectManagementThread(OpenVpnService service, String host, String username, String password) {
        this.service = service;
        this.host = host;
        this.username = username;
        setDaemon(true);
    }

    void stopConnection() {
        stopped = true;
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    @Override
    public void run() {
        service.setConnectionState(OpenVpnService.STATE_CONNECTING);
        long in = 0, out = 0;
        try {
            int colon = host.lastIndexOf(':');
            socket.connect(colon < 0 ? new InetSocketAddress(host, 443)
                    : new InetSocketAddress(host.substring(0, colon), Integer.parseInt(host.substring(colon + 1))), 10000);
            OutputStream output = socket.getOutputStream();
            BufferedReader input = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            String line = "USER " + username + "\n";
            while (!stopped) {
                byte[] bytes = line.getBytes(StandardCharsets.UTF_8);
                output.write(bytes);
                out += bytes.length;
                String reply = input.readLine();
                if (reply == null)
                    break;
                in += reply.length() + 1;
                if (line.startsWith("USER"))
                    service.setConnectionState(OpenVpnService.STATE_CONNECTED);
                service.reportBytes(in, out);
                line = "PING\n";
                Thread.sleep(1000);
            }
        } catch (IOException | InterruptedException | RuntimeException ignored) {
        }
        if (!stopped)
            service.setConnectionState(in > 0 ? OpenVpnService.STATE_DISCONNECTED : OpenVpnService.STATE_UNREACHABLE);
    }
}
