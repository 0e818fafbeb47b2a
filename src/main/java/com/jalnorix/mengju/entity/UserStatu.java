/*
 * Serializable bean of forum status: a level, a progress percent, a title, two permission flags
 * and a list of post types, exposed both as public fields and through getter and setter pairs.
 */
package com.jalnorix.mengju.entity;

import java.io.Serializable;
import java.util.List;

public class UserStatu implements Serializable {
	/**
	 * Pins the serialization version, so it does not depend on a computed default.
	 */
	private static final long serialVersionUID = 1L;
	public String ForumLevel;
	public String UpLevelPercent;
	public String ForumTitle;
	public boolean CanReside;
	public boolean CanCheckin;
	public List<PostType> TypesCanPost;

	public String getForumLevel() {
		return ForumLevel;
	}

	public void setForumLevel(String forumLevel) {
		this.ForumLevel = forumLevel;
	}

	public String getUpLevelPercent() {
		return UpLevelPercent;
	}

	public void setUpLevelPercent(String upLevelPercent) {
		this.UpLevelPercent = upLevelPercent;
	}

	public String getForumTitle() {
		return ForumTitle;
	}

	public void setForumTitle(String forumTitle) {
		this.ForumTitle = forumTitle;
	}

	public boolean getCanReside() {
		return CanReside;
	}

	public void setCanReside(boolean canReside) {
		this.CanReside = canReside;
	}

	public boolean getCanCheckin() {
		return CanCheckin;
	}

	public void setCanCheckin(boolean canCheckin) {
		this.CanCheckin = canCheckin;
	}

	/**
	 * Returns the same list reference, so changes made through it alter this bean.
	 */
	public List<PostType> getTypesCanPost() {
		return TypesCanPost;
	}

	public void setTypesCanPost(List<PostType> typesCanPost) {
		this.TypesCanPost = typesCanPost;
	}
}
