/*
 * Fetches one server's config by type, and sends an event carrying a user name with its answer
 * read as text.
 */
package WebService;

import WebService.Server.ServerInfo;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ServerApi {
    @GET("Default.aspx?metod=server_config")
    Call<ServerInfo> getServer(@Query("type") String type);

    @GET("Default.aspx?metod=event")
    Call<String> sendEvent(@Query("username") String username);
}
