/*
 * Serializable element type that has no fields.
 */
package com.jalnorix.mengju.entity;

import java.io.Serializable;

/**
 * TagInfo 的列表元素（构建中的代码不读取它的字段）
 */
public class TagDataInfo implements Serializable {
    private static final long serialVersionUID = 1L;
}
