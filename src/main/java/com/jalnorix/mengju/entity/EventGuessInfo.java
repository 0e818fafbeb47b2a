/*
 * Holds one quiz question with the user's answer and a focus flag; it is edited through setters
 * while the user fills in answers.
 */
package com.jalnorix.mengju.entity;

/**
 * 活动竞猜的一题及用户填写的答案
 */
public class EventGuessInfo {
    /**
     * Has a setter only; nothing in this class reads it back.
     */
    private int num;
    private String question;
    private String answer;
    /**
     * Defaults to false until setFocus is called.
     */
    private boolean focus;

    public void setNum(int num) {
        this.num = num;
    }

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

    public boolean isFocus() {
        return focus;
    }

    public void setFocus(boolean focus) {
        this.focus = focus;
    }
}
