/*
 * Receives the ServerItem of the region selected from the server list.
 */
package callbacks;

import WebService.Region.ServerItem;

public interface ServerSelectCallback {
    void onServerSelected(ServerItem serverItem);
}
