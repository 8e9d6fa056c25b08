/*
 * Keeps at most one connection thread. Each start with a stored profile stops the old thread and
 * starts a new one, using the profile's name as the host. State changes from that thread are
 * posted to the main thread, where the state field is set and each bound connector is told. Byte
 * counts go out as a broadcast limited to this package.
 */
package cisco.ciscotype.core;

import android.content.Intent;
import android.net.VpnService;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.me.fastnet.vpn.R;

import java.util.ArrayList;
import java.util.List;

import cisco.ciscotype.Profile;

/**
 * The OpenConnect VPN service: started with a stored profile's uuid and the credentials, it runs
 * the connection on an OpenConnectManagementThread and tells its connectors of every state change,
 * on the main thread.
 */
public class OpenVpnService extends VpnService {
    public static final String EXTRA_UUID = "cisco.ciscotype.UUID";
    public static final String EXTRA_USERNAME = "cisco.ciscotype.USERNAME";
    public static final String EXTRA_USERPASS = "cisco.ciscotype.USERPASS";
    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;
    /**
     * Set when the thread could not reach the server before any data came back.
     */
    public static final int STATE_UNREACHABLE = 9;

    private final IBinder binder = new LocalBinder();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<VPNConnector> connectors = new ArrayList<>();
    private OpenConnectManagementThread connection;
    /**
     * Written only on the main thread, by the task that setConnectionState posts.
     */
    private int connectionState = STATE_DISCONNECTED;

    public class LocalBinder extends Binder {
        public OpenVpnService getService() {
            return OpenVpnService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // An unknown uuid gives a null profile, and the start is then ignored. START_NOT_STICKY
        // keeps the system from recreating the service after it is killed.
        Profile profile = ProfileManager.get(intent.getStringExtra(EXTRA_UUID));
        if (profile != null) {
            // Stops any running thread first, so two connections never run at once.
            stopConnection();
            connection = new OpenConnectManagementThread(this, profile.getName(),
                    intent.getStringExtra(EXTRA_USERNAME), intent.getStringExtra(EXTRA_USERPASS));
            connection.start();
        }
        return START_NOT_STICKY;
    }

    public int getConnectionState() {
        return connectionState;
    }

    public String getConnectionStateName() {
        switch (connectionState) {
            case STATE_CONNECTING:
                return getString(R.string.state_connecting);
            case STATE_CONNECTED:
                return getString(R.string.state_connected);
            case STATE_UNREACHABLE:
                return getString(R.string.state_unreachable);
            // Also covers state 0 and any value without a case of its own.
            default:
                return getString(R.string.state_disconnected);
        }
    }

    /**
     * Reports disconnected only when a thread was running. The stopped thread has its stopped flag
     * set, so it reports no final state of its own.
     */
    public void stopVPN() {
        if (stopConnection())
            setConnectionState(STATE_DISCONNECTED);
    }

    private boolean stopConnection() {
        if (connection == null)
            return false;
        connection.stopConnection();
        connection = null;
        return true;
    }

    void addConnector(VPNConnector connector) {
        connectors.add(connector);
    }

    void removeConnector(VPNConnector connector) {
        connectors.remove(connector);
    }

    /**
     * Called by the connection thread; the state changes on the main thread, so each connector sees
     * every state in turn.
     */
    void setConnectionState(final int state) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                connectionState = state;
                // Iterates over a copy, so a connector may add or remove itself inside onUpdate
                // without a ConcurrentModificationException.
                for (VPNConnector connector : new ArrayList<>(connectors))
                    connector.onUpdate(OpenVpnService.this);
            }
        });
    }

    void reportBytes(long in, long out) {
        // setPackage keeps the broadcast inside this app. The in and out extras carry running
        // totals since the thread started.
        sendBroadcast(new Intent("BYTE_COUNT").setPackage(getPackageName()).putExtra("in", in).putExtra("out", out));
    }
}
