/*
 * Holds a question's key and text, both fixed, plus an option list that callers fill in place.
 */
package com.jalralor.showcase.ui1.polling;

import java.util.ArrayList;
import java.util.List;

/**
 * One poll question with its answer options.
 */
public class PollingQuestion {
    private final String questionKey;
    private final String question;
    /**
     * Starts empty; getOptions returns this same list, not a copy.
     */
    private final List<String> options = new ArrayList<>();

    public PollingQuestion(String questionKey, String question) {
        this.questionKey = questionKey;
        this.question = question;
    }

    public String getQuestionKey() {
        return questionKey;
    }

    public String getQuestion() {
        return question;
    }

    public List<String> getOptions() {
        return options;
    }
}
