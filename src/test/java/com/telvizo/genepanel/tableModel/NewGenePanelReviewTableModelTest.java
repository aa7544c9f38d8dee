/*
 * Loads the job table model from a database seeded with three jobs, each with its own status,
 * analysis type and job type, plus a Gender attribute value on J1. Checks cover row order, the
 * texts of the configured columns, checked rows across a refresh, and how re-annotation jobs and
 * their failure are found. COMMON_STORAGE_DIR points at a temporary folder, where the
 * re-annotation status file is written.
 */
package com.telvizo.genepanel.tableModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

import com.telvizo.genepanel.TestDatabase;
import com.telvizo.genepanel.entities.SampleAttributeEntity;
import com.telvizo.genepanel.entities.dao.IGPREntityDao;

public class NewGenePanelReviewTableModelTest {

	@ClassRule
	public static TemporaryFolder storage = new TemporaryFolder();

	private static ConfigurableApplicationContext context;

	@BeforeClass
	public static void start() {
		System.setProperty("COMMON_STORAGE_DIR", storage.getRoot().getPath());
		context = TestDatabase.start();
		addJob("J1", "S1", "Completed", "2024-01-01", "AIO", "analysisJob");
		addJob("J2", "S2", "Stopped", "2024-01-02", "TUMOR", "reAnnotationJob");
		addJob("J3", "S3", "Signed Off", "2024-01-03", "TRIO", "analysisJob");
		// J3 is a re-annotation job only through this flag, since its job type is analysisJob.
		TestDatabase.jdbc(context).update("INSERT INTO job_properties VALUES ('J3', 'IS_REANNOTATIONJOB', 'true')");
		IGPREntityDao attrDao = TestDatabase.factory(context).getGPREntityDao("AttrDao");
		SampleAttributeEntity gender = new SampleAttributeEntity();
		gender.setName("Gender");
		attrDao.saveEntity(gender);
		Map<Object, Object> value = new HashMap<Object, Object>();
		// The value is mapped by the job id J1 and appears in the Gender column of J1's row.
		value.put("SAMPLEIDS", "J1");
		value.put("ATTR_ID", gender.getId());
		value.put("VAL", "F");
		attrDao.updateEntityData(null, "INSERT_INTO_ATTR_MAPPING", null, value);
	}

	private static void addJob(String job, String sample, String status, String day, String type, String jobType) {
		JdbcTemplate jdbc = TestDatabase.jdbc(context);
		// The input file (the sample id plus .bam), library 'lib' and build 'hg19' show up as
		// "S1.bam" and "lib(hg19)" in columns 9 and 10.
		jdbc.update("INSERT INTO sample_master (sample_id, sample_name, inputfilename, rg_libinfo, genomebuild)"
				+ " VALUES (?, ?, ?, 'lib', 'hg19')", sample, "Sample " + sample, sample + ".bam");
		// The day is cast to a timestamp that orders the rows newest first. The JSON carries the
		// analysis type and job type that the model reads.
		jdbc.update("INSERT INTO job_summary_table VALUES (?, ?, ?, ?::timestamp, ?, 'U000001')", job, job, status, day,
				"{\"jobProperties\":{\"ANALYSIS_TYPE\":\"" + type + "\"},\"sureCallDataFile\":{\"jobTypeName\":\"" + jobType + "\"}}");
		jdbc.update("INSERT INTO job_properties VALUES (?, 'SAMPLE_ID', ?), (?, 'ANALYSIS_METHOD', 'Germline')", job, sample, job);
	}

	@AfterClass
	public static void stop() {
		TestDatabase.stop(context);
		System.clearProperty("COMMON_STORAGE_DIR");
	}

	private static NewGenePanelReviewTableModel loadedModel() {
		NewGenePanelReviewTableModel model = new NewGenePanelReviewTableModel();
		// The factory must be set before init, which loads the rows from it.
		model.setGprFactory(TestDatabase.factory(context));
		model.init();
		return model;
	}

	@Test
	public void initLoadsTheJobsNewestFirstWithConfiguredColumnsAndStatusTexts() {
		NewGenePanelReviewTableModel model = loadedModel();
		// Newest first puts J3 in row 0, J2 in row 1 and J1 in row 2, whose first column holds 3.
		// Status texts map Completed to "Analyzed", Stopped to "Failed" and Signed Off to
		// "Reviewed", and AIO is shown as "All In One".
		assertEquals(3, model.getRowCount());
		assertEquals(Arrays.asList("Input File Name(s)", "Library", "Gender"),
				Arrays.asList(model.getColumnName(9), model.getColumnName(10), model.getColumnName(11)));
		assertEquals(Arrays.asList(3, "Sample S1", "S1", "Analyzed", "Germline", "All In One", "admin", "S1.bam", "lib(hg19)", "F"),
				Arrays.asList(model.getValueAt(2, 0), model.getValueAt(2, 2), model.getValueAt(2, 3), model.getValueAt(2, 4),
						model.getValueAt(2, 6), model.getValueAt(2, 7), model.getValueAt(2, 8), model.getValueAt(2, 9),
						model.getValueAt(2, 10), model.getValueAt(2, 11)));
		assertEquals("Failed", model.getValueAt(1, NewGenePanelReviewTableModel.STATUS_COL_INDEX));
		assertEquals("Reviewed", model.getValueAt(0, NewGenePanelReviewTableModel.STATUS_COL_INDEX));
		assertEquals(1, model.getTableIndex(9));
	}

