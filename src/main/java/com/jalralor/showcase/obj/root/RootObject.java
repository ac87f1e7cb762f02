/*
 * Bare model base holding one public mutable int field, zero until assigned.
 */
package com.jalralor.showcase.obj.root;

/**
 * Base of the row models shown by the detail list adapter; objectId tells the row type.
 */
public class RootObject {

    public int objectId;

    public RootObject() {
    }
}
