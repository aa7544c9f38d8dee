package com.telvizo.genepanel.entities;

/**
 * The actions a rule of a rule set can take. The action name is what gpr_rule_details keeps in
 * action_column for recategorization rules.
 */
public enum ActionName {

	SUPPRESS("SUPPRESS"),

	RECATEGORIZATON("RECATEGORIZATION"),

	HGVS_CODING("HGVS_CODING");

	private final String actionName;

	ActionName(String actionName) {
		this.actionName = actionName;
	}

	public String getActionName() {
		return actionName;
	}
}
