package com.obvizo.v2;

/**
 * Holds values that other classes and the manifest must agree on.
 */
public class CommonConstants {
    /** As declared for SplashscreenActivity in the manifest. */
    public static final String DEEP_LINKING_CUSTOM_SCHEME = "obvizov2://";
}
