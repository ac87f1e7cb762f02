// Stand-in for com.qozix.tileview.TileView (com.qozix:tileview 2.x), not served by the registry: draws map tiles, places markers and reports hot-spot taps.
package com.qozix.tileview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

import com.qozix.tileview.graphics.BitmapProvider;
import com.qozix.tileview.hotspots.HotSpot;
import com.qozix.tileview.tiles.Tile;
import com.qozix.tileview.widgets.ZoomPanLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Draws the tiles of the best detail level for the current scale from a BitmapProvider (decoded off
 * the UI thread).
 */
public class TileView extends ZoomPanLayout {

    private static final int MAX_CACHED_TILES = 96;

    private static class DetailLevel {
        final float scale;
        final Object data;
        final int tileWidth;
        final int tileHeight;

        DetailLevel(float scale, Object data, int tileWidth, int tileHeight) {
            this.scale = scale;
            this.data = data;
            this.tileWidth = tileWidth;
            this.tileHeight = tileHeight;
        }
    }

    private static class MarkerLayoutParams extends ViewGroup.LayoutParams {
        final double x;
        final double y;
        final Float anchorX;
        final Float anchorY;

        MarkerLayoutParams(double x, double y, Float anchorX, Float anchorY) {
            super(WRAP_CONTENT, WRAP_CONTENT);
            this.x = x;
            this.y = y;
            this.anchorX = anchorX;
            this.anchorY = anchorY;
        }
    }

    private final List<DetailLevel> detailLevels = new ArrayList<>();
    private final List<HotSpot> hotSpots = new ArrayList<>();
    private final Map<String, Bitmap> tileCache = new LinkedHashMap<String, Bitmap>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
            return size() > MAX_CACHED_TILES;
        }
    };
    private final Set<String> pendingTiles = new HashSet<>();
    private final RectF tileRect = new RectF();
    private final ExecutorService renderExecutor = Executors.newSingleThreadExecutor();
    private BitmapProvider bitmapProvider;
    private float markerAnchorX = -0.5f;
    private float markerAnchorY = -1f;
    private boolean paused;

    public TileView(Context context) {
        super(context);
    }

    public void setBitmapProvider(BitmapProvider bitmapProvider) {
        this.bitmapProvider = bitmapProvider;
        invalidate();
    }

    public void addDetailLevel(float detailScale, Object data, int tileWidth, int tileHeight) {
        detailLevels.add(new DetailLevel(detailScale, data, tileWidth, tileHeight));
        invalidate();
    }

    public void addHotSpot(HotSpot hotSpot) {
        hotSpots.add(hotSpot);
    }

    public void setShouldRenderWhilePanning(boolean shouldRenderWhilePanning) {
        // tiles are requested on every draw, panning or not
    }

    public void setTransitionsEnabled(boolean transitionsEnabled) {
        // tiles appear without a fade
    }

    public void setMarkerAnchorPoints(Float anchorX, Float anchorY) {
        markerAnchorX = anchorX;
        markerAnchorY = anchorY;
        requestLayout();
    }

    public View addMarker(View view, double x, double y, Float anchorX, Float anchorY) {
        addView(view, new MarkerLayoutParams(x, y, anchorX, anchorY));
        return view;
    }

    public void removeMarker(View view) {
        removeView(view);
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
        invalidate();
    }

    public void destroy() {
        paused = true;
        renderExecutor.shutdownNow();
        synchronized (tileCache) {
            tileCache.clear();
        }
        hotSpots.clear();
        removeAllViews();
    }

    @Override
    protected void onTap(int x, int y) {
        for (int i = hotSpots.size() - 1; i >= 0; i--) {
            HotSpot hotSpot = hotSpots.get(i);
            if (hotSpot.contains(x, y)) {
                if (hotSpot.getHotSpotTapListener() != null) {
                    hotSpot.getHotSpotTapListener().onHotSpotTap(hotSpot, x, y);
                }
                return;
            }
        }
    }

    @Override
    protected void onScaleChanged(float scale) {
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        float scale = getScale();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!(child.getLayoutParams() instanceof MarkerLayoutParams)) {
                continue;
            }
            MarkerLayoutParams lp = (MarkerLayoutParams) child.getLayoutParams();
            float ax = lp.anchorX != null ? lp.anchorX : markerAnchorX;
            float ay = lp.anchorY != null ? lp.anchorY : markerAnchorY;
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            int left = (int) (lp.x * scale + ax * w);
            int top = (int) (lp.y * scale + ay * h);
            child.layout(left, top, left + w, top + h);
        }
    }

    private DetailLevel getDetailLevel() {
        DetailLevel covering = null;
        DetailLevel largest = null;
        for (DetailLevel level : detailLevels) {
            if (level.scale >= getScale() && (covering == null || level.scale < covering.scale)) {
                covering = level;
            }
            if (largest == null || level.scale > largest.scale) {
                largest = level;
            }
        }
        return covering != null ? covering : largest;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        DetailLevel level = getDetailLevel();
        float scale = getScale();
        // With no provider set, this stub draws nothing; the library falls back to
        // BitmapProviderAssets and reads tiles from the app's assets.
        if (level == null || bitmapProvider == null || scale <= 0 || level.tileWidth <= 0 || level.tileHeight <= 0) {
            return;
        }
        float tileScreenWidth = level.tileWidth * scale / level.scale;
        float tileScreenHeight = level.tileHeight * scale / level.scale;
        int columns = (int) Math.ceil(getBaseWidth() * level.scale / level.tileWidth);
        int rows = (int) Math.ceil(getBaseHeight() * level.scale / level.tileHeight);
        int firstColumn = Math.max(0, (int) (getScrollX() / tileScreenWidth));
        int lastColumn = Math.min(columns - 1, (int) ((getScrollX() + getWidth()) / tileScreenWidth));
        int firstRow = Math.max(0, (int) (getScrollY() / tileScreenHeight));
        int lastRow = Math.min(rows - 1, (int) ((getScrollY() + getHeight()) / tileScreenHeight));
        for (int row = firstRow; row <= lastRow; row++) {
            for (int column = firstColumn; column <= lastColumn; column++) {
                Bitmap bitmap = getTileBitmap(level, column, row);
                if (bitmap != null) {
                    tileRect.set(column * tileScreenWidth, row * tileScreenHeight,
                            column * tileScreenWidth + bitmap.getWidth() * scale / level.scale,
                            row * tileScreenHeight + bitmap.getHeight() * scale / level.scale);
                    canvas.drawBitmap(bitmap, null, tileRect, null);
                }
            }
        }
    }

    private Bitmap getTileBitmap(DetailLevel level, int column, int row) {
        final String key = level.data + "/" + column + "/" + row;
        synchronized (tileCache) {
            Bitmap cached = tileCache.get(key);
            if (cached != null || paused || pendingTiles.contains(key) || renderExecutor.isShutdown()) {
                return cached;
            }
            pendingTiles.add(key);
        }
        final Tile tile = new Tile(column, row, level.tileWidth, level.tileHeight, level.data);
        final BitmapProvider provider = bitmapProvider;
        final Context context = getContext();
        renderExecutor.execute(() -> {
            Bitmap bitmap = provider.getBitmap(tile, context);
            synchronized (tileCache) {
                pendingTiles.remove(key);
                if (bitmap != null) {
                    tileCache.put(key, bitmap);
                }
            }
            if (bitmap != null) {
                postInvalidate();
            }
        });
        return null;
    }
}
