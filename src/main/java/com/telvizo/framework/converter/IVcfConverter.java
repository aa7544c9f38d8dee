package com.telvizo.framework.converter;

import java.io.IOException;
import java.util.Collection;
import java.util.Date;

/**
 * Turns a VCF file into SQL statements that store its records.
 */
public interface IVcfConverter {

	/**
	 * One complete statement per record, each on one line, runnable in any order. Throws when the
	 * file cannot be read as VCF.
	 */
	Collection<? extends String> convertCVFEnteriesToQuery(String sampleId, String vcfFilePath, Date creationDate) throws IOException;
}
