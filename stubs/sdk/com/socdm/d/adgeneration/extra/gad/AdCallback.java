// Stand-in for the ad SDK's AdMob extra package, com.socdm.d.adgeneration.extra.gad.AdCallback: the load
// callback the mediation adapter implements with a proxy.
package com.socdm.d.adgeneration.extra.gad;

import com.google.android.gms.ads.interstitial.InterstitialAd;

public interface AdCallback {
    void onAdLoaded(InterstitialAd ad);

    void onAdFailedToLoad(int errorCode, String message);
}
