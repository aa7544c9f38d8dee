/*
 * Runs ReferenceDao against the test database and checks saving and loading ReferenceFile
 * entities, lookups by column and by key, workflow-usage checks, updates and deletes. A
 * JdbcTemplate on the same context seeds sample_master, gpr_workflow, gpr_wf_params and
 * job_summary_table rows and counts rows directly. COMMON_STORAGE_DIR points at the class-wide
 * temporary folder, and every folder path the tests expect (References/<id>,
 * WorkflowOutput/<name>) lies under that root. State is shared across tests through the static
 * context, so each test uses distinct reference IDs.
 */
package com.telvizo.genepanel.entities.jdbcDao;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.telvizo.genepanel.TestDatabase.map;

import java.io.File;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

import com.telvizo.genepanel.TestDatabase;
import com.telvizo.genepanel.entities.ReferenceFile;
import com.telvizo.genepanel.entities.dao.IGPREntityDao;

public class ReferenceDaoTest {

	@ClassRule
	public static TemporaryFolder storage = new TemporaryFolder();

	private static ConfigurableApplicationContext context;
	private static IGPREntityDao dao;
	private static JdbcTemplate jdbc;

	@BeforeClass
	public static void start() {
		// Set before the context starts, so the DAO sees the temporary root from its first call.
		System.setProperty("COMMON_STORAGE_DIR", storage.getRoot().getPath());
		context = TestDatabase.start();
		dao = TestDatabase.factory(context).getGPREntityDao("ReferenceDao");
		jdbc = TestDatabase.jdbc(context);
		TestDatabase.logIn("U000001");
	}

	@AfterClass
	public static void stop() {
		TestDatabase.stop(context);
		// Cleared after shutdown so that later test classes do not inherit this storage root.
		System.clearProperty("COMMON_STORAGE_DIR");
	}

	private static void save(String id, Object... attributes) {
		// The last argument is read back by getEntityType(); the first test expects 5.
		ReferenceFile reference = new ReferenceFile(new Date(), new Date(), null, 5);
		reference.setReference_id(id);
		reference.setReference_name("ref" + id);
		reference.setReference_type("CNV");
		reference.setReference_job_id("J" + id);
		reference.setReference_status("Importing");
		// The two paths come back joined by '?' from getReference_file_paths():
		// "/a/x.bed?/a/y.bed".
		reference.setReference_files(asList("/a/x.bed", "/a/y.bed"));
		// Attributes are passed as key/value pairs to TestDatabase.map; with none, the map is
		// empty.
		reference.setEntityAttributes(map(attributes));
		assertTrue(dao.saveEntity(reference));
	}

	/**
	 * A null parent yields a relative path such as References/R3. Otherwise the names are joined
	 * under the parent, giving <root>/WorkflowOutput/S1.
	 */
	private static String path(File parent, String... names) {
		return new File(parent, String.join(File.separator, names)).getPath();
	}

	@Test
	@SuppressWarnings("unchecked")
	public void savesAndLoadsOneOrAllWithAttributes() {
		save("R1", "GENOME_BUILD", "hg19", "DESIGN_NAME", "D1");
		ReferenceFile loaded = (ReferenceFile) dao.getEntityByID("R1");
		// Comparing two lists checks every field in one assertion and reports all of them together
		// on failure.
		assertEquals(asList("refR1", "CNV", "JR1", "Importing", "/a/x.bed?/a/y.bed", "U000001", 5),
				asList(loaded.getReference_name(), loaded.getReference_type(), loaded.getReference_job_id(),
						loaded.getReference_status(), loaded.getReference_file_paths(), loaded.getOwnerID(), loaded.getEntityType()));
		assertEquals(map("GENOME_BUILD", "hg19", "DESIGN_NAME", "D1"), loaded.getEntityAttributes());
		// An unknown ID returns null rather than throwing.
		assertNull(dao.getEntityByID("none"));
		// The loop only asserts on R1, so it passes silently if R1 were missing from the list.
		for (ReferenceFile reference : (List<ReferenceFile>) dao.getAllEntities())
			if (reference.getReference_id().equals("R1"))
				assertEquals(loaded.getEntityAttributes(), reference.getEntityAttributes());
	}

