/*
 * Describes one shared storage location by id, name, network path, local path, host name and drive
 * letter, with a selected flag and an int type. Unlike most entities here it also has a
 * no-argument constructor, which leaves the times, owner and entity type unset. setSelected
 * changes only this object, so marking another location as current does not clear the flag on this
 * one.
 */
package com.telvizo.genepanel.entities;

import java.util.Date;

/**
 * A shared storage location: network path, local path, host and drive; one of them is the current
 * one (selected).
 */
public class CommonStorage extends AbstractGPREntity {

	private static final long serialVersionUID = 1L;

	private String id;

	private String name;

	private String networkPath;

	private String localPath;

	private String hostName;

	private String driveLetter;

	private boolean selected;

	/**
	 * This object's own type field. It is separate from the entity type inherited from the base
	 * class.
	 */
	private int type;

	public CommonStorage() {
	}

	public CommonStorage(Date createTime, Date lastModifiedTime, String ownerID, int entityType) {
		super(createTime, lastModifiedTime, ownerID, entityType);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNetworkPath() {
		return networkPath;
	}

	public void setNetworkPath(String networkPath) {
		this.networkPath = networkPath;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public String getDriveLetter() {
		return driveLetter;
	}

	public void setDriveLetter(String driveLetter) {
		this.driveLetter = driveLetter;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
