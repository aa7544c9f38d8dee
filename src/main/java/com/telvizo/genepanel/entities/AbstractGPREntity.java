/*
 * Keeps the bookkeeping that the entities share: creation and last-change times, an owner id, an
 * int entity type and a raw map of extra attributes. Subclasses either pass the first four through
 * the four-argument constructor or leave them unset through the no-argument one. The attribute map
 * is set separately in both cases.
 */
package com.telvizo.genepanel.entities;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

/**
 * Base of the entities that the DAOs save: creation and modification time, owner, entity type and
 * the attribute/value pairs kept beside the entity.
 */
@SuppressWarnings("rawtypes")
public abstract class AbstractGPREntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private Date createTime;

	private Date lastModifiedTime;

	private String ownerID;

	private int entityType;

	/**
	 * Null until setEntityAttributes is called, so readers such as KnownVariantSite.getGenomeBuild
	 * check for null before looking up a key.
	 */
	private HashMap entityAttributes;

	public AbstractGPREntity() {
	}

	public AbstractGPREntity(Date createTime, Date lastModifiedTime, String ownerID, int entityType) {
		this.createTime = createTime;
		this.lastModifiedTime = lastModifiedTime;
		this.ownerID = ownerID;
		this.entityType = entityType;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public Date getLastModifiedTime() {
		return lastModifiedTime;
	}

	public void setLastModifiedTime(Date lastModifiedTime) {
		this.lastModifiedTime = lastModifiedTime;
	}

	public String getOwnerID() {
		return ownerID;
	}

	public void setOwnerID(String ownerID) {
		this.ownerID = ownerID;
	}

	public int getEntityType() {
		return entityType;
	}

	public void setEntityType(int entityType) {
		this.entityType = entityType;
	}

	/**
	 * Returns the stored map itself, so a caller that puts into it changes this entity.
	 */
	public HashMap getEntityAttributes() {
		return entityAttributes;
	}

	public void setEntityAttributes(HashMap entityAttributes) {
		this.entityAttributes = entityAttributes;
	}
}
