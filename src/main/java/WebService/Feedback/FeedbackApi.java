/*
 * Posts the feedback JSON as the form-encoded field data; the answer parses as an integer.
 */
package WebService.Feedback;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface FeedbackApi {
    @FormUrlEncoded
    @POST("Default.aspx?metod=feedback")
    Call<Integer> sendFeedback(@Field("data") String feedbackJson);
}
