/*
 * Receives a loaded list of server configs, each one a SmartConfig.
 */
package callbacks;

import java.util.ArrayList;

import WebService.Smart.SmartConfig;

public interface ServersCallback {
    void onServersLoaded(ArrayList<SmartConfig> list);
}
