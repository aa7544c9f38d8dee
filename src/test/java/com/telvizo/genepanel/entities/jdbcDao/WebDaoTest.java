/*
 * Checks when the web job and design DAOs write their properties files. Values are held until a
 * triggering update and are then written together. They go into the COMMON_STORAGE_DIR folder,
 * which is a temporary folder here. That property is set before the context starts and cleared
 * only after it stops, so the DAOs see the folder for the whole class.
 */
package com.telvizo.genepanel.entities.jdbcDao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;
import java.util.stream.Stream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.context.ConfigurableApplicationContext;

import com.telvizo.genepanel.TestDatabase;
import com.telvizo.genepanel.entities.dao.IGPREntityDao;

/**
 * The web DAOs keep their values in a properties file in the folder set on the bean (the common
 * storage by default).
 */
public class WebDaoTest {

	@ClassRule
	public static TemporaryFolder storage = new TemporaryFolder();

	private static ConfigurableApplicationContext context;

	@BeforeClass
	public static void start() {
		System.setProperty("COMMON_STORAGE_DIR", storage.getRoot().getPath());
		context = TestDatabase.start();
	}

	@AfterClass
	public static void stop() {
		TestDatabase.stop(context);
		System.clearProperty("COMMON_STORAGE_DIR");
	}

	/**
	 * Loads one properties file from the temporary folder; a file that was never written makes
	 * FileInputStream throw FileNotFoundException.
	 */
	private static Properties read(String name) throws Exception {
		Properties properties = new Properties();
		try (InputStream in = new FileInputStream(new File(storage.getRoot(), name))) {
			properties.load(in);
		}
		return properties;
	}

	@Test
	public void webJobDaoStoresTheSavedFlagOfAJob() throws Exception {
		IGPREntityDao dao = TestDatabase.factory(context).getGPREntityDao("WebJobDao");
		// TRIAGE_OPEN alone writes no file. The SAVED_IN_DB update writes it, under the key
		// J1SAVED_IN_DB with the job id in front. The earlier TRIAGE_OPEN value goes into the same
		// file under its bare name.
		dao.updateEntityData("J1", "INSERT_SAMPLE_INFO_INTO_JOB_PROPERTIES_TABLE", new Object[] { "J1", "TRIAGE_OPEN", "1" }, null);
		assertFalse(new File(storage.getRoot(), "job.properties").exists());
		dao.updateEntityData("J1", "INSERT_SAMPLE_INFO_INTO_JOB_PROPERTIES_TABLE", new Object[] { "J1", "SAVED_IN_DB", "true" }, null);
		Properties stored = read("job.properties");
		assertEquals("true", stored.getProperty("J1SAVED_IN_DB"));
		assertEquals("1", stored.getProperty("TRIAGE_OPEN"));
		// no file descriptor of this process is left on the written file
		try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
			// Each open descriptor of the process is a link under /proc/self/fd, a Linux-only
			// path; a link that cannot be read counts as no match.
			assertFalse(fds.anyMatch(fd -> {
				try {
					return Files.readSymbolicLink(fd).endsWith("job.properties");
				} catch (Exception e) {
					return false;
				}
			}));
		}
	}

	@Test
	public void webDesignDaoStoresDetailsWhenTheImportEnds() throws Exception {
		IGPREntityDao dao = TestDatabase.factory(context).getGPREntityDao("WebDesignDao");
		dao.updateEntityData("D1", "INSERT_INTO_GPR_DESIGN_DETAILS", new Object[] { "D1", "GENOME_BUILD", "hg19" }, null);
		// A Waiting status writes nothing. Only "Import Successful" writes the file, which also
		// carries the earlier GENOME_BUILD under its bare attribute name.
		dao.updateEntityData("D1", "UPDATE_GPR_DESIGN_DETAILS_SET_VALUE_WHERE_ATTRIBUTE_IS_AND_DESIGN_ID_IS",
				new Object[] { "Waiting", "DESIGN_STATUS", "D1" }, null);
		assertFalse(new File(storage.getRoot(), "designProperty.properties").exists());
		dao.updateEntityData("D1", "UPDATE_GPR_DESIGN_DETAILS_SET_VALUE_WHERE_ATTRIBUTE_IS_AND_DESIGN_ID_IS",
				new Object[] { "Import Successful", "DESIGN_STATUS", "D1" }, null);
		Properties stored = read("designProperty.properties");
		assertEquals("hg19", stored.getProperty("GENOME_BUILD"));
		assertEquals("Import Successful", stored.getProperty("DESIGN_STATUS"));
	}
}
