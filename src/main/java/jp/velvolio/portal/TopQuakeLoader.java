/*
 * Background loader that fetches a JSONP response from the URL passed as extraParam and returns
 * the JSON inside it, or an empty string on any failure.
 */
package jp.velvolio.portal;

import android.content.Context;
import android.util.Base64;

import jp.velvolio.portal.utils.LogUtils;

import org.jsoup.Jsoup;

public class TopQuakeLoader extends TopQuakeAsyncTaskLoader<String> {
    private final static String TAG = "TopQuakeLoader";
    private Context mContext;
    private String mExtraParam;

    public TopQuakeLoader(Context context, String extraParam) {
        super(context);
        mContext = context;
        mExtraParam = extraParam;
    }

    @Override
    public String loadInBackground() {
        LogUtils.d(TAG, "loadInBackground()");
        String jsonText = "";
        try {
            // ignoreContentType lets Jsoup accept a non-HTML body, and NO_WRAP keeps the Base64
            // header value on one line; cb({"a":1}) yields {"a":1}.
            jsonText = Jsoup.connect(mExtraParam)
                    .ignoreContentType(true)
                    .header("X-Access-Key", mContext.getString(R.string.x_access_key))
                    .header("Authorization", "Basic " + Base64.encodeToString(mContext.getString(R.string.basic_credentials).getBytes(), Base64.NO_WRAP))
                    .get().body().text();
            //jsonp型からjson型へ変換（最初と末尾のゴミを削除)
            return jsonText.substring(jsonText.indexOf("(")+1, jsonText.lastIndexOf(")"));
        } catch (Exception e) {
            // Also reached when the body has no ')': lastIndexOf gives -1 and substring throws.
            e.printStackTrace();
            jsonText = "";
        }
        return jsonText;
    }
}
