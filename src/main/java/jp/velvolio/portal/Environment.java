/*
 * Setup hooks: as shown, setup does nothing and setupOkHttpClient returns the builder unchanged.
 */
package jp.velvolio.portal;

import android.app.Application;

import okhttp3.OkHttpClient;

public class Environment {
    public void setup(Application application) {
    }

    public static OkHttpClient.Builder setupOkHttpClient(OkHttpClient.Builder builder) {
        return builder;
    }
}
