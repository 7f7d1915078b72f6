// Stand-in for the ad SDK's com.socdm.d.adgeneration.ADG (ad view). No network: start() answers
// through the listener on the main looper with a plain ad.
package com.socdm.d.adgeneration;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.socdm.d.adgeneration.nativead.ADGNativeAd;

/**
 * One ad slot. A banner reports an ad received; with setUsePartsResponse(true) a native ad that
 * names the location id is handed to onReceiveAd(Object).
 */
public class ADG extends View {

    /**
     * 広告枠サイズ(dp). FREE takes its size from setSize; ADG copies the size when it is set.
     */
    public enum AdFrameSize {
        LARGE(320, 100),
        RECT(300, 250),
        FREE(0, 0);

        private int width;
        private int height;

        AdFrameSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public AdFrameSize setSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable delivery = new Runnable() {
        @Override
        public void run() {
            if (usePartsResponse) {
                listener.onReceiveAd(new ADGNativeAd("Ad " + locationId, "Sponsored " + locationId));
            } else {
                // a plain grey box shows where the ad stands
                setBackgroundColor(0xFFDDDDDD);
                listener.onReceiveAd();
            }
        }
    };

    private String locationId;
    private int frameWidth;
    private int frameHeight;
    private boolean usePartsResponse = false;
    private ADGListener listener;

    public ADG(Context context) {
        super(context);
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public String getLocationId() {
        return locationId;
    }

    public void setAdFrameSize(AdFrameSize adFrameSize) {
        frameWidth = adFrameSize.width;
        frameHeight = adFrameSize.height;
        requestLayout();
    }

    public void setReloadWithVisibilityChanged(boolean reload) {
    }

    public void setFillerRetry(boolean retry) {
    }

    public void setPreLoad(boolean preLoad) {
    }

    public void setInformationIconViewDefault(boolean show) {
    }

    public void setUsePartsResponse(boolean usePartsResponse) {
        this.usePartsResponse = usePartsResponse;
    }

    public void setAdListener(ADGListener listener) {
        this.listener = listener;
    }

    /**
     * 広告リクエスト. A request still pending is replaced.
     */
    public void start() {
        handler.removeCallbacks(delivery);
        handler.post(delivery);
    }

    /**
     * Drops a request not yet answered.
     */
    public void pause() {
        handler.removeCallbacks(delivery);
    }

    /**
     * Clicks on the given view are reported as ad clicks.
     */
    public void delegateViewManagement(View view, ADGNativeAd nativeAd) {
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClickAd();
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(Math.round(frameWidth * density), Math.round(frameHeight * density));
    }
}
