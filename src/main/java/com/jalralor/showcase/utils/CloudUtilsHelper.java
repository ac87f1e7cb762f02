/*
 * Escapes single quotes for text put into hand-built SQL; for example, O'Brien becomes O''Brien.
 */
package com.jalralor.showcase.utils;

/**
 * Text helpers for SQL built by string concatenation.
 */
public class CloudUtilsHelper {

    /**
     * Doubles each single quote so the text can sit inside a '...' SQL literal.
     */
    public static String replaceStokeWithSingleQuote(String text) {
        // A null text throws NullPointerException.
        return text.replace("'", "''");
    }
}
