package com.telvizo.genepanel.entities;

import java.util.Date;

/**
 * A known-variant site: one master row (id, name, original file path, column names, row count)
 * plus the attribute/value rows kept in the entity attributes (GENOME_BUILD, SAVED_FOLDER_PATH,
 * SITE_ID, IS_RULESET ...).
 */
public class KnownVariantSite extends AbstractGPREntity {

	private static final long serialVersionUID = 1L;

	private String siteID;

	private String siteName;

	private String org_file_path;

	private String columnNames;

	private int rowCount;

	public KnownVariantSite(Date createTime, Date lastModifiedTime, String ownerID, int entityType) {
		super(createTime, lastModifiedTime, ownerID, entityType);
	}

	public String getSiteID() {
		return siteID;
	}

	public void setSiteID(String siteID) {
		this.siteID = siteID;
	}

	public String getSiteName() {
		return siteName;
	}

	public void setSiteName(String siteName) {
		this.siteName = siteName;
	}

	public String getOrg_file_path() {
		return org_file_path;
	}

	public void setOrg_file_path(String org_file_path) {
		this.org_file_path = org_file_path;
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
	 * The GENOME_BUILD attribute; null when the site has no attributes or no such attribute.
	 */
	public Object getGenomeBuild() {
		return getEntityAttributes() == null ? null : getEntityAttributes().get("GENOME_BUILD");
	}
}
