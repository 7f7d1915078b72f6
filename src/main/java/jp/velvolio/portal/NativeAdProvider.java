/*
 * Loads one native ad from the ADG SDK for a location and view type, and shows it inside a host
 * container. The constructor sizes the ad frame and builds the inner listener. The listener
 * inflates the ad layout up front and stores its views and loading bar in shared fields. A first
 * bind() with no container starts loading and the loading animation. bind(container) records the
 * container and attaches the layout if an ad is already held; otherwise onReceiveAd attaches it
 * when the ad arrives. Attaching fills the views, adds the information icon and hands the
 * container to ADG, while clearAdData blanks the views and stops further attaching.
 */
package jp.velvolio.portal;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.chuross.AspectRatioImageView;
import com.socdm.d.adgeneration.ADG;
import com.socdm.d.adgeneration.ADGConsts;
import com.socdm.d.adgeneration.ADGListener;
import com.socdm.d.adgeneration.nativead.ADGInformationIconView;
import com.socdm.d.adgeneration.nativead.ADGNativeAd;
import com.squareup.picasso.Picasso;

import jp.velvolio.portal.utils.FontSizeUtils;
import jp.velvolio.portal.utils.LogUtils;

public class NativeAdProvider {

    private final String TAG = "NativeAdProvider ADG";

    private ADG adg;
    private ViewGroup adView;
    private AdListener listener;

    private Context context;
    private ContentsType contentsType;
    /**
     * One of the UqConstants view types; it picks both the frame size below and which layout the
     * listener inflates and fills.
     */
    private int viewType;
    /**
     * Null until onReceiveAd stores an ad; bind checks it to choose between starting a load and
     * attaching.
     */
    private ADGNativeAd nativeAd;
    /**
     * Host for the ad layout; set only by bind(View) with a non-null argument, and emptied by
     * removeAdView.
     */
    private ViewGroup containerView;
    /**
     * Icon added by the last setAdData, kept so removeAdView can detach it before a new one is
     * added.
     */
    private ADGInformationIconView infoIcon;
    // Loadingアニメーション
    private RelativeLayout adLoadingBarLayout;
    /**
     * Looked up when the animation first starts; stopLoadingAnim cancels only when it was found.
     */
    private ImageView loadingBlockImage;
    /**
     * Stops bind() from calling adg.start() twice; cleared only by the NO_AD, NEED_CONNECTION and
     * EXCEED_LIMIT failures.
     */
    private boolean isStarted = false;
    /**
     * Set by bind and cleared by clearAdData; bindAdView attaches only while it is true, so an ad
     * arriving after clearAdData is stored but not shown.
     */
    private boolean isBind = false;

    public NativeAdProvider(Context context, String locationId, int viewType, ContentsType contentsType) {
        this.context = context;
        this.viewType = viewType;
        this.contentsType = contentsType;
        adg = new ADG(context);
        adg.setLocationId(locationId);
        // Frame size is 306x132 for the large type, 70x70 for the second small type and 50x50 for
        // every other type.
        switch (viewType) {
            case UqConstants.VIEW_TYPE_LARGE:
                adg.setAdFrameSize(ADG.AdFrameSize.FREE.setSize(306, 132));
                break;
            case UqConstants.VIEW_TYPE_SEC_SMALL:
                adg.setAdFrameSize(ADG.AdFrameSize.FREE.setSize(70, 70));
                break;
            default:
                adg.setAdFrameSize(ADG.AdFrameSize.FREE.setSize(50, 50));
                break;
        }
        // Must come after context and viewType are set, because the listener's constructor
        // inflates the layout from them and fills adView.
        listener = new AdListener();
        adg.setAdListener(listener);
        // The SDK's default info icon is off because addAdIcon places its own; visibility reloads,
        // filler retries and preloading are off, and parts response makes the ad arrive as an
        // object in onReceiveAd(Object).
        adg.setInformationIconViewDefault(false);
        adg.setReloadWithVisibilityChanged(false);
        adg.setFillerRetry(false);
        adg.setUsePartsResponse(true);
        adg.setPreLoad(false);
    }

