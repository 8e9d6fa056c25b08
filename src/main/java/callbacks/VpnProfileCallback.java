/*
 * Receives a loaded ServerInfo with one server's connection details.
 */
package callbacks;

import WebService.Server.ServerInfo;

public interface VpnProfileCallback {
    void onProfileLoaded(ServerInfo serverInfo);
}
