/*
 * Builds an immutable header row whose text is fixed at construction.
 */
package com.jalralor.showcase.obj;

import com.jalralor.showcase.obj.root.RootObject;

/**
 * Section header row.
 */
public class Separator extends RootObject {

    public static final int OBJECT_ID = 996;

    private final String text;

    public Separator(String text) {
        this.text = text;
        // Every Separator is given the same inherited objectId value.
        this.objectId = OBJECT_ID;
    }

    public String getText() {
        return text;
    }
}
