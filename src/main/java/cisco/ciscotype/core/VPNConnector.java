/*
 * Binds the service in its constructor and creates it if it is not running. Once bound, it
 * registers itself with the service; on a lost connection it drops its reference. To end, call
 * stop to leave the service's connector list, then unbind to release the binding.
 */
package cisco.ciscotype.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the OpenConnect service and calls onUpdate on each change of its state, and at once on
 * binding when updateOnBind is set.
 */
public abstract class VPNConnector {
    /**
     * Null until binding completes and again after a lost connection, so callers check it before
     * use.
     */
    public OpenVpnService service;
    private final Context context;
    private final ServiceConnection connection;

    public VPNConnector(Context context, final boolean updateOnBind) {
        this.context = context;
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = ((OpenVpnService.LocalBinder) binder).getService();
                service.addConnector(VPNConnector.this);
                if (updateOnBind)
                    onUpdate(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
            }
        };
        context.bindService(new Intent(context, OpenVpnService.class), connection, Context.BIND_AUTO_CREATE);
    }

    public abstract void onUpdate(OpenVpnService service);

    /**
     * Does nothing when not yet bound. It does not unbind, which unbind does separately.
     */
    public void stop() {
        if (service != null)
            service.removeConnector(this);
    }

    public void unbind() {
        context.unbindService(connection);
    }
}
