/*
 * Provides connectivity checks and helpers that open links in other apps. The two checks read the
 * active network from ConnectivityManager. startActivityMarketOrStore passes market links to
 * AppUtils, launching the app if it is installed and opening the store otherwise.
 * startActivityIfEnabled parses an intent URI and starts it only when isIntentAvailable finds an
 * activity to handle it.
 */
package jp.velvolio.portal.utils;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

public class NetworkUtils {

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // Returns false when there is no active network, when it is not connected, or when its
        // type is anything but Wi-Fi.
        return networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean startActivityMarketOrStore(Context context, String url) {
        //        https://play.google.com/store/apps/details?id=jp.velvolio.portal
        //        market://launch?id=jp.velvolio.portal
        Uri uri = Uri.parse(url);
        if (!uri.getScheme().equals("market")) {
            return false;
        } else {
            String packageName = uri.getQueryParameter("id");
            if (AppUtils.isAppInstalled(context, packageName)) {
                AppUtils.launchApp(context, packageName);
            } else {
                AppUtils.openAppStore(context, packageName);
            }
            // True means the link was consumed, whether the app was launched or the store was
            // opened.
            return true;
        }
    }

    public static boolean isIntentAvailable(Intent intent, PackageManager packageManager) {
        if (intent == null) {
            return false;
        }

        // MATCH_DEFAULT_ONLY counts only activities that accept CATEGORY_DEFAULT, which are the
        // ones an implicit startActivity can reach.
        return (packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0);
    }

    public static boolean startActivityIfEnabled(Context context, String intentURI) {

        PackageManager packageManager = context.getPackageManager();

        Intent intent = null;
        try {
            intent = Intent.parseUri(intentURI, Intent.URI_INTENT_SCHEME);
            // Starting an activity from a context that is not an activity needs
            // FLAG_ACTIVITY_NEW_TASK; here only an Application context gets the flag.
            if (context instanceof Application) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        } catch (Exception e) {
            LogUtils.e("NetworkUtil", e.toString());
            intent = null;
        }
        if (intent == null) {
            return false;
        }

        if (isIntentAvailable(intent, packageManager)) {
            context.startActivity(intent);
        } else {
            return false;
        }

        return true;
    }
}
