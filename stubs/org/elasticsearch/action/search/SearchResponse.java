package org.elasticsearch.action.search;

import org.elasticsearch.search.SearchHits;

/**
 * Stand-in for the ElasticSearch 1.x search response.
 */
public class SearchResponse {

	private final SearchHits hits;

	public SearchResponse(SearchHits hits) {
		this.hits = hits;
	}

	public SearchHits getHits() {
		return hits;
	}
}
