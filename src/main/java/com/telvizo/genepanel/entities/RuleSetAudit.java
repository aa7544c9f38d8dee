package com.telvizo.genepanel.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The audit entries of a rule set recorded since it was loaded, written when the rule set is saved.
 */
public class RuleSetAudit implements Serializable {

	private static final long serialVersionUID = 1L;

	private final List<AuditTrailEntry> currentAudit = new ArrayList<AuditTrailEntry>();

	public void addAudit(AuditTrailEntry entry) {
		currentAudit.add(entry);
	}

	public List<AuditTrailEntry> getCurrentAudit() {
		return currentAudit;
	}
}
