/*
 * Wraps android.util.Log so that debug, verbose, info, warning and error messages are written only
 * while UqApplication.isDebuggable is true; otherwise each call does nothing. The flag is read on
 * every call, so a change to it takes effect at once.
 */
package jp.velvolio.portal.utils;

import android.util.Log;

import jp.velvolio.portal.UqApplication;

public class LogUtils {
    public static void d(String tag, String text) {
        if (UqApplication.isDebuggable) {
            Log.d(tag, text);
        }
    }

    public static void e(String tag, String text) {
        if (UqApplication.isDebuggable) {
            Log.e(tag, text);
        }
    }

    public static void e(String tag, String text, Throwable tr) {
        if (UqApplication.isDebuggable) {
            Log.e(tag, text, tr);
        }
    }

    public static void v(String tag, String text) {
        if (UqApplication.isDebuggable) {
            Log.v(tag, text);
        }
    }

    public static void i(String tag, String text) {
        if (UqApplication.isDebuggable) {
            Log.i(tag, text);
        }
    }

    public static void w(String tag, String text) {
        if (UqApplication.isDebuggable) {
            Log.w(tag, text);
        }
    }
}
