/*
 * Builds a Retrofit client and fetches the app-version record in the background, passing the
 * result or failure to the caller's callback. The OkHttp builder comes from
 * Environment.setupOkHttpClient, and an interceptor added here rewrites each request with auth,
 * API key, user agent and Accept headers before sending it. Retrofit uses the base-URL string
 * resource, and Gson turns the body into ApiAppVersion.
 */
package jp.velvolio.portal.api;

import android.content.Context;
import android.util.Base64;

import java.io.IOException;

import jp.velvolio.portal.Environment;
import jp.velvolio.portal.R;
import jp.velvolio.portal.UqApplication;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiRequestVersionCheck {

    /**
     * Each call builds a new client; enqueue returns at once, and the callback runs later.
     */
    public static void apiRequestVersionCheck(Callback<ApiAppVersion> callback, Context context) {

        OkHttpClient.Builder okHttpClientBuilder = Environment.setupOkHttpClient(new OkHttpClient.Builder());

        final UqApplication uqApplication = ((UqApplication) context.getApplicationContext());
        final String basicCredentials = context.getString(R.string.basic_credentials);

        okHttpClientBuilder.addInterceptor(new Interceptor() {

            @Override
            public Response intercept(Chain chain) throws IOException {
                Request original = chain.request();
                Request.Builder requestBuilder = original.newBuilder();
                // Adds the Basic auth header only when the credentials resource is not empty.
                // NO_WRAP keeps the Base64 text on one line, as a header value needs.
                if (!basicCredentials.isEmpty()) {
                    String basic = "Basic " + Base64.encodeToString(basicCredentials.getBytes(), Base64.NO_WRAP);
                    requestBuilder.header("Authorization", basic);
                }
                // The API key is read from resources on every request, not once when the client is
                // built.
                String apiKey = context.getResources().getString(R.string.x_uqportal_api_key);
                requestBuilder.header("X-UqPortal-Api-Key", apiKey);
                String userAgent = uqApplication.getUserAgent();
                // Sets User-Agent only when the application has one; otherwise the request keeps
                // whatever value it had.
                if (userAgent != null) {
                    requestBuilder.header("User-Agent", userAgent);
                }
                requestBuilder.header("Accept", "application/json");

                // Keeps the original method and body, so only the headers differ from the incoming
                // request.
                requestBuilder.method(original.method(), original.body());
                Request request = requestBuilder.build();
                return chain.proceed(request);
            }
        });

        OkHttpClient client = okHttpClientBuilder.build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(context.getString(R.string.url_api_base))
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();

        ApiInterface apiInterface = retrofit.create(ApiInterface.class);
        apiInterface.getAppVersion().enqueue(callback);
    }
}
