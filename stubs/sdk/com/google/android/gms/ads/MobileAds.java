// Stand-in for Google Mobile Ads' com.google.android.gms.ads.MobileAds (an ad service; no network here).
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    /** The stand-in needs no set-up. */
    public static void initialize(Context context) {
    }
}
