/*
 * Holds one document row as plain fields filled through setters. Only getDisplayDocumentText
 * combines fields, to choose the label shown for the document. Every other value is stored and
 * read back unchanged.
 */
package com.jalralor.showcase.obj;

import android.text.TextUtils;

/**
 * A document shown on a detail page: a session handout (sub type 310), a survey-answer file (311)
 * or a speaker document.
 */
public class Doc {
    private String docQuestion;
    private boolean fromSurveyQuestion;
    private String docKeyId;
    private String docDescription;
    private String docTitle;
    /**
     * Sub type code that callers compare against. It stays 0 until setDocSubType is called,
     * because int fields default to zero.
     */
    private int docSubType;
    private String docParentKey;
    private String docFlag;

    public Doc() {
    }

    public String getDocQuestion() {
        return docQuestion;
    }

    public void setDocQuestion(String docQuestion) {
        this.docQuestion = docQuestion;
    }

    public void setFromSurveyQuestion(boolean fromSurveyQuestion) {
        this.fromSurveyQuestion = fromSurveyQuestion;
    }

    public String getDocKeyId() {
        return docKeyId;
    }

    public void setDocKeyId(String docKeyId) {
        this.docKeyId = docKeyId;
    }

    public String getDocDescription() {
        return docDescription;
    }

    public void setDocDescription(String docDescription) {
        this.docDescription = docDescription;
    }

    public String getDocTitle() {
        return docTitle;
    }

    public void setDocTitle(String docTitle) {
        this.docTitle = docTitle;
    }

    public int getDocSubType() {
        return docSubType;
    }

    public void setDocSubType(int docSubType) {
        this.docSubType = docSubType;
    }

    public void setDocParentKey(String docParentKey) {
        this.docParentKey = docParentKey;
    }

    public String getDocFlag() {
        return docFlag;
    }

    public void setDocFlag(String docFlag) {
        this.docFlag = docFlag;
    }

    /**
     * The title, or the description when there is no title.
     */
    public String getDisplayDocumentText() {
        // TextUtils.isEmpty treats null and "" alike, so a title of "" falls back to the
        // description. When both are empty the result is the description, which may itself be
        // null.
        return TextUtils.isEmpty(docTitle) ? docDescription : docTitle;
    }
}
