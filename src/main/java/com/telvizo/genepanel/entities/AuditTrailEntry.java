package com.telvizo.genepanel.entities;

import java.util.Date;

import com.telvizo.genepanel.bean.utils.MostUsedBeans;

/**
 * One audit row of a rule set: the rule set id, the action, the new and old entry texts, when
 * (kept as create time) and by whom (owner id).
 */
public class AuditTrailEntry extends AbstractGPREntity {

	private static final long serialVersionUID = 1L;

	private final String id;

	private final String action;

	private final String newEntry;

	private final String oldEntry;

	/**
	 * An entry made now by the logged-in user.
	 */
	public AuditTrailEntry(String id, String action, String newEntry, String oldEntry) {
		this(id, action, newEntry, oldEntry, new Date(), MostUsedBeans.getUserInfo().getId());
	}

	public AuditTrailEntry(String id, String action, String newEntry, String oldEntry, Date auditTime,
			String ownerID) {
		super(auditTime, auditTime, ownerID, 0);
		this.id = id;
		this.action = action;
		this.newEntry = newEntry;
		this.oldEntry = oldEntry;
	}

	public String getId() {
		return id;
	}

	public String getAction() {
		return action;
	}

	public String getNewEntry() {
		return newEntry;
	}

	public String getOldEntry() {
		return oldEntry;
	}
}
