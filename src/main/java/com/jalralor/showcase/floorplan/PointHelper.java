/*
 * Turns a booth's outline into drawable geometry. setBooth must come before calculatePoints, which
 * rebuilds the point list, path and bounds. The getters then read that last result, so one helper
 * can be reused booth after booth.
 */
package com.jalralor.showcase.floorplan;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps a booth's outline from floor-plan canvas units (shifted by the map offset) onto the pixels
 * of the drawn base bitmap, and gives its path, corners, centre and a point for its number.
 */
class PointHelper {
    private final PointF offset;
    private final PointF scale;
    private final PointF size;
    private FloorPlanDataSet.Booth booth;
    private final List<PointF> points = new ArrayList<>();
    private final RectF bounds = new RectF();
    private Path path = new Path();

    PointHelper(PointF offset, PointF scale, PointF size) {
        this.offset = offset;
        this.scale = scale;
        this.size = size;
    }

    void setBooth(FloorPlanDataSet.Booth booth) {
        this.booth = booth;
    }

    /**
     * Each point is shifted by the offset, then scaled by size/scale on each axis; a missing or
     * non-positive scale means factor 1, and a missing offset means 0. With offset.x 50, scale.x
     * 1000 and size.x 2000, x 150 maps to (150 - 50) * 2 = 200.
     */
    void calculatePoints() {
        float factorX = scale != null && scale.x > 0 ? size.x / scale.x : 1;
        float factorY = scale != null && scale.y > 0 ? size.y / scale.y : 1;
        float offsetX = offset != null ? offset.x : 0;
        float offsetY = offset != null ? offset.y : 0;
        points.clear();
        // A new Path rather than a reset one, so a Path handed out earlier keeps the previous
        // booth's shape.
        path = new Path();
        for (PointF p : booth.getBoothPoints()) {
            PointF mapped = new PointF((p.x - offsetX) * factorX, (p.y - offsetY) * factorY);
            if (points.isEmpty()) {
                path.moveTo(mapped.x, mapped.y);
                bounds.set(mapped.x, mapped.y, mapped.x, mapped.y);
            } else {
                path.lineTo(mapped.x, mapped.y);
                bounds.union(mapped.x, mapped.y);
            }
            points.add(mapped);
        }
        // With no points the bounds become empty and the path stays empty and unclosed, so every
        // corner getter and the centre give (0,0).
        if (points.isEmpty()) {
            bounds.setEmpty();
        } else {
            path.close();
        }
    }

    Path getPath() {
        return path;
    }

    /**
     * The lowest-left corner of the outline (a vertex, so it lies on the booth), or null when the
     * booth has no points.
     */
    PointF findPointInsidePolPoints() {
        // Picks the vertex with the largest y - x: for the square (0,0),(10,0),(10,10),(0,10) the
        // values are 0, -10, 0, 10, giving (0,10). Ties keep the earlier vertex, and a copy is
        // returned so the stored point stays unchanged.
        PointF found = null;
        for (PointF p : points) {
            if (found == null || p.y - p.x > found.y - found.x) {
                found = p;
            }
        }
        return found == null ? null : new PointF(found.x, found.y);
    }

    PointF getTopLeft() {
        return new PointF(bounds.left, bounds.top);
    }

    PointF getTopRight() {
        return new PointF(bounds.right, bounds.top);
    }

    PointF getBottomLeft() {
        return new PointF(bounds.left, bounds.bottom);
    }

    PointF getBottomRight() {
        return new PointF(bounds.right, bounds.bottom);
    }

    PointF getCenter() {
        return new PointF(bounds.centerX(), bounds.centerY());
    }
}
