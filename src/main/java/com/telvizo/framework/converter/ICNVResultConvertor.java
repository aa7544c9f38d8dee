package com.telvizo.framework.converter;

import java.io.IOException;
import java.util.Collection;
import java.util.Date;

import com.telvizo.genepanel.job.AnalysisType;

/**
 * Turns a CNV result file into SQL statements that store its intervals.
 */
public interface ICNVResultConvertor {

	/**
	 * One complete statement per interval, each on one line, runnable in any order. Throws when
	 * the file cannot be read as a CNV result.
	 */
	Collection<? extends String> convertCNVEnteriesToQuery(String cnvFilePath, String sampleId, AnalysisType analysisType, Date creationDate) throws IOException;
}