	@Test
	public void findsByColumnAndListsNames() {
		save("R2");
		List<?> found = (List<?>) dao.getEntityByColumn(map("reference_name", "refR2"));
		assertEquals(asList("R2"), asList(((ReferenceFile) found.get(0)).getReference_id()));
		found = (List<?>) dao.getEntityByColumn(map("reference_name", "refR2", "reference_type", "CNV"));
		assertEquals(asList("R2"), asList(((ReferenceFile) found.get(0)).getReference_id()));
		// A column lookup with no match returns null, not an empty list.
		assertNull(dao.getEntityByColumn(map("reference_name", "none")));
		assertTrue(((List<?>) dao.getAllEntitiesColumnData("reference_name", null)).contains("refR2"));
	}

	@Test
	public void looksUpFolderBuildOwnerIdStatusTagsDesignAndOutputFolders() throws Exception {
		// Creates the folder the same way the DAO lays out references: <storage
		// root>/References/<reference id>.
		File folder = new File(storage.getRoot(), path(null, "References", "R3"));
		folder.mkdirs();
		File bam = new File(storage.getRoot(), path(null, "run", "s1.bam"));
		bam.getParentFile().mkdirs();
		bam.createNewFile();
		// Gives sample S1 a real input file under run/, so S1 exists in sample_master when the
		// output folders are looked up.
		jdbc.update("INSERT INTO sample_master (sample_id, inputfilename) VALUES ('S1', ?)", bam.getPath());
		save("R3", "GENOME_BUILD", "hg38", "SAVED_FOLDER_PATH", folder.getPath(), "REFERENCE_ID", "RID3",
				"DESIGN_NAME", "D3", "REFERENCE_GROUP", "t1, t2", "SAMPLE_ID", "S1,S2");
		// OWNER_NAME is queried with the user ID instead of a reference ID and answers "admin" for
		// U000001.
		assertEquals(asList(folder.getAbsolutePath(), "hg38", "RID3", "Importing", "admin"),
				asList(dao.getEntityData("R3", "REFERENCE_FOLDER_PATH", null), dao.getEntityData("R3", "GENOME_BUILD", null),
						dao.getEntityData("R3", "REFERENCE_ID", null), dao.getEntityData("R3", "REFERENCE_STATUS", null),
						dao.getEntityData("U000001", "OWNER_NAME", null)));
		// GET_REF_TAG_BY_DESIGN splits "t1, t2" on the comma without trimming, which gives {"t1",
		// " t2"}. GET_ALL_REF_TAG on the next line returns the trimmed list [t1, t2].
		assertEquals(new HashSet<String>(asList("t1", " t2")), dao.getEntityData(null, "GET_REF_TAG_BY_DESIGN", map("DESIGN", "D3")));
		assertEquals(asList("t1", "t2"), dao.getEntityData(null, "GET_ALL_REF_TAG", map("DESIGN", "D3", "GENOME_BUILD", "hg38")));
		assertEquals("D3", dao.getEntityData(null, "SELECT_DESIGN_NAME_WHERE_REFERENCE_NAME_IS", map("REFERENCE_NAME", "refR3")));
		// Each ID in SAMPLE_ID "S1,S2" maps to <root>/WorkflowOutput/<sample id>, in the order
		// listed.
		assertEquals(asList(path(storage.getRoot(), "WorkflowOutput", "S1"), path(storage.getRoot(), "WorkflowOutput", "S2")),
				dao.getEntityData(null, "SELECT_SAMPLE_ID_FROM_GPR_REFERENCE_DETAILS_WHERE_DESIGN_NAME_IS", map("DESIGN_NAME", "D3")));
		// The job output folder uses the job ID JR3, which save() built as "J" + id, not the
		// reference ID.
		assertEquals(path(storage.getRoot(), "WorkflowOutput", "JR3"), dao.getEntityData("R3", "GET_JOB_OUTPUT_DIRECTORY", null));
	}

	@Test
	public void referenceIsUsedWhenAMethodOfItsBuildNamesIt() {
		// W1 names ref4 through a REFERENCE parameter plus a GENOME_BUILD. W2 lists tracks as
		// build::name pairs.
		jdbc.update("INSERT INTO gpr_workflow (workflow_id, workflow_name) VALUES ('W1', 'w1'), ('W2', 'w2')");
		jdbc.update("INSERT INTO gpr_wf_params VALUES ('W1', 'REFERENCE', 'ref4'), ('W1', 'GENOME_BUILD', 'hg19'),"
				+ " ('W2', 'TRACKS', 'hg19::T1,hg38::ref5')");
		String check = "CHECK_TRACK_OR_REFERENCE_IS_USED_IN_WORKFLOW";
		// ref4 on hg19 matches W1. ref4 on hg38 does not, since W1's build is hg19. ref5 on hg38
		// matches W2's hg38::ref5 entry. The bare "ref" matches nothing, so names are not matched
		// by prefix.
		assertEquals(asList(true, false, true, false),
				asList(dao.getEntityData(null, check, map("REFERENCE_NAME", "ref4", "GENOME_BUILD", "hg19")),
						dao.getEntityData(null, check, map("REFERENCE_NAME", "ref4", "GENOME_BUILD", "hg38")),
						dao.getEntityData(null, check, map("REFERENCE_NAME", "ref5", "GENOME_BUILD", "hg38")),
						dao.getEntityData(null, check, map("REFERENCE_NAME", "ref", "GENOME_BUILD", "hg38"))));
	}

