/*
 * Supplies tile bitmaps to a TileView. Each tile carries a path pattern, and getBitmap first looks
 * for the tile's file on disk. If there is none, it finds the FloorPlan level whose folder prefix
 * plus file path equals that pattern. It then crops the tile from the level's base bitmap and
 * stores it as a PNG, so the next request decodes the file.
 */
package com.jalralor.showcase.floorplan;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.qozix.tileview.graphics.BitmapProvider;
import com.qozix.tileview.tiles.Tile;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

/**
 * Gives the TileView the tiles of a floor plan level: a tile file already cut is decoded, else the
 * tile is cut from the level's drawn bitmap and saved under the level's tile path.
 */
public class NewBitmapProvider implements BitmapProvider {
    private final FloorPlan floorPlan;

    public NewBitmapProvider(FloorPlan floorPlan) {
        this.floorPlan = floorPlan;
    }

    @Override
    public Bitmap getBitmap(Tile tile, Context context) {
        // The tile data is a format string taking column then row; Locale.US keeps the digits
        // ASCII in the path.
        String tilePath = String.format(Locale.US, (String) tile.getData(), tile.getColumn(), tile.getRow());
        File tileFile = new File(tilePath);
        if (tileFile.exists()) {
            return BitmapFactory.decodeFile(tilePath);
        }
        for (FloorPlan.MapLevel level : floorPlan.getMapLevelList()) {
            if (!tile.getData().equals(floorPlan.getFloorPlanFolderPrefix() + level.getFilePath())) {
                continue;
            }
            Bitmap base = level.getBaseBitmap();
            // Tile origin in base-bitmap pixels; a tile lying wholly past the bitmap's edge yields
            // null.
            int x = tile.getColumn() * tile.getWidth();
            int y = tile.getRow() * tile.getHeight();
            if (base == null || x >= base.getWidth() || y >= base.getHeight()) {
                return null;
            }
            // Edge tiles are clipped: with base width 1000 and tile width 256, column 3 gives x
            // 768 and width min(256, 232) = 232.
            Bitmap bitmap = Bitmap.createBitmap(base, x, y,
                    Math.min(tile.getWidth(), base.getWidth() - x), Math.min(tile.getHeight(), base.getHeight() - y));
            tileFile.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(tileFile)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returned even when saving failed, so display does not depend on the cache write.
            return bitmap;
        }
        return null;
    }
}
