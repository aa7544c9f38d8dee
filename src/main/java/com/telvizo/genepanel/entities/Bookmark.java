/*
 * Holds one bookmarked region: id, display name, chromosome, start and stop positions, the id of
 * its group and its own string-keyed attributes. The only constructor is the four-argument one, so
 * the caller supplies the times, owner and type of each bookmark. The remaining fields start empty
 * and are filled by setters.
 */
package com.telvizo.genepanel.entities;

import java.util.Date;
import java.util.HashMap;

/**
 * A bookmarked region (chromosome, start, stop) in a bookmark group, with its attribute/value pairs.
 */
public class Bookmark extends AbstractGPREntity {

	private static final long serialVersionUID = 1L;

	private String id;

	private String displayName;

	private String chrName;

	/**
	 * No check ties start to stop. The setters take any int, including a stop below the start.
	 */
	private int start;

	private int stop;

	private String groupID;

	/**
	 * Kept apart from the raw attribute map of the base class. Either one may be set without the
	 * other.
	 */
	private HashMap<String, String> bookmarkAttributes;

	public Bookmark(Date createTime, Date lastModifiedTime, String ownerID, int entityType) {
		super(createTime, lastModifiedTime, ownerID, entityType);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getChrName() {
		return chrName;
	}

	public void setChrName(String chrName) {
		this.chrName = chrName;
	}

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public int getStop() {
		return stop;
	}

	public void setStop(int stop) {
		this.stop = stop;
	}

	public String getGroupID() {
		return groupID;
	}

	public void setGroupID(String groupID) {
		this.groupID = groupID;
	}

	public HashMap<String, String> getBookmarkAttributes() {
		return bookmarkAttributes;
	}

	public void setBookmarkAttributes(HashMap<String, String> bookmarkAttributes) {
		this.bookmarkAttributes = bookmarkAttributes;
	}
}
