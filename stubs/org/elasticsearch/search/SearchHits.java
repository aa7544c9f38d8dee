package org.elasticsearch.search;

/**
 * Stand-in for the ElasticSearch 1.x hits of a search: the number of matching documents and the
 * returned page of them.
 */
public class SearchHits {

	private final long totalHits;
	private final SearchHit[] hits;

	public SearchHits(long totalHits, SearchHit[] hits) {
		this.totalHits = totalHits;
		this.hits = hits;
	}

	public long getTotalHits() {
		return totalHits;
	}

	public SearchHit[] getHits() {
		return hits;
	}
}
