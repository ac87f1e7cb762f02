/*
 * Inherits all session fields and lookups, and overrides only the bookmark type.
 */
package com.jalralor.showcase.obj;

/**
 * A poster session; notes and bookmarks use sub type 13.
 */
public class PosterSession extends SessionObject {

    public PosterSession(String keyId) {
        super(keyId);
    }

    @Override
    public int getBookmarkedType() {
        return 13;
    }
}
