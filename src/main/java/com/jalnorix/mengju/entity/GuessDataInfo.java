/*
 * Holds one picture-guessing question, with the image, the correct answer and the option strings.
 */
package com.jalnorix.mengju.entity;

import java.io.Serializable;

/**
 * 猜图的一题：图片、答案和四个选项
 */
public class GuessDataInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String image;
    public String answer;
    private String[] option;

    public String[] getOption() {
        return option;
    }
}
