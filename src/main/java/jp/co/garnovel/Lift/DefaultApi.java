package jp.co.garnovel.Lift;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;

import jp.co.garnovel.ApiInvoker.ApiException;
import jp.co.garnovel.Lift.Result.InlineResponse200;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Client of the recommendation service. Calls block, so run them off the main thread.
 */
public class DefaultApi {

  /** The service's base address; a setting that points at the server on this machine. */
  private String basePath = "http://127.0.0.1:18765/lift";

  private final OkHttpClient client = new OkHttpClient();

  /**
   * レコメンドを取得する
   * <p>
   * GET {basePath}/request?adspot_id=&amp;widget_id=&amp;url=&amp;ref=&amp;x=, the answer parsed into
   * InlineResponse200.
   *
   * @param adspotId 広告枠ID
   * @param widgetId ウィジェットID
   * @param url 表示中のページのURL
   * @param ref 参照元
   * @param x 取得する項目
   * @return InlineResponse200
   * @throws ApiException on an error status, an I/O error or an unreadable answer
   */
  public InlineResponse200 requestLift(Long adspotId, Long widgetId, String url, String ref, String x) throws ApiException {
    HttpUrl requestUrl = HttpUrl.get(basePath + "/request").newBuilder()
        .addQueryParameter("adspot_id", String.valueOf(adspotId))
        .addQueryParameter("widget_id", String.valueOf(widgetId))
        .addQueryParameter("url", url)
        .addQueryParameter("ref", ref)
        .addQueryParameter("x", x)
        .build();
    Request request = new Request.Builder().url(requestUrl).get().build();
    try (Response response = client.newCall(request).execute()) {
      if (!response.isSuccessful()) {
        throw new ApiException("HTTP " + response.code() + " from " + requestUrl);
      }
      String body = response.body() != null ? response.body().string() : "";
      return new Gson().fromJson(body, InlineResponse200.class);
    } catch (IOException e) {
      throw new ApiException(e.toString(), e);
    } catch (JsonParseException e) {
      throw new ApiException(e.toString(), e);
    }
  }
}
