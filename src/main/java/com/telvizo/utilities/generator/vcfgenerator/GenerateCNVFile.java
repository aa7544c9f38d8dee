package com.telvizo.utilities.generator.vcfgenerator;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.telvizo.elasticSearchdao.vcf.CNVVariantEntryDAO;

/**
 * Writes the CNV intervals of one id, read from ElasticSearch, to a new CNV result file: a JSON
 * array with one object per interval, its fields named after the vcf_cnv columns.
 */
public class GenerateCNVFile {

	private CNVVariantEntryDAO cnvDao;

	public void setCnvDao(CNVVariantEntryDAO cnvDao) {
		this.cnvDao = cnvDao;
	}

	/**
	 * The flag is part of the callers' signature; the file does not depend on it. Returns a new
	 * temporary file, also when the id has no intervals (an empty array).
	 */
	public File generateFile(String sampleId, boolean flag) throws IOException {
		JsonArray intervals = new JsonArray();
		for (JsonObject entry : cnvDao.getEntries(sampleId)) {
			intervals.add(entry);
		}
		File cnvFile = File.createTempFile("es_" + sampleId + "_", ".json");
		Files.write(cnvFile.toPath(), intervals.toString().getBytes(StandardCharsets.UTF_8));
		return cnvFile;
	}
}
