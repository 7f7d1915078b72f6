// Stand-in for the ad SDK's com.socdm.d.adgeneration.utils.LogUtils.
package com.socdm.d.adgeneration.utils;

import android.util.Log;

public class LogUtils {

    private static final String TAG = "ADG";

    public static void d(String text) {
        Log.d(TAG, text);
    }

    public static void w(String text) {
        Log.w(TAG, text);
    }

    public static void e(String text) {
        Log.e(TAG, text);
    }
}
