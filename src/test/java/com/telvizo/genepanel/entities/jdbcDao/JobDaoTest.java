/*
 * Checks JobDao's named queries and updates against a real database. The tests cover job summary
 * counts and lists, status changes, job properties, sample links, Spring Batch run rows and the
 * rows of the review table. Jobs are written through the DAO's own insert key and extra properties
 * straight through JdbcTemplate. Most reads go through the get helper, which turns key and value
 * pairs into the map argument of getEntityData. Each test starts from truncated job, sample and
 * attribute tables; batch and reference tables are not truncated here.
 */
package com.telvizo.genepanel.entities.jdbcDao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

import com.telvizo.genepanel.TestDatabase;
import com.telvizo.genepanel.entities.dao.IGPREntityDao;
import com.telvizo.genepanel.utility.GenePanelDateUtil;
import com.telvizo.genepanel.utility.QueryProperties;

public class JobDaoTest {

	private static ConfigurableApplicationContext context;
	private static IGPREntityDao dao;
	private static JdbcTemplate jdbc;

	@BeforeClass
	public static void start() {
		context = TestDatabase.start();
		dao = TestDatabase.factory(context).getGPREntityDao("JobDao");
		jdbc = TestDatabase.jdbc(context);
	}

	@AfterClass
	public static void stop() {
		TestDatabase.stop(context);
	}

	@Before
	public void clean() {
		// CASCADE also clears tables that reference these by foreign key, so job and sample IDs
		// can repeat across tests.
		jdbc.update("TRUNCATE job_summary_table, job_properties, sample_master, attr_mapping, sample_attr CASCADE");
	}

	/**
	 * Inserts a summary row owned by U000001 at 10:<minute> on one fixed day, so a later minute
	 * means a later job, then one job_properties row per key and value pair; for example, minute
	 * 10 gives 10:10:00.
	 */
	private static void job(String id, String status, int minute, String json, String... properties) {
		dao.updateEntityData(id, "INSERT_JOB_INTO_JOB_SUMMARY_TABLE", new Object[] { id, "name " + id, status,
				Timestamp.valueOf("2024-01-01 10:" + minute + ":00"), json, "U000001" }, null);
		for (int i = 0; i < properties.length; i += 2)
			jdbc.update("INSERT INTO job_properties VALUES (?, ?, ?)", id, properties[i], properties[i + 1]);
	}

	/**
	 * Adds one job property through the DAO's insert key.
	 */
	private static void prop(String id, String key, Object value) {
		dao.updateEntityData(id, "INSERT_SAMPLE_INFO_INTO_JOB_PROPERTIES_TABLE", new Object[] { id, key, value }, null);
	}

	/**
	 * Pairs key and value arguments into the map passed to getEntityData; with no arguments the
	 * map is empty, not null.
	 */
	private static Object get(String id, String name, Object... keyValues) {
		Map<Object, Object> map = new HashMap<Object, Object>();
		for (int i = 0; i < keyValues.length; i += 2)
			map.put(keyValues[i], keyValues[i + 1]);
		return dao.getEntityData(id, name, map);
	}

