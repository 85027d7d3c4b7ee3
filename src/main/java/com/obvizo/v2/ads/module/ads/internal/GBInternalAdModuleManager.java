/*
 * Lazily created entry point to the app's own ad module. It tells whether InternalAdActivity can
 * be started, and its Bridge keeps the single InternalAdHandler made by the last createAd call.
 */
package com.obvizo.v2.ads.module.ads.internal;

import android.content.Context;
import android.content.Intent;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.ads.core.AbsAdUserActionHandler;
import com.obvizo.v2.ads.core.providers.internal.InternalAdItem;
import com.obvizo.v2.modules.ads.interfaces.AdsHandlerListener;

public class GBInternalAdModuleManager {
    private static GBInternalAdModuleManager instance;
    private final Bridge mBridge = new Bridge();

    public static GBInternalAdModuleManager getInstance() {
        if (instance == null) {
            instance = new GBInternalAdModuleManager();
        }
        return instance;
    }

    /** Activated when the app's manifest declares InternalAdActivity. */
    public boolean isModuleActivated() {
        Context context = GBApplication.getAppContext();
        // An explicit intent resolves only when the activity is declared, so null here means the
        // module is absent.
        return new Intent(context, InternalAdActivity.class).resolveActivity(context.getPackageManager()) != null;
    }

    public Bridge getBridgeImplementation() {
        return mBridge;
    }

    public static class Bridge {
        /**
         * Null until createAd runs; each later call replaces it.
         */
        private AbsAdUserActionHandler mHandler;

        public void createAd(InternalAdItem adItem, AdsHandlerListener listener) {
            mHandler = new InternalAdHandler(adItem, listener);
        }

        public AbsAdUserActionHandler getAdHandler() {
            return mHandler;
        }
    }
}
