/*
 * Mutable holder: callers add questions straight into the list that getQuestionObjects returns.
 */
package com.jalralor.showcase.ui1.polling;

import java.util.ArrayList;
import java.util.List;

/**
 * The poll of a session: its questions in display order.
 */
public class PollingInfo {
    private final List<PollingQuestion> questionObjects = new ArrayList<>();

    public List<PollingQuestion> getQuestionObjects() {
        return questionObjects;
    }
}
