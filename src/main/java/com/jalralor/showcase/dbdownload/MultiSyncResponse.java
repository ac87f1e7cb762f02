/*
 * Records which of five parts of a full sync failed, as flags that start false and are set one by
 * one. isThereAnError reports whether any flag is set.
 */
package com.jalralor.showcase.dbdownload;

/**
 * Which parts of a full sync failed.
 */
public class MultiSyncResponse {
    /**
     * Volatile, so a flag set on one thread is seen by a later read on another without extra
     * locking.
     */
    private volatile boolean showDbFailed;
    private volatile boolean showImageDownloadFailed;
    private volatile boolean userImageDownloadFailed;
    private volatile boolean pollingFileFailed;
    private volatile boolean userDbFailed;

    public void setShowDbFailed(boolean showDbFailed) {
        this.showDbFailed = showDbFailed;
    }

    public void setShowImageDownloadFailed(boolean showImageDownloadFailed) {
        this.showImageDownloadFailed = showImageDownloadFailed;
    }

    public void setUserImageDownloadFailed(boolean userImageDownloadFailed) {
        this.userImageDownloadFailed = userImageDownloadFailed;
    }

    public void setPollingFileFailed(boolean pollingFileFailed) {
        this.pollingFileFailed = pollingFileFailed;
    }

    public void setUserDbFailed(boolean userDbFailed) {
        this.userDbFailed = userDbFailed;
    }

    /**
     * User database is the only flag with its own getter; the other four are read only through
     * isThereAnError.
     */
    public boolean getUserDbFailed() {
        return userDbFailed;
    }

    /**
     * True if one or more flags is set; a fresh object with nothing set returns false.
     */
    public boolean isThereAnError() {
        return showDbFailed || showImageDownloadFailed || userImageDownloadFailed || pollingFileFailed || userDbFailed;
    }
}
