/*
 * Loads and shows a Google Mobile Ads interstitial entirely through reflection, so the SDK and an
 * adapter package are found at run time by class name. loadProcess picks one of two paths. If the
 * adapter reports extra-package support, it uses the static InterstitialAd.load with a load
 * callback and receives the ad object in onAdLoaded. Otherwise it constructs the older
 * InterstitialAd, attaches an AdListener and calls loadAd. Java proxies implement the adapter
 * callback interfaces, and the adapter's create* factories wrap them into SDK callback objects.
 * Those callbacks update adLoaded, adLoading and interstitialAd, which startProcess then reads to
 * show the ad.
 */
package com.socdm.d.adgeneration.mediation;

import android.app.Activity;
import android.content.Context;

import com.socdm.d.adgeneration.ADGSettings;
import com.socdm.d.adgeneration.utils.LogUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class GADAdMobInterstitialMediation extends ADGNativeInterfaceChild {
    /**
     * SDK and adapter types are held only as class-name strings and resolved with Class.forName,
     * so the code needs no compile-time dependency on them.
     */
    private String interstitialAdClassName = "com.google.android.gms.ads.interstitial.InterstitialAd";
    private String adMobInterstitialAdClassName = "com.google.android.gms.ads.InterstitialAd";
    private String interstitialLoadCallbackClassName = "com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback";
    private String fullScreenContentCallbackClassName = "com.google.android.gms.ads.FullScreenContentCallback";   // for show method
    private String adListenerClassName = "com.google.android.gms.ads.AdListener";
    private String adRequestClassName = "com.google.android.gms.ads.AdRequest";
    private String mobileAdsClassName = "com.google.android.gms.ads.MobileAds";

    /**
     * Adapter-side types. Proxies implement AdCallback, AdListener and
     * AdFullScreenContentCallback, and the Ad class supplies the static factories that turn those
     * proxies into SDK callbacks.
     */
    private String adgAdClassName = "com.socdm.d.adgeneration.extra.gad.Ad";
    private String adgCallbackClassName = "com.socdm.d.adgeneration.extra.gad.AdCallback";
    private String adgFullScreenCallbackClassName = "com.socdm.d.adgeneration.extra.gad.AdFullScreenContentCallback";
    private String adgAdListenerClassName = "com.socdm.d.adgeneration.extra.gad.AdListener";

    private String requestConfigurationClassName = "com.google.android.gms.ads.RequestConfiguration";
    private String testAdUnitId = "ca-app-pub-3940256099942544/1033173712";
    /**
     * Names of static int fields on RequestConfiguration, read with getField(...).getInt(null)
     * when the child-directed flag is applied.
     */
    private String childDirectedTrueTagName = "TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE";
    private String childDirectedFalseTagName = "TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE";

    /**
     * Set by the proxy handlers when the SDK reports results; loadProcess and startProcess both
     * read them.
     */
    private Boolean adLoaded = false;
    private Boolean adLoading = false;
    /**
     * Chooses the load, callback and show variant for the whole lifecycle. It is recomputed at the
     * start of each loadProcess call.
     */
    private Boolean extraAvailable = false;
    /**
     * Stays null until loadProcess runs. It then records whether RequestConfiguration and its
     * Builder resolved.
     */
    private Boolean classesAvailable;
    private Class requestConfigurationClass;
    /**
     * On the extra path this is filled only by onAdLoaded; on the other path it is constructed in
     * loadProcess.
     */
    private Object interstitialAd;

    public GADAdMobInterstitialMediation() {
        // Marks this child as an interstitial for the inherited base-class logic.
        isOriginInterstitial = true;
    }

    @Override
    public boolean checkOSVersion() {
        // Imposes no OS version restriction.
        return true;
    }


    /**
     * Requires both RequestConfiguration and its nested Builder class. It caches the outer class
     * for the later getField and setRequestConfiguration lookups, and returns false if either
     * class is missing.
     */
    private boolean loadAdMobClasses() {
        try {
            requestConfigurationClass = Class.forName(requestConfigurationClassName);
            Class.forName(requestConfigurationClassName + "$Builder");
            return true;
        } catch (ClassNotFoundException e) {
            LogUtils.d("not found: " + e.getMessage());
        }
        return false;
    }


    /**
     * Asks the adapter Ad class, via getSupportExtraPackage, whether it supports the newer SDK
     * API. Any reflective failure leaves the result false, so the older path is used.
     */
    private boolean supportsExtraPackage(Class extraAdClass) {
        boolean supported = false;
        try {
            Method invokeMethod = extraAdClass.getMethod("getSupportExtraPackage");
            supported = (boolean)invokeMethod.invoke(extraAdClass);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            LogUtils.e("Please update Adapter for Ad Generation AdMob Adapter ADG-GoogleAds-Extra.jar");
        }
        return supported;
    }

    /**
     * Wraps a FullScreenCallbackHandler proxy through Ad.createFullScreenContentCallback and sets
     * it on the loaded ad. This lets dismissal and show failures reach the listener. It returns
     * false when a class, method or access lookup fails.
     */
    private boolean setFullScreenCallback() {
        try {
            Class AdgFullScreenCallbackClass = Class.forName(adgFullScreenCallbackClassName);
            Class FullScreenContentCallbackClass = Class.forName(fullScreenContentCallbackClassName);
            Class InterstitialAdClass = Class.forName(interstitialAdClassName);
            Class AdgAdClass = Class.forName(adgAdClassName);

            Object fullScreenCallbackProxy = createProxyInstance(AdgFullScreenCallbackClass, new FullScreenCallbackHandler());
            Method createFullScreenCallbackMethod = AdgAdClass.getMethod("createFullScreenContentCallback", AdgFullScreenCallbackClass);
            Method setFullScreenContentCallbackMethod = InterstitialAdClass.getMethod("setFullScreenContentCallback", FullScreenContentCallbackClass);
            setFullScreenContentCallbackMethod.invoke(interstitialAd, createFullScreenCallbackMethod.invoke(null, fullScreenCallbackProxy));
        } catch (NoSuchMethodException e) {
            LogUtils.w("not found google mobile ads classes.");
            e.printStackTrace();
            return false;
        } catch (ClassNotFoundException e) {
            LogUtils.w("not found google mobile ads classes.");
            e.printStackTrace();
            return false;
        } catch (IllegalAccessException e) {
            LogUtils.w("not found google mobile ads classes.");
            e.printStackTrace();
            return false;
        } catch (IllegalArgumentException e) {
            LogUtils.w("not found google mobile ads classes.");
            e.printStackTrace();
            return false;
        } catch (InvocationTargetException e) {
            LogUtils.w("not found google mobile ads classes.");
            e.printStackTrace();
        }
        LogUtils.d("setFullScreenCallback.");
        return true;
    }

    /**
     * Builds a dynamic proxy in the interface's own class loader. Every call on the proxy is
     * routed to the given handler.
     */
    private Object createProxyInstance(Class classToImplement, InvocationHandler invocationHandler) {
        return Proxy.newProxyInstance(
                classToImplement.getClassLoader(),
                new Class[]{classToImplement},
                invocationHandler);
    }

    @Override
    public boolean loadProcess() {
        try {
            extraAvailable = supportsExtraPackage(Class.forName(adgAdClassName));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            extraAvailable = false;
            LogUtils.w("not found adg admob extra classes.");
        }

        // The extra path later calls show(Activity) with ct cast to Activity, so a non-Activity
        // context is rejected before any load starts.
        if (extraAvailable && !(ct instanceof Activity)) {
            LogUtils.w("Activity is required. this.ct is not.");
            return false;
        }

        Class AdgAdClass;
        Class AdgCallbackClass;
        try {
            AdgAdClass = Class.forName(adgAdClassName);
            // The callback interface depends on the path: AdCallback pairs with the load callback,
            // and AdListener pairs with the older listener API.
            AdgCallbackClass = Class.forName(extraAvailable ? adgCallbackClassName : adgAdListenerClassName);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            LogUtils.w("not found adg admob extra classes.");
            return false;
        }

        Class MobileAdsClass;
        Class AdRequestClass;
        Class AdRequestBuilderClass;
        Class AdMobAdClass;
        Class AdMobAdCallbackClass;
        try {
            MobileAdsClass = Class.forName(mobileAdsClassName);
            AdRequestClass = Class.forName(adRequestClassName);
            AdRequestBuilderClass = Class.forName(adRequestClassName + "$Builder");

            if (extraAvailable) {
                AdMobAdClass = Class.forName(interstitialAdClassName);
                AdMobAdCallbackClass = Class.forName(interstitialLoadCallbackClassName);
            } else {
                AdMobAdClass = Class.forName(adMobInterstitialAdClassName);
                AdMobAdCallbackClass = Class.forName(adListenerClassName);
            }

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            LogUtils.w("not found google mobile ads classes.");
            return false;
        }

        // Decides where the child-directed flag goes: RequestConfiguration when present, otherwise
        // the AdRequest builder further down.
        classesAvailable = loadAdMobClasses();

        try {
            Method initializeMethod = MobileAdsClass.getMethod("initialize", Context.class);
            // The SDK is initialized with ct on every call, including calls that return early
            // below because a load is pending.
            initializeMethod.invoke(null, ct);

            // The current configuration is copied via toBuilder, so only the child-directed tag
            // changes before it is set back globally.
            if (ADGSettings.isSetChildDirected() && classesAvailable) {
                Method getRequestConfigurationMethod  = MobileAdsClass.getMethod("getRequestConfiguration");
                Object requestConfigurationObj = getRequestConfigurationMethod.invoke(null);

                Method toBuilderMethod = requestConfigurationObj.getClass().getMethod("toBuilder");
                Object requestConfigurationBuilderObj = toBuilderMethod.invoke(requestConfigurationObj);

                Method setTagForChildDirectedTreatmentMethod = requestConfigurationBuilderObj.getClass()
                        .getMethod("setTagForChildDirectedTreatment", int.class);
                // first state: child directed, second state: not child directed, others: leave unset
                int childDirectedState = ADGSettings.getChildDirectedState().ordinal();
                // For example, ordinal 0 sets TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE and ordinal 1
                // sets the FALSE tag. Ordinal 2 calls neither, so the builder keeps whatever tag
                // the copied configuration had.
                if (childDirectedState == 0) {
                    setTagForChildDirectedTreatmentMethod.invoke(
                            requestConfigurationBuilderObj,
                            requestConfigurationClass.getField(childDirectedTrueTagName).getInt(null)
                    );
                } else if (childDirectedState == 1) {
                    setTagForChildDirectedTreatmentMethod.invoke(
                            requestConfigurationBuilderObj,
                            requestConfigurationClass.getField(childDirectedFalseTagName).getInt(null)
                    );
                }

                Method buildMethod = requestConfigurationBuilderObj.getClass().getMethod("build");
                Object reqConfigObj = buildMethod.invoke(requestConfigurationBuilderObj);

                Method setRequestConfigurationMethod = MobileAdsClass.getMethod("setRequestConfiguration", requestConfigurationClass);
                setRequestConfigurationMethod.invoke(null, reqConfigObj);

                // Reads the tag back from the built configuration, only so the log shows the value
                // that was actually set.
                Method getTagForChildDirectedTreatmentMethod = reqConfigObj.getClass().getMethod("getTagForChildDirectedTreatment");
                Object tagForChildDirectedTreatment = getTagForChildDirectedTreatmentMethod.invoke(reqConfigObj);

                LogUtils.d("set childDirected to " + tagForChildDirectedTreatment + " by RequestConfiguration.builder.");
            }

            if (enableTestMode) {
                // Test mode replaces the configured adId before the request is built.
                adId = testAdUnitId;
            }

            // Repeated calls while a load is pending or finished do not start a second load. They
            // still report success.
            if (adLoading || adLoaded) {
                return true;
            }

            // Cleared by the onAdLoaded and onAdFailedToLoad callbacks, or below when no load starts.
            adLoading = true;
            Object adRequestBuilderObj = AdRequestBuilderClass.newInstance();
            // Fallback for SDKs without RequestConfiguration. It passes the boolean setting
            // directly to the request builder.
            if (ADGSettings.isSetChildDirected() && !classesAvailable) {
                Method tagForChildDirectedTreatmentMethod = adRequestBuilderObj.getClass()
                        .getMethod("tagForChildDirectedTreatment", boolean.class);
                tagForChildDirectedTreatmentMethod.invoke(adRequestBuilderObj, ADGSettings.isChildDirectedEnabled());
                LogUtils.d("set childDirected to " + ADGSettings.isChildDirectedEnabled() + " by AdRequest.builder.");
            }
            // A null or empty contentUrl leaves the request without a content URL.
            if (contentUrl != null && !contentUrl.isEmpty()) {
                Method setContentUrlMethod = adRequestBuilderObj.getClass().getMethod("setContentUrl", String.class);
                setContentUrlMethod.invoke(adRequestBuilderObj, contentUrl);
                LogUtils.d("Set contentUrl to " + contentUrl);
            }

            Method buildMethodObj = adRequestBuilderObj.getClass().getMethod("build");
            Object adRequestBuilt = buildMethodObj.invoke(adRequestBuilderObj);

            if (extraAvailable) {
                Object callbackProxy = createProxyInstance(AdgCallbackClass, new CallbackInvocationHandler());

                Method createCallbackFp = AdgAdClass.getMethod("createAdCallback", AdgCallbackClass);

                // Looked up with the exact four-parameter signature (Context, String, AdRequest,
                // InterstitialAdLoadCallback), using the class resolved on the extra path.
                Method adLoadFuncFp = AdMobAdClass.getDeclaredMethod(
                        "load",
                        new Class[]{Context.class, String.class, AdRequestClass, AdMobAdCallbackClass}
                );

                // The loaded ad is not returned here. It arrives as the single argument of
                // onAdLoaded in CallbackInvocationHandler.
                adLoadFuncFp.invoke(adLoadFuncFp, new Object[]{ct, adId, adRequestBuilt, createCallbackFp.invoke(null, callbackProxy)});
            } else {
                Constructor adConstructor = AdMobAdClass.getConstructor(Context.class);
                // The older API needs the ad object before loading, so interstitialAd is set here
                // rather than in a callback.
                interstitialAd = adConstructor.newInstance(ct);

                Method setAdUnitIdMethod = AdMobAdClass.getMethod("setAdUnitId", String.class);
                setAdUnitIdMethod.invoke(interstitialAd, adId);

                Object callbackListener = createProxyInstance(AdgCallbackClass, new AdMobListenerHandler());

                Method createAdListenerFp = AdgAdClass.getMethod("createAdListener", AdgCallbackClass);
                Method setAdListenerFp = AdMobAdClass.getMethod("setAdListener", AdMobAdCallbackClass);
                setAdListenerFp.invoke(interstitialAd, createAdListenerFp.invoke(null, callbackListener));
                // loadAd is looked up on the runtime class of the created object.
                AdMobAdClass = interstitialAd.getClass();

                Method loadAdFp = AdMobAdClass.getMethod("loadAd", AdRequestClass);
                loadAdFp.invoke(interstitialAd, adRequestBuilt);
            }
            return true;

        } catch (NoSuchFieldException e) {
            LogUtils.w("not found google mobile ads classes.");
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            LogUtils.w("not found google mobile ads classes.");
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            LogUtils.w("not found google mobile ads classes.");
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            LogUtils.w("not found google mobile ads classes.");
            e.printStackTrace();
        } catch (InstantiationException e) {
            LogUtils.w("not found google mobile ads classes.");
            e.printStackTrace();
        }
        // Reached after any reflective failure in the block above. Clearing adLoading lets a later
        // loadProcess call try again.
        adLoading = false;
        return false;
    }

    @Override
    public void startProcess() {
        // Does nothing until a load has completed and produced an ad object.
        if (interstitialAd == null || !adLoaded) {
            return;
        }

        try {
            if (extraAvailable) {
                // The callback is attached before show so dismissal can be reported. The ad is
                // still shown if attaching fails.
                if (!setFullScreenCallback()) {
                    LogUtils.w("Failed To setFullScreenCallback.");
                }
                Method showMethod = interstitialAd.getClass().getMethod("show", Activity.class);
                // The cast relies on loadProcess having refused the extra path unless ct is an
                // Activity.
                showMethod.invoke(interstitialAd, (Activity)ct);
            } else {
                Method showMethod = interstitialAd.getClass().getMethod("show");
                showMethod.invoke(interstitialAd);
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void stopProcess() {
    }

    @Override
    public void finishProcess() {
    }

    /**
     * Handles the adapter AdCallback proxy on the extra path. It maps SDK events to listener calls
     * by method name, ignores unknown names and returns null for every call.
     */
    private class CallbackInvocationHandler implements InvocationHandler {

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            String methodName = method.getName();
            LogUtils.d(String.format("%s called.", methodName));
            switch (methodName) {
                case "onAdLoaded":
                    // The loaded ad is stored only when exactly one argument is passed. It is the
                    // only way interstitialAd gets set on this path.
                    if (args != null && args.length == 1) {
                        interstitialAd = args[0];
                    }
                    adLoaded = true;
                    adLoading = false;
                    listener.onReceiveAd();
                    break;

                case "onAdFailedToLoad":
                    // With exactly two arguments, the second is cast to String and logged as the
                    // failure detail.
                    if (args != null && args.length == 2) {
                        LogUtils.d((String) args[1]);
                    }
                    adLoading = false;
                    listener.onFailedToReceiveAd();
                    break;

                case "onAdClosed":
                    listener.onCloseInterstitial();
                    break;

                case "onAdOpened":
                    listener.onShowInterstitial();
                    break;
            }
            return null;
        }
    }

    /**
     * Handles the AdListener proxy on the older path. The ad object already exists, so onAdLoaded
     * only updates flags. onAdLeftApplication is reported as a click.
     */
    private class AdMobListenerHandler implements InvocationHandler {

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            String methodName = method.getName();
            LogUtils.d(String.format("%s called.", methodName));
            switch (methodName) {
                case "onAdLoaded":
                    adLoaded = true;
                    adLoading = false;
                    listener.onReceiveAd();
                    break;

                case "onAdFailedToLoad":
                    if (args != null && args.length == 2) {
                        LogUtils.d((String) args[1]);
                    }
                    adLoading = false;
                    listener.onFailedToReceiveAd();
                    break;

                case "onAdClosed":
                    listener.onCloseInterstitial();
                    break;

                case "onAdOpened":
                    listener.onShowInterstitial();
                    break;

                case "onAdLeftApplication":
                    listener.onClickAd();
                    break;
            }
            return null;
        }
    }

    /**
     * Handles the full-screen callback set in startProcess. A failure to show and a normal
     * dismissal both end with onCloseInterstitial.
     */
    private class FullScreenCallbackHandler implements InvocationHandler {

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            String methodName = method.getName();
            LogUtils.d(String.format("%s called.", methodName));
            switch (methodName) {
                case "onAdFailedToShowFullScreenContent":
                    if (args != null && args.length == 2) {
                        LogUtils.d((String) args[1]);
                    }
                    listener.onCloseInterstitial();
                    break;

                case "onAdDismissedFullScreenContent":
                    listener.onCloseInterstitial();
                    break;
            }
            return null;
        }
    }
}
