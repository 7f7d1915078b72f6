// Stand-in for the ad SDK's AdMob extra package, com.socdm.d.adgeneration.extra.gad.AdFullScreenContentCallback:
// the show-time callback the mediation adapter implements with a proxy.
package com.socdm.d.adgeneration.extra.gad;

public interface AdFullScreenContentCallback {
    void onAdDismissedFullScreenContent();
}
