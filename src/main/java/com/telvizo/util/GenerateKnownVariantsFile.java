package com.telvizo.util;

import java.io.File;
import java.io.IOException;

import com.telvizo.elasticSearchdao.vcf.KnownVariantEntryDAO;
import com.telvizo.utilities.generator.vcfgenerator.GenerateWFVCFFile;

/**
 * Writes the known-variant entries of one {@code <sample>_<site>} id, read from ElasticSearch, to a
 * new VCF file in the format of KnownVariantsResult.vcf, which is that of the other result VCFs.
 */
public class GenerateKnownVariantsFile {

	private KnownVariantEntryDAO kvDao;

	public void setKvDao(KnownVariantEntryDAO kvDao) {
		this.kvDao = kvDao;
	}

	public File generateFile(String sampleId) throws IOException {
		GenerateWFVCFFile vcfFile = new GenerateWFVCFFile();
		vcfFile.setCustomVCFDAO(kvDao);
		return vcfFile.generateFile(sampleId, false);
	}
}
