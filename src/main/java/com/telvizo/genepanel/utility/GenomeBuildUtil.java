package com.telvizo.genepanel.utility;

/**
 * The genome build that lookups use when the caller names none.
 */
public class GenomeBuildUtil {

	/**
	 * The DEFAULT_GENOME_BUILD setting, or "hg19" when it is not set.
	 */
	public static String getDefaultGenomeBuild() {
		String genomeBuild = PipelineUtil.getProperty("DEFAULT_GENOME_BUILD");
		return genomeBuild == null ? "hg19" : genomeBuild;
	}

	/**
	 * The default build as stored in the GENOME_BUILD attribute of an entity; it is the same
	 * setting.
	 */
	public static String getDefaultGenomeBuildForEntity() {
		return getDefaultGenomeBuild();
	}
}
