/*
 * Decides when to show a full-screen interstitial ad as the user moves between sections, through
 * one shared instance. initManager reads the launch setting and, when interstitials are on, resets
 * the action counter, builds one handler per ad identifier from the strategy list, and starts
 * preloads. Each onUserAction on an ad-enabled section bumps the counter and preloads one step
 * before the threshold. Once the counter reaches the configured delay, it shows the first ready
 * handler in strategy order and restarts the count. The counter also restarts once 24 hours pass
 * since its last reset.
 */
package com.obvizo.v2.ads.core;

import android.view.View;

import com.obvizo.v2.ads.core.providers.admob.AdmobAdItem;
import com.obvizo.v2.ads.core.providers.dfp.DfpAdItem;
import com.obvizo.v2.ads.core.providers.internal.InternalAdItem;
import com.obvizo.v2.ads.module.ads.admob.GBAdmobModuleManager;
import com.obvizo.v2.ads.module.ads.internal.GBInternalAdModuleManager;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.modules.ads.data.AbsNativeAdsInfo;
import com.obvizo.v2.modules.ads.data.AdItem;
import com.obvizo.v2.modules.ads.data.GBNativeAd;
import com.obvizo.v2.modules.ads.interfaces.AbstractAdHandler;
import com.obvizo.v2.modules.ads.interfaces.AdsHandlerListener;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class AdsInterstitialManager {
    private static final String TAG = AdsInterstitialManager.class.getSimpleName();
    /**
     * Maps each ad identifier to its handler. It is created only in initAdsHandlers, so it stays
     * null when interstitials are off at init; every use sits behind mIsInterstitialEnabled for
     * that reason.
     */
    private Map<String, AbsAdUserActionHandler> mMapHandler;
    /**
     * Starts at the delay setting, so the first ad-enabled action after init or expiry already
     * meets the threshold.
     */
    private int mUserActionCounter;
    private long mTimestamp;
    private boolean mIsInterstitialEnabled;
    private AdsHandlerListener mAdsListener;

    private static AdsInterstitialManager instance;

    /**
     * Return the current AdsInterstitialManager instance.
     *
     * @return the instance
     */
    public static AdsInterstitialManager getInstance() {
        if (instance == null) {
            instance = new AdsInterstitialManager();
            instance.initManager();
        }
        return instance;
    }

    /**
     * Return the current AdsInterstitialManager instance.
     * If triggerInitManager is true -> init the AdsInterstitialManager
     *
     * @param triggerInitManager init ads interstitial manager only if we need to display ads due to setting
     * @return the instance
     */
    public static AdsInterstitialManager getInstance(boolean triggerInitManager) {
        // Only the call that creates the instance decides whether it is initialised; an existing
        // instance is returned as is, so passing true later does not run initManager.
        if (instance == null) {
            instance = new AdsInterstitialManager();
            if (triggerInitManager) {
                instance.initManager();
            }
        }
        return instance;
    }

    private AdsInterstitialManager() {
    }

    /**
     * Init the manager.
     */
    public void initManager() {
        //check if display ad at launch
        mIsInterstitialEnabled = !Settings.getGbsettingsInterstitialAtLaunch();
        // Section-change interstitials are on only when the at-launch setting is off. The handler
        // map must exist before initPreloadAds iterates it.
        if(mIsInterstitialEnabled) {
            initCounter();
            initAdsHandlers();
            initPreloadAds();
        }
    }

    private void initCounter() {
        mUserActionCounter = Settings.getGbsettingsinterstitialCounterDelay();
        mTimestamp = Calendar.getInstance().getTimeInMillis();
    }

    private void initPreloadAds() {
        // Handlers that cannot preload are skipped here and are shown directly later.
        for (AbsAdUserActionHandler handler : mMapHandler.values()) {
            if (handler.canPreload() && !handler.isPreloaded()) {
                handler.initPreLoad(false);
            }
        }
    }

    /**
     * On user action - to call when section changed, ad interstitial should appear after every n user-action
     *
     * @param sectionId the id set
     */
    public void onUserAction(String sectionId) {
        if (mIsInterstitialEnabled) {
            // check the current counter have not expired before incrementing
            if (!isCurrentCounterValid()) {
                // Expiry resets the counter to the delay rather than zero, so after 24 hours the
                // next ad-enabled action can show an ad at once.
                initCounter();
            }
            if (isAdsEnabledOnSection(sectionId)) {
                // Example with delay 3: after a display the counter is 0. The next actions take it
                // to 1, then 2 (delay minus one, so preloads start), then 3, which meets the
                // threshold and shows a ready ad.
                mUserActionCounter++;
                //check if instances associated to the ads needs will be preloaded
                if (isReadyToPreload()) {
                    initPreloadAds();
                }
                //check if interstitial must be launch
                if (shouldDisplayInterstitial()) {
                    AbsAdUserActionHandler adReadyToShow = getAdReadyToShow();
                    // If no handler is ready or showing fails, the counter is kept, so each
                    // following action retries.
                    boolean isDisplayed = false;
                    if (adReadyToShow != null) {
                        isDisplayed = adReadyToShow.showInterstitial();
                    }
                    // if ad displayed successfully  reset the counter
                    if (isDisplayed) {
                        mUserActionCounter = 0;
                        mTimestamp = Calendar.getInstance().getTimeInMillis();

                        // preload to show it next time, only if settings is for show at every section_change
                        if (Settings.getGbsettingsinterstitialCounterDelay() == 1) {
                            // With a delay of 1 the counter goes from 0 straight to 1 and never
                            // equals delay minus one, so the next preload is started here instead.
                            initPreloadAds();
                        }
                    }
                }
            }
        }
    }

    private boolean isAdsEnabledOnSection(String sectionId) {
        // A section counts only if neither its interstitial ads nor its ads as a whole are
        // disabled.
        return !Settings.getGbsettingsSectionsAdsInterstitialDisabled(sectionId) && !Settings.getGbsettingsSectionsAdsDisabled(sectionId);
    }

    private void initAdsHandlers() {
        AbsAdUserActionHandler handler;
        AdItem adItem;
        mMapHandler = new HashMap<>();
        // A later strategy item whose identifier is already mapped is skipped, so the first item
        // per identifier wins.
        if (AdsStrategy.getInstance().getStrategyAdItems() != null) {
            for (int i = 0; i < AdsStrategy.getInstance().getStrategyAdItems().size(); i++) {
                adItem = AdsStrategy.getInstance().getStrategyAdItems().get(i);
                if (adItem != null) {
                    //check if handler already created for this identifier ad item
                    handler = mMapHandler.get(adItem.getIdentifier());
                    if (handler == null) {
                        //create the handler from the ad module handler
                        switch (adItem.getType()) {
                            case ADMOB:
                                if (GBAdmobModuleManager.getInstance().isModuleActivated()) {
                                    GBAdmobModuleManager.getInstance().getBridgeImplementation().createAdAdmob((AdmobAdItem) adItem, getAdsListener());
                                    handler = GBAdmobModuleManager.getInstance().getBridgeImplementation().getAdmobHandler();
                                }
                                break;
                            case INTERNAL:
                                if (GBInternalAdModuleManager.getInstance().isModuleActivated()) {
                                    GBInternalAdModuleManager.getInstance().getBridgeImplementation().createAd((InternalAdItem) adItem, getAdsListener());
                                    handler = GBInternalAdModuleManager.getInstance().getBridgeImplementation().getAdHandler();
                                }
                                break;
                            case DFP:
                                if (GBAdmobModuleManager.getInstance().isModuleActivated()) {
                                    GBAdmobModuleManager.getInstance().getBridgeImplementation().createAdDfp((DfpAdItem) adItem, getAdsListener());
                                    handler = GBAdmobModuleManager.getInstance().getBridgeImplementation().getDfpHandler();
                                }
                                break;
                            default:
                                GBLog.i(TAG, "unable to get splash : ad provider unknown");
                                break;
                        }
                        //set handler to map with its identifier
                        if (handler != null)
                            mMapHandler.put(adItem.getIdentifier(), handler);
                    }
                }

            }
        }
    }

    private AbsAdUserActionHandler getAdReadyToShow() {
        AbsAdUserActionHandler handler;
        AdItem adItem;
        // Strategy order is the priority: the first item whose handler is preloaded, or needs no
        // preload, is returned. A null list or an empty map yields null.
        if (AdsStrategy.getInstance().getStrategyAdItems() != null && !mMapHandler.isEmpty()) {
            for (int i = 0; i < AdsStrategy.getInstance().getStrategyAdItems().size(); i++) {
                adItem = AdsStrategy.getInstance().getStrategyAdItems().get(i);
                if (adItem != null) {
                    handler = mMapHandler.get(adItem.getIdentifier());
                    if (handler != null) {
                        if (handler.isPreloaded() || !handler.canPreload()) {
                            return handler;
                        }
                    }
                }
            }
        }
        return null;
    }

    private void onFailedInitInterstitial() {
        GBLog.d(TAG, "onFailedInitInterstitial");
    }

    private boolean shouldDisplayInterstitial() {
        AbsAdUserActionHandler adReadyToShow = getAdReadyToShow();
        // Requires the counter at or above the delay and a handler that getAdReadyToShow reports
        // as ready.
        return mUserActionCounter >= Settings.getGbsettingsinterstitialCounterDelay()
                && adReadyToShow != null
                && (adReadyToShow.isPreloaded() || !adReadyToShow.canPreload());
    }

    private AdsHandlerListener getAdsListener() {
        // One listener is built lazily and shared by every handler. Only a failed splash reaches
        // this class, where it is logged; the other callbacks do nothing.
        if (mAdsListener != null) {
            return mAdsListener;
        }
        mAdsListener = new AdsHandlerListener() {

            @Override
            public void didGetBanner(View adView) {
            }

            @Override
            public void didFailGetBanner() {
            }

            @Override
            public void didGetSplash(View adView, boolean display, boolean preloadAd, AbstractAdHandler handler) {
            }

            @Override
            public void didFailGetSplash() {
                onFailedInitInterstitial();
            }

            @Override
            public void didGetNativeAd(GBNativeAd nativeAd) {
            }

            @Override
            public void didFailGetNativeAdV2(String message) {
            }

            @Override
            public void didGetNativeAdV2(AbsNativeAdsInfo<?> info) {
            }

            @Override
            public void didClosed() {
            }

        };
        return mAdsListener;
    }

    //check when the last counter was reset - we reset it every 24h
    private boolean isCurrentCounterValid() {
        // 24 hours in milliseconds is 86,400,000, which fits an int before it is compared as a
        // long.
        long validDuration = 24 * 60 * 60 * 1000;
        return (Calendar.getInstance().getTimeInMillis() - mTimestamp) < validDuration;
    }

    private boolean isReadyToPreload() {
        // True exactly one action before the threshold, giving preloads that one action's time to
        // finish; for delay 3 that is counter 2.
        return mUserActionCounter == (Settings.getGbsettingsinterstitialCounterDelay() - 1);
    }

}
