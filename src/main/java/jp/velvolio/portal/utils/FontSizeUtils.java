/*
 * Cancels the user's system font scale on views so their text keeps its designed size. Each method
 * reads FONT_SCALE, using 1.0 when it is unset, and divides the current size by it. For example,
 * 30 px under scale 1.5 becomes 20 px, and a pixel size set this way is not scaled again. Each
 * call divides again, so a view must be adjusted only once.
 */
package jp.velvolio.portal.utils;

import android.content.Context;
import android.provider.Settings;
import android.util.TypedValue;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

public class FontSizeUtils {

    public static void setFontSize(Context context, TextView view) {
        float fontScale = Settings.System.getFloat(context.getContentResolver(), Settings.System.FONT_SCALE, 1.0f);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.getTextSize() / fontScale);
    }

    public static void setButtonFontSize(Context context, Button button) {
        float fontScale = Settings.System.getFloat(context.getContentResolver(), Settings.System.FONT_SCALE, 1.0f);
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, button.getTextSize() / fontScale);
    }

    public static void setRadioButtonFontSize(Context context, RadioButton button) {
        float fontScale = Settings.System.getFloat(context.getContentResolver(), Settings.System.FONT_SCALE, 1.0f);
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, button.getTextSize() / fontScale);
    }

    public static void setWebViewFontSize(Context context, WebView webView) {
        float fontScale = Settings.System.getFloat(context.getContentResolver(), Settings.System.FONT_SCALE, 1.0f);
        // Text zoom is a percentage. At scale 1.3, a zoom of 100 becomes (int)(100 / 1.3) = 76,
        // truncated.
        int textSizeAdjust = (int)(webView.getSettings().getTextZoom() / fontScale);
        webView.getSettings().setTextZoom(textSizeAdjust);
    }
}
