package com.telvizo.genepanel.utility;

import java.util.List;
import java.util.Map;

/**
 * Data file of a job: the job type name, and a list of per-sample data files each carrying its
 * sample properties (for example SELECTED_VARIANT_SITE).
 */
public class AbstractSureCallDataFile {
	private String jobTypeName;
	private List<AbstractSureCallDataFile> dataList;
	private Map<String, String> sampleProperties;

	public String getJobTypeName() {
		return jobTypeName;
	}

	public List<AbstractSureCallDataFile> getDataList() {
		return dataList;
	}

	public Map<String, String> getSampleProperties() {
		return sampleProperties;
	}
}
