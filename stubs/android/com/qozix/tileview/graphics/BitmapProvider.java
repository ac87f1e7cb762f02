// Stand-in for com.qozix.tileview.graphics.BitmapProvider (com.qozix:tileview 2.x), not served by the registry: supplies the bitmap of one tile.
package com.qozix.tileview.graphics;

import android.content.Context;
import android.graphics.Bitmap;

import com.qozix.tileview.tiles.Tile;

public interface BitmapProvider {
    Bitmap getBitmap(Tile tile, Context context);
}
