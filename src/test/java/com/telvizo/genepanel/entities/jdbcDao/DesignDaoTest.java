/*
 * Checks DesignDao against a real database and a temporary storage folder. The tests cover saving
 * GPR and OneSeq designs, skipping a duplicate name within a genome build, reading and updating
 * design attributes, finding files in a design's folder, and reporting where a design is used
 * before deleting it. A save also creates the design folder and a job row, which the JobDao
 * obtained alongside is used to read. Every test starts from truncated design, workflow, reference
 * and job tables and runs as a logged-in user, whose ID becomes the owner.
 */
package com.telvizo.genepanel.entities.jdbcDao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.telvizo.genepanel.TestDatabase.map;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

import com.telvizo.genepanel.TestDatabase;
import com.telvizo.genepanel.entities.dao.IGPREntityDao;
import com.telvizo.genepanel.entities.design.GPRDesign;
import com.telvizo.genepanel.entities.design.OneSeqDesign;
import com.telvizo.genepanel.utility.PipelineUtil;

public class DesignDaoTest {

	/**
	 * Serves as the common storage root for the whole class; design folders are created under its
	 * Designs subfolder.
	 */
	@ClassRule
	public static TemporaryFolder storage = new TemporaryFolder();

	private static ConfigurableApplicationContext context;
	private static IGPREntityDao dao;
	private static IGPREntityDao jobs;
	private static JdbcTemplate jdbc;

	@BeforeClass
	public static void start() {
		// Set before the context starts and cleared after it stops, so this storage root applies
		// to this class only.
		System.setProperty("COMMON_STORAGE_DIR", storage.getRoot().getPath());
		context = TestDatabase.start();
		dao = TestDatabase.factory(context).getGPREntityDao("DesignDao");
		jobs = TestDatabase.factory(context).getGPREntityDao("JobDao");
		jdbc = TestDatabase.jdbc(context);
		TestDatabase.logIn("U000001");
	}

	@AfterClass
	public static void stop() {
		TestDatabase.stop(context);
		System.clearProperty("COMMON_STORAGE_DIR");
	}

	@Before
	public void clean() {
		// CASCADE also empties any tables that reference these by foreign key, so each test starts
		// with no designs or jobs.
		jdbc.update("TRUNCATE gpr_design_master, gpr_workflow, gpr_reference_master, job_summary_table, job_properties CASCADE");
	}

	/**
	 * Fills in a design and saves it without checking the result, because saving a duplicate is
	 * expected to fail quietly; the design type is 2 for a OneSeqDesign and 1 otherwise, and the
	 * attributes set the build, the job name and a Waiting status.
	 */
	private static <T extends GPRDesign> T save(T design, String id, String name, String build) {
		design.setDesignID(id);
		design.setDesignName(name);
		design.setDesignType(design instanceof OneSeqDesign ? 2 : 1);
		design.setBedFile("/in/" + name + ".bed");
		HashMap<String, Object> attributes = new HashMap<String, Object>();
		attributes.put("GENOME_BUILD", build);
		attributes.put("DESIGN_JOB_NAME", "import " + name);
		attributes.put("DESIGN_STATUS", "Waiting");
		design.setEntityAttributes(attributes);
		dao.saveEntity(design);
		return design;
	}

	@Test
	public void savesAndFindsDesigns() {
		GPRDesign panel = save(new GPRDesign(new Date(), null, null, 5), "D1", "Panel1", "hg19");
		OneSeqDesign oneSeq = new OneSeqDesign(new Date(), null, null, 5);
		oneSeq.setBackboneDesign(panel);
		oneSeq.setCustomDesigns(Collections.singletonList(panel));
		save(oneSeq, "D2", "OneSeq1", "hg19");
		save(new GPRDesign(new Date(), null, null, 5), "D3", "Panel1", "hg19");

		// Saving creates the folder Designs/<design ID> under the storage root.
		assertTrue(new File(storage.getRoot(), "Designs/D1").isDirectory());
		// Saving also adds a job under the design ID whose status is the saved DESIGN_STATUS; the
		// checked-out lookup is expected to give 3 for a newly saved design.
		assertEquals("Waiting", jobs.getEntityData("D1", "GET_STATUS_OF_JOB", null));
		assertEquals("3", jobs.getEntityData("D1", "CHECK_WEATHER_JOB_CHECKED_OUT", map("USER_ID", "JOB_TYPE")));
		// D3 repeats Panel1 in hg19, so it is not stored; the same name in hg38 is still free.
		assertNull("a duplicate name of the build is not stored", dao.getEntityByID("D3"));
		assertFalse(PipelineUtil.isDuplicateDesignName("Panel1", "hg38"));

		GPRDesign loaded = (GPRDesign) dao.getEntityByID("D2");
		assertTrue(loaded instanceof OneSeqDesign);
		// The backbone is kept as the backbone design's name, not its ID.
		assertEquals("Panel1", loaded.getEntityAttributes().get("BACKBONE_DESIGN"));
		assertEquals("U000001", loaded.getOwnerID());
		@SuppressWarnings("unchecked")
		List<GPRDesign> all = (List<GPRDesign>) dao.getAllEntities();
		// Only D1 and D2 were stored, and the first listed design has build hg19.
		assertEquals(2, all.size());
		assertEquals("hg19", all.get(0).getGenomeBuild());

		// Design columns and the GENOME_BUILD attribute can be mixed in one search; the build
		// alone matches both stored designs.
		List<?> found = (List<?>) dao.getEntityByColumn(map("design_name", "Panel1", "design_type", 1, "GENOME_BUILD", "hg19"));
		assertEquals("D1", ((GPRDesign) found.get(0)).getDesignID());
		assertEquals(2, ((List<?>) dao.getEntityByColumn(map("GENOME_BUILD", "hg19"))).size());
	}

