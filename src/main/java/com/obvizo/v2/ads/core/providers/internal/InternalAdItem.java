package com.obvizo.v2.ads.core.providers.internal;

import com.obvizo.v2.modules.ads.data.AdItem;

/** The app's own ad: the text it shows full screen. */
public class InternalAdItem extends AdItem {
    /**
     * Shown as is in a TextView by InternalAdActivity.
     */
    private final String mContent;

    public InternalAdItem(String identifier, String content) {
        super(identifier, AdType.INTERNAL);
        mContent = content;
    }

    public String getContent() {
        return mContent;
    }
}
