package WebService.Region;

/**
 * One region of the server list.
 */
public class ServerItem {
    public int id;
    public int priority;
    public String flagName;
    public String name;
}
