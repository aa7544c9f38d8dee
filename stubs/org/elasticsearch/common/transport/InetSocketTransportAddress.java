package org.elasticsearch.common.transport;

/**
 * Stand-in for the ElasticSearch 1.x address of a node: host and port, kept only for messages.
 */
public class InetSocketTransportAddress {

	private final String hostname;
	private final int port;

	public InetSocketTransportAddress(String hostname, int port) {
		this.hostname = hostname;
		this.port = port;
	}

	@Override
	public String toString() {
		return hostname + ":" + port;
	}
}
