package com.telvizo.genepanel.utility;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import com.telvizo.genepanel.bean.utils.MostUsedBeans;
import com.telvizo.mutation.application.SureCallJobArguements;

/**
 * Settings and small helpers of the analysis pipeline.
 */
public class PipelineUtil {

	private static final Properties settings = PropertyFileReaderWriter.readFile("GenePanel");

	/**
	 * A system property of the same name overrides the value of GenePanel.properties; null when
	 * neither has the key.
	 */
	public static String getProperty(String key) {
		return System.getProperty(key, settings.getProperty(key));
	}

	public static String getTotalTime(long startTime, long endTime) {
		return (endTime - startTime) + " ms";
	}

	public static List<String> convertStringToList(String value, String separator) {
		List<String> list = new ArrayList<String>();
		if (value != null) {
			for (String item : value.split(separator)) {
				if (!item.trim().isEmpty()) {
					list.add(item.trim());
				}
			}
		}
		return list;
	}

	/**
	 * Reads "key=value" pairs separated by commas, with or without the braces of Map.toString().
	 */
	public static HashMap<String, String> convertStringToMap(String value) {
		HashMap<String, String> map = new HashMap<String, String>();
		if (value != null) {
			for (String pair : convertStringToList(value.replace("{", "").replace("}", ""), ",")) {
				int index = pair.indexOf('=');
				if (index > 0) {
					map.put(pair.substring(0, index).trim(), pair.substring(index + 1).trim());
				}
			}
		}
		return map;
	}

	public static String getJobOutPutFolderPathFor(String jobId, String sampleId) {
		return getProperty("COMMON_STORAGE_DIR") + File.separator + "WorkflowOutput" + File.separator + sampleId
				+ File.separator + jobId;
	}

	public static File getTracksFolder() {
		return new File(getProperty("COMMON_STORAGE_DIR"), "Tracks");
	}

	/**
	 * True when a stored design of that genome build has the name.
	 */
	public static boolean isDuplicateDesignName(String designName, String genomeBuild) {
		Map<Object, Object> criteria = new LinkedHashMap<Object, Object>();
		criteria.put("design_name", designName);
		criteria.put("GENOME_BUILD", genomeBuild);
		return MostUsedBeans.getGprFactory().getGPREntityDao("DesignDao").getEntityByColumn(criteria) != null;
	}

	public static boolean runtransLocation(SureCallJobArguements args) {
		// the job property RUN_TRANSLOCATION ("true") asks for <jobFolder>/<sampleId>_translocation.vcf
		Map<String, String> jobProperties = args.getJobArguements().getJobProperties();
		return jobProperties != null && Boolean.parseBoolean(jobProperties.get("RUN_TRANSLOCATION"));
	}
}
