// Stand-in for the ad SDK's com.socdm.d.adgeneration.nativead.ADGInformationIconView (the ad's
// information mark).
package com.socdm.d.adgeneration.nativead;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

/**
 * A small "i" mark on a white background.
 */
public class ADGInformationIconView extends TextView {

    public enum Corner {
        BOTTOM_RIGHT,
    }

    public enum BackgroundType {
        WHITE,
    }

    public ADGInformationIconView(Context context, ADGNativeAd nativeAd, boolean expand, Corner corner,
                                  BackgroundType backgroundType) {
        super(context);
        setText("i");
        if (backgroundType == BackgroundType.WHITE) {
            setBackgroundColor(Color.WHITE);
        }
    }
}
