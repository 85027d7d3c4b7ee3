/*
 * Base of every ad entry: an identifier and an AdType, both fixed at construction, which
 * subclasses extend with their provider's data.
 */
package com.obvizo.v2.modules.ads.data;

public abstract class AdItem {
    public enum AdType {
        ADMOB,
        DFP,
        INTERNAL
    }

    private final String mIdentifier;
    private final AdType mType;

    protected AdItem(String identifier, AdType type) {
        mIdentifier = identifier;
        mType = type;
    }

    public String getIdentifier() {
        return mIdentifier;
    }

    public AdType getType() {
        return mType;
    }
}
