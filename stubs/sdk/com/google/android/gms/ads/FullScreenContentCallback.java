// Stand-in for Google Mobile Ads' com.google.android.gms.ads.FullScreenContentCallback (an ad service).
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }
}
