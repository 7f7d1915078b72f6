// Stand-in for the ad SDK's com.socdm.d.adgeneration.ADGListener.
package com.socdm.d.adgeneration;

/**
 * Callbacks of one ADG. onReceiveAd(Object) gets the native ad of a parts response.
 */
public abstract class ADGListener {

    public abstract void onReceiveAd();

    public void onReceiveAd(Object nativeAd) {
    }

    public void onFailedToReceiveAd(ADGConsts.ADGErrorCode code) {
    }

    public void onClickAd() {
    }
}
