// Stand-in for the Appodeal ad SDK's interstitial listener (the ad service is not rebuilt here):
// only the calls this app implements.
package com.appodeal.ads;

public interface InterstitialCallbacks {
    void onInterstitialLoaded(boolean isPrecache);

    void onInterstitialFailedToLoad();

    void onInterstitialShown();

    void onInterstitialClicked();

    void onInterstitialClosed();

    void onInterstitialExpired();
}
