/*
 * Extends SubsamplingScaleImageView so that a pin bitmap is drawn on top of the image. setPin
 * stores the source point and builds the scaled pin. onDraw converts that point to view
 * coordinates on every frame, so the pin follows zoom and pan.
 */
package com.jalralor.showcase.locationfinder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.util.AttributeSet;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.jalralor.showcase.R;

/**
 * A zoomable room map with one pin drawn at a point of the source image.
 */
public class PinView extends SubsamplingScaleImageView {

    private PointF sPin;
    private Bitmap pin;
    private final PointF vPin = new PointF();

    public PinView(Context context) {
        this(context, null);
    }

    public PinView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    /**
     * Places the pin at sPin (source image pixels); the tag names it and pinScale multiplies its
     * on-screen size.
     */
    public void setPin(PointF sPin, String tag, int pinScale) {
        this.sPin = sPin;
        setContentDescription(tag);
        Bitmap source = BitmapFactory.decodeResource(getResources(), R.drawable.pin_yellow);
        float density = getResources().getDisplayMetrics().density;
        // Base size is 16 x 24 dp times pinScale, so density 2 and scale 2 give 64 x 96 px; the
        // minimum of 1 px keeps createScaledBitmap valid for a zero scale.
        int w = Math.max(1, (int) (density * 16 * pinScale));
        int h = Math.max(1, (int) (density * 24 * pinScale));
        pin = source != null ? Bitmap.createScaledBitmap(source, w, h, true) : null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until the image is ready to map coordinates and a pin has been set.
        if (!isReady() || sPin == null || pin == null) {
            return;
        }
        sourceToViewCoord(sPin, vPin);
        // The bitmap is centred horizontally with its bottom edge on the point, so its bottom
        // centre marks the spot; vPin is reused, so drawing allocates nothing.
        canvas.drawBitmap(pin, vPin.x - pin.getWidth() / 2f, vPin.y - pin.getHeight(), null);
    }
}