	@Test
	public void readsTheJobSummary() {
		job("J1", "Running", 10, "{}", "JOB_TYPE", "0", "HOST_NAME", "H1", "ANALYSIS_METHOD", "M1");
		job("J2", "Waiting", 11, null, "JOB_TYPE", "0", "HOST_NAME", "H1");
		job("J3", "Waiting", 12, null, "JOB_TYPE", "3", "HOST_NAME", "H2");
		job("J4", "Failed", 13, null);
		assertEquals(1, get(null, "SELECT_NUMBER_OF_RUNNING_JOBS_FROM_JOB_SUMMARY_TABLE"));
		// The host is passed under CLIENT_NAME and the job type as an int; only J1 is Running with
		// type 0 on H1.
		assertEquals(1, get(null, "SELECT_NUMBER_OF_RUNNING_JOBS_FROM_JOB_SUMMARY_TABLE_JOB_TYPE_IS_AND_HOST_NAME_IS",
				"JOB_TYPE", 0, "CLIENT_NAME", "H1"));
		// J2 and J3 are Waiting; J4, which is Failed, counts in neither this nor the running
		// count.
		assertEquals(2, get(null, "GET_NUMBER_OF_WAITING_JOBS_FROM_JOB_SUMMARY"));
		assertEquals(Arrays.asList("J2"), get(null,
				"SELECT_JOB_ID_FROM_JOB_SUMMARY_TABLE_WHERE_STATUS_IS_WAITING_AND_JOBTYPE_IS_AND_IS_HOST_NAME",
				"JOB_TYPE", 0, "CLIENT_NAME", "H1"));
		assertEquals(Arrays.asList("J3"),
				get(null, "SELECT_JOB_ID_FROM_JOB_SUMMARY_TABLE_WHERE_STATUS_IS_WAITING_AND_JOBTYPE_IS", "JOB_TYPE", 3));
		// Failed and Waiting jobs together, in ID order J2, J3, J4.
		assertEquals(Arrays.asList("J2", "J3", "J4"), get(null, "GET_FAILED_WAITING_JOB_ID_FROM_JOB_SUMMARY_TABLE"));
		assertEquals("Waiting", get("J2", "CHECK_JOB_STATUS", "RECORD_STATUS", "Waiting"));
		assertEquals("J1", get("J1", "SELECT_JOB_ID_OF_RUNNING_JOB_FROM_JOB_SUMMARY_TABLE"));
		assertEquals("{}", get("J1", "SELECT_EXECUTION_CONTEXT_FROM_JOB_SUMMARY_TABLE_WHERE_JOB_ID"));
		assertEquals("M1", get("J1", "GET_ANALYSIS_METHOD_FOR_JOB"));
		assertEquals("J1", get(null, "GET_JOB_ID_USING_ANALYSIS_METHOD", "METHOD_NAME", "M1"));
		Map<Object, Object> names = new HashMap<Object, Object>();
		names.put("COLUMN_NAME", "SELECT_JOBNAME_FROM_JOB_SUMMARY_TABLE");
		// The COLUMN_NAME entry selects the query, and the result lists every job name in
		// insertion order.
		assertEquals(Arrays.asList("name J1", "name J2", "name J3", "name J4"), dao.getEntityByColumn(names));
	}

	@Test
	public void writesTheJobSummary() {
		job("J1", "Running", 10, null, "HOST_NAME", "H1");
		job("J2", "Running", 11, null, "HOST_NAME", "H2");
		// Parameters are the new status, then the host, so only H1's running job is marked.
		dao.updateEntityData(null, "UPDATE_STATUS_FOR_INTERRUPTED_JOBS", new Object[] { "Aborted", "H1" }, null);
		assertEquals("Aborted", get("J1", "GET_STATUS_OF_JOB"));
		assertEquals("Running", get("J2", "GET_STATUS_OF_JOB"));
		// This key takes the status as a single string rather than an array.
		dao.updateEntityData("J1", "UPDATE_STATUS_IN_JOB_SUMMARY_TABLE_WHERE_JOB_ID", "Completed", null);
		assertEquals("Completed", get("J1", "GET_STATUS_OF_JOB"));
		dao.updateEntityData(null, "UPDATE_STATUS_TO_FAILED", new Object[] { "J1" }, null);
		assertEquals("Failed", get("J1", "GET_STATUS_OF_JOB"));
		dao.updateEntityData("J2", "UPDATE_JOB_STATUS_AFTER_PROCESS_STOP", null, null);
		assertEquals("Stopped", get("J2", "GET_STATUS_OF_JOB"));
		jdbc.update("INSERT INTO gpr_reference_master (reference_id, reference_job_id, reference_status) VALUES ('R1', 'J2', 'Running')");
		// The reference whose job is J2 is set to Failed once the process stop is recorded.
		dao.updateEntityData("J2", "UPDATE_REFERENCE_STATUS_AFTER_PROCESS_STOP", null, null);
		assertEquals("Failed", jdbc.queryForObject("SELECT reference_status FROM gpr_reference_master", String.class));
		// Deleting by ID removes only J2's summary row.
		dao.deleteEntityByID("J2");
		assertEquals(Arrays.asList("J1"), jdbc.queryForList("SELECT job_id FROM job_summary_table", String.class));
	}

