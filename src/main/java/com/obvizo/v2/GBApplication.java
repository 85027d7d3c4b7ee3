/*
 * Keeps process-wide state for the rest of the app: the Application instance, used as a context,
 * and the activity last created or resumed, tracked through lifecycle callbacks it registers on
 * itself. onCreate loads the bundled settings before it registers those callbacks, so a missing or
 * malformed settings asset stops the app at launch.
 */
package com.obvizo.v2;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.obvizo.v2.data.Settings;

public class GBApplication extends Application implements Application.ActivityLifecycleCallbacks {
    /**
     * Set in onCreate; getAppContext returns null before that runs.
     */
    private static GBApplication sInstance;
    private static Activity sCurrentActivity;

    public static Context getAppContext() {
        return sInstance;
    }

    /** The activity created or resumed last and not destroyed since, which ads show over. */
    public static Activity getCurrentActivity() {
        return sCurrentActivity;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        try {
            Settings.load(getAssets().open("settings.json"));
        } catch (Exception e) {
            throw new IllegalStateException("unable to read the settings", e);
        }
        registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        sCurrentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        sCurrentActivity = activity;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Clears only when the destroyed activity is the current one: if A resumes, B is created
        // and resumed, and then A is destroyed, the current activity stays B.
        if (sCurrentActivity == activity) {
            sCurrentActivity = null;
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
