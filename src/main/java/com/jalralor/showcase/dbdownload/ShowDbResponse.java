/*
 * Adds the downloaded database path to the error-message result; the inherited hasError still
 * decides success.
 */
package com.jalralor.showcase.dbdownload;

/**
 * Result of a show database download: the database path, or an error message.
 */
public class ShowDbResponse extends AsyncRespond {
    private String showDbPath;

    public String getShowDbPath() {
        return showDbPath;
    }

    public void setShowDbPath(String showDbPath) {
        this.showDbPath = showDbPath;
    }
}
