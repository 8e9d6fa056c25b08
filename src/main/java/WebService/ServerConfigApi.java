/*
 * Fetches the config list tied to one server address, sent as the server_ip query parameter.
 */
package WebService;

import java.util.ArrayList;

import WebService.Smart.SmartConfig;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ServerConfigApi {
    @GET("Default.aspx?metod=server_configs")
    Call<ArrayList<SmartConfig>> fetchServerConfigs(@Query("server_ip") String serverIp);
}
