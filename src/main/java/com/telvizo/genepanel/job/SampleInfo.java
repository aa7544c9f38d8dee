package com.telvizo.genepanel.job;

/**
 * One sample of a job, as listed in the job arguments.
 */
public class SampleInfo {
	private String sampleID;

	public String getSampleID() {
		return sampleID;
	}
}
