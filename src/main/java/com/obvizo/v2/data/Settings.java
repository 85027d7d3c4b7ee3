/*
 * Holds the app's settings as one JSON object read from a stream and answers typed lookups on it.
 * Until load succeeds the object is empty, so every getter returns its default: false, 0 or null.
 * Section lookups go through one helper that falls back to an empty object, which gives the same
 * defaults for an unknown section.
 */
package com.obvizo.v2.data;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** The app's settings: each key is named after its getter, a section's under gbsettingsSections. */
public class Settings {
    private static JSONObject sSettings = new JSONObject();

    public static void load(InputStream in) throws IOException, JSONException {
        // try-with-resources closes the caller's stream whether parsing succeeds or not; on
        // failure, the earlier settings stay in place.
        try (InputStream stream = in) {
            sSettings = new JSONObject(new String(stream.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    public static boolean getGbsettingsInterstitialAtLaunch() {
        return sSettings.optBoolean("gbsettingsInterstitialAtLaunch");
    }

    public static int getGbsettingsinterstitialCounterDelay() {
        return sSettings.optInt("gbsettingsinterstitialCounterDelay");
    }

    public static JSONArray getGbsettingsAds() {
        // Null when the key is absent or does not hold an array.
        return sSettings.optJSONArray("gbsettingsAds");
    }

    public static boolean getGbsettingsSectionsAdsInterstitialDisabled(String sectionId) {
        return section(sectionId).optBoolean("adsInterstitialDisabled");
    }

    public static boolean getGbsettingsSectionsAdsDisabled(String sectionId) {
        return section(sectionId).optBoolean("adsDisabled");
    }

    public static boolean getGbsettingsSectionsDisablenotificationplayer(String sectionId) {
        return section(sectionId).optBoolean("disablenotificationplayer");
    }

    public static boolean getGbsettingsSectionsLivenobufferwhenstopped(String sectionId) {
        return section(sectionId).optBoolean("livenobufferwhenstopped");
    }

    public static SettingsConstants.ModuleType getGbsettingsSectionsType(String sectionId) {
        // With {"gbsettingsSections":{"s1":{"type":"LIVE"}}}, s1 gives LIVE and s2 gives null; a
        // type naming no ModuleType throws IllegalArgumentException.
        String type = section(sectionId).optString("type", null);
        return type == null ? null : SettingsConstants.ModuleType.valueOf(type);
    }

    private static JSONObject section(String sectionId) {
        JSONObject sections = sSettings.optJSONObject("gbsettingsSections");
        JSONObject section = sections == null ? null : sections.optJSONObject(sectionId);
        return section == null ? new JSONObject() : section;
    }
}
