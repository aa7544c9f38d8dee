/*
 * Holds one reference: id, name, type, job id and status as strings, plus a list of file paths.
 * The paths are kept as a list but are read for storage as one joined string through
 * getReference_file_paths.
 */
package com.telvizo.genepanel.entities;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A reference: master fields, its files and (as entity attributes) its attribute/value pairs.
 */
public class ReferenceFile extends AbstractGPREntity {

	private static final long serialVersionUID = 1L;

	private String reference_id;

	private String reference_name;

	private String reference_type;

	private String reference_job_id;

	private String reference_status;

	/**
	 * Starts as an empty list, not null. setReference_files replaces the list, and passing null
	 * makes getReference_file_paths throw a NullPointerException.
	 */
	private List<String> reference_files = new ArrayList<String>();

	public ReferenceFile(Date createTime, Date modifiedTime, String ownerID, int entityType) {
		super(createTime, modifiedTime, ownerID, entityType);
	}

	public String getReference_id() {
		return reference_id;
	}

	public void setReference_id(String reference_id) {
		this.reference_id = reference_id;
	}

	public String getReference_name() {
		return reference_name;
	}

	public void setReference_name(String reference_name) {
		this.reference_name = reference_name;
	}

	public String getReference_type() {
		return reference_type;
	}

	public void setReference_type(String reference_type) {
		this.reference_type = reference_type;
	}

	public String getReference_job_id() {
		return reference_job_id;
	}

	public void setReference_job_id(String reference_job_id) {
		this.reference_job_id = reference_job_id;
	}

	public String getReference_status() {
		return reference_status;
	}

	public void setReference_status(String reference_status) {
		this.reference_status = reference_status;
	}

	public void setReference_files(List<String> reference_files) {
		this.reference_files = reference_files;
	}

	/**
	 * The file paths joined with '?', as the master row stores them.
	 */
	public String getReference_file_paths() {
		// Example: the paths a.fa and b.fa give "a.fa?b.fa". A null entry in the list is written
		// as the text null.
		return String.join("?", reference_files);
	}
}
