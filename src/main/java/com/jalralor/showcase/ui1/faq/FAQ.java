/*
 * Immutable pair of an FAQ question and its answer text, built by FAQFragment.
 */
package com.jalralor.showcase.ui1.faq;

/**
 * One question of the show's FAQ with its HTML answer.
 */
public class FAQ {
    private final String question;
    private final String answer;

    public FAQ(String question, String answer) {
        this.question = question;
        this.answer = answer;
    }

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }
}
