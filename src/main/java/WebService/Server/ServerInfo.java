package WebService.Server;

/**
 * The config of the best server of one type (cisco or OpenVpn).
 */
public class ServerInfo {
    private String ip;
    private String config;
    private String username;
    private String password;
    public String flagName;
    public String name;

    public String getIp() {
        return ip;
    }

    public String getConfig() {
        return config;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
