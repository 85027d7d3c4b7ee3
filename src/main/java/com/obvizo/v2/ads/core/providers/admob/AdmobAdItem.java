/*
 * An AdMob ad entry from the settings: its identifier plus the ad unit id that the interstitial
 * handlers load.
 */
package com.obvizo.v2.ads.core.providers.admob;

import com.obvizo.v2.modules.ads.data.AdItem;

public class AdmobAdItem extends AdItem {
    private final String mAdUnitId;

    public AdmobAdItem(String identifier, String adUnitId) {
        this(identifier, AdType.ADMOB, adUnitId);
    }

    /**
     * Lets DfpAdItem keep the ad unit id while recording its own type.
     */
    protected AdmobAdItem(String identifier, AdType type, String adUnitId) {
        super(identifier, type);
        mAdUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }
}
