package api;

import app.util.AppUtils;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit instance once. The screens call absolute folder URLs, so the base URL only
 * has to be valid: Retrofit needs it to end in "/".
 */
public class ApiClient {
    private static Retrofit retrofit;

    public static synchronized Retrofit getRetrofit() {
        if (retrofit == null) {
            String baseUrl = AppUtils.baseUrl.endsWith("/") ? AppUtils.baseUrl : AppUtils.baseUrl + "/";
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