	@Test
	public void readsAndUpdatesAttributes() {
		save(new GPRDesign(new Date(), null, null, 5), "D11", "Panel11", "hg38");
		// Each row is a design ID, an attribute name and a value, inserted as its own details row.
		Object[][] rows = { { "D11", "DESIGN_ID", "EXT-11" }, { "D11", "IS_IMPORT_COMPLETED", "true" },
				{ "D11", "ROW_COUNT_MAP", "{chr1=10, chr2=20}" }, { "D11", "CUSTOM_DESIGN", "A,B," } };
		for (Object[] row : rows)
			dao.updateEntityData("D11", "INSERT_INTO_GPR_DESIGN_DETAILS", row, null);
		assertEquals("hg38", dao.getEntityData("D11", "GENOME_BUILD", null));
		assertEquals("EXT-11", dao.getEntityData("D11", "DESIGN_ID", null));
		// The completed flags are read as booleans, and a flag that has no row reads as false.
		assertEquals(true, dao.getEntityData("D11", "IS_IMPORT_COMPLETED", null));
		assertEquals(false, dao.getEntityData("D11", "IS_DOWNLOAD_COMPLETED", null));
		Map<String, String> counts = new HashMap<String, String>();
		counts.put("chr1", "10");
		counts.put("chr2", "20");
		// ROW_COUNT_MAP is stored as map text and read back as a map of string keys to string
		// values, here chr1 to 10 and chr2 to 20.
		assertEquals(counts, dao.getEntityData("D11", "ROW_COUNT_MAP", null));
		assertEquals("A,B,", dao.getEntityData("D11", "CUSTOM_DESIGN", null));
		assertEquals("/in/Panel11.bed", dao.getEntityData(null, "SELECT_FILE_WHERE_DESIGN_NAME", map("DESIGN_NAME", "Panel11")));
		// Returns the names of designs whose attribute has the given value.
		assertEquals(Arrays.asList("Panel11"), dao.getAllEntitiesColumnData("name", map("IS_IMPORT_COMPLETED", true)));
		// The name entry selects which attribute this key returns; without it, as further down,
		// the same key returns the design status.
		assertEquals("hg38", dao.getAllEntitiesColumnData("SELECT_DESIGN_ID_FROM_GPR_DESIGN_DETAILS", map("name", "GENOME_BUILD", "DESIGN_ID", "D11")));
		assertEquals("EXT-11", ((Map<?, ?>) dao.getAllEntitiesColumnData("SELECT_ATTRIBUTE_AND_VALUE_FROM_DESIGN_DETAILS_WHERE_DESIGN_ID_IS", map("DESIGN_ID", "D11"))).get("DESIGN_ID"));

		// At this point D11 is the only design listed for the file lock check.
		assertEquals(Arrays.asList("D11"), dao.getEntityData(null, "GET_DESIGN_IDS_TO_CHECK_FILE_LOCK_IN_WORKFLOW_FOLDER", null));
		// Parameters are the new value, the attribute name and the design ID.
		dao.updateEntityData("D11", "UPDATE_GPR_DESIGN_DETAILS_SET_VALUE_WHERE_ATTRIBUTE_IS_AND_DESIGN_ID_IS",
				new Object[] { "Import Successful", "DESIGN_STATUS", "D11" }, null);
		assertEquals("Import Successful", dao.getEntityData("D11", "DESIGN_STATUS", null));
		// This update takes no parameters and leaves the status Failed, replacing Import
		// Successful.
		dao.updateEntityData("D11", "UPDATE_DESIGN_STATUS_FROM_GPR_DESIGN_DETAILS", null, null);
		assertEquals("Failed", dao.getEntityData(null, "SELECT_DESIGN_ID_FROM_GPR_DESIGN_DETAILS", map("DESIGN_ID", "D11")));
		dao.updateEntityData("D11", "UPDATE_BED_FILE_PATH", new Object[] { "/new.bed", "D11" }, null);
		assertEquals("/new.bed", ((GPRDesign) dao.getEntityByID("D11")).getBedFile());
		// ANNOTATIONS sets the status back to Waiting, and the job's checked-out lookup then gives
		// 4.
		dao.updateEntityData("D11", "ANNOTATIONS", null, null);
		assertEquals("Waiting", dao.getEntityData("D11", "DESIGN_STATUS", null));
		assertEquals("4", jobs.getEntityData("D11", "CHECK_WEATHER_JOB_CHECKED_OUT", map("USER_ID", "JOB_TYPE")));
	}

