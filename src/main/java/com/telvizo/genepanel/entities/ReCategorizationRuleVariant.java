package com.telvizo.genepanel.entities;

import java.util.HashMap;
import java.util.LinkedHashSet;

/**
 * The recategorization group of a rule set: its rules, kept apart by action name, and the group
 * settings. Rule rows are tied to the group by its site id.
 */
public class ReCategorizationRuleVariant<T extends RuleEntry> extends AbstractGPREntity {

	private static final long serialVersionUID = 1L;

	private String siteID;

	private String siteName;

	private String org_file_path;

	private String columnNames;

	private boolean considerOldCategory;

	private final HashMap<String, LinkedHashSet<T>> ruleVariants = new HashMap<String, LinkedHashSet<T>>();

	public ReCategorizationRuleVariant(String siteID) {
		this.siteID = siteID;
		setEntityAttributes(new HashMap<String, Object>());
	}

	/**
	 * The rules of one action, or null when the group has none for it.
	 */
	public LinkedHashSet<T> getReCategorizationRuleVariants(String actionName) {
		return ruleVariants.get(actionName);
	}

	public void addReCategorizationRuleVariant(T rule) {
		ruleVariants.computeIfAbsent(rule.getActionName(), action -> new LinkedHashSet<T>()).add(rule);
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

	public boolean isConsiderOldCategory() {
		return considerOldCategory;
	}

	public void setConsiderOldCategory(boolean considerOldCategory) {
		this.considerOldCategory = considerOldCategory;
	}
}
