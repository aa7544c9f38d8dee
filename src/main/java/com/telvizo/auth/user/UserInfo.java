/*
 * Holds one user's id, domain and user name. MostUsedBeans keeps the logged-in user as one of
 * these.
 */
package com.telvizo.auth.user;

import com.telvizo.genepanel.entities.AbstractGPREntity;

/**
 * A user of the program.
 */
public class UserInfo extends AbstractGPREntity {

	private static final long serialVersionUID = 1L;

	private String id;

	private String domain;

	private String userName;

	/**
	 * AuditTrailEntry's short constructor takes this id of the logged-in user as the owner of each
	 * new audit entry.
	 */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
