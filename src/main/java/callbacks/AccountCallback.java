/*
 * Receives the account info once one server's account has loaded.
 */
package callbacks;

import WebService.Account.AccountInfo;

public interface AccountCallback {
    void onAccountLoaded(AccountInfo accountInfo);
}
