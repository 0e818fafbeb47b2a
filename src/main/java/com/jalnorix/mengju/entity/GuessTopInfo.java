/*
 * Holds a guess ranking response with a code, a message, a ranked list and a separate user entry
 * of the same type.
 */
package com.jalnorix.mengju.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 
 * 竞猜排名
 * 
 */
public class GuessTopInfo implements Serializable {
	public int code;
	public String msg;
	public ArrayList<GuessTopDataInfo> rank;
	public GuessTopDataInfo user;

	/**
	 * Each entry carries an id, nickname, avatar, guess_pass count and ranking position.
	 */
	public class GuessTopDataInfo {
		public int id;
		public String nickname;
		public String avatar;
		public int guess_pass;
		public int ranking;
	}
}
