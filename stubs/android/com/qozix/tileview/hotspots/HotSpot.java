// Stand-in for com.qozix.tileview.hotspots.HotSpot (com.qozix:tileview 2.x), not served by the registry: a tappable region in unscaled map pixels.
package com.qozix.tileview.hotspots;

import android.graphics.Region;

public class HotSpot extends Region {

    public interface HotSpotTapListener {
        void onHotSpotTap(HotSpot hotSpot, int x, int y);
    }

    /**
     * The tag is stored but cannot be read back here, whereas the library class also offers
     * getTag.
     */
    private Object tag;
    private HotSpotTapListener hotSpotTapListener;

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public HotSpotTapListener getHotSpotTapListener() {
        return hotSpotTapListener;
    }

    public void setHotSpotTapListener(HotSpotTapListener hotSpotTapListener) {
        this.hotSpotTapListener = hotSpotTapListener;
    }
}
