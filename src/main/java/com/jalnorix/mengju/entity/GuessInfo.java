/*
 * Holds a serializable guess response: code, GuessDataInfo list, message, chance and result.
 */
package com.jalnorix.mengju.entity;

import java.io.Serializable;
import java.util.List;

public class GuessInfo implements Serializable {
	public int code;
	public List<GuessDataInfo> data;
	public int chance; 	//竞猜的次数 
	public String message;
	public int result; //竞猜结果
	
}
