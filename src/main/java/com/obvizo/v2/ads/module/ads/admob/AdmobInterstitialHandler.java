/*
 * Loads one AdMob interstitial for an ad unit, shows it over the current activity and reports to
 * its listener. initPreLoad starts a load unless one is already running. The load callback stores
 * the ad, reports didGetSplash, and shows the ad straight away when display was asked.
 * showInterstitial hands the stored ad over once, so each shown ad needs a new initPreLoad, and
 * dismissing it reports didClosed.
 */
package com.obvizo.v2.ads.module.ads.admob;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.ads.core.AbsAdUserActionHandler;
import com.obvizo.v2.ads.core.providers.admob.AdmobAdItem;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.modules.ads.interfaces.AdsHandlerListener;

public class AdmobInterstitialHandler extends AbsAdUserActionHandler {
    private static final String TAG = AdmobInterstitialHandler.class.getSimpleName();
    protected final AdmobAdItem mAdItem;
    private InterstitialAd mInterstitialAd;
    /**
     * True from initPreLoad until the load succeeds or fails; any initPreLoad call made meanwhile
     * is dropped, its display flag included.
     */
    private boolean mLoading;

    public AdmobInterstitialHandler(AdmobAdItem adItem, AdsHandlerListener listener) {
        super(listener);
        mAdItem = adItem;
    }

    @Override
    public boolean canPreload() {
        return true;
    }

    @Override
    public boolean isPreloaded() {
        return mInterstitialAd != null;
    }

    @Override
    public void initPreLoad(boolean display) {
        if (!mLoading) {
            mLoading = true;
            load(display);
        }
    }

    /**
     * DfpInterstitialHandler overrides this to load through Ad Manager; both versions end in
     * onLoaded or onFailed.
     */
    protected void load(boolean display) {
        InterstitialAd.load(GBApplication.getAppContext(), mAdItem.getAdUnitId(), new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        onLoaded(ad, display);
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        onFailed(error);
                    }
                });
    }

    protected void onLoaded(InterstitialAd ad, boolean display) {
        mLoading = false;
        mInterstitialAd = ad;
        // Reported before the ad is shown, with no view and preloadAd set to true.
        mListener.didGetSplash(null, display, true, this);
        if (display) {
            showInterstitial();
        }
    }

    protected void onFailed(LoadAdError error) {
        mLoading = false;
        GBLog.i(TAG, mAdItem.getIdentifier() + " not loaded: " + error.getMessage());
        mListener.didFailGetSplash();
    }

    /** Needs a loaded ad and an activity to show it over. */
    @Override
    public boolean showInterstitial() {
        Activity activity = GBApplication.getCurrentActivity();
        // Returns false without touching a loaded ad, so that ad can still be shown once an
        // activity is current.
        if (mInterstitialAd == null || activity == null) {
            return false;
        }
        InterstitialAd ad = mInterstitialAd;
        // Cleared before show so the same ad is never shown twice, and isPreloaded turns false.
        mInterstitialAd = null;
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                mListener.didClosed();
            }
        });
        GBLog.i(TAG, "interstitial shown: " + mAdItem.getIdentifier());
        ad.show(activity);
        return true;
    }
}
