/*
 * Deletes a file tree depth first, children before their folder, because File.delete fails on a
 * folder that still has entries.
 */
package com.jalralor.showcase.utils;

import java.io.File;

public class DeleteHelper {

    /**
     * Deletes the file, or the folder with everything in it.
     */
    public static boolean deleteDirectoryOfThis(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDirectoryOfThis(child);
            }
        }
        return file.delete();
    }
}
