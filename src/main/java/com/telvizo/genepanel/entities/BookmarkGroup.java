/*
 * Holds one bookmark group: its id, name and string-keyed attributes. Bookmarks carry the same
 * kind of id in their groupID field. It is built only through the four-argument constructor, and
 * the other fields are filled by setters.
 */
package com.telvizo.genepanel.entities;

import java.util.Date;
import java.util.HashMap;

/**
 * A named group of bookmarks, with its attribute/value pairs.
 */
public class BookmarkGroup extends AbstractGPREntity {

	private static final long serialVersionUID = 1L;

	private String groupID;

	private String groupName;

	/**
	 * Kept apart from the base class's raw attribute map, and null until set.
	 */
	private HashMap<String, String> bookmarkGroupAttributes;

	public BookmarkGroup(Date createTime, Date lastModifiedTime, String ownerID, int entityType) {
		super(createTime, lastModifiedTime, ownerID, entityType);
	}

	public String getGroupID() {
		return groupID;
	}

	public void setGroupID(String groupID) {
		this.groupID = groupID;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public HashMap<String, String> getBookmarkGroupAttributes() {
		return bookmarkGroupAttributes;
	}

	public void setBookmarkGroupAttributes(HashMap<String, String> bookmarkGroupAttributes) {
		this.bookmarkGroupAttributes = bookmarkGroupAttributes;
	}
}
