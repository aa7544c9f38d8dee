package com.telvizo.utils;

import com.telvizo.auth.user.UserInfo;
import com.telvizo.genepanel.bean.utils.MostUsedBeans;
import com.telvizo.genepanel.entities.dao.IGPREntityDao;
import com.telvizo.genepanel.entities.design.GPRDesign;
import com.telvizo.genepanel.utility.PipelineUtil;

import java.io.File;
import java.sql.Timestamp;

import org.apache.log4j.Logger;

/**
 * Folders and jobs of designs. A design's files live in Designs/<design id> under the common
 * storage, and its job row in the job table has the design id as job id.
 */
public class DesignUtil {

	private static final Logger logger = Logger.getLogger(DesignUtil.class.getName());

	public static String getDesignFolderPathFor(String designId) {
		return PipelineUtil.getProperty("COMMON_STORAGE_DIR") + File.separator + "Designs" + File.separator + designId;
	}

	/**
	 * Creates the design's folder (and its parents) when missing.
	 */
	public static File createDesignFolder(GPRDesign design) {
		File designFolder = new File(getDesignFolderPathFor(design.getDesignID()));
		if (!designFolder.exists() && !designFolder.mkdirs()) {
			logger.error("Could not create design folder " + designFolder.getAbsolutePath());
		}
		return designFolder;
	}

	/**
	 * Registers the design's job in the job table with the given name, status and job type (3 import,
	 * 4 annotation), replacing an earlier job of the design.
	 */
	public static void submitDesignJob(GPRDesign design, String jobName, String status, int jobType) {
		IGPREntityDao jobDao = MostUsedBeans.getGprFactory().getGPREntityDao("JobDao");
		UserInfo userInfo = MostUsedBeans.getUserInfo();
		String jobId = design.getDesignID();
		jobDao.deleteEntityByID(jobId);
		jobDao.updateEntityData(jobId, "INSERT_JOB_INTO_JOB_SUMMARY_TABLE",
				new Object[] { jobId, jobName, status, new Timestamp(System.currentTimeMillis()), null,
						userInfo == null ? null : userInfo.getId() }, null);
		jobDao.updateEntityData(jobId, "INSERT_SAMPLE_INFO_INTO_JOB_PROPERTIES_TABLE",
				new Object[] { jobId, "JOB_TYPE", String.valueOf(jobType) }, null);
	}
}
