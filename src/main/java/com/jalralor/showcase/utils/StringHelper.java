/*
 * Extracts a file name's extension from the last dot: "report.v2.pdf" gives "pdf" and "notes."
 * gives "".
 */
package com.jalralor.showcase.utils;

public class StringHelper {

    /**
     * Text after the last dot ("pdf" for "a/b.pdf"), or "" when there is none.
     */
    public static String getExtension(String fileName) {
        if (fileName == null) {
            return "";
        }
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? "" : fileName.substring(dot + 1);
    }
}
