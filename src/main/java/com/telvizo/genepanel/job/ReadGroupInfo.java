/*
 * Plain serializable holder of the fields of one read group, which Sample keeps as its
 * readgroupInfo. Each getter returns what its setter last stored, or null before that, and no
 * value is checked.
 */
package com.telvizo.genepanel.job;

import java.io.Serializable;

/**
 * The read group (@RG) of a sample: id, library, platform, platform unit and sample name.
 */
public class ReadGroupInfo implements Serializable {

	/**
	 * Java serialization checks this id when reading, so changing it makes read groups already
	 * serialized with the old id unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private String readGroupId;

	private String libInfo;

	private String platform;

	private String platformUnit;

	private String sampleName;

	public String getReadGroupId() {
		return readGroupId;
	}

	public void setReadGroupId(String readGroupId) {
		this.readGroupId = readGroupId;
	}

	public String getLibInfo() {
		return libInfo;
	}

	public void setLibInfo(String libInfo) {
		this.libInfo = libInfo;
	}

	public String getPlatform() {
		return platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public String getPlatformUnit() {
		return platformUnit;
	}

	public void setPlatformUnit(String platformUnit) {
		this.platformUnit = platformUnit;
	}

	public String getSampleName() {
		return sampleName;
	}

	public void setSampleName(String sampleName) {
		this.sampleName = sampleName;
	}
}
