/*
 * Reports whether the build is debuggable; the answer is always false.
 */
package jp.velvolio.portal.utils;

import android.content.Context;

public class DeployUtils {

    public static boolean isDebuggable(Context context) {
        return false;
    }
}