	@Test
	public void keepsJobProperties() {
		job("J1", "Completed", 10, null);
		Map<Object, Object> key = new HashMap<Object, Object>();
		key.put("JOB_PROP_TABLE_KEY", "CHECKED_IN_BY");
		// The key map names the job property to write; the update replaces the inserted value, so
		// U2 is read back.
		dao.updateEntityData("J1", "INSERT_CHECK_IN_SIGN_OFF_INFO", "U1", key);
		dao.updateEntityData("J1", "UPDATE_CHECK_IN_SIGN_OFF_INFO", "U2", key);
		assertEquals("U2", dao.getEntityData("J1", "GET_CHECK_IN_SIGN_OFF_DETAILS_FROM_JOB_PROPERTIES", key));
		// SAVED_IN_DB is written twice, and the read gives the later value as a boolean.
		prop("J1", "SAVED_IN_DB", false);
		prop("J1", "SAVED_IN_DB", true);
		assertEquals(true, get("J1", "IS_JOB_SAVED_IN_DB"));
		Object[] reannotation = { "true", "IS_REANNOTATIONJOB", "J1" };
		// Parameters are value, key and job ID; the update returns false while no
		// IS_REANNOTATIONJOB row exists and true once one does.
		assertFalse(dao.updateEntityData("J1", "UPDATE_SAMPLE_INFO_INTO_JOB_PROPERTIES_TABLE", reannotation, null));
		prop("J1", "IS_REANNOTATIONJOB", "false");
		assertTrue(dao.updateEntityData("J1", "UPDATE_SAMPLE_INFO_INTO_JOB_PROPERTIES_TABLE", reannotation, null));
		assertEquals(true, dao.getEntityData("J1", "IS_REANNOTATIONJOB", null));

		dao.updateEntityData("J1", "UPDATE_TRIAGE_OPEN", new Object[] { "J1" }, null);
		// Triage state reads as 1 when open and 0 when closed.
		assertEquals(1, get("J1", "IS_JOB_TRIAGE_OPEN"));
		assertEquals(Arrays.asList("J1"), get(null, "GET_SAMPLE_IDS_WITH_TRIAGE_OPEN"));
		dao.updateEntityData("J1", "UPDATE_TRIAGE_CLOSE", new Object[] { "J1" }, null);
		assertEquals(0, get("J1", "IS_JOB_TRIAGE_OPEN"));

		// Rule sets applied to one job are joined with commas in the order applied; J2 has no
		// summary row, but its rule set is still recorded, and the list across all jobs keeps
		// duplicates.
		dao.updateEntityData("J1", "UPDATE_APPLIED_RULESET_TO_RECORD", "RS1", null);
		dao.updateEntityData("J1", "UPDATE_APPLIED_RULESET_TO_RECORD", "RS2", null);
		dao.updateEntityData("J2", "UPDATE_APPLIED_RULESET_TO_RECORD", "RS1", null);
		assertEquals("RS1,RS2", get("J1", "GET_APPLIED_RULE_SETS_RECORD"));
		assertEquals(Arrays.asList("RS1", "RS2", "RS1"), get(null, "RULE_SET_APPLIED_IN_TRIAGE"));

		// A file checksum is stored with the file name as its property key.
		prop("J1", "Result.vcf", "12345");
		assertEquals("12345", get("J1", "GET_FILE_CHECKSUM", "FILE_PATH", "Result.vcf"));
		prop("J1", "CATEGORIZATION_TEMPLATE", "T1");
		assertEquals(Arrays.asList("T1"), get(null, "GET_LIST_OF_USED_CAT_FROM_JOB_PROPERTIES"));
		prop("J1", "USER_ID", "U7");
		prop("J2", "USER_ID", "U7");
		// Counts property rows with USER_ID U7 across jobs, 2 here.
		assertEquals(2, dao.getEntityData("U7", "COUNT_FOR_USER_ID", null));
	}

