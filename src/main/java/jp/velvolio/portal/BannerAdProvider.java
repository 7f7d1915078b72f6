/*
 * Wraps an ADG banner view: the constructor sets the location id and frame size, switches off
 * visibility-driven reload, filler retry and preload, and attaches an inner listener. Callers
 * place the view from getAdView and call start to request an ad. When an ad arrives it is paused
 * at once. A failure with any code other than NEED_CONNECTION, EXCEED_LIMIT or NO_AD calls start
 * again. Clicks are logged and passed to an optional OnClickAdListener.
 */
package jp.velvolio.portal;

import android.content.Context;

import com.socdm.d.adgeneration.ADG;
import com.socdm.d.adgeneration.ADGConsts;
import com.socdm.d.adgeneration.ADGListener;

import jp.velvolio.portal.utils.LogUtils;

/**
 * バナー広告プロバイダクラス.
 */
public class BannerAdProvider {
    private final String TAG = "BannerAdProvider ADG";

    private ADG adg;

    /**
     * バナーフレームサイズ.
     */
    public enum BannerFrameSize {
        LARGE,
        RECT,
    }

    public BannerAdProvider(final Context context, final String locationId, final BannerFrameSize bannerFrameSize) {
        adg = new ADG(context);
        adg.setLocationId(locationId);

        // A null bannerFrameSize throws NullPointerException here. LARGE and RECT are the only
        // constants, so the FREE 70x70 branch runs only if another constant is added to the enum.
        switch (bannerFrameSize) {
            case LARGE:
                adg.setAdFrameSize(ADG.AdFrameSize.LARGE);
                break;

            case RECT:
                adg.setAdFrameSize(ADG.AdFrameSize.RECT);
                break;

            default:
                adg.setAdFrameSize(ADG.AdFrameSize.FREE.setSize(70, 70));
                break;
        }
        // With reload on visibility change, filler retry and preload all off, a request happens
        // only when start is called.
        adg.setReloadWithVisibilityChanged(false);
        adg.setFillerRetry(false);
        adg.setPreLoad(false);
        adg.setAdListener(new AdListener());
    }

    public ADG getAdView() {
        return adg;
    }

    public void start() {
        if (adg != null) {
            adg.start();
        }
    }

    /**
     * 広告ListenerCallBackクラス.
     */
    private class AdListener extends ADGListener {

        //広告取得成功時のcallback
        @Override
        public void onReceiveAd() {
            // adg.getLocationId() is called before the null check below, so that check never
            // guards this line.
            LogUtils.d(TAG, "received ad. id:" + adg.getLocationId());
            if (adg != null)
                adg.pause();
        }

        //広告取得失敗時のcallback
        @Override
        public void onFailedToReceiveAd(ADGConsts.ADGErrorCode code) {
            LogUtils.d(TAG, "failed to receive ad. id:" + adg.getLocationId());
            //エラーコードによって処理を分割させる

            switch (code) {
                // These three codes leave the ad stopped. Every other code calls start again, and
                // a further failure with such a code retries once more, with no limit in this
                // class.
                case NEED_CONNECTION:
                    break;
                case EXCEED_LIMIT:
                    break;
                case NO_AD:
                    break;
                default:
                    start();
                    break;
            }
        }

        //広告取得成功後クリック時のcallback
        @Override
        public void onClickAd() {
            LogUtils.d(TAG, "onClickAd(). id:" + adg.getLocationId());
            // The listener is optional; with none set, a click is only logged.
            if (listener != null) {
                listener.onClickAd();
            }
        }
    }

    /**
     * Set through setOnClickAdListener and read only in AdListener.onClickAd; null until set.
     */
    private OnClickAdListener listener;

    public void setOnClickAdListener(OnClickAdListener listener) {
        this.listener = listener;
    }

    public interface OnClickAdListener {
        void onClickAd();
    }
}
