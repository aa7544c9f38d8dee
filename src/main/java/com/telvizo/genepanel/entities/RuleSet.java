package com.telvizo.genepanel.entities;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * A rule set: a recategorization group and two auto-suppress groups (variants and CNVs), each with
 * its rules, plus the audit entries made since loading. The attributes are stored as key/value
 * detail rows; they hold the genome build and the site ids that tie the groups to their rule rows.
 */
public class RuleSet extends AbstractGPREntity {

	private static final long serialVersionUID = 1L;

	public static final String GENOME_BUILD = "GENOME_BUILD";

	public static final String RECATEGORIZATION_SITE_ID = "RECATEGORIZATION_SITE_ID";

	public static final String VARIANT_AUTOSUPPRESS_SITE_ID = "VARIANT_AUTOSUPPRESS_SITE_ID";

	public static final String CNV_AUTOSUPPRESS_SITE_ID = "CNV_AUTOSUPPRESS_SITE_ID";

	private String ruleSetID;

	private String ruleSetName;

	private boolean loaded;

	private final ReCategorizationRuleVariant<RuleEntry> reCategorizationRule = new ReCategorizationRuleVariant<RuleEntry>(
			UUID.randomUUID().toString());

	private final AutoSuppressVariant variantAutoSuppress = new AutoSuppressVariant(UUID.randomUUID().toString());

	private final AutoSuppressVariant cnvAutoSuppress = new AutoSuppressVariant(UUID.randomUUID().toString());

	private final RuleSetAudit ruleSetAudit = new RuleSetAudit();

	/**
	 * A new rule set whose attributes hold the site ids of its three groups. Add attributes to
	 * this map rather than replacing it.
	 */
	public RuleSet() {
		HashMap<String, Object> attributes = new HashMap<String, Object>();
		attributes.put(RECATEGORIZATION_SITE_ID, reCategorizationRule.getSiteID());
		attributes.put(VARIANT_AUTOSUPPRESS_SITE_ID, variantAutoSuppress.getSiteID());
		attributes.put(CNV_AUTOSUPPRESS_SITE_ID, cnvAutoSuppress.getSiteID());
		setEntityAttributes(attributes);
	}

	public String getRuleSetID() {
		return ruleSetID;
	}

	public void setRuleSetID(String ruleSetID) {
		this.ruleSetID = ruleSetID;
	}

	public String getRuleSetName() {
		return ruleSetName;
	}

	public void setRuleSetName(String ruleSetName) {
		this.ruleSetName = ruleSetName;
	}

	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

	public String getGenomeBuild() {
		return (String) getEntityAttributes().get(GENOME_BUILD);
	}

	public ReCategorizationRuleVariant<RuleEntry> getReCategorizationRule() {
		return reCategorizationRule;
	}

	public AutoSuppressVariant getVariantAutoSuppress() {
		return variantAutoSuppress;
	}

	public AutoSuppressVariant getCnvAutoSuppress() {
		return cnvAutoSuppress;
	}

	public RuleSetAudit getRuleSetAudit() {
		return ruleSetAudit;
	}

	/**
	 * Adds rules as new (state 1) to the group of their kind, tied to that group's site id.
	 * Recategorization rules go to the recategorization group; suppress rules go to the CNV group
	 * when they name its site id, else to the variant group.
	 */
	public void addRuleEntries(List<RuleEntry> ruleEntries) {
		for (RuleEntry rule : ruleEntries) {
			rule.setRuleState(1);
			if (rule.isReCategorizationRule()) {
				rule.setVariantSiteID(reCategorizationRule.getSiteID());
				reCategorizationRule.addReCategorizationRuleVariant(rule);
			} else if (rule.isAutoSuppressRule()) {
				AutoSuppressVariant group = rule.getVariantSiteID() != null
						&& rule.getVariantSiteID().equals(cnvAutoSuppress.getSiteID()) ? cnvAutoSuppress
								: variantAutoSuppress;
				rule.setVariantSiteID(group.getSiteID());
				group.addAutoSuppressVariant(rule);
			}
		}
	}
}
