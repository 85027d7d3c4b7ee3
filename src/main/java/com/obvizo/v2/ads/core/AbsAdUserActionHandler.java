package com.obvizo.v2.ads.core;

import com.obvizo.v2.modules.ads.interfaces.AbstractAdHandler;
import com.obvizo.v2.modules.ads.interfaces.AdsHandlerListener;

/**
 * An interstitial is either loaded first and then shown, or shown directly when canPreload is
 * false.
 */
public abstract class AbsAdUserActionHandler extends AbstractAdHandler {
    protected AbsAdUserActionHandler(AdsHandlerListener listener) {
        super(listener);
    }

    /** True when the ad has to be loaded before it can be shown. */
    public abstract boolean canPreload();

    /**
     * True while a loaded ad is ready to show.
     */
    public abstract boolean isPreloaded();

    /** Loads the ad, and shows it once loaded when display is true. */
    public abstract void initPreLoad(boolean display);

    /** Shows the ad; returns whether it was shown. */
    public abstract boolean showInterstitial();
}
