package com.telvizo.genepanel.entities;

import java.util.Date;

/**
 * An attribute of the static attribute catalogue: id, DB name and display name. The owner is the
 * user who created it.
 */
public class Attribute extends AbstractGPREntity {

	private static final long serialVersionUID = 1L;

	private int id;

	private String name;

	private String displayName;

	private String updatedBy;

	public Attribute(Date createTime, Date lastModifiedTime, String ownerID, int entityType) {
		super(createTime, lastModifiedTime, ownerID, entityType);
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getUpdatedBy() {
		return updatedBy;
	}

	public void setUpdatedBy(String updatedBy) {
		this.updatedBy = updatedBy;
	}
}
