package com.obvizo.v2.modules.ads.interfaces;

import android.view.View;

import com.obvizo.v2.modules.ads.data.AbsNativeAdsInfo;
import com.obvizo.v2.modules.ads.data.GBNativeAd;

/**
 * What an ad handler reports. An interstitial is a splash here: didGetSplash when it is loaded,
 * didFailGetSplash when it could not be, didClosed when the user closed it.
 */
public interface AdsHandlerListener {
    void didGetBanner(View adView);

    void didFailGetBanner();

    /**
     * adView is null for interstitials; display tells whether the ad is shown right after loading.
     */
    void didGetSplash(View adView, boolean display, boolean preloadAd, AbstractAdHandler handler);

    void didFailGetSplash();

    void didGetNativeAd(GBNativeAd nativeAd);

    void didFailGetNativeAdV2(String message);

    void didGetNativeAdV2(AbsNativeAdsInfo<?> info);

    void didClosed();
}