	@Test
	public void aSelectedColumnNotMandatoryDuringAJobRunKeepsItsCellsBesideTheUserAddedOnes() {
		NewGenePanelReviewTableModel model = loadedModel();
		// J3 has no Gender value, so column 11 is empty text while its file and library columns
		// are still filled.
		assertEquals(Arrays.asList("S3.bam", "lib(hg19)", "", "S1.bam", "lib(hg19)", "F"),
				Arrays.asList(model.getValueAt(0, 9), model.getValueAt(0, 10), model.getValueAt(0, 11),
						model.getValueAt(2, 9), model.getValueAt(2, 10), model.getValueAt(2, 11)));
	}

	@Test
	public void checkedRowsKeepTheirJobsWhenANewerJobArrivesWhateverRowIsDrawnFirst() {
		NewGenePanelReviewTableModel model = loadedModel();
		int checkbox = NewGenePanelReviewTableModel.CHECKBOX_COL_INDEX;
		assertEquals(Boolean.FALSE, model.getValueAt(2, checkbox));
		// Checking rows 0 and 2 (J3 and J1) gives "1,3", row positions counted from one.
		model.setValueAt(Boolean.TRUE, 0, checkbox);
		model.setValueAt(Boolean.TRUE, 2, checkbox);
		assertEquals("1,3", model.getIsSelected().toString());

		addJob("J8", "S8", "Started", "2024-01-08", "AIO", "analysisJob");
		try {
			// J8 is the newest, so it takes row 0 and the other jobs move down one. The checks
			// follow their jobs, not their rows, giving "2,4". Row 3 is read first so the result
			// cannot depend on drawing order.
			model.refresh();
			assertEquals(4, model.getRowCount());
			assertEquals(Boolean.TRUE, model.getValueAt(3, checkbox));
			assertEquals(Arrays.asList("J8", false, "J3", true, "J2", false, "J1", true),
					Arrays.asList(model.getJobID(0, 0), model.getValueAt(0, checkbox), model.getJobID(1, 0), model.getValueAt(1, checkbox),
							model.getJobID(2, 0), model.getValueAt(2, checkbox), model.getJobID(3, 0), model.getValueAt(3, checkbox)));
			assertEquals("2,4", model.getIsSelected().toString());
			assertEquals("Running", model.getValueAt(0, NewGenePanelReviewTableModel.STATUS_COL_INDEX));
		} finally {
			// J8 is removed so the other tests still see three jobs.
			TestDatabase.jdbc(context).update("DELETE FROM job_summary_table WHERE job_id = 'J8'");
		}
	}

	@Test
	public void reAnnotationJobsAreFoundByJobTypeOrFlagAndFailWithoutAGoodStatusFile() throws Exception {
		NewGenePanelReviewTableModel model = loadedModel();
		int sampleIdColumn = NewGenePanelReviewTableModel.SAMPLE_ID_COL_INDEX;
		// S2 counts as a re-annotation job through its job type, S3 through its property flag, and
		// S1 through neither.
		assertFalse(model.isReAnnotationJob(sampleIdColumn, "S1"));
		assertTrue(model.isReAnnotationJob(sampleIdColumn, "S2"));
		assertTrue(model.isReAnnotationJob(sampleIdColumn, "S3"));

		// With no status file the job counts as failed. A file ending in Aborted also counts as
		// failed, while one whose last line is Completed does not, even after a Failed line.
		assertTrue(model.isReAnnotationJobFailed(sampleIdColumn, "S2"));
		File status = new File(storage.getRoot(), "WorkflowOutput/S2/J2/reAnnotationJob.txt");
		status.getParentFile().mkdirs();
		Files.write(status.toPath(), "Started\nAborted\n".getBytes());
		assertTrue(model.isReAnnotationJobFailed(sampleIdColumn, "S2"));
		Files.write(status.toPath(), "Failed\nCompleted\n".getBytes());
		assertFalse(model.isReAnnotationJobFailed(sampleIdColumn, "S2"));
	}
}
