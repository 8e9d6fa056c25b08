/*
 * Retrofit GET for the account of one server, chosen by server_id.
 */
package WebService.Account;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface AccountApi {
    @GET("Default.aspx?metod=account")
    Call<AccountInfo> fetchAccount(@Query("server_id") int serverId);
}