    /**
     * Starts loading on the first call; after an ad has arrived it attaches the ad to the
     * container recorded earlier.
     */
    public void bind() {
        bind(null);
    }
    /**
     * A non-null container is only recorded, and loading starts only with a null container, no ad
     * held and no load started. Once an ad is held, either form attaches it: bind() then bind(row)
     * after onReceiveAd puts the layout into row at once.
     */
    public void bind(View adContainer) {
        isBind = true;
        if (adContainer != null) {
            containerView = (ViewGroup) adContainer;
        }
        if (nativeAd == null && !isStarted && adContainer == null) {
            // 初期状態のみstart
            LogUtils.d(TAG, "bind ADG is start. (" + contentsType + ")");
            // Detaches any earlier layout and icon before a fresh load.
            removeAdView();
            isStarted = true;
            adg.start();
            startLoadingAnim();
        }
        // 既に広告を受信済みの場合のみAdViewをbind
        else if (nativeAd != null) {
            bindAdView();
        }
    }

    private void bindAdView() {
        if (containerView != null && isBind) {
            // A view may have only one parent, so the layout and old icon are detached and the
            // container emptied first; otherwise addView throws IllegalStateException.
            removeAdView();
            containerView.addView(adView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Filling runs after attaching, so the icon and ADG's view management act on a layout
            // already inside the container.
            listener.setAdData();
        }
    }

    /**
     * Keeps nativeAd, so a later bind re-attaches the same ad without a new load.
     */
    public void clearAdData() {
        isBind = false;
        if (listener != null) {
            listener.removeAdData();
        }
    }

    private void removeAdView() {
        if (adView != null && adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        if (infoIcon != null && infoIcon.getParent() != null) {
            ((ViewGroup)infoIcon.getParent()).removeView(infoIcon);
        }
        // Removes every child of the container, not only the ad layout.
        if (containerView != null) {
            containerView.removeAllViews();
        }
    }

    /**
     * Does nothing until a create method has found the loading bar; the animation is loaded again
     * on each start.
     */
    private void startLoadingAnim() {
        // アニメーション処理
        if (adLoadingBarLayout != null) {
            adLoadingBarLayout.setVisibility(View.VISIBLE);
            loadingBlockImage = adLoadingBarLayout.findViewById(R.id.loadingBlock);
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.ad_loading_bar_anim);
            loadingBlockImage.startAnimation(animation);
        }
    }

    private void stopLoadingAnim() {
        // アニメーション処理（終了）
        if (adLoadingBarLayout != null) {
            adLoadingBarLayout.setVisibility(View.INVISIBLE);
        }
        if (loadingBlockImage != null) {
            // Cancels and clears the running animation so it stops once the bar is hidden.
            loadingBlockImage.getAnimation().cancel();
            loadingBlockImage.clearAnimation();
        }
    }

    /**
     * Receives ADG callbacks and owns the inflated ad views; built once in the outer constructor,
     * where it also creates adView.
     */
    private class AdListener extends ADGListener {

        /**
         * Only the views of the inflated layout get set and the rest stay null, which removeAdData
         * checks.
         */
        TextView topFullSmallTitle;
        TextView topFullLargeTitle;
        TextView topFullSmallCpName;
        TextView topFullLargeCpName;
        TextView topLiteSmallTitle;
        ImageView topFullSmallImage;
        AspectRatioImageView topFullLargeImage;
        RelativeLayout container;

        private AdListener() {
            adView = createAdView();
        }

        @Override
        public void onReceiveAd() {
            LogUtils.d(TAG, "received ad");
        }

        @Override
        public void onReceiveAd(Object ad) {
            LogUtils.d(TAG, "received ad. id:" + adg.getLocationId() + "/" + contentsType);
            if (ad instanceof ADGNativeAd) {
                // Pauses ADG, keeps the ad, attaches it if a container is bound, then hides the
                // loading bar; objects of any other type are ignored.
                adg.pause();
                nativeAd = (ADGNativeAd) ad;
                bindAdView();
                stopLoadingAnim();
            }
        }

        @Override
        public void onFailedToReceiveAd(ADGConsts.ADGErrorCode adgErrorCode) {
            LogUtils.d(TAG, "failed to receive ad " + adgErrorCode + " id:" + adg.getLocationId() + "/" + contentsType);
            // These three errors end the attempt and clear isStarted so a later bind() can start
            // again; any other error starts another load at once and restarts the animation.
            switch (adgErrorCode) {
                case NO_AD:
                case NEED_CONNECTION:
                case EXCEED_LIMIT:
                    isStarted = false;
                    break;

                default:
                    // それ以外のエラーの場合は再start
                    if (adg!=null) {
                        adg.start();
                        startLoadingAnim();
                    }
            }
        }

        @Override
        public void onClickAd() {
            LogUtils.d(TAG, "click ad id:" + adg.getLocationId());
        }

        private ViewGroup createAdView() {
            ViewGroup view;
            // A view type outside these five leaves adView null.
            switch (viewType) {
                case UqConstants.VIEW_TYPE_SMALL:
                    view = createSmallView();
                    break;
                case UqConstants.VIEW_TYPE_LARGE:
                    view = createLargeView();
                    break;
                case UqConstants.VIEW_TYPE_SMALL_NO_IMAGE:
                    view = createSmallNoImageView();
                    break;
                case UqConstants.VIEW_TYPE_SEC_SMALL:
                    view = createSecondSmallView();
                    break;
                case UqConstants.VIEW_TYPE_SMALL_NO_IMAGE_CP:
                    view = createSmallNoImageCpView();
                    break;
                default:
                    view = null;
            }
            return view;
        }

        // 外側のクラスから呼べるようにする
        private void setAdData() {
            // Both no-image types share one filler; an unknown type returns before the icon is
            // added or ADG gets the container.
            switch (viewType) {
                case UqConstants.VIEW_TYPE_SMALL:
                    setAdDataToSmallView();
                    break;
                case UqConstants.VIEW_TYPE_LARGE:
                    setAdDataToLargeView();
                    break;
                case UqConstants.VIEW_TYPE_SMALL_NO_IMAGE:
                case UqConstants.VIEW_TYPE_SMALL_NO_IMAGE_CP:
                    setAdDataToSmallNoImageView();
                    break;
                case UqConstants.VIEW_TYPE_SEC_SMALL:
                    setAdDataToSecondSmallView();
                    break;
                default:
                    return;
            }
            // A new icon is added on every attach; removeAdView detaches the previous one first.
            addAdIcon();
            adg.delegateViewManagement(container, nativeAd);
        }

        private ViewGroup createSmallView() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so bindAdView decides where it goes.
            ViewGroup parent = (ViewGroup) inflater.inflate(R.layout.listview_top_full_sec_small_image, null);
            container = parent.findViewById(R.id.native_ad_container);
            topFullSmallImage = parent.findViewById(R.id.topFullSmallImage);
            topFullSmallTitle = parent.findViewById(R.id.topFullSmallTitle);
            topFullSmallCpName = parent.findViewById(R.id.topFullSmallCpName);
            // Margins in these params are raw pixels.
            final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) topFullSmallCpName.getLayoutParams();
            // マージンリセット
            layoutParams.setMarginStart(0);
            topFullSmallCpName.setLayoutParams(layoutParams);
            // Loadingアニメーション
            adLoadingBarLayout = parent.findViewById(R.id.adLoadingBar);
            // The timestamp slot of the row layout is hidden for ads.
            parent.findViewById(R.id.topFullSmallTimestamp).setVisibility(View.GONE);
            // フォントサイズの設定
            FontSizeUtils.setFontSize(context, topFullSmallTitle);
            FontSizeUtils.setFontSize(context, topFullSmallCpName);
            return parent;
        }

