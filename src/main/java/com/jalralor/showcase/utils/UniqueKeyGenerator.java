/*
 * Returns a random version-4 UUID as 36 upper-case characters, hyphens included.
 */
package com.jalralor.showcase.utils;

import java.util.UUID;

/**
 * Record keys in the upper-case UUID form the databases use.
 */
public class UniqueKeyGenerator {

    public static String getUniqueKey() {
        return UUID.randomUUID().toString().toUpperCase();
    }
}
