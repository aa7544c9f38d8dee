package org.elasticsearch.index.query;

import com.google.gson.JsonObject;

/**
 * Stand-in for the ElasticSearch 1.x query interface. Instead of rendering the query for a server,
 * it tells whether a document's source matches.
 */
public interface QueryBuilder {

	boolean matches(JsonObject source);
}
