/*
 * Fetches a weather page in the background and returns its body text. The loader sends the URL
 * given at construction with Jsoup, using Basic authentication built from a string resource, and
 * returns the page body as plain text.
 */
package jp.velvolio.portal;

import android.content.Context;
import android.util.Base64;

import java.io.IOException;

import jp.velvolio.portal.utils.LogUtils;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * Weatherデータを読みだすクラス
 */
@SuppressWarnings("WeakerAccess")
public class WeatherLoader extends WeatherAsyncTaskLoader<String> {

    private static final String TAG = "TopQuakeLoader";

    private Context mContext;
    private String mExtraParam;

    /**
     * コンストラクタ
     *
     * @param context Context
     * @param extraParam 取得先URL
     */
    public WeatherLoader(Context context, String extraParam) {

        super(context);

        this.mContext = context;
        // mExtraParam is the complete URL passed to Jsoup.connect.
        this.mExtraParam = extraParam;
    }

    /**
     * 天気情報の本文テキストを取得する
     * <p>
     * このメソッドはバックグラウンドスレッドから呼ばれます。
     * エラーの場合は空のStringが返却されます。
     *
     * @return String 取得したbodyのテキスト
     */
    @Override
    public String loadInBackground() {

        LogUtils.d(TAG, "loadInBackground()");

        String responseBody = "";
        try {
            // ignoreContentType lets Jsoup accept a non-HTML response; the resource credentials
            // are Base64-encoded without line breaks, because a wrapped value would break the
            // header.
            Document document = Jsoup.connect(mExtraParam).ignoreContentType(true)
                    .header("Authorization", "Basic " + Base64.encodeToString(this.mContext.getString(R.string.basic_weather_credentials).getBytes(), Base64.NO_WRAP)).get();
            responseBody = document.body().text();

        } catch (IOException e) {
            // Only IOException is caught, so on a network or HTTP error the empty string is
            // returned.
            e.printStackTrace();
        }
        return responseBody;
    }
}