	@Test
	public void findsTheSamplesOfJobs() {
		// V1 has no input file, and it alone is returned as an added VCF sample.
		jdbc.update("INSERT INTO sample_master (sample_id, inputfilename, rg_groupid) VALUES ('S1', 'a.bam', 'RG1'), ('S2', 'b.bam', 'RG2'), ('V1', NULL, NULL)");
		// J1 links S2 and then S1; the sample lookup by job returns S1, and the job lookup by
		// sample S2 returns J1.
		job("J1", "Running", 10, null, "SAMPLE_ID", "S2", "SAMPLE_ID", "S1", "NORMAL", "S2");
		assertEquals("J1", get("S2", "GET_JOB_ID_FROM_SAMPLE_ID"));
		assertEquals("S1", get("J1", "GET_SAMPLE_ID_FROM_JOB_ID"));
		assertEquals(Arrays.asList("V1"), get(null, "GET_ADDED_VCF_SAMPLE_ID"));
		assertEquals("RG1", get("S1", "SELECT_RG_GROUPID_FROM_SAMPLE_MASTER"));
		// Samples with input files are listed in sorted order, without V1.
		assertEquals(Arrays.asList("S1", "S2"), get(null, "GET_SAMPLE_IDS_TO_CHECK_FILE_LOCK_IN_WORKFLOW_FOLDER"));
		jdbc.update("INSERT INTO sample_attr (attr_id, attr_name) VALUES (4, 'Tissue')");
		jdbc.update("INSERT INTO attr_mapping VALUES ('J1', 4, 'Blood')");
		// Attribute values are found by the SAMPLEIDS entry, here the job ID J1, together with the
		// attribute ID.
		assertEquals("Blood", get(null, "GET_ATTR_VALUE", "SAMPLEIDS", "J1", "ATTR_ID", 4));
	}

	@Test
	public void readsAndDeletesBatchRuns() {
		// Rows for one Spring Batch run: instance 7 with JOB_ID J1, execution 70 and one step.
		jdbc.update("INSERT INTO batch_job_instance (job_instance_id, job_name) VALUES (7, 'analysis')");
		jdbc.update("INSERT INTO batch_job_params (job_instance_id, key_name, string_val) VALUES (7, 'JOB_ID', 'J1'), (7, 'INPUT', 'S1')");
		jdbc.update("INSERT INTO batch_job_execution (job_execution_id, job_instance_id) VALUES (70, 7)");
		jdbc.update("INSERT INTO batch_job_execution_context (job_execution_id) VALUES (70)");
		jdbc.update("INSERT INTO batch_step_execution (step_execution_id, step_name, job_execution_id, start_time, status) VALUES (700, 'align', 70, '2024-01-01 10:00:00', 'DONE')");
		// The JOB_ID parameter J1 maps to instance 7 as an int; instance 7 maps to execution 70 as
		// an int, while the lookup by J1 returns 70 as a string.
		assertEquals(7, get("J1", "GET_JOB_ID"));
		assertEquals(70, get("7", "GET_JOB_EXECUTION_ID"));
		assertEquals("70", get("J1", "SELECT_JOB_EXECUTION_ID"));
		@SuppressWarnings("unchecked")
		List<String[]> steps = (List<String[]>) get(null, "GET_JOB_STEPS", "JOB_EXECUTION_ID", "70");
		// Each step is its start time, step name, end time and status as strings; the missing end
		// time becomes the text null.
		assertArrayEquals(new String[] { "2024-01-01 10:00:00.0", "align", "null", "DONE" }, steps.get(0));
		// Returns the name and string value of the batch parameter whose value is the given sample
		// ID.
		assertArrayEquals(new String[] { "INPUT", "S1" }, (String[]) get(null, "GET_NAME_VAL_BATCHJOBPARAM", "SAMPLE_ID", "S1"));
		// Each key deletes by instance ID; afterwards every batch table is empty, including step
		// execution, which no key names.
		for (String key : new String[] { "DELETE_FROM_BATCH_JOB_PARAMS_WHERE_JOB_ID", "DELETE_FROM_BATCH_JOB_INSTANCE_WHERE_JOB_ID",
				"DELETE_FROM_BATCH_JOB_EXECUTION_CONTEXT_WHERE_JOB_ID", "DELETE_FROM_BATCH_JOB_EXECUTION_WHERE_JOB_ID" })
			dao.deleteEntityData("7", key, null);
		for (String table : new String[] { "instance", "params", "execution", "execution_context", "step_execution" })
			assertEquals(table, 0, jdbc.queryForList("SELECT 1 FROM batch_" + (table.startsWith("step") ? "" : "job_") + table).size());
	}

