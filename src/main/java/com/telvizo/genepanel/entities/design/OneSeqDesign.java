/*
 * Adds to a design the designs it combines. The constructor passes its arguments straight to
 * GPRDesign, and the backbone and custom designs stay null until their setters run.
 */
package com.telvizo.genepanel.entities.design;

import java.util.Date;
import java.util.List;

/**
 * A OneSeq design (design type 2): a backbone design combined with custom designs.
 */
public class OneSeqDesign extends GPRDesign {

	private static final long serialVersionUID = 1L;

	private GPRDesign backboneDesign;

	private List<GPRDesign> customDesigns;

	public OneSeqDesign(Date createTime, Date lastModifiedTime, String ownerID, int entityType) {
		super(createTime, lastModifiedTime, ownerID, entityType);
	}

	public GPRDesign getBackboneDesign() {
		return backboneDesign;
	}

	public void setBackboneDesign(GPRDesign backboneDesign) {
		this.backboneDesign = backboneDesign;
	}

	public List<GPRDesign> getCustomDesigns() {
		return customDesigns;
	}

	/**
	 * Keeps the given list itself, so later changes to it show in getCustomDesigns.
	 */
	public void setCustomDesigns(List<GPRDesign> customDesigns) {
		this.customDesigns = customDesigns;
	}
}
