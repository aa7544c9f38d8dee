package org.elasticsearch.search;

/**
 * Stand-in for the ElasticSearch 1.x search hit: one document's source.
 */
public class SearchHit {

	private final String source;

	public SearchHit(String source) {
		this.source = source;
	}

	public String getSourceAsString() {
		return source;
	}
}
