package com.jalralor.showcase.ui1.QuestionAnswers;

/**
 * The session Q&A returned by the QandA webhook ("questions"); read by Gson only.
 */
public class QuestionsInfoObject {
}
