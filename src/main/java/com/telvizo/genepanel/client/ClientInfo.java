package com.telvizo.genepanel.client;

/**
 * The row of a client machine: its name, whether it is connected (status "Started") and whether it
 * takes jobs of other machines.
 */
public class ClientInfo {

	private String id;

	private String clientName;

	private boolean connected;

	private boolean allowOtherJobs;

	public ClientInfo(String id, String clientName, boolean connected, boolean allowOtherJobs) {
		this.id = id;
		this.clientName = clientName;
		this.connected = connected;
		this.allowOtherJobs = allowOtherJobs;
	}

	public String getId() {
		return id;
	}

	public String getClientName() {
		return clientName;
	}

	public boolean isConnected() {
		return connected;
	}

	public boolean isAllowOtherJobs() {
		return allowOtherJobs;
	}
}
