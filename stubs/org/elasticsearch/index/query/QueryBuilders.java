package org.elasticsearch.index.query;

import com.google.gson.JsonElement;

/**
 * Stand-in for the ElasticSearch 1.x query factory, with the one query the project uses.
 */
public class QueryBuilders {

	/**
	 * Documents whose field holds exactly the value (as on a not-analyzed field).
	 */
	public static QueryBuilder termQuery(final String name, final String value) {
		return source -> {
			JsonElement field = source.get(name);
			return field != null && field.isJsonPrimitive() && field.getAsString().equals(value);
		};
	}
}
