/*
 * Receives a built Retrofit instance, from which API interfaces are created.
 */
package callbacks;

import retrofit2.Retrofit;

public interface RetrofitCallback {
    void onRetrofitReady(Retrofit retrofit);
}
