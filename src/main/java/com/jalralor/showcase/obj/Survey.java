/*
 * Pairs a question title with its answers; each Answer holds its own title and description text.
 * The list is reached through getAnswerList for both reading and adding.
 */
package com.jalralor.showcase.obj;

import java.util.ArrayList;
import java.util.List;

/**
 * One question with the text answers given to it.
 */
public class Survey {
    private String title;
    /**
     * Starts empty, so a new Survey has no answers rather than a null list. setAnswerList stores
     * the caller's list object itself, not a copy.
     */
    private List<Answer> answerList = new ArrayList<>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<Answer> getAnswerList() {
        return answerList;
    }

    public void setAnswerList(List<Answer> answerList) {
        this.answerList = answerList;
    }

    public static class Answer {
        private String title;
        private String description;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }
    }
}
