/*
 * Gives the rest of the app one lazily created entry point to the AdMob module: a check that the
 * module can run, and a Bridge that builds and keeps the interstitial handlers. The Bridge holds
 * one handler per provider, AdMob and DFP, and each is replaced by the next create call for that
 * provider.
 */
package com.obvizo.v2.ads.module.ads.admob;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.ads.core.AbsAdUserActionHandler;
import com.obvizo.v2.ads.core.providers.admob.AdmobAdItem;
import com.obvizo.v2.ads.core.providers.dfp.DfpAdItem;
import com.obvizo.v2.modules.ads.interfaces.AdsHandlerListener;

public class GBAdmobModuleManager {
    private static GBAdmobModuleManager instance;
    private final Bridge mBridge = new Bridge();

    public static GBAdmobModuleManager getInstance() {
        if (instance == null) {
            instance = new GBAdmobModuleManager();
        }
        return instance;
    }

    /** Activated when the app's manifest holds the AdMob application id that the SDK needs. */
    public boolean isModuleActivated() {
        Context context = GBApplication.getAppContext();
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // metaData is null when the manifest declares no meta-data at all, and that also
            // counts as inactive.
            return metaData != null && metaData.getString("com.google.android.gms.ads.APPLICATION_ID") != null;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package name also counts as inactive.
            return false;
        }
    }

    public Bridge getBridgeImplementation() {
        return mBridge;
    }

    public static class Bridge {
        /**
         * Null until createAdAdmob is called; each later call drops the previous handler for a new
         * one.
         */
        private AbsAdUserActionHandler mAdmobHandler;
        /**
         * Follows the same rule as mAdmobHandler, filled by createAdDfp.
         */
        private AbsAdUserActionHandler mDfpHandler;

        public void createAdAdmob(AdmobAdItem adItem, AdsHandlerListener listener) {
            mAdmobHandler = new AdmobInterstitialHandler(adItem, listener);
        }

        public AbsAdUserActionHandler getAdmobHandler() {
            return mAdmobHandler;
        }

        public void createAdDfp(DfpAdItem adItem, AdsHandlerListener listener) {
            mDfpHandler = new DfpInterstitialHandler(adItem, listener);
        }

        public AbsAdUserActionHandler getDfpHandler() {
            return mDfpHandler;
        }
    }
}
