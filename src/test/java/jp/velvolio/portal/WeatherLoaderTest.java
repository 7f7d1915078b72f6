/*
 * Runs a WeatherLoader against a small HTTP server on a free local port that counts its requests,
 * and checks hold-and-replay: the body is delivered once after loading and, after the activity is
 * stopped and started again, delivered from memory while the server still counts one request.
 */
package jp.velvolio.portal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WeatherLoaderTest {

    @Test
    public void initLoaderDeliversTheBodyOnceAndKeepsIt() throws Exception {
        AtomicInteger requests = new AtomicInteger();
        // Port 0 lets the system pick a free port, which is read back later from getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/130010.json", exchange -> {
            requests.incrementAndGet();
            byte[] body = "{\"name\":\"東京\"}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
            // The length passed is the byte count of the UTF-8 body, not its character count.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/130010.json";
            ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
            FragmentActivity activity = controller.get();
            List<String> delivered = new ArrayList<>();
            LoaderManager.getInstance(activity).initLoader(1, null, new LoaderManager.LoaderCallbacks<String>() {
                @Override
                public Loader<String> onCreateLoader(int id, Bundle args) {
                    return new WeatherLoader(activity, url);
                }

                @Override
                public void onLoadFinished(Loader<String> loader, String data) {
                    delivered.add(data);
                }

                @Override
                public void onLoaderReset(Loader<String> loader) {
                }
            });
            // The load runs off the main thread, so the test sleeps and idles the looper in turn,
            // for at most 500 rounds of 10 ms, until something is delivered.
            for (int i = 0; i < 500 && delivered.isEmpty(); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // One more idle flushes anything posted after the first delivery.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(List.of("{\"name\":\"東京\"}"), delivered);

            // Stopped and started again, the loader hands back the held body without a new request.
            controller.pause().stop().restart().start().resume();
            shadowOf(Looper.getMainLooper()).idle();
            // A count still at one shows the restart replayed the held body rather than calling
            // forceLoad.
            assertEquals(1, requests.get());
            assertEquals("{\"name\":\"東京\"}", delivered.get(delivered.size() - 1));
        } finally {
            // stop(0) closes the server at once, even when an assertion above failed.
            server.stop(0);
        }
    }
}
