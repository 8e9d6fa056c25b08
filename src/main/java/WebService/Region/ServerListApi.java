/*
 * Retrofit GET of the server_list method, answered as a list of regions.
 */
package WebService.Region;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.GET;

public interface ServerListApi {
    @GET("Default.aspx?metod=server_list")
    Call<ArrayList<ServerItem>> fetchServerList();
}
