/*
 * An ad entry of type DFP that reuses AdmobAdItem's storage for the ad unit id.
 */
package com.obvizo.v2.ads.core.providers.dfp;

import com.obvizo.v2.ads.core.providers.admob.AdmobAdItem;

public class DfpAdItem extends AdmobAdItem {
    public DfpAdItem(String identifier, String adUnitId) {
        super(identifier, AdType.DFP, adUnitId);
    }
}
