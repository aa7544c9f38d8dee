package org.elasticsearch.client.transport;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.elasticsearch.action.search.SearchRequestBuilder;
import org.elasticsearch.client.Client;
import org.elasticsearch.common.transport.InetSocketTransportAddress;

import com.telvizo.genepanel.utility.PipelineUtil;

/**
 * Stand-in for the ElasticSearch 1.x transport client. It talks to no server: searches are
 * served from documents kept as JSON files under the folder named by the setting
 * ES_STANDIN_DATA_DIR (system property or GenePanel.properties), one folder per index and type:
 * {@code <folder>/<index>/<type>/*.json}, each file holding one document or an array of them.
 */
public class TransportClient implements Client {

	private final List<InetSocketTransportAddress> transportAddresses = new ArrayList<InetSocketTransportAddress>();

	public TransportClient addTransportAddress(InetSocketTransportAddress transportAddress) {
		transportAddresses.add(transportAddress);
		return this;
	}

	@Override
	public SearchRequestBuilder prepareSearch(String... indices) {
		String dataDir = PipelineUtil.getProperty("ES_STANDIN_DATA_DIR");
		if (dataDir == null)
			throw new IllegalStateException("No documents folder: set ES_STANDIN_DATA_DIR (nodes " + transportAddresses + ")");
		return new SearchRequestBuilder(new File(dataDir), indices);
	}

	@Override
	public void close() {
		transportAddresses.clear();
	}
}
