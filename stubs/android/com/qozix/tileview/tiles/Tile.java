// Stand-in for com.qozix.tileview.tiles.Tile (com.qozix:tileview 2.x), not served by the registry: one cell of a detail level's grid, with the level's data object.
package com.qozix.tileview.tiles;

public class Tile {
    private final int column;
    private final int row;
    private final int width;
    private final int height;
    private final Object data;

    public Tile(int column, int row, int width, int height, Object data) {
        this.column = column;
        this.row = row;
        this.width = width;
        this.height = height;
        this.data = data;
    }

    public int getColumn() {
        return column;
    }

    public int getRow() {
        return row;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public Object getData() {
        return data;
    }
}
