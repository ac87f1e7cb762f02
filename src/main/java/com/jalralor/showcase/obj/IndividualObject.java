/*
 * Lets lists and detail pages key and describe any person-like row the same way, whether it is a
 * Person subclass or an Exhibitor.
 */
package com.jalralor.showcase.obj;

/**
 * A person row of con_parent (speaker, attendee, booth staff): own key and the user key it links to.
 */
public interface IndividualObject {
    String getKeyId();

    String getParentKey();

    String getSessionDescriptionLong();

    String getSessionDescriptionShort();
}
