/*
 * decodeHtml turns HTML into plain text, and trimExtraWords strips whitespace from article text.
 */
package jp.velvolio.portal.utils;

import android.os.Build;
import android.text.Html;
import android.text.TextUtils;

public class StringUtils {

    public static String decodeHtml(String text) {
        if (!TextUtils.isEmpty(text)) {
            // Android 7 (N) and later take a mode flag. Legacy mode separates block elements with
            // blank lines.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY).toString();
            } else {
                return Html.fromHtml(text).toString();
            }
        }
        return text;
    }

    public static String trimExtraWords(String text) {
        // Removes every tab, carriage return, ASCII space and full-width space (U+3000), then
        // turns each newline into one space. For example, "a b\r\nc" becomes "ab c".
        return text
                .replaceAll("\t", "")
                .replaceAll("\r", "")
                .replaceAll(" ", "")
                .replaceAll("\u3000", "")
                .replaceAll("\n", " ");
    }
}
