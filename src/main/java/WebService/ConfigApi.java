/*
 * Two GETs on the same page, told apart by metod: one fetches a country's smart config list, the
 * other sends a connection report with a username and reads the answer as text.
 */
package WebService;

import java.util.ArrayList;

import WebService.Smart.SmartConfig;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ConfigApi {
    @GET("Default.aspx?metod=smart_config")
    Call<ArrayList<SmartConfig>> fetchSmartConfigs(@Query("country") String countryCode);

    @GET("Default.aspx?metod=connection_report")
    Call<String> sendConnectionReport(@Query("username") String username);
}
