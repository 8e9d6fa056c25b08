package WebService.Smart;

/**
 * One server of a config list. openConnect chooses the transport: OpenConnect with ip, username
 * and password, or OpenVPN with the config text.
 */
public class SmartConfig {
    public int id;
    public String config;
    public String ip;
    public String username;
    public String password;
    public String name;
    public String flagName;
    public boolean openConnect;

    public SmartConfig(int id, String config, String ip, String username, String password, String name, String flagName) {
        this(id, config, ip, username, password, name, flagName, false);
    }

    public SmartConfig(int id, String config, String ip, String username, String password, String name, String flagName, boolean openConnect) {
        this.id = id;
        this.config = config;
        this.ip = ip;
        this.username = username;
        this.password = password;
        this.name = name;
        this.flagName = flagName;
        this.openConnect = openConnect;
    }
}
