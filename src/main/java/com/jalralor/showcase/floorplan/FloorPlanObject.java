/*
 * Immutable value holding a floor plan's key id, title and display order; the list adapter shows
 * its title and passes on its key id.
 */
package com.jalralor.showcase.floorplan;

public class FloorPlanObject {
    private final String keyId;
    private final String title;
    private final int displayOrder;

    public FloorPlanObject(String keyId, String title, int displayOrder) {
        this.keyId = keyId;
        this.title = title;
        this.displayOrder = displayOrder;
    }

    public String getKeyId() {
        return keyId;
    }

    public String getTitle() {
        return title;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }
}
