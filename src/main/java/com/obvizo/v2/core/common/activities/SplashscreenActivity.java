package com.obvizo.v2.core.common.activities;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.obvizo.v2.ads.core.AdsInterstitialManager;

/**
 * The launcher. Started with a deep link <scheme>#!section=S&item=I it opens section S, which
 * counts as a section change for the interstitials. It then hands over and closes.
 */
public class SplashscreenActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri link = getIntent().getData();
        String fragment = link == null ? null : link.getFragment();
        if (fragment != null && fragment.startsWith("!")) {
            // Only section params are read; each one found triggers its own user action.
            for (String param : fragment.substring(1).split("&")) {
                if (param.startsWith("section=")) {
                    AdsInterstitialManager.getInstance().onUserAction(param.substring("section=".length()));
                }
            }
        }
        // Closes in every case, deep link or not.
        finish();
    }
}
