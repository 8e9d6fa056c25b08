/*
 * A plain holder. The constructor copies each of its seven arguments into the public field of the
 * same name, and nothing here checks or converts any value.
 */
package WebService.Feedback;

/**
 * What the feedback form sends, as JSON.
 */
public class FeedbackBody {
    public int id;
    public String device;
    public String osVersion;
    public String clientId;
    public float rating;
    public String comment;
    public String reply;

    public FeedbackBody(int id, String device, String osVersion, String clientId, float rating, String comment, String reply) {
        this.id = id;
        this.device = device;
        this.osVersion = osVersion;
        this.clientId = clientId;
        this.rating = rating;
        this.comment = comment;
        this.reply = reply;
    }
}
