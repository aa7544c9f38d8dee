package com.telvizo.genepanel.entities;

import java.util.Date;

/**
 * An annotation track: one master row (id, name, bed file, column names, row count) plus the
 * attribute/value rows kept in the entity attributes (GENOME_BUILD, SAVED_FOLDER_PATH, TRACK_ID ...).
 */
public class Track extends AbstractGPREntity {

	private static final long serialVersionUID = 1L;

	private String trackID;

	private String trackName;

	private String bedFile;

	private String columnNames;

	private int rowCount;

	public Track(Date createTime, Date lastModifiedTime, String ownerID, int entityType) {
		super(createTime, lastModifiedTime, ownerID, entityType);
	}

	public String getTrackID() {
		return trackID;
	}

	public void setTrackID(String trackID) {
		this.trackID = trackID;
	}

	public String getTrackName() {
		return trackName;
	}

	public void setTrackName(String trackName) {
		this.trackName = trackName;
	}

	public String getBedFile() {
		return bedFile;
	}

	public void setBedFile(String bedFile) {
		this.bedFile = bedFile;
	}

	public String getColumnNames() {
		return columnNames;
	}

	public void setColumnNames(String columnNames) {
		this.columnNames = columnNames;
	}

	public int getRowCount() {
		return rowCount;
	}

	public void setRowCount(int rowCount) {
		this.rowCount = rowCount;
	}

	/**
	 * The GENOME_BUILD attribute; null when the track has no attributes or no such attribute.
	 */
	public String getGenomeBuild() {
		return getEntityAttributes() == null ? null : (String) getEntityAttributes().get("GENOME_BUILD");
	}
}
