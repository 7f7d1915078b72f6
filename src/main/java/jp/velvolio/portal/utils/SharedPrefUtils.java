/*
 * Reads and writes string, boolean and int values in the app's private preferences file, which is
 * named after the package. The handle is static and is set by instance(), which must run before
 * any read or write. Writes use apply(), so the value changes in memory at once and is saved to
 * disk in the background.
 */
package jp.velvolio.portal.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefUtils {

    private static SharedPreferences mSharedPref;

    public static SharedPrefUtils instance(Context context) {
        SharedPrefUtils instance = new SharedPrefUtils();
        mSharedPref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return instance;
    }

    public String read(String key, String defaultValue){
        return mSharedPref.getString(key, defaultValue);
    }

    public void write(String key, String value){
        SharedPreferences.Editor editor = mSharedPref.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public boolean read(String key, boolean defaultValue){
        return mSharedPref.getBoolean(key, defaultValue);
    }

    public void write(String key, boolean value){
        SharedPreferences.Editor editor = mSharedPref.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * Reading a key that was stored with another type throws ClassCastException, so each key must
     * keep one type.
     */
    public int read(String key, int defaultValue){
        return mSharedPref.getInt(key, defaultValue);
    }

    public void write(String key, int value){
        SharedPreferences.Editor editor = mSharedPref.edit();
        editor.putInt(key, value);
        editor.apply();
    }
}
