/*
 * Sends Firebase Analytics events: page views keyed by a display name, content selections with a
 * category, type and id, and scroll data logged as a select_content event. The analytics handle is
 * static and is set only by instance(), so instance() must run before any event method.
 */
package jp.velvolio.portal.utils;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FAUtils {

    private static final String TAG = "FAUtils";

    private static FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Each call creates a new wrapper but replaces the one shared static handle, so every wrapper
     * logs through the handle from the most recent context.
     */
    public static FAUtils instance(Context context) {
        FAUtils instance = new FAUtils();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        return instance;
    }

    public void pvFAEvent(
            String displayName) {
        LogUtils.d(TAG, "firebase send pvFAEvent(" + displayName + ")");

        Bundle bundle = new Bundle();
        bundle.putString("display_name", displayName);
        mFirebaseAnalytics.logEvent("PV", bundle);
    }

    public void selectContentFAEvent(
            String itemCategory,
            String contentType,
            String itemId){
        LogUtils.d(TAG, "firebase send selectContentFAEvent(" + itemCategory + "/" + contentType + "/" +itemId + ")");

        Bundle bundle = new Bundle();
        bundle.putString("item_category", itemCategory);
        bundle.putString("content_type", contentType);
        bundle.putString("item_id", itemId);
        mFirebaseAnalytics.logEvent("select_content", bundle);
    }

    /**
     * Reuses the select_content event and puts the JSON text in content_type, so scroll data is
     * told apart from content taps only by the Scroll category.
     */
    public void scrollFAEvent(String jsonString) {
        LogUtils.d(TAG, "firebase send scrollFAEvent("+ jsonString + ")");

        Bundle bundle = new Bundle();
        bundle.putString("item_category", "Scroll");
        bundle.putString("content_type", jsonString);
        mFirebaseAnalytics.logEvent("select_content", bundle);
    }
}
