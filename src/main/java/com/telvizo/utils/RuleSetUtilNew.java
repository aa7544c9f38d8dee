package com.telvizo.utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.telvizo.genepanel.bean.utils.MostUsedBeans;
import com.telvizo.genepanel.entities.ActionName;
import com.telvizo.genepanel.entities.AutoSuppressVariant;
import com.telvizo.genepanel.entities.ReCategorizationRuleVariant;
import com.telvizo.genepanel.entities.RuleEntry;
import com.telvizo.genepanel.entities.RuleSet;
import com.telvizo.genepanel.entities.dao.IGPREntityDao;

/**
 * Rebuilds the groups of a rule set from its stored attributes and rule rows, and hands out the
 * rule set audit DAO of the running context.
 */
public class RuleSetUtilNew {

	/**
	 * Sets the site ids and settings of the three groups from the rule set attributes and loads
	 * their rules through the rule set DAO. Returns the same rule set.
	 */
	@SuppressWarnings("unchecked")
	public static RuleSet loadRuleSet(RuleSet ruleSet, IGPREntityDao ruleSetDao) {
		HashMap<String, Object> attributes = ruleSet.getEntityAttributes();
		if (attributes == null) {
			return ruleSet;
		}

		ReCategorizationRuleVariant<RuleEntry> reCategorizationRule = ruleSet.getReCategorizationRule();
		reCategorizationRule.setSiteID((String) attributes.get(RuleSet.RECATEGORIZATION_SITE_ID));
		reCategorizationRule.setConsiderOldCategory(Boolean.valueOf((String) attributes.get("considerOldcategory")));
		if (reCategorizationRule.getSiteID() != null) {
			for (ActionName action : new ActionName[] { ActionName.RECATEGORIZATON, ActionName.HGVS_CODING }) {
				Map<Object, Object> params = new HashMap<>();
				params.put("SITE_ID", reCategorizationRule.getSiteID());
				params.put("ACTION_COLUMN", action.getActionName());
				List<RuleEntry> rules = (List<RuleEntry>) ruleSetDao
						.getAllEntitiesColumnData("GET_ALL_RECATEGORIZARION_RULE_STATEMENT", params);
				if (rules != null) {
					rules.forEach(reCategorizationRule::addReCategorizationRuleVariant);
				}
			}
		}

		AutoSuppressVariant variantAutoSuppress = ruleSet.getVariantAutoSuppress();
		variantAutoSuppress.setSiteID((String) attributes.get(RuleSet.VARIANT_AUTOSUPPRESS_SITE_ID));
		setSelectedTrack(variantAutoSuppress, attributes.get("selctedTrackforAutoSuppress"));
		loadAutoSuppressRules(variantAutoSuppress, ruleSetDao);

		AutoSuppressVariant cnvAutoSuppress = ruleSet.getCnvAutoSuppress();
		cnvAutoSuppress.setSiteID((String) attributes.get(RuleSet.CNV_AUTOSUPPRESS_SITE_ID));
		setSelectedTrack(cnvAutoSuppress, attributes.get("selctedTrackforCnvAutoSuppress"));
		if (attributes.get("overlapPercentage") != null) {
			cnvAutoSuppress.setOverlapPercentage(Integer.parseInt((String) attributes.get("overlapPercentage")));
		}
		cnvAutoSuppress.setConsiderType(Boolean.valueOf((String) attributes.get("CONSIDER_TYPE")));
		loadAutoSuppressRules(cnvAutoSuppress, ruleSetDao);

		return ruleSet;
	}

	private static void setSelectedTrack(AutoSuppressVariant group, Object track) {
		group.setSelectedTrackForAutoSuppress(track == null ? "" : (String) track);
	}

	@SuppressWarnings("unchecked")
	private static void loadAutoSuppressRules(AutoSuppressVariant group, IGPREntityDao ruleSetDao) {
		if (group.getSiteID() != null) {
			Map<Object, Object> params = new HashMap<>();
			params.put("SITE_ID", group.getSiteID());
			List<RuleEntry> rules = (List<RuleEntry>) ruleSetDao
					.getAllEntitiesColumnData("GET_ALL_SUPRESSION_RULE_STATEMENT", params);
			if (rules != null) {
				rules.forEach(group::addAutoSuppressVariant);
			}
		}
	}

	/**
	 * The rule set audit DAO of the factory the Spring context built.
	 */
	public static IGPREntityDao getRuleSetAuditDao() {
		return MostUsedBeans.getGprFactory().getGPREntityDao("RuleSetAuditDao");
	}
}
