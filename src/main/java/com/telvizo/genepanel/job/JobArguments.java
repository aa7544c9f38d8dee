package com.telvizo.genepanel.job;

import com.google.gson.Gson;
import com.telvizo.genepanel.utility.AbstractSureCallDataFile;

import java.util.List;
import java.util.Map;

/**
 * Arguments of one job as stored in job_summary_table.execution_context and in the
 * jobArguements part of the job folder's SureCallJobArgs.json, e.g.
 * {"jobFolder":"/data/J1","sampleInfoList":[{"sampleID":"S1"}],"jobProperties":{"ANALYSIS_TYPE":"AIO"},
 * "sureCallDataFile":{"jobTypeName":"analysisJob","dataList":[{"sampleProperties":{"SELECTED_VARIANT_SITE":"SITE1"}}]}}
 */
public class JobArguments {
	private String jobFolder;
	private List<SampleInfo> sampleInfoList;
	private Map<String, String> jobProperties;
	private AbstractSureCallDataFile sureCallDataFile;

	/**
	 * Reads the arguments from their JSON text; throws when the text is not such JSON.
	 */
	public static JobArguments generateJobArguments(String json) {
		JobArguments jobArguments = new Gson().fromJson(json, JobArguments.class);
		if (jobArguments == null)
			throw new IllegalArgumentException("No job arguments in: " + json);
		return jobArguments;
	}

	public String getJobFolder() {
		return jobFolder;
	}

	public List<SampleInfo> getSampleInfoList() {
		return sampleInfoList;
	}

	public Map<String, String> getJobProperties() {
		return jobProperties;
	}

	public AbstractSureCallDataFile getSureCallDataFile() {
		return sureCallDataFile;
	}

	/**
	 * The type named by the job property ANALYSIS_TYPE.
	 */
	public AnalysisType getAnalysisType() {
		return jobProperties == null ? null : AnalysisType.getAnalysisType(jobProperties.get("ANALYSIS_TYPE"));
	}
}