	@Test
	public void findsFilesOfTheDesignFolder() throws Exception {
		save(new GPRDesign(new Date(), null, null, 5), "D21", "Panel21", "hg19");
		File folder = new File(storage.getRoot(), "Designs/D21");
		// Two files share the design name as their base name; the lookup by base name below
		// returns the .bed file, not the .txt file.
		for (String name : new String[] { "gffFile_1.gff", "Panel21_Covered.bed", "Panel21_Covered.txt" })
			new File(folder, name).createNewFile();
		assertEquals(folder.getAbsolutePath(), dao.getEntityData("D21", "DESIGN_FOLDER_PATH", null));
		// The VCF path is built even though no such file exists, while GFF_FILE_PATH finds the
		// gffFile_1.gff created here.
		assertEquals(new File(folder, "designVCFFile.vcf").getAbsolutePath(), dao.getEntityData("D21", "DESIGN_VCF_FILE_PATH", null));
		assertEquals(new File(folder, "gffFile_1.gff").getAbsolutePath(), dao.getEntityData("D21", "GFF_FILE_PATH", null));
		assertEquals(new File(folder, "Panel21_Covered.bed").getAbsolutePath(), dao.getEntityData("D21", "Panel21_Covered", null));
	}

	@Test
	public void tellsWhereADesignIsUsedAndDeletesIt() {
		GPRDesign panel = save(new GPRDesign(new Date(), null, null, 5), "D31", "Panel31", "hg19");
		OneSeqDesign oneSeq = new OneSeqDesign(new Date(), null, null, 5);
		// Panel31 is listed twice as a custom design, yet oneseq design is reported only once.
		oneSeq.setCustomDesigns(Arrays.asList(panel, panel));
		save(oneSeq, "D32", "OneSeq32", "hg19");
		// An analysis workflow uses Panel31 in hg19, and a reference uses it in hg38.
		jdbc.update("INSERT INTO gpr_workflow (workflow_id, workflow_name) VALUES ('W1', 'M1')");
		jdbc.update("INSERT INTO gpr_wf_params VALUES ('W1', 'DESIGN', 'Panel31'), ('W1', 'GENOME_BUILD', 'hg19')");
		jdbc.update("INSERT INTO gpr_reference_master (reference_id) VALUES ('R1')");
		jdbc.update("INSERT INTO gpr_reference_details VALUES ('R1', 'DESIGN_NAME', 'Panel31'), ('R1', 'GENOME_BUILD', 'hg38')");
		// With no build given, the hg19 workflow is reported and the reference is not; with hg38,
		// the reference is reported and the workflow is not; oneseq design is reported both times.
		assertEquals(Arrays.asList("analysis workflow", "oneseq design"), dao.getEntityData("Panel31", "CHECK_DESIGN_IS_USED_IN_WORKFLOW", map()));
		assertEquals(Arrays.asList("oneseq design", "reference"),
				dao.getEntityData("Panel31", "CHECK_DESIGN_IS_USED_IN_WORKFLOW", map("GENOME_BUILD", "hg38")));

		// The empty key takes a name with an optional build: OneSeq32 with the wrong build is
		// kept, with hg19 it is deleted, and Panel31 given alone is deleted too.
		dao.deleteEntityByColumnValue(map("", new Object[] { "OneSeq32", "hg38" }));
		assertTrue(dao.getEntityByID("D32") != null);
		dao.deleteEntityByColumnValue(map("", new Object[] { "OneSeq32", "hg19" }));
		assertNull(dao.getEntityByID("D32"));
		dao.deleteEntityByColumnValue(map("", new Object[] { "Panel31" }));
		assertNull(dao.getEntityByID("D31"));
		// Deleting the designs removes all of their detail rows as well.
		assertEquals(0, jdbc.queryForList("SELECT 1 FROM gpr_design_details").size());
		// Removing the job summary row makes the status lookup return an empty string.
		dao.deleteEntityData("D31", "DELETE_FROM_JOB_SUMMARY_TABLE_WHERE_JOB_ID", null);
		assertEquals("", jobs.getEntityData("D31", "GET_STATUS_OF_JOB", null));
	}
}
