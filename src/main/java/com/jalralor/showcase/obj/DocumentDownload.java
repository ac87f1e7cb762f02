/*
 * Carries one downloadable document from the listing to the saved file as mutable fields. Key,
 * title and file info come from the list. URL and file path are filled in later through their
 * setters.
 */
package com.jalralor.showcase.obj;

/**
 * A show document from the document list (or a room's map file): its key, title, file info with
 * extension, and once prepared its download URL and local file path. toString() gives the name
 * the downloaded file is saved under (the document key).
 */
public class DocumentDownload {
    private String docsKey;
    private String docsTitle;
    private String docsFileInfo;
    private String docsDate;
    private String docsFilePath;
    private String docsExtension;
    private String docsUrl;

    public String getDocsKey() {
        return docsKey;
    }

    public void setDocsKey(String docsKey) {
        this.docsKey = docsKey;
    }

    public String getDocsTitle() {
        return docsTitle;
    }

    public void setDocsTitle(String docsTitle) {
        this.docsTitle = docsTitle;
    }

    public String getDocsFileInfo() {
        return docsFileInfo;
    }

    public void setDocsFileInfo(String docsFileInfo) {
        this.docsFileInfo = docsFileInfo;
    }

    public void setDocsDate(String docsDate) {
        this.docsDate = docsDate;
    }

    public String getDocsFilePath() {
        return docsFilePath;
    }

    public void setDocsFilePath(String docsFilePath) {
        this.docsFilePath = docsFilePath;
    }

    public void setDocsExtension(String docsExtension) {
        this.docsExtension = docsExtension;
    }

    public String getDocsUrl() {
        return docsUrl;
    }

    public void setDocsUrl(String docsUrl) {
        this.docsUrl = docsUrl;
    }

    @Override
    public String toString() {
        // Returns the key unchanged, so an object with no key yet gives null here rather than a
        // file name.
        return docsKey;
    }
}
