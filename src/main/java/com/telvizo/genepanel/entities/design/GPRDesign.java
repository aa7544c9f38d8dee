package com.telvizo.genepanel.entities.design;

import com.telvizo.genepanel.entities.AbstractGPREntity;

import java.util.Date;

/**
 * A design (target regions of a gene panel): its BED and GFF files plus the attributes kept in the
 * design details table, among them GENOME_BUILD.
 */
public class GPRDesign extends AbstractGPREntity {

	private static final long serialVersionUID = 1L;

	private String designID;

	private String designName;

	private int designType;

	private String bedFile;

	private String gffFile;

	public GPRDesign(Date createTime, Date lastModifiedTime, String ownerID, int entityType) {
		super(createTime, lastModifiedTime, ownerID, entityType);
	}

	public String getDesignID() {
		return designID;
	}

	public void setDesignID(String designID) {
		this.designID = designID;
	}

	public String getDesignName() {
		return designName;
	}

	public void setDesignName(String designName) {
		this.designName = designName;
	}

	public int getDesignType() {
		return designType;
	}

	public void setDesignType(int designType) {
		this.designType = designType;
	}

	public String getBedFile() {
		return bedFile;
	}

	public void setBedFile(String bedFile) {
		this.bedFile = bedFile;
	}

	public String getGffFile() {
		return gffFile;
	}

	public void setGffFile(String gffFile) {
		this.gffFile = gffFile;
	}

	/**
	 * The GENOME_BUILD attribute; null when the design has no attributes or no such attribute.
	 */
	public String getGenomeBuild() {
		if (getEntityAttributes() == null || getEntityAttributes().get("GENOME_BUILD") == null) {
			return null;
		}
		return getEntityAttributes().get("GENOME_BUILD").toString();
	}
}
