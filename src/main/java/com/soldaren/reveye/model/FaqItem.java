/*
 * Plain question and answer pair; a null question is what FaqAdapter treats as its contact footer
 * row.
 */
package com.soldaren.reveye.model;

public class FaqItem {
    private String question;
    private String answer;

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }
}
