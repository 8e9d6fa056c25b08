package callbacks;

import java.util.ArrayList;

import WebService.Account.AccountInfo;
import WebService.Server.ServerInfo;
import WebService.Smart.SmartConfig;

/**
 * Receives the first server data of a connection, in the form that the connection type asks for.
 */
public interface ConnectCallback {
    void onConfigsReady(ArrayList<SmartConfig> list);

    void onAccountReady(AccountInfo accountInfo);

    void onServerReady(ServerInfo serverInfo);
}
