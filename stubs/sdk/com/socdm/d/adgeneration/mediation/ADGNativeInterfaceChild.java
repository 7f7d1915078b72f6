// Stand-in for the ad SDK's com.socdm.d.adgeneration.mediation.ADGNativeInterfaceChild (base of the
// mediation adapters the SDK drives).
package com.socdm.d.adgeneration.mediation;

import android.content.Context;

/**
 * The SDK sets the context, ad id and listener, then calls checkOSVersion, loadProcess and
 * startProcess; the adapter reports back through the listener.
 */
public abstract class ADGNativeInterfaceChild {

    /**
     * 子アダプタからSDKへの通知.
     */
    public interface Listener {
        void onReceiveAd();

        void onFailedToReceiveAd();

        void onClickAd();

        void onShowInterstitial();

        void onCloseInterstitial();
    }

    protected Context ct;
    protected String adId;
    protected Listener listener;
    protected boolean isOriginInterstitial = false;
    protected boolean enableTestMode = false;
    protected String contentUrl;

    public void setContext(Context ct) {
        this.ct = ct;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public abstract boolean checkOSVersion();

    public abstract boolean loadProcess();

    public abstract void startProcess();

    public abstract void stopProcess();

    public abstract void finishProcess();
}
