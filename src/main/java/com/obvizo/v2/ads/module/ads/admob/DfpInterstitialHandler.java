/*
 * Follows the same load, show and report flow as AdmobInterstitialHandler; only the load is
 * swapped for an Ad Manager request.
 */
package com.obvizo.v2.ads.module.ads.admob;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.ads.core.providers.dfp.DfpAdItem;
import com.obvizo.v2.modules.ads.interfaces.AdsHandlerListener;

public class DfpInterstitialHandler extends AdmobInterstitialHandler {
    public DfpInterstitialHandler(DfpAdItem adItem, AdsHandlerListener listener) {
        super(adItem, listener);
    }

    @Override
    protected void load(boolean display) {
        // mAdItem holds the DfpAdItem passed to the constructor, which is a subclass of
        // AdmobAdItem, so its ad unit id is read the same way.
        AdManagerInterstitialAd.load(GBApplication.getAppContext(), mAdItem.getAdUnitId(),
                new AdManagerAdRequest.Builder().build(), new AdManagerInterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AdManagerInterstitialAd ad) {
                        // AdManagerInterstitialAd extends InterstitialAd in the Mobile Ads SDK, so
                        // the shared onLoaded stores and shows it unchanged.
                        onLoaded(ad, display);
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        onFailed(error);
                    }
                });
    }
}