	@Test
	public void updatesStatusAttributesJobAndFolder() {
		save("R5");
		jdbc.update("INSERT INTO job_summary_table (job_id, status) VALUES ('J9', 'Running')");
		String qc = "UPDATE_QC_VALIDATION_STATUS_FROM_GPR_REFERENCE_DETAILS", tags = "UPDATE_TAGS_FROM_GPR_REFERENCE_DETAILS";
		dao.updateEntityData("R5", qc, map("QC_VALIDATION_STATUS", "PASS"), null);
		dao.updateEntityData("R5", qc, map("QC_VALIDATION_STATUS", "FAIL"), null);
		dao.updateEntityData("R5", tags, map("REFERENCE_GROUP", "a"), null);
		dao.updateEntityData("R5", tags, map("REFERENCE_GROUP", "a,b"), null);
		// Adds GENOME_BUILD as the third detail row for R5.
		dao.updateEntityData("R5", "INSERT_INTO_GPR_REFERENCE_DETAILS", map("GENOME_BUILD", "hg19"), null);
		// This key takes a null ID and an Object[] of {job ID, reference ID}, linking R5 to job
		// J9.
		dao.updateEntityData(null, "UPDATE_REFERENCE_MASTER_REFERENCE_JOB_ID_BY_REFERENCE_ID", new Object[] { "J9", "R5" }, null);
		dao.updateEntityData("R5", "ANNOTATIONS", null, null);
		dao.updateEntityData("R5", "UPDATE_REFERENCE_STATUS_AFTER_ABORT", "Aborted", null);
		ReferenceFile loaded = (ReferenceFile) dao.getEntityByID("R5");
		assertEquals(map("QC_VALIDATION_STATUS", "FAIL", "REFERENCE_GROUP", "a,b", "GENOME_BUILD", "hg19"), loaded.getEntityAttributes());
		assertEquals(3, jdbc.queryForObject("SELECT count(*) FROM gpr_reference_details WHERE reference_id = 'R5'", Integer.class).intValue());
		assertEquals(asList("J9", "Aborted", "Aborted"), asList(loaded.getReference_job_id(), loaded.getReference_status(),
				jdbc.queryForObject("SELECT status FROM job_summary_table WHERE job_id = 'J9'", String.class)));
		// After the updates, R5 has a folder under <root>/References.
		assertTrue(new File(storage.getRoot(), path(null, "References", "R5")).isDirectory());
	}

	@Test
	public void deletesReferenceWithDetailsAndItsJobRows() {
		save("R6", "GENOME_BUILD", "hg19");
		// An empty column key with an ID array deletes the reference and also its
		// gpr_reference_details rows, as the count below checks.
		dao.deleteEntityByColumnValue(map("", new Object[] { "R6" }));
		assertNull(dao.getEntityByID("R6"));
		assertEquals(0, jdbc.queryForObject("SELECT count(*) FROM gpr_reference_details WHERE reference_id = 'R6'", Integer.class).intValue());
		jdbc.update("INSERT INTO job_summary_table (job_id) VALUES ('J6')");
		jdbc.update("INSERT INTO sample_master (sample_id) VALUES ('J6')");
		// These delete keys take the job ID as the entity ID and clear the matching
		// job_summary_table and sample_master rows.
		dao.deleteEntityData("J6", "DELETE_FROM_JOB_SUMMARY_TABLE_WHERE_JOB_ID", null);
		dao.deleteEntityData("J6", "DELETE_FROM_SAMPLE_MASTER_WHERE_JOB_ID", null);
		assertEquals(0, jdbc.queryForObject("SELECT count(*) FROM job_summary_table j, sample_master s WHERE j.job_id = 'J6' OR s.sample_id = 'J6'", Integer.class).intValue());
	}
}
