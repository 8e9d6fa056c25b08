/*
 * A GET of the relative path json, answered as one IpInfo.
 */
package WebService.PersonalIp;

import retrofit2.Call;
import retrofit2.http.GET;

public interface IpInfoApi {
    @GET("json")
    Call<IpInfo> fetchIpInfo();
}
