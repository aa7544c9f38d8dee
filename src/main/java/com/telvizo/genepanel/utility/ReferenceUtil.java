package com.telvizo.genepanel.utility;

import java.io.File;

/**
 * Places of the imported references.
 */
public class ReferenceUtil {

	/**
	 * {@code <COMMON_STORAGE_DIR>/References}, created when missing; each reference gets a folder
	 * named by its id in it.
	 */
	public static File getReferencesFolder() {
		File folder = new File(PipelineUtil.getProperty("COMMON_STORAGE_DIR"), "References");
		if (!folder.exists()) {
			folder.mkdirs();
		}
		return folder;
	}
}
