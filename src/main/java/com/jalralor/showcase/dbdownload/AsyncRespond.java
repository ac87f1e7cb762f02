/*
 * Carries a task's error message. hasError is true only for a non-empty message, so both null and
 * "" mean success.
 */
package com.jalralor.showcase.dbdownload;

import android.text.TextUtils;

/**
 * Result of a background task: an error message, empty when the task succeeded.
 */
public class AsyncRespond {
    private String errorMessage;

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public boolean hasError() {
        return !TextUtils.isEmpty(errorMessage);
    }
}
