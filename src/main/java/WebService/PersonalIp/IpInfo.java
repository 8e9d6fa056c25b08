package WebService.PersonalIp;

import com.google.gson.annotations.SerializedName;

/**
 * The device's own address: from ip-api.com (query, countryCode) or as saved, with its flag's url.
 */
public class IpInfo {
    @SerializedName("query")
    public String ip;
    public String countryCode;
    public String imageUrl;

    public IpInfo(String ip, String imageUrl) {
        this.ip = ip;
        this.imageUrl = imageUrl;
    }
}
