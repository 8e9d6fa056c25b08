/*
 * Sends a failure report as two query parameters, the client id and its info; the answer parses as
 * an integer.
 */
package WebService.Report;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ReportApi {
    @GET("Default.aspx?metod=failure_report")
    Call<Integer> sendReport(@Query("client_id") String clientId, @Query("client_info") String clientInfo);
}
