/*
 * Models one rule as mutable fields around a fixed action name, and classifies the rule by
 * comparing that name with the ActionName values. A rule made without an id gets a random UUID.
 * Its action column starts as the action name but can be changed on its own.
 * RuleSet.addRuleEntries sets the state to 1 and fills the variant site id, which decides the
 * group the rule is filed under.
 */
package com.telvizo.genepanel.entities;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * One rule of a rule set: a variant (chr, start, stop, ref, allele, type) and what to do with it.
 * Recategorization rules change a value (old value to new value), auto-suppress rules suppress the
 * variant. The rule state tells the rule set DAO what to write: -1 delete, 0 edited, 1 new,
 * 2 already stored.
 */
public class RuleEntry extends AbstractGPREntity {

	private static final long serialVersionUID = 1L;

	private final String actionName;

	private String ruleId;

	private String chr;

	private int start;

	private int stop;

	private String ref;

	private String allele;

	private String type;

	private String comments;

	private String newValue;

	private String oldValue;

	private boolean suppressd;

	/**
	 * Starts at 1 (new), so a rule made in code counts as new until its state is changed.
	 */
	private int ruleState = 1;

	private String variantSiteID;

	/**
	 * Copied from the action name at construction. Changing it later alters neither the action
	 * name nor the classification.
	 */
	private String actionColumn;

	/**
	 * Final and created empty, so getAnnotations never returns null and callers fill this map in
	 * place.
	 */
	private final Map<String, Object> annotations = new HashMap<String, Object>();

	public RuleEntry(String actionName, String ruleId) {
		this.actionName = actionName;
		this.ruleId = ruleId;
		this.actionColumn = actionName;
	}

	public RuleEntry(String actionName) {
		this(actionName, UUID.randomUUID().toString());
	}

	public String getActionName() {
		return actionName;
	}

	/**
	 * True for both the RECATEGORIZATION and the HGVS_CODING names, so HGVS_CODING rules also go
	 * to the recategorization group. A null action name gives false.
	 */
	public boolean isReCategorizationRule() {
		return ActionName.RECATEGORIZATON.getActionName().equals(actionName)
				|| ActionName.HGVS_CODING.getActionName().equals(actionName);
	}

	public boolean isAutoSuppressRule() {
		return ActionName.SUPPRESS.getActionName().equals(actionName);
	}

	public String getRuleId() {
		return ruleId;
	}

	public void setRuleId(String ruleId) {
		this.ruleId = ruleId;
	}

	public String getChr() {
		return chr;
	}

	public void setChr(String chr) {
		this.chr = chr;
	}

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public int getStop() {
		return stop;
	}

	public void setStop(int stop) {
		this.stop = stop;
	}

	public String getRef() {
		return ref;
	}

	public void setRef(String ref) {
		this.ref = ref;
	}

	public String getAllele() {
		return allele;
	}

	public void setAllele(String allele) {
		this.allele = allele;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public String getNewValue() {
		return newValue;
	}

	public void setNewValue(String newValue) {
		this.newValue = newValue;
	}

	public String getOldValue() {
		return oldValue;
	}

	public void setOldValue(String oldValue) {
		this.oldValue = oldValue;
	}

	public boolean isSuppressd() {
		return suppressd;
	}

	public void setSuppressd(boolean suppressd) {
		this.suppressd = suppressd;
	}

	public int getRuleState() {
		return ruleState;
	}

	public void setRuleState(int ruleState) {
		this.ruleState = ruleState;
	}

	public String getVariantSiteID() {
		return variantSiteID;
	}

	public void setVariantSiteID(String variantSiteID) {
		this.variantSiteID = variantSiteID;
	}

	public String getActionColumn() {
		return actionColumn;
	}

	public void setActionColumn(String actionColumn) {
		this.actionColumn = actionColumn;
	}

	public Map<String, Object> getAnnotations() {
		return annotations;
	}

	@Override
	public String toString() {
		// Example: a SUPPRESS rule at chr1 100-200 with ref A, allele T and type SNV gives
		// "SUPPRESS chr1:100-200 A>T SNV". Unset fields appear as null.
		String text = actionName + " " + chr + ":" + start + "-" + stop + " " + ref + ">" + allele + " " + type;
		if (isReCategorizationRule()) {
			// Only recategorization rules add the value change, e.g. " 2 -> 3".
			text = text + " " + oldValue + " -> " + newValue;
		}
		return text;
	}
}
