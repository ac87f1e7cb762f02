/*
 * Puts https on plain-http or scheme-less URLs.
 */
package com.jalralor.showcase.utils;

/**
 * URL scheme helpers.
 */
public class Domain {

    /**
     * "http://x" and "x" become "https://x"; URLs already on https (or another scheme) stay.
     */
    public static String prefixHTTPS(String url) {
        if (url == null) {
            return null;
        }
        String trimmed = url.trim();
        if (trimmed.regionMatches(true, 0, "http://", 0, 7)) {
            return "https://" + trimmed.substring(7);
        }
        if (trimmed.contains("://")) {
            return trimmed;
        }
        return "https://" + trimmed;
    }
}
