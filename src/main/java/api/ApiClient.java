package api;

import android.os.Handler;
import android.os.Looper;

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
                    // The screens touch views in their callbacks: deliver them on the main thread,
                    // as Retrofit does on a device, also where it does not detect Android.
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build();
        }
        return retrofit;
    }
}
