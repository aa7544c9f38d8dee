package com.telvizo.elasticSearchdao.vcf;

import java.util.ArrayList;
import java.util.List;

import org.elasticsearch.client.Client;
import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.search.SearchHit;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Reads entries kept in one index and type of ElasticSearch. Each entry is a document that names
 * the id it belongs to (a sample, a job, {@code <sample>_TRANSLOCATION} or {@code <sample>_<site>})
 * in its field sampleId.
 */
public abstract class AbstractEntryDAO {

	private Client client;
	private String index;
	private String type;

	public void setClient(Client client) {
		this.client = client;
	}

	public void setIndex(String index) {
		this.index = index;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * All documents of the id, in the order the search returns them. The first search only counts
	 * them, so that the second can ask for all of them at once.
	 */
	public List<JsonObject> getEntries(String sampleId) {
		QueryBuilder query = QueryBuilders.termQuery("sampleId", sampleId);
		long total = client.prepareSearch(index).setTypes(type).setQuery(query).setSize(0).get().getHits().getTotalHits();
		List<JsonObject> entries = new ArrayList<JsonObject>();
		for (SearchHit hit : client.prepareSearch(index).setTypes(type).setQuery(query).setSize((int) total).get().getHits().getHits()) {
			entries.add(JsonParser.parseString(hit.getSourceAsString()).getAsJsonObject());
		}
		return entries;
	}
}
