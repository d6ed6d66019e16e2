// Stand-in for the Appodeal ad SDK (the ad service is not rebuilt here): it loads and draws no ad.
// It keeps only the members this app calls, remembers what the app sets, and an interstitial is
// shown and closed at once, as a user closing it would.
package com.appodeal.ads;

import android.app.Activity;
import android.content.Context;

public class Appodeal {
    public static final int INTERSTITIAL = 3;
    public static final int BANNER_VIEW = 64;
    public static final int MREC = 256;

    private static String appKey;
    private static int adTypes;
    private static boolean consent;
    private static InterstitialCallbacks interstitialCallbacks;

    /**
     * This only stores its arguments for the getters and loads nothing; the Appodeal SDK starts
     * loading the given ad types here.
     */
    public static void initialize(Activity activity, String appKey, int adTypes, boolean consent) {
        Appodeal.appKey = appKey;
        Appodeal.adTypes = adTypes;
        Appodeal.consent = consent;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static int getAdTypes() {
        return adTypes;
    }

    public static boolean getConsent() {
        return consent;
    }

    public static void setTesting(boolean testing) {
    }

    public static void setSmartBanners(boolean smartBanners) {
    }

    public static void disableNetwork(Context context, String network) {
    }

    public static void setAutoCache(int adTypes, boolean autoCache) {
    }

    public static void setMrecViewId(int viewId) {
    }

    public static void setBannerViewId(int viewId) {
    }

    public static void setInterstitialCallbacks(InterstitialCallbacks callbacks) {
        interstitialCallbacks = callbacks;
    }

    /** Only an interstitial does anything here: it is shown and closed at once. */
    public static void show(Activity activity, int adType) {
        if (adType == INTERSTITIAL && interstitialCallbacks != null) {
            interstitialCallbacks.onInterstitialShown();
            interstitialCallbacks.onInterstitialClosed();
        }
    }
}
