/*
 * Carries one analysis method's id, name, workflow type and method type, plus its parameters in an
 * ExtendedProperties object. Each field is a plain get/set pair with no checks, and no constructor
 * sets anything, so every field starts null.
 */
package com.telvizo.genepanel.entities;

import com.telvizo.genepanel.job.AnalysisMethodType;
import com.telvizo.utils.ExtendedProperties;

/**
 * An analysis method (workflow): header fields plus its parameters by name.
 */
public class AnalysisMethod extends AbstractGPREntity {

	private static final long serialVersionUID = 1L;

	private String id;

	private String name;

	private String wfType;

	private AnalysisMethodType metohdType;

	/**
	 * Null until setParamMap is called. The getter hands back that same object.
	 */
	private ExtendedProperties paramMap;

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

	public String getWfType() {
		return wfType;
	}

	public void setWfType(String wfType) {
		this.wfType = wfType;
	}

	public AnalysisMethodType getMetohdType() {
		return metohdType;
	}

	public void setMetohdType(AnalysisMethodType metohdType) {
		this.metohdType = metohdType;
	}

	public ExtendedProperties getParamMap() {
		return paramMap;
	}

	public void setParamMap(ExtendedProperties paramMap) {
		this.paramMap = paramMap;
	}
}
