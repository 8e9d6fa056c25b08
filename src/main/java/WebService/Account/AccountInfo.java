package WebService.Account;

/**
 * The config of one selected server, as the account call answers it.
 */
public class AccountInfo {
    public String ip;
    public String config;
    public String username;
    public String password;
    public String flagName;
    public String name;
}
