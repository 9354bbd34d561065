// Stand-in for the ad SDK (an ad service, not rebuilt here): interstitial callbacks, never called here.
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
