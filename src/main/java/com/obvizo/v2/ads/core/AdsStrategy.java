/*
 * Turns the settings' ad list into typed AdItem objects for the ad providers, and caches the
 * result in a lazily created singleton. The cache is keyed by the identity of the JSON array read
 * from Settings. A fresh list is therefore built only after Settings.load has replaced the
 * settings object.
 */
package com.obvizo.v2.ads.core;

import com.obvizo.v2.ads.core.providers.admob.AdmobAdItem;
import com.obvizo.v2.ads.core.providers.dfp.DfpAdItem;
import com.obvizo.v2.ads.core.providers.internal.InternalAdItem;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.modules.ads.data.AdItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class AdsStrategy {
    private static AdsStrategy instance;
    private JSONArray mSource;
    private List<AdItem> mAdItems;

    public static AdsStrategy getInstance() {
        if (instance == null) {
            instance = new AdsStrategy();
        }
        return instance;
    }

    /**
     * The app's ad items in priority order, as the settings list them; null when they hold none.
     * Built again only once the settings have been loaded again.
     */
    public List<AdItem> getStrategyAdItems() {
        JSONArray ads = Settings.getGbsettingsAds();
        // This is a reference comparison: the same array object means the settings were not
        // reloaded. With no ads before and none now, both values are null and null is returned.
        if (ads == mSource) {
            return mAdItems;
        }
        mSource = ads;
        mAdItems = ads == null ? null : new ArrayList<>();
        for (int i = 0; ads != null && i < ads.length(); i++) {
            JSONObject ad = ads.optJSONObject(i);
            String identifier = ad.optString("identifier");
            // The type must name an AdType constant exactly, or valueOf throws
            // IllegalArgumentException; {"type":"DFP","identifier":"x","adUnitId":"u"} adds a
            // DfpAdItem for x with ad unit u.
            switch (AdItem.AdType.valueOf(ad.optString("type"))) {
                case ADMOB:
                    mAdItems.add(new AdmobAdItem(identifier, ad.optString("adUnitId")));
                    break;
                case DFP:
                    mAdItems.add(new DfpAdItem(identifier, ad.optString("adUnitId")));
                    break;
                case INTERNAL:
                    mAdItems.add(new InternalAdItem(identifier, ad.optString("content")));
                    break;
            }
        }
        return mAdItems;
    }
}
