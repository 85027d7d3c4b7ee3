/*
 * Shows an internal ad by starting InternalAdActivity with the ad's text. Once that activity
 * finishes, it reports didClosed through the listener of the handler shown last. Nothing is
 * loaded, so initPreLoad shows the ad only when display is true, and both preload checks return
 * false.
 */
package com.obvizo.v2.ads.module.ads.internal;

import android.content.Context;
import android.content.Intent;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.ads.core.AbsAdUserActionHandler;
import com.obvizo.v2.ads.core.providers.internal.InternalAdItem;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.modules.ads.interfaces.AdsHandlerListener;

/** The app's own interstitial: nothing to load, shown full screen by InternalAdActivity. */
public class InternalAdHandler extends AbsAdUserActionHandler {
    private static final String TAG = InternalAdHandler.class.getSimpleName();
    /**
     * The handler whose ad is on screen; InternalAdActivity reaches it through onClosed.
     */
    private static InternalAdHandler sShown;
    private final InternalAdItem mAdItem;

    public InternalAdHandler(InternalAdItem adItem, AdsHandlerListener listener) {
        super(listener);
        mAdItem = adItem;
    }

    @Override
    public boolean canPreload() {
        return false;
    }

    @Override
    public boolean isPreloaded() {
        return false;
    }

    @Override
    public void initPreLoad(boolean display) {
        if (display) {
            showInterstitial();
        }
    }

    @Override
    public boolean showInterstitial() {
        Context context = GBApplication.getAppContext();
        // FLAG_ACTIVITY_NEW_TASK is required because the start comes from the application context,
        // not from an activity.
        context.startActivity(new Intent(context, InternalAdActivity.class)
                .putExtra(InternalAdActivity.EXTRA_CONTENT, mAdItem.getContent())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        sShown = this;
        GBLog.i(TAG, "interstitial shown: " + mAdItem.getIdentifier());
        return true;
    }

    /** InternalAdActivity closed: the ad shown last is reported closed. */
    static void onClosed() {
        if (sShown != null) {
            sShown.mListener.didClosed();
            // Cleared so that a later finish without a new show reports nothing.
            sShown = null;
        }
    }
}