        private void setAdDataToSmallView() {
            // Skips filling when no ad is held or the hosting Activity is finishing.
            if (nativeAd == null) return;
            if (context instanceof Activity && ((Activity) context).isFinishing()) return;
            if (nativeAd.getTitle() != null && nativeAd.getTitle().getText() != null) {
                String title = nativeAd.getTitle().getText();
                topFullSmallTitle.setText(title);
            }
            // With no icon URL the image is cleared, so a picture from an earlier fill doesn't
            // remain; otherwise Picasso shows the placeholder until the load finishes.
            if (nativeAd.getIconImage() != null && nativeAd.getIconImage().getUrl() != null) {
                String url = nativeAd.getIconImage().getUrl();
                Picasso.get().load(url)
                        .placeholder(R.drawable.placeholder)
                        .into(topFullSmallImage);
            } else {
                topFullSmallImage.setImageDrawable(null);
            }
            // The sponsored value goes in the provider-name slot.
            if (nativeAd.getSponsored() != null) {
                topFullSmallCpName.setText(nativeAd.getSponsored().getValue());
            }
        }

        /**
         * Same inflation as createSmallView; only the 70x70 frame size set in the constructor
         * differs.
         */
        private ViewGroup createSecondSmallView() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewGroup parent = (ViewGroup) inflater.inflate(R.layout.listview_top_full_sec_small_image, null);
            container = parent.findViewById(R.id.native_ad_container);
            topFullSmallImage = parent.findViewById(R.id.topFullSmallImage);
            topFullSmallTitle = parent.findViewById(R.id.topFullSmallTitle);
            topFullSmallCpName = parent.findViewById(R.id.topFullSmallCpName);
            final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) topFullSmallCpName.getLayoutParams();
            // マージンリセット
            layoutParams.setMarginStart(0);
            topFullSmallCpName.setLayoutParams(layoutParams);
            // Loadingアニメーション
            adLoadingBarLayout = parent.findViewById(R.id.adLoadingBar);
            parent.findViewById(R.id.topFullSmallTimestamp).setVisibility(View.GONE);
            // フォントサイズの設定
            FontSizeUtils.setFontSize(context, topFullSmallTitle);
            FontSizeUtils.setFontSize(context, topFullSmallCpName);
            return parent;
        }
        /**
         * Same filling as setAdDataToSmallView.
         */
        private void setAdDataToSecondSmallView() {
            if (nativeAd == null) return;
            if (context instanceof Activity && ((Activity) context).isFinishing()) return;
            if (nativeAd.getTitle() != null && nativeAd.getTitle().getText() != null) {
                String title = nativeAd.getTitle().getText();
                topFullSmallTitle.setText(title);
            }
            if (nativeAd.getIconImage() != null && nativeAd.getIconImage().getUrl() != null) {
                String url = nativeAd.getIconImage().getUrl();
                Picasso.get().load(url)
                        .placeholder(R.drawable.placeholder)
                        .into(topFullSmallImage);
            } else {
                topFullSmallImage.setImageDrawable(null);
            }
            if (nativeAd.getSponsored() != null) {
                topFullSmallCpName.setText(nativeAd.getSponsored().getValue());
            }
        }

        private ViewGroup createLargeView() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewGroup parent = (ViewGroup) inflater.inflate(R.layout.listview_top_full_large_image, null);
            container = parent.findViewById(R.id.native_ad_container);
            topFullLargeImage = parent.findViewById(R.id.topFullLargeImage);
            // Keeps the main image at a 16 by 9 ratio.
            topFullLargeImage.setHeightRatio(9);
            topFullLargeImage.setWidthRatio(16);
            topFullLargeTitle = parent.findViewById(R.id.topFullLargeTitle);
            topFullLargeCpName = parent.findViewById(R.id.topFullLargeCpName);
            final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) topFullLargeCpName.getLayoutParams();
            // マージン設定
            layoutParams.setMarginStart(6);
            topFullLargeCpName.setLayoutParams(layoutParams);
            // Loadingアニメーション
            adLoadingBarLayout = parent.findViewById(R.id.adLoadingBar);
            parent.findViewById(R.id.topFullLargeTimestamp).setVisibility(View.GONE);
            // Timestamp and mark slots are hidden for ads.
            parent.findViewById(R.id.topFullLargeMark).setVisibility(View.GONE);
            // フォントサイズの設定
            FontSizeUtils.setFontSize(context, topFullLargeTitle);
            FontSizeUtils.setFontSize(context, topFullLargeCpName);
            return parent;
        }

        private void setAdDataToLargeView() {
            if (nativeAd == null) return;
            if (context instanceof Activity && ((Activity) context).isFinishing()) return;
            if (nativeAd.getTitle() != null && nativeAd.getTitle().getText() != null) {
                String title = nativeAd.getTitle().getText();
                topFullLargeTitle.setText(title);
            }
            // Large rows use the main image, not the icon.
            if (nativeAd.getMainImage() != null && nativeAd.getMainImage().getUrl() != null) {
                String url = nativeAd.getMainImage().getUrl();
                Picasso.get().load(url)
                        .placeholder(R.drawable.placeholder)
                        .into(topFullLargeImage);
            } else {
                topFullLargeImage.setImageDrawable(null);
            }
            if (nativeAd.getSponsored() != null) {
                topFullLargeCpName.setText(nativeAd.getSponsored().getValue());
            }
        }

        /**
         * Uses its own layout but is filled by setAdDataToSmallNoImageView, like the plain
         * no-image type.
         */
        private ViewGroup createSmallNoImageCpView() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewGroup parent = (ViewGroup) inflater.inflate(R.layout.listview_top_lite_small_cp_ad, null);
            topLiteSmallTitle = parent.findViewById(R.id.topLiteSmallTitle);
            container = parent.findViewById(R.id.native_ad_container);
            // Loadingアニメーション
            adLoadingBarLayout = parent.findViewById(R.id.adLoadingBar);
            // フォントサイズの設定
            FontSizeUtils.setFontSize(context, topLiteSmallTitle);
            return parent;
        }

        private ViewGroup createSmallNoImageView() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewGroup parent = (ViewGroup) inflater.inflate(R.layout.listview_top_lite_small_no_image, null);
            topLiteSmallTitle = parent.findViewById(R.id.topLiteSmallTitle);
            container = parent.findViewById(R.id.native_ad_container);
            // Loadingアニメーション
            adLoadingBarLayout = parent.findViewById(R.id.adLoadingBar);
            // フォントサイズの設定
            FontSizeUtils.setFontSize(context, topLiteSmallTitle);
            return parent;
        }

        private void setAdDataToSmallNoImageView() {
            if (nativeAd == null) return;
            if (context instanceof Activity && ((Activity) context).isFinishing()) return;
            if (nativeAd.getTitle() != null && nativeAd.getTitle().getText() != null) {
                String title = nativeAd.getTitle().getText();
                topLiteSmallTitle.setText(title);
            }

        }

        private void addAdIcon() {
            // The icon sits in the bottom-right corner with a white background, and
            // R.id.adg_ad_icon gives it a fixed id inside the container.
            infoIcon = new ADGInformationIconView(context, nativeAd, false, ADGInformationIconView.Corner.BOTTOM_RIGHT,
                    ADGInformationIconView.BackgroundType.WHITE);
            infoIcon.setId(R.id.adg_ad_icon);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // インフォメーションアイコンは右下に配置
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // The two alignment rules apply because container is a RelativeLayout.
            container.addView(infoIcon, params);
        }

        /**
         * Clears texts and images only; the views stay attached and nativeAd is kept.
         */
        private void removeAdData() {
            if (topFullSmallImage != null) topFullSmallImage.setImageDrawable(null);
            if (topFullLargeImage != null) topFullLargeImage.setImageDrawable(null);
            if (topFullSmallTitle != null) topFullSmallTitle.setText(null);
            if (topFullSmallCpName != null) topFullSmallCpName.setText(null);
            if (topFullLargeTitle != null) topFullLargeTitle.setText(null);
            if (topFullLargeCpName != null) topFullLargeCpName.setText(null);
            if (topLiteSmallTitle != null) topLiteSmallTitle.setText(null);
        }

    }


}
