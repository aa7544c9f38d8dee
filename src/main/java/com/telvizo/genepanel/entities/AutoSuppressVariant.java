package com.telvizo.genepanel.entities;

import java.util.LinkedHashSet;

/**
 * An auto-suppress group of a rule set (variants or CNVs): its rules and settings. Rule rows are
 * tied to the group by its site id.
 */
public class AutoSuppressVariant extends AbstractGPREntity {

	private static final long serialVersionUID = 1L;

	private String siteID;

	private String siteName;

	private String org_file_path;

	private String columnNames;

	private int overlapPercentage;

	private boolean considerType;

	private String selectedTrackForAutoSuppress = "";

	private LinkedHashSet<RuleEntry> autoSuppressVariants;

	public AutoSuppressVariant(String siteID) {
		this.siteID = siteID;
	}

	/**
	 * The rules of the group, or null when it has none.
	 */
	public LinkedHashSet<RuleEntry> getAutoSuppressVariants() {
		return autoSuppressVariants;
	}

	public void addAutoSuppressVariant(RuleEntry rule) {
		if (autoSuppressVariants == null) {
			autoSuppressVariants = new LinkedHashSet<RuleEntry>();
		}
		autoSuppressVariants.add(rule);
	}

	public String getSiteID() {
		return siteID;
	}

	public void setSiteID(String siteID) {
		this.siteID = siteID;
	}

	public void setSiteName(String siteName) {
		this.siteName = siteName;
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

	public int getOverlapPercentage() {
		return overlapPercentage;
	}

	public void setOverlapPercentage(int overlapPercentage) {
		this.overlapPercentage = overlapPercentage;
	}

	public boolean isConsiderType() {
		return considerType;
	}

	public void setConsiderType(boolean considerType) {
		this.considerType = considerType;
	}

	/**
	 * The track name chosen for auto-suppression, "" when none is chosen.
	 */
	public String getSelectedTrackForAutoSuppress() {
		return selectedTrackForAutoSuppress;
	}

	public void setSelectedTrackForAutoSuppress(String selectedTrackForAutoSuppress) {
		this.selectedTrackForAutoSuppress = selectedTrackForAutoSuppress;
	}
}
