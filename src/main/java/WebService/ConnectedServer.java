package WebService;

/**
 * The server of the last connection, as App saved it.
 */
public class ConnectedServer {
    public String ip;
    public String country;
    public String imageUrl;

    public ConnectedServer(String ip, String country, String imageUrl) {
        this.ip = ip;
        this.country = country;
        this.imageUrl = imageUrl;
    }
}
