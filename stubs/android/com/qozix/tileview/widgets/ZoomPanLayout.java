// Stand-in for com.qozix.tileview.widgets.ZoomPanLayout (com.qozix:tileview 2.x), not served by the registry: a ViewGroup scaled between limits and scrolled by drag, pinch and double tap.
package com.qozix.tileview.widgets;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewGroup;

/**
 * The content has a base size.
 */
public abstract class ZoomPanLayout extends ViewGroup {

    public enum MinimumScaleMode {
        FILL, FIT, NONE
    }

    private int baseWidth;
    private int baseHeight;
    private float scale = 1;
    private float minScale = 0;
    private float maxScale = 1;
    private MinimumScaleMode minimumScaleMode = MinimumScaleMode.FILL;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleGestureDetector;

    public ZoomPanLayout(Context context) {
        super(context);
        setWillNotDraw(false);
        setClipChildren(false);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            // Scrolling stops when the finger lifts here, with no fling, unlike the library's
            // layout.
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                scrollBy((int) dx, (int) dy);
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                onTap((int) ((e.getX() + getScrollX()) / scale), (int) ((e.getY() + getScrollY()) / scale));
                return true;
            }

            // The scale doubles at once here; the library animates the zoom to its new scale.
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                setScaleFromPosition(e.getX(), e.getY(), scale * 2);
                return true;
            }
        });
        scaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                setScaleFromPosition(detector.getFocusX(), detector.getFocusY(), scale * detector.getScaleFactor());
                return true;
            }
        });
    }

    protected void onTap(int x, int y) {
    }

    protected void onScaleChanged(float scale) {
    }

    public void setSize(int width, int height) {
        baseWidth = width;
        baseHeight = height;
        setScale(scale);
    }

    public int getBaseWidth() {
        return baseWidth;
    }

    public int getBaseHeight() {
        return baseHeight;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        float clamped = Math.max(getEffectiveMinScale(), Math.min(maxScale, scale));
        if (clamped != this.scale) {
            this.scale = clamped;
            onScaleChanged(clamped);
            requestLayout();
            invalidate();
        }
        scrollTo(getScrollX(), getScrollY());
    }

    public void setScaleLimits(float min, float max) {
        minScale = min;
        maxScale = max;
        setScale(scale);
    }

    public void setMinimumScaleMode(MinimumScaleMode minimumScaleMode) {
        this.minimumScaleMode = minimumScaleMode;
        setScale(scale);
    }

    public void setShouldScaleToFit(boolean shouldScaleToFit) {
        setMinimumScaleMode(shouldScaleToFit ? MinimumScaleMode.FILL : MinimumScaleMode.NONE);
    }

    private float getEffectiveMinScale() {
        if (baseWidth <= 0 || baseHeight <= 0 || getWidth() == 0 || getHeight() == 0
                || minimumScaleMode == MinimumScaleMode.NONE) {
            return minScale;
        }
        float w = (float) getWidth() / baseWidth;
        float h = (float) getHeight() / baseHeight;
        float fit = minimumScaleMode == MinimumScaleMode.FIT ? Math.min(w, h) : Math.max(w, h);
        return Math.max(minScale, fit);
    }

    public void setScaleFromPosition(float focusX, float focusY, float newScale) {
        float baseX = (getScrollX() + focusX) / scale;
        float baseY = (getScrollY() + focusY) / scale;
        setScale(newScale);
        scrollTo((int) (baseX * scale - focusX), (int) (baseY * scale - focusY));
    }

    /**
     * Scale and position change at once here; the library slides to the point with an animation.
     */
    public void slideToAndCenterWithScale(double x, double y, float scale) {
        setScale(scale);
        scrollTo((int) (x * this.scale - getWidth() / 2.0), (int) (y * this.scale - getHeight() / 2.0));
    }

    @Override
    public void scrollTo(int x, int y) {
        int maxX = Math.max(0, (int) (baseWidth * scale) - getWidth());
        int maxY = Math.max(0, (int) (baseHeight * scale) - getHeight());
        super.scrollTo(Math.max(0, Math.min(maxX, x)), Math.max(0, Math.min(maxY, y)));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setScale(scale);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = scaleGestureDetector.onTouchEvent(event);
        if (!scaleGestureDetector.isInProgress()) {
            handled = gestureDetector.onTouchEvent(event) || handled;
        }
        return handled || super.onTouchEvent(event);
    }
}
