package com.telvizo.mutation.application;

import com.telvizo.genepanel.job.JobArguments;
import com.telvizo.genepanel.job.SampleInfo;
import com.telvizo.utils.ExtendedList;

import java.util.List;

/**
 * Contents of a job folder's SureCallJobArgs.json: the job's arguments and the absolute paths of
 * its result files, e.g.
 * {"jobArguements":{...job arguments...},"outputVCFList":["/data/J1/S1.vcf"],"outputCNVList":["/data/J1/S1_cnv.txt"]}
 */
public class SureCallJobArguements {
	private JobArguments jobArguements;
	private ExtendedList<String> outputVCFList;
	private ExtendedList<String> outputCNVList;

	public JobArguments getJobArguements() {
		return jobArguements;
	}

	/**
	 * The job's samples, as listed in its arguments.
	 */
	public List<SampleInfo> getSampleInfo() {
		return jobArguements.getSampleInfoList();
	}

	public ExtendedList<String> getOutputVCFList() {
		return outputVCFList;
	}

	public ExtendedList<String> getOutputCNVList() {
		return outputCNVList;
	}
}