	@Test
	public void buildsReviewTabRows() {
		jdbc.update("INSERT INTO sample_master (sample_id, sample_name, inputfilename, rg_libinfo, genomebuild) VALUES"
				+ " ('S1', 'N1', 'a.bam', 'L1', 'hg19'), ('S2', 'N2', 'b.bam', 'L2', 'hg19'), ('S3', 'N3', 'c.bam', 'L3', 'hg19')");
		// The execution context JSON supplies the analysis type shown in the Type column and the
		// job type name.
		job("J1", "Completed", 10, "{\"jobProperties\":{\"ANALYSIS_TYPE\":\"AIO\"},\"sureCallDataFile\":{\"jobTypeName\":\"analysisJob\"}}",
				"SAMPLE_ID", "S1", "ANALYSIS_METHOD", "M1");
		// J2 has two samples, and S3 is also its normal.
		job("J2", "Running", 20, "{\"jobProperties\":{\"ANALYSIS_TYPE\":\"TUMOR\"},\"sureCallDataFile\":{\"jobTypeName\":\"reAnnotationJob\"}}",
				"SAMPLE_ID", "S2", "SAMPLE_ID", "S3", "NORMAL", "S3", "FATHER", "S9", "ANALYSIS_METHOD", "M2"); // S9 has no sample row
		jdbc.update("INSERT INTO sample_attr (attr_id, attr_name) VALUES (4, 'Tissue')");
		jdbc.update("INSERT INTO attr_mapping VALUES ('J1', 4, 'Blood')");

		// built as the review table model does for SELECTED_COLUMN=Tissue,Input File Name(s),Library where
		// Tissue is a user-added column: it is shown first but its values follow the sample columns
		List<String> columns = new ArrayList<String>(Arrays.asList("#", " ", "Name", "ID", "Status", "Date", "Method", "Type", "User"));
		String select = QueryProperties.applyPattern("REVIEW_TAB_FIXED_SELECT_PART", columns.toArray())
				+ ", sm.inputfilename as \"Input File Name(s)\", sm.rg_libinfo||'('||genomebuild||')' as \"Library\"";
		columns.addAll(Arrays.asList("Tissue", "Input File Name(s)", "Library"));
		HashMap<Integer, Integer> location = new HashMap<Integer, Integer>();
		// Pairs position 9 with 10, 10 with 11 and 11 with 9, rotating the three extra columns so
		// that Tissue lands at position 9 in each row.
		for (int i = 9; i < 12; i++)
			location.put(i, i == 11 ? 9 : i + 1);
		Map<Object, Object> map = new HashMap<Object, Object>();
		map.put("REVIEW_TAB_FIXED_SELECT_PART", select);
		map.put("REVIEW_TAB_FROM_PART", QueryProperties.getQuery("REVIEW_TAB_FROM_PART"));
		// Attribute ID 4 is the Tissue attribute inserted above.
		map.put("USER_ADDED_COL", new ArrayList<Integer>(Arrays.asList(4)));
		map.put("NO_OF_COLUMNS", 11);
		map.put("ACTUAL_COL_LOC", location);
		map.put("COLUMN_NAME", columns);
		// Rows come back keyed by position from 0, newest job first: J2 at 10:20 comes before J1
		// at 10:10.
		Map<?, ?> rows = (Map<?, ?>) dao.getAllEntitiesColumnData("GET_ALL_DATA_FOR_REVIEW_TAB", map);

		String date = GenePanelDateUtil.getDefaultDateFormat().format(Timestamp.valueOf("2024-01-01 10:20:00"));
		// J2's row has an empty Tissue value, its input files joined with a comma, the library of
		// one sample only, and a trailing reAnnotationJob type name; TUMOR shows as Tumor Normal
		// Pair.
		assertEquals(Arrays.asList("J2", "J2", "N2", "S2", "Running", date, "M2", "Tumor Normal Pair", "admin",
				"", "b.bam,c.bam", "L2(hg19)", "reAnnotationJob"), rows.get(0));
		// J1's row ends at Library with no job type name appended, and AIO shows as All In One.
		assertEquals(Arrays.asList("J1", "J1", "N1", "S1", "Completed",
				GenePanelDateUtil.getDefaultDateFormat().format(Timestamp.valueOf("2024-01-01 10:10:00")), "M1", "All In One",
				"admin", "Blood", "a.bam", "L1(hg19)"), rows.get(1));
	}
}
