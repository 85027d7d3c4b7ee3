package com.obvizo.v2.data;

public class SettingsConstants {
    /** A section's "type" in the settings. */
    public enum ModuleType {
        /**
         * Names must match the settings' strings exactly, since valueOf parses them.
         */
        MUSIC,
        LIVE
    }
}
