/*
 * Reuses all session fields and behaviour, and differs only in the bookmark type it reports.
 */
package com.jalralor.showcase.obj;

/**
 * A meeting; notes and bookmarks use sub type 15.
 */
public class Meeting extends SessionObject {

    public Meeting(String keyId) {
        super(keyId);
    }

    @Override
    public int getBookmarkedType() {
        return 15;
    }
}
