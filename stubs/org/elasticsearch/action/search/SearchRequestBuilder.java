package org.elasticsearch.action.search;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.search.SearchHit;
import org.elasticsearch.search.SearchHits;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

/**
 * Stand-in for the ElasticSearch 1.x search request builder. get() reads the JSON files of each
 * index and type folder under the documents folder (files in name order, a file holding one
 * document or an array of them) and returns the first size documents the query matches, with the
 * count of all matches. A missing index folder fails as a missing index does; a missing type
 * folder has no documents.
 */
public class SearchRequestBuilder {

	private final File dataDir;
	private final String[] indices;
	private String[] types = new String[0];
	private QueryBuilder query;
	private int size = 10;

	public SearchRequestBuilder(File dataDir, String... indices) {
		this.dataDir = dataDir;
		this.indices = indices;
	}

	public SearchRequestBuilder setTypes(String... types) {
		this.types = types;
		return this;
	}

	public SearchRequestBuilder setQuery(QueryBuilder query) {
		this.query = query;
		return this;
	}

	public SearchRequestBuilder setSize(int size) {
		this.size = size;
		return this;
	}

	public SearchResponse get() {
		List<SearchHit> hits = new ArrayList<SearchHit>();
		for (String index : indices) {
			File indexDir = new File(dataDir, index);
			if (!indexDir.isDirectory())
				throw new IllegalStateException("IndexMissingException[[" + index + "] missing] in " + dataDir);
			for (String type : types) {
				File[] files = new File(indexDir, type).listFiles((dir, name) -> name.endsWith(".json"));
				if (files == null)
					continue;
				Arrays.sort(files);
				for (File file : files) {
					for (JsonElement document : readDocuments(file)) {
						if (query == null || query.matches(document.getAsJsonObject()))
							hits.add(new SearchHit(document.toString()));
					}
				}
			}
		}
		return new SearchResponse(new SearchHits(hits.size(), hits.subList(0, Math.min(size, hits.size())).toArray(new SearchHit[0])));
	}

	private static Iterable<JsonElement> readDocuments(File file) {
		try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
			JsonElement content = JsonParser.parseReader(reader);
			return content.isJsonArray() ? content.getAsJsonArray() : Arrays.asList(content);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
