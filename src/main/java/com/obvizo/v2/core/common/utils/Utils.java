/*
 * String helpers: isStringValid rejects null and text made only of whitespace.
 */
package com.obvizo.v2.core.common.utils;

public class Utils {
    public static boolean isStringValid(String value) {
        return value != null && !value.trim().isEmpty();
    }
}
