/*
 * Tests AdsInterstitialManager by opening sections through deep links. Each open sets up
 * SplashscreenActivity on an obvizov2 link and reads the names of the interstitials shown from the
 * "interstitial shown: " log messages. The manager is a static singleton, so its instance is
 * cleared before each test to keep counters and loaded ads from carrying over. Some tests load
 * their own settings JSON; the others run on the app's settings.
 */
package com.obvizo.v2.ads.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.ads.module.ads.internal.InternalAdActivity;
import com.obvizo.v2.core.common.activities.SplashscreenActivity;
import com.obvizo.v2.data.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AdsInterstitialManagerTest {
    /**
     * %s is the admob ad unit id: an empty string makes InterstitialAd.load report a failure,
     * while dfp always has the unit "d".
     */
    private static final String ADS = "'gbsettingsAds': [{'type': 'ADMOB', 'identifier': 'admob', 'adUnitId': '%s'},"
            + "{'type': 'DFP', 'identifier': 'dfp', 'adUnitId': 'd'}]";

    @Before
    public void resetManager() {
        // Forces getInstance to build a fresh manager, which reads the settings current in that
        // test.
        ReflectionHelpers.setStaticField(AdsInterstitialManager.class, "instance", null);
    }

    private static void settings(String json) throws Exception {
        // Wraps the text in braces and turns single quotes into double quotes, so "'a': 1" is
        // loaded as {"a": 1}.
        Settings.load(new ByteArrayInputStream(("{" + json + "}").replace('\'', '"').getBytes()));
    }

    /** Opens the section by its deep link, and returns the interstitials shown meanwhile. */
    private static String open(String section) {
        ShadowLog.clear();
        Robolectric.buildActivity(SplashscreenActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("obvizov2://#!section=" + section + "&item=1"))).setup();
        // substring(20) strips the 20-character prefix "interstitial shown: "; several names are
        // joined by spaces, and the result is empty when none was shown.
        return ShadowLog.getLogs().stream().filter(log -> log.msg.startsWith("interstitial shown: "))
                .map(log -> log.msg.substring(20)).collect(Collectors.joining(" "));
    }

    @Test
    public void sectionChangesShowAnInterstitialEveryDelayFromTheFirstReadyProvider() {
        // The app's settings: AdMob, DFP, internal, a delay of 2; news and shop without interstitials.
        assertEquals("admob", open("music"));
        assertEquals("", open("music"));
        assertEquals("admob", open("radio"));
        assertEquals("", open("news"));
        assertEquals("", open("shop"));
        // After radio showed an ad, news and shop give none, and this is the first of the two
        // changes the delay asks for before the next one.
        assertEquals("", open("music"));
        assertEquals("admob", open("music"));
    }

    @Test
    public void failedLoadFallsToTheNextProviderAndDelayOneReloadsAfterShowing() throws Exception {
        // A delay of 1 with an empty admob unit id, so admob fails to load and the next provider,
        // dfp, is used.
        settings("'gbsettingsinterstitialCounterDelay': 1, " + String.format(ADS, ""));
        assertEquals("dfp", open("music"));
        // The second change shows dfp again, so a new ad has been loaded after the first one was
        // shown.
        assertEquals("dfp", open("music"));
    }

    @Test
    public void failedShowKeepsTheCounterAndAShownAdResetsIt() {
        // With no current activity the manager has nothing to show the ad over; the next open
        // still shows one, so the counter was not consumed.
        ReflectionHelpers.setStaticField(GBApplication.class, "sCurrentActivity", null);
        AdsInterstitialManager.getInstance().onUserAction("music"); // no activity to show the ad over
        assertEquals("admob", open("music"));
        assertEquals("", open("music"));
    }

    @Test
    public void counterOlderThanADayStartsAgainAtTheDelay() {
        assertEquals("admob", open("music"));
        // Moves the counter's timestamp 25 hours back, past one day; the test then expects news to
        // show nothing and the next music change to show dfp.
        ReflectionHelpers.setField(AdsInterstitialManager.getInstance(), "mTimestamp", System.currentTimeMillis() - 25 * 3600_000L);
        assertEquals("", open("news"));
        assertEquals("dfp", open("music"));
    }

    @Test
    public void internalAdIsShownFullScreen() throws Exception {
        settings("'gbsettingsinterstitialCounterDelay': 2, 'gbsettingsAds': [{'type': 'INTERNAL', 'identifier': 'own', 'content': 'Our ad'}]");
        assertEquals("own", open("music"));
        // The internal provider opens InternalAdActivity and passes the ad text in the "content"
        // extra.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(InternalAdActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Our ad", started.getStringExtra("content"));
    }

    @Test
    public void interstitialAtLaunchLeavesSectionChangesAlone() throws Exception {
        // With interstitials at launch and a loadable admob id "a", the empty results come from
        // the launch setting and not from a failed load.
        settings("'gbsettingsInterstitialAtLaunch': true, 'gbsettingsinterstitialCounterDelay': 1, " + String.format(ADS, "a"));
        assertEquals("", open("music"));
        assertEquals("", open("music"));
        // The manager never creates mMapHandler in this mode.
        assertNull(ReflectionHelpers.getField(AdsInterstitialManager.getInstance(), "mMapHandler"));
    }
}
