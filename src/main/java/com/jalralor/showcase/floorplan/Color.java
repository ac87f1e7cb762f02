/*
 * Holds the colour ints, packed as Android ARGB, for one floor plan's booth fills by status and
 * for the booth borders. Each field starts at a fixed default and each setter replaces one of
 * them; nothing here derives or checks the values.
 */
package com.jalralor.showcase.floorplan;

/**
 * Booth fill colours by status and the booth border colour of one floor plan; the defaults stand
 * until the plan's colour setup replaces them.
 */
public class Color {
    /**
     * Color.rgb sets alpha to 255, so the default fills are fully opaque; a setter may pass any
     * alpha.
     */
    private int soldColor = android.graphics.Color.rgb(255, 153, 153);
    private int holdColor = android.graphics.Color.rgb(255, 230, 128);
    private int availableColor = android.graphics.Color.rgb(204, 255, 204);
    private int reservedColor = android.graphics.Color.rgb(170, 200, 255);
    private int borderColor = android.graphics.Color.BLACK;

    public int getSoldColor() {
        return soldColor;
    }

    public void setSoldColor(int soldColor) {
        this.soldColor = soldColor;
    }

    public int getHoldColor() {
        return holdColor;
    }

    public void setHoldColor(int holdColor) {
        this.holdColor = holdColor;
    }

    public int getAvailableColor() {
        return availableColor;
    }

    public void setAvailableColor(int availableColor) {
        this.availableColor = availableColor;
    }

    public int getReservedColor() {
        return reservedColor;
    }

    public void setReservedColor(int reservedColor) {
        this.reservedColor = reservedColor;
    }

    public int getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }
}
