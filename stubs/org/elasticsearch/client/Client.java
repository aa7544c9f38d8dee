package org.elasticsearch.client;

import org.elasticsearch.action.search.SearchRequestBuilder;

/**
 * Stand-in for the ElasticSearch 1.x client interface (the real 1.x client cannot be constructed
 * on Java 9+). Holds only the members the project calls.
 */
public interface Client {

	SearchRequestBuilder prepareSearch(String... indices);

	void close();
}
