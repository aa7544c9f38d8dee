/*
 * Plain mutable holder of one sample's identifying strings and its read group. Each getter returns
 * the field as its setter last stored it, or null before any setter runs, and no setter checks or
 * converts its argument.
 */
package com.telvizo.genepanel.entities;

import com.telvizo.genepanel.job.ReadGroupInfo;

/**
 * A sample: id, name, input (BAM) file, genome build and, once known, its read group.
 */
public class Sample extends AbstractGPREntity {

	private static final long serialVersionUID = 1L;

	private String sampleID;

	private String sampleName;

	private String bamFileName;

	private String genomeBuild;

	/**
	 * Stored by reference, so later changes to the ReadGroupInfo that was passed in show through
	 * getReadgroupInfo; it stays null until the read group is known.
	 */
	private ReadGroupInfo readgroupInfo;

	public String getSampleID() {
		return sampleID;
	}

	public void setSampleID(String sampleID) {
		this.sampleID = sampleID;
	}

	public String getSampleName() {
		return sampleName;
	}

	public void setSampleName(String sampleName) {
		this.sampleName = sampleName;
	}

	public String getBamFileName() {
		return bamFileName;
	}

	public void setBamFileName(String bamFileName) {
		this.bamFileName = bamFileName;
	}

	public String getGenomeBuild() {
		return genomeBuild;
	}

	public void setGenomeBuild(String genomeBuild) {
		this.genomeBuild = genomeBuild;
	}

	public ReadGroupInfo getReadgroupInfo() {
		return readgroupInfo;
	}

	public void setReadgroupInfo(ReadGroupInfo readgroupInfo) {
		this.readgroupInfo = readgroupInfo;
	}
}
