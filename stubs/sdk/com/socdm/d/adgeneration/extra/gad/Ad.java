// Stand-in for the ad SDK's AdMob extra package, com.socdm.d.adgeneration.extra.gad.Ad: the factories that
// wrap the mediation adapter's proxies (interfaces) into the callback classes Google Mobile Ads takes.
package com.socdm.d.adgeneration.extra.gad;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class Ad {

    /** This extra package has the load-callback API (InterstitialAd.load). */
    public static boolean getSupportExtraPackage() {
        return true;
    }

    public static InterstitialAdLoadCallback createAdCallback(final AdCallback callback) {
        return new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                callback.onAdLoaded(ad);
            }

            @Override
            public void onAdFailedToLoad(int errorCode, String message) {
                callback.onAdFailedToLoad(errorCode, message);
            }
        };
    }

    public static FullScreenContentCallback createFullScreenContentCallback(final AdFullScreenContentCallback callback) {
        return new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                callback.onAdDismissedFullScreenContent();
            }
        };
    }
}
