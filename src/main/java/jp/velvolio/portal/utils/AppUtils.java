package jp.velvolio.portal.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class AppUtils {

    /** ストアのアプリ詳細ページ(https://play.google.com/store/apps/details?id=パッケージ名) */
    private static final String STORE_DETAILS_URL = "https://play.google.com/store/apps/details?id=";

    /**
     * True when the package is installed on this device.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Starts the app's launcher activity. Nothing happens when the package has none.
     */
    public static void launchApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return;
        }
        startActivity(context, intent);
    }

    /**
     * Opens the app's store page; the store app takes the https link when installed, a browser
     * otherwise.
     */
    public static void openAppStore(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_DETAILS_URL + packageName));
        startActivity(context, intent);
    }

    /**
     * A context that is not an Activity has no task of its own, so the activity needs
     * FLAG_ACTIVITY_NEW_TASK.
     */
    private static void startActivity(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
